/*
 * Shows stored notifications from non-system apps in a swipeable list, lets the user open or
 * dismiss them one at a time, and runs a timed clean animation while deleting all of them, then
 * moves on to a result page. Notifications are read through NotificationDaoHelper on an IO thread
 * and handed to the adapter on the main thread by loadNotifications and updateList. Swipes, clicks
 * and the clean button each delete rows, then reload the list or post bus commands. RxBus commands
 * from elsewhere supply pending intents, ask for a reload, close the page or report that the
 * interstitial ad was closed. A non-null rotateAnimation marks a clean in progress: while it is
 * set, updateList ignores new data and grain views keep being added.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.command.CancelNoteCommand;
import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.command.NoteIntentCommand;
import com.cylerix.android.keepsafe.command.NotificationListAdCloseCommand;
import com.cylerix.android.keepsafe.command.RefreshNotesCommand;
import com.cylerix.android.keepsafe.command.SendNoteCommand;
import com.cylerix.android.keepsafe.command.SendReadNoteCommand;
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.data.model.NotificationSection;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.syvitia.common.DisplayUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NotificationListActivity extends BaseActivity {
    /**
     * Boolean extra that, when true, makes initView record the extra launch-from-notification
     * events.
     */
    public static String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    @BindView(com.ikeepapps.android.novasecurity.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.ikeepapps.android.novasecurity.R.id.layout_content)
    View mLayoutContent;
    @BindView(com.ikeepapps.android.novasecurity.R.id.desc)
    TextView mDesc;
    @BindView(com.ikeepapps.android.novasecurity.R.id.btn_clean)
    Button mBtnClean;
    /**
     * Placeholder inflated in initView; the adapter shows it when it holds no rows.
     */
    View emptyView;

    private NotificationInfoAdapter adapter;
    /**
     * Recreated in initData. Every read and delete on this page goes through it; loads and the
     * swipe, click and clean deletions run it on an IO thread.
     */
    private NotificationDaoHelper daoHelper = new NotificationDaoHelper();
    private View cleanAnimView;
    private RotateAnimation rotateAnimation;
    private ValueAnimator percentAnimator;
    /**
     * Length in milliseconds shared by the fan spin, the percent counter and each grain animation;
     * 15% of it (450 ms) is the gap between grain views.
     */
    private int animDuration = 3 * 1000;
    private RelativeLayout rotateView;
    /**
     * Drawables for the grain views, in order; addGrainView adds one view per entry, so six views
     * spaced 450 ms apart.
     */
    private int[] grainIcons = new int[]{R.drawable.ic_notification_clean_grain1, R.drawable.ic_notification_clean_grain2, R.drawable.ic_notification_clean_grain3, R.drawable.ic_notification_clean_grain4, R.drawable.ic_notification_clean_grain5, R.drawable.ic_notification_clean_grain1};
    private PackageManager packageManager;
    private android.app.PendingIntent pendingIntent;
    /**
     * Maps a notification row id to the PendingIntent fired when that row is clicked; a sticky
     * NoteIntentCommand replaces the whole map.
     */
    private ArrayMap<Long, PendingIntent> pendingIntents = new ArrayMap();
    /**
     * Rows last handed to the adapter by updateList; the clean button collects the notifications
     * in this list for deletion.
     */
    private List<NotificationSection> sections;
    /**
     * True until onCleanAnimEnd requests the interstitial or onDestroy releases it, so onDestroy
     * does not release an ad that was just shown.
     */
    private boolean shouldShowAd = true;
    /**
     * Created with the activity on the main thread; it schedules each next grain view.
     */
    private Handler handler = new Handler();
    /**
     * Used in onItemSwipeMoving to turn swipe distance into row alpha.
     */
    private int screenWidth = DisplayUtil.getScreenWidth();
    /**
     * When true, onPause posts no SendReadNoteCommand. It is set in initViews when no messages are
     * stored, and by the clean button.
     */
    private boolean keepUnread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    @Override
    protected void initData() {
        daoHelper = new NotificationDaoHelper();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        checkSavedUserId();
        // Prepares the banner, the reload timer and an interstitial ahead of time, so
        // onCleanAnimEnd can show the interstitial when the clean animation ends.
        AdManager.instance.getBannerAd();
        AdManager.instance.getReloadTimer();
        AdManager.instance.preloadAd(AdManager.UNIT_INTERSTITIAL);

        if (getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
            recordUpEvent("Notificationbar_Spamnotification_Clean_Show");
            recordUpEvent("Notification_Notification_Click");
            recordUserEvent("Launched_App_intoapp_fromnotification");
        }
        recordUpEvent("Notificationbarcleanup_MessageList_Show");
        recordUpEvent("Notification_MsgPage_Show");

        setStatusBarColor(R.color.gradient_blue_start);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.homepage_txt_blocknotifications);
        titleBar.setPageRightBtn(this, R.drawable.ic_notification_clean_setting, R.string.Subscribe_Setting);

        emptyView = LayoutInflater.from(this).inflate(R.layout.view_collect_empty, null);
        ((TextView) emptyView.findViewById(com.cylerix.android.keepsafe.R.id.tv_empty)).setText(com.android.skyunion.bonus.R.string.PictureCleanup_None);
        adapter = new NotificationInfoAdapter(null);
        adapter.setEmptyView(emptyView);

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // The guide appears on the first two visits only. Counts 0 and 1 pass and are stored as 1
        // and 2; from a count of 2 onwards the check fails.
        int guideShowCount = SPHelper.getInstance().getInt("notification_clean_list_show_guide_count", 0);
        if (guideShowCount <= 1) {
            SPHelper.getInstance().putInt("notification_clean_list_show_guide_count", guideShowCount + 1);
            recordUpEvent("Notificationbarcleanup_Guide_Show");
            NotificationCleanGuideDialog dialog = new NotificationCleanGuideDialog();
            dialog.show(getSupportFragmentManager());
        }

        // The animation overlay sits on top of the whole content frame and stays hidden until a
        // clean starts. If the frame is not found, cleanAnimView and rotateView stay null.
        FrameLayout rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView != null) {
            cleanAnimView = LayoutInflater.from(this).inflate(R.layout.layout_notification_list_clean_ani, rootView, false);
            rotateView = cleanAnimView.findViewById(com.cylerix.android.keepsafe.R.id.rotate_view);
            rootView.addView(cleanAnimView);
            cleanAnimView.setVisibility(View.GONE);
        }

        loadNotifications();
    }

    @Override
    public void onClickRightBtn() {
        recordUpEvent("Notificationbarcleanup_MessageList_Setting_Click");
        IntentUtil.openNotificationClean(this);
    }

    @Override
    protected void initObserver() {
        // A sticky subscription, so a NoteIntentCommand posted before this page opened is still
        // delivered here.
        RxBus.getInstance().toObservableSticky(NoteIntentCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::handleNoteIntent, (Throwable e) -> ignoreRxError(e));

        // Delivered on the main thread; loadNotifications still moves the query itself onto IO.
        RxBus.getInstance().toObservable(RefreshNotesCommand.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleRefreshNotes, (Throwable e) -> ignoreRefreshError(e));

        RxBus.getInstance().toObservable(ExitCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::handleExit, (Throwable e) -> ignoreExitError(e));

        // Arrives once the interstitial is dismissed and ends the clean flow through
        // onCleanFinished.
        RxBus.getInstance().toObservable(NotificationListAdCloseCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::handleAdClose, (Throwable e) -> ignoreCloseError(e));
    }

    /**
     * Takes over the sender's map when one is present. Only an empty map removes the sticky event,
     * so it is not delivered again, and reloads the list; a non-empty map causes no reload here.
     */
    private void handleNoteIntent(NoteIntentCommand command) throws Exception {
        if (command.pendingIntentMap != null) {
            pendingIntents = command.pendingIntentMap;
        }
        if (pendingIntents.size() == 0) {
            RxBus.getInstance().removeStickyEvent(NoteIntentCommand.class);
            loadNotifications();
        }
    }

    private void handleRefreshNotes(RefreshNotesCommand command) throws Exception {
        loadNotifications();
    }

    private void handleExit(ExitCommand command) throws Exception {
        exitPage();
    }

    private void handleAdClose(NotificationListAdCloseCommand command) throws Exception {
        onCleanFinished();
    }

    /**
     * Empty names and packages that are not installed count as non-system. The package manager is
     * looked up once and cached for later calls.
     */
    private boolean isSystemApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (packageManager == null) {
            packageManager = BaseApp.getInstance().getContext().getPackageManager();
        }
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(pkg, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the query on an IO thread and passes the sections to updateList on the main thread;
     * logError swallows any error.
     */
    private void loadNotifications() {
        Observable.create((Observable.OnSubscribe<List<NotificationSection>>) this::queryNotifications)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onNotificationsLoaded, (Throwable e) -> logError(e));
    }

    // Notifications posted by system apps are left out of the list
    private void queryNotifications(Subscriber subscriber) {
        // Each remaining note becomes one section built from its NotificationInfo, and the full
        // list is emitted once.
        List<NotificationSection> dataList = new ArrayList<>();
        List<NotificationInfo> infoList = this.daoHelper.queryAllNote();
        for (NotificationInfo info : infoList) {
            // Runs one package lookup per note; this is on the IO thread, not the UI thread.
            if (this.isSystemApp(info.getPackageName())) {
                continue;
            }
            dataList.add(new NotificationSection(info));
        }
        subscriber.onNext(dataList);
    }

    private void onNotificationsLoaded(List dataList) {
        updateList(dataList);
    }

    /**
     * Called 500 ms after a swipe, so the button and text are read from the adapter after the row
     * has been removed.
     */
    private void refreshDataDelayed(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDescription(adapter.getData());
            }
        }, delay);
    }

    /**
     * Hides the button and the text when the list is empty. A single row whose id matches the
     * stored fake row id keeps the button but hides the text. Otherwise the text reports distinct
     * apps and total rows: three rows from two packages give 2 and 3, each wrapped in red font
     * tags.
     */
    private void updateDescription(List<NotificationSection> data) {
        int size = data != null ? data.size() : 0;
        if (size == 0) {
            mBtnClean.setVisibility(View.GONE);
            mDesc.setVisibility(View.GONE);
            return;
        }

        mBtnClean.setVisibility(View.VISIBLE);

        // -1 means no fake row id is stored, so the single-row exception cannot apply.
        long fakeId = SPHelper.getInstance().getLong("notification_fake_row_id", -1L);
        if (fakeId != -1 && size == 1 && data.get(0).t != null && data.get(0).t.getId() == fakeId) {
            mDesc.setVisibility(View.GONE);
        } else {
            // The set collapses duplicate package names, so its size counts apps rather than rows.
            Set<String> appSet = new HashSet<>();
            for (int i = 0; i < data.size(); i++) {
                NotificationInfo info = data.get(i).t;
                if (info != null) {
                    appSet.add(info.getPackageName());
                }
            }
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(Html.fromHtml(String.format(this.getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_Blocked_Msgs), "<font color= '#ff2d2d'> " + appSet.size() + " </font>",
                    "<font color= '#ff2d2d'> " + data.size() + " </font>")));
        }
    }

    private void updateList(List<NotificationSection> dataList) {
        // Skipped while a clean runs (rotateAnimation set), so a reload cannot refill the list
        // under the animation.
        if (adapter == null || rotateAnimation != null) {
            return;
        }
        this.sections = dataList;
        adapter.setNewData(dataList);
        updateDescription(dataList);
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Releases the interstitial only if no clean reached onCleanAnimEnd.
        if (shouldShowAd) {
            shouldShowAd = false;
            AdManager.instance.releaseAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_NOTE_I);
        }

        if (adapter != null) {
            // Frees the adapter's cached icons before the view is torn down.
            adapter.clearIconCache();
        }

        super.onDestroy();
        // Stops the fan and the counter. Cancelling percentAnimator still triggers its
        // onAnimationEnd, where isFinishing decides whether onCleanAnimEnd runs.
        cancelAnimations();
    }

    @Override
    protected void initViews() {
        // With nothing stored at start, keepUnread is set, so leaving the page posts no
        // SendReadNoteCommand.
        if (!daoHelper.hasMsg()) {
            keepUnread = true;
        }
        OnItemSwipeListener swipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder holder, int position) {
                BaseViewHolder helper = (BaseViewHolder) holder;
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                BaseViewHolder helper = (BaseViewHolder) viewHolder;
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // Refreshes the button and text from the adapter once the removal settles; the
                // database delete below runs separately.
                refreshDataDelayed(500);

                NotificationInfo notificationInfo = ((NotificationSection) adapter.getItem(pos)).t;
                if (notificationInfo == null) {
                    return;
                }
                Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> deleteById(notificationInfo, subscriber))
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(bb -> refreshAfterDelete(notificationInfo, bb), (Throwable e) -> logDeleteError(e));
            }

            private void deleteById(NotificationInfo notificationInfo, Subscriber subscriber) {
                // Passes on the deleteOneById result as the success flag.
                subscriber.onNext(Boolean.valueOf(daoHelper.deleteOneById(notificationInfo.getId())));
            }

            // On success, SendNoteCommand is posted. The list reloads only when no notes remain
            // for that package with the same old or new state, for example after an app's last
            // unread note is swiped away; otherwise the adapter's own removal stands.
            private void refreshAfterDelete(NotificationInfo notificationInfo, Boolean bb) {
                if (bb) {
                    RxBus.getInstance().post(new SendNoteCommand());
                    if (notificationInfo.getIsOld()) {
                        if (daoHelper.queryNoteCountByPkg(notificationInfo.getPackageName(), true) == 0) {
                            L.debug("refreshData 3");
                            loadNotifications();
                        }
                    } else if (daoHelper.queryNoteCountByPkg(notificationInfo.getPackageName(), false) == 0) {
                        L.debug("refreshData 4");
                        loadNotifications();
                    }
                }
            }

            private void logDeleteError(Throwable e) {
                L.debug("deleteOneById error >>> " + e.toString());
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // Fades the row in proportion to swipe distance. On a 1080 px screen, dX 540 gives
                // alpha 0.5 and a full-width swipe gives 0. The canvas is painted white behind the
                // row.
                final float alpha = 1 - Math.abs(dX) / screenWidth;
                viewHolder.itemView.setAlpha(alpha);
                canvas.drawColor(ContextCompat.getColor(NotificationListActivity.this, com.skyunion.android.base.R.color.white));
            }
        };

        // Swipes are driven by this callback through the adapter; START | END lets a swipe in
        // either horizontal direction dismiss a row.
        ItemSecAndSwipeCallback mCallback = new ItemSecAndSwipeCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);

        adapter.enableItemSwipe();
        adapter.setItemSwipeListener(swipeListener);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                recordUpEvent("NotificationProtectNewNotificationClick");
                try {
                    NotificationSection section = (NotificationSection) adapter.getItem(position);
                    NotificationInfo notificationInfo = null;
                    // Header sections carry no notification, so notificationInfo stays null for
                    // them.
                    if (section != null && !section.isHeader) {
                        notificationInfo = section.t;
                    }
                    if (getPackageName().equals(notificationInfo.getPackageName())) {
                        return;
                    }
                    if (section == null || notificationInfo == null) {
                        return;
                    }

                    // Prefers the notification's own PendingIntent from the map. When there is
                    // none, or sending it fails because it was cancelled, the app's launch intent
                    // is used instead.
                    if (pendingIntents != null) {
                        pendingIntent = pendingIntents.get(notificationInfo.getId());
                        if (pendingIntent != null) {
                            L.debug("note info pendingIntent not null");
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                L.debug("note error: " + e.getMessage());
                                openApp(notificationInfo.getPackageName());
                            }
                        } else {
                            L.debug("note info pendingIntent null");
                            openApp(notificationInfo.getPackageName());
                        }
                    } else {
                        openApp(notificationInfo.getPackageName());
                    }
                    // After the app is opened, every stored note of that package is deleted, not
                    // only the clicked one, and the list then reloads.
                    String packageName = notificationInfo.getPackageName();
                    Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> deleteByPackage(packageName, subscriber))
                            .subscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::onPackageDeleted, (Throwable e) -> logDeleteError(e));
                } catch (Exception e) {
                    e.printStackTrace();
                    L.debug("note click error >>> " + e.toString());
                }
            }

            private void deleteByPackage(String packageName, Subscriber subscriber) {
                // Passes on the deleteByPackage result as the success flag.
                subscriber.onNext(Boolean.valueOf(daoHelper.deleteByPackage(packageName)));
            }

            private void onPackageDeleted(Boolean bb) {
                if (bb) {
                    loadNotifications();
                    RxBus.getInstance().post(new SendNoteCommand());
                }
            }

            private void logDeleteError(Throwable e) {
                L.debug("deleteOneById error >>> " + e.toString());
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing if the package has no launch intent.
     */
    private void openApp(String pkg) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            startActivity(intent);
            L.debug("note info ");
        }
    }

    @OnClick(com.ikeepapps.android.novasecurity.R.id.btn_clean)
    public void onCleanClick(View view) {
        recordUpEvent("Notificationbarcleanup_MessageList_Clean_Click");
        recordUpEvent("Notification_MsgPage_OneClick_Click");
        // Leaving the page after a clean must not post SendReadNoteCommand.
        keepUnread = true;
        // Copies the notifications out of the shown sections and deletes them on an IO thread; the
        // animation starts whether or not sections was set.
        if (this.sections != null) {
            List<NotificationInfo> list = new ArrayList();
            for (NotificationSection note : this.sections) {
                if (note.t != null) {
                    list.add(note.t);
                }
            }
            // The single item triggers exactly one call to deleteNotes; the value itself is
            // unused.
            io.reactivex.Observable.just(Integer.valueOf(1))
                    .map(t -> deleteNotes(list, t))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(it -> onDeleteResult(it), (Throwable e) -> ignoreError(e));
        }

        startCleanAnimation();
    }

    private Boolean deleteNotes(List<NotificationInfo> list, Integer it) throws Exception {
        return daoHelper.delete(list);
    }

    /**
     * These no-op consumers drop delete results and stream errors, so a failure leaves the page as
     * it is.
     */
    private static void onDeleteResult(Boolean it) throws Exception {
    }

    private static void ignoreError(Throwable e) throws Exception {
    }

    private static void logError(Throwable e) {
    }

    private static void ignoreCloseError(Throwable e) throws Exception {
    }

    private static void ignoreRefreshError(Throwable e) throws Exception {
    }

    private static void ignoreExitError(Throwable e) throws Exception {
    }

    private static void ignoreRxError(Throwable e) throws Exception {
    }

    @Override
    public void onBackPressed() {
        // super normally finishes the page. During a clean, the animations are also cancelled and
        // finish is called explicitly.
        super.onBackPressed();
        if (rotateAnimation != null) {
            cancelAnimations();
            finish();
        }
    }

    /**
     * Shows the overlay and starts three parts that share animDuration: the fan spin, the percent
     * counter and the chain of grain views. Only the counter's end moves the flow on.
     */
    private void startCleanAnimation() {
        cleanAnimView.setVisibility(View.VISIBLE);
        View rotateView = cleanAnimView.findViewById(com.cylerix.android.keepsafe.R.id.iv_fan);
        TextView tvPercent = cleanAnimView.findViewById(com.cylerix.android.keepsafe.R.id.tv_percent);

        // One full turn per second of the animation
        rotateAnimation = new RotateAnimation(0f, 360f * animDuration / 1000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // With 3000 ms this accelerates through 1080 degrees, three full turns.
        rotateAnimation.setDuration(animDuration);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        rotateView.startAnimation(rotateAnimation);

        // Counts from 0 to 1 over the same 3000 ms, easing in and out; its end leads to
        // onCleanAnimEnd.
        percentAnimator = new ValueAnimator();
        percentAnimator.setFloatValues(0.0F, 1.0F);
        percentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        percentAnimator.setDuration(animDuration);
        percentAnimator.addUpdateListener(animation -> updatePercent(tvPercent, animation));
        percentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If the page is already closing, for example after back or a cancel from
                // onDestroy, no ad or result page follows.
                if (isFinishing()) {
                    return;
                }
                onCleanAnimEnd();
            }
        });
        percentAnimator.start();

        addGrainView(0);
    }

    private static void updatePercent(TextView textView, ValueAnimator animation) {
        // A fraction of 0.456 shows "45%" because the cast truncates; Locale.ENGLISH keeps the
        // digits Western.
        textView.setText(String.format(Locale.ENGLISH, "%d%%", (int)(animation.getAnimatedFraction() * 100.0F)));
    }

    /**
     * Adds one centred 200 dp grain view with grainIcons[index], animates it for the full duration
     * and schedules the next index 450 ms later. The chain stops past the last icon, once
     * rotateAnimation is cleared, or while the page is finishing.
     */
    private void addGrainView(int index) {
        if (rotateAnimation == null || isFinishing()) {
            return;
        }
        if (index >= grainIcons.length) {
            return;
        }
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_add_photo_item, null);

        int width = DeviceUtils.dp2px(200.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(layoutParams);

        ImageView imageView = view.findViewById(com.cylerix.android.keepsafe.R.id.iv_photo);
        imageView.setImageResource(grainIcons[index]);

        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.compose_notification_clean_rotation_scale);
        animation.setDuration(animDuration);
        animation.setInterpolator(new AccelerateInterpolator());

        // If the container is missing, the grain view is animated but never attached, so it does
        // not appear.
        if (rotateView != null) {
            rotateView.addView(view);
        }

        // Keeps the last frame of the scale and rotation after the animation ends.
        animation.setFillAfter(true);
        view.startAnimation(animation);
        final int currentIndex = index + 1;
        handler.postDelayed(() -> addGrainViewDelayed(currentIndex), (long) (animDuration * 0.15F));
    }

    private void addGrainViewDelayed(int index) {
        addGrainView(index);
    }

    /**
     * Reached when the ad closes, or at once when no ad was shown. Clearing rotateAnimation first
     * lets updateList(null) empty the adapter and stops the grain chain. The result page then
     * opens and CancelNoteCommand is posted.
     */
    private void onCleanFinished() {
        recordUpEvent("Notificationbarcleanup_MessageList_Cleaned_Show");
        recordUpEvent("Notification_OverPage_Show");
        rotateAnimation = null;
        percentAnimator = null;
        updateList(null);
        startActivity(new Intent(this, NotificationCleanResultActivity.class));
        finish();
        RxBus.getInstance().post(new CancelNoteCommand());
    }

    /**
     * The null checks let this run before any clean starts and after onCleanFinished has cleared
     * both fields.
     */
    private void cancelAnimations() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (percentAnimator != null) {
            percentAnimator.cancel();
        }
    }

    /**
     * Marks every note as seen. The new-notes flag is cleared, the database rows are set old, and
     * the shown sections are updated in place so the list matches without a reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        SPHelper.getInstance().putBoolean("flag_have_new_notes", false);
        markNotesOld();

        for (NotificationSection section : this.adapter.getData()) {
            section.t.setIsOld(true);
        }
        this.adapter.notifyDataSetChanged();

        // SendReadNoteCommand is posted only while keepUnread is still false.
        if (!keepUnread) {
            RxBus.getInstance().post(new SendReadNoteCommand());
        }
    }

    private void markNotesOld() {
        daoHelper.setUpMsgIsOld();
    }

    public void checkSavedUserId() {
        UserModel modelNow = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (modelNow != null) {
            TextUtils.isEmpty(modelNow.user_id);
        }
    }

    /**
     * shouldShowAd is cleared first so onDestroy does not release the ad just shown. When the ad
     * does not show the page finishes at once; otherwise it waits for
     * NotificationListAdCloseCommand.
     */
    private void onCleanAnimEnd() {
        shouldShowAd = false;
        if (!AdManager.instance.showAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_NOTE_I)) {
            onCleanFinished();
        }
    }
}
