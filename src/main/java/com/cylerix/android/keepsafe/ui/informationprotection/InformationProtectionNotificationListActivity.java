/*
 * Lists the stored information-protection notification records in a swipeable list, lets the user
 * open or dismiss each one, and runs a timed clean animation that deletes all of them before
 * moving on to a result screen. refreshData reads the records through the DAO helper on an io
 * thread, wraps each one as a NotificationSection and hands the list to showSections. showSections
 * also switches between the content layout and the empty layout. RxBus commands received in
 * initObserver supply pending intents keyed by record id, trigger reloads, finish the page or jump
 * to the result screen. A non-null fanAnimation marks a clean in progress, and showSections
 * ignores every reload until showResultPage clears it.
 */
package com.cylerix.android.keepsafe.ui.informationprotection;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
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
import com.cylerix.android.keepsafe.command.InformAdCloseCommand;
import com.cylerix.android.keepsafe.command.NoteInfoProtectionIntentCommand;
import com.cylerix.android.keepsafe.command.RefreshNotesCommand;
import com.cylerix.android.keepsafe.command.SendNoteCommand;
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionNotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.InformationProtectionNotification;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.data.model.NotificationSection;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.ItemSecAndSwipeCallback;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanGuideDialog;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationInfoAdapter;
import com.cylerix.android.keepsafe.ui.notificationmanage.WrapContentLinearLayoutManager;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.syvitia.common.DisplayUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 信息防泄漏的信息列表界面
 */
public class InformationProtectionNotificationListActivity extends BaseActivity {

    /**
     * The constructor of the view binding class fills these three fields, and its unbind sets them
     * back to null.
     */
    @BindView(com.android.skyunion.baseui.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_empty)
    View mLayoutEmpty;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_content)
    View mLayoutContent;

    /**
     * Created in initPresenter and called from both io threads and the main thread.
     */
    private InformationProtectionNotificationDaoHelper daoHelper;
    private NotificationInfoAdapter adapter;
    /**
     * Key for a boolean intent extra. When the launching intent carries true under this key,
     * initView records two extra events.
     */
    public static String extraFromNotification = "extra_from_notification";

    /**
     * Shared length in milliseconds of the fan rotation, the percent counter and each grain
     * animation. The fan turns 360 * 3000 / 1000 = 1080 degrees, which is three full turns.
     */
    private int animDuration = 3000;
    /**
     * Holds six entries, with grain1 repeated at the end. addGrainView therefore adds at most six
     * views, one every 450 ms, and the last starts at 5 * 450 = 2250 ms, before the 3000 ms
     * counter ends.
     */
    private int[] grainIcons = new int[]{
            R.drawable.ic_notification_clean_grain1,
            R.drawable.ic_notification_clean_grain2,
            R.drawable.ic_notification_clean_grain3,
            R.drawable.ic_notification_clean_grain4,
            R.drawable.ic_notification_clean_grain5,
            R.drawable.ic_notification_clean_grain1,
    };
    /**
     * Set by startCleanAnimation and cleared by showResultPage. While it is non-null, showSections
     * skips reloads and addGrainView keeps scheduling grains.
     */
    private RotateAnimation fanAnimation;
    private ValueAnimator percentAnimator;
    private RelativeLayout rotateContainer;
    private View cleanAnimView;
    /**
     * Maps record id to the PendingIntent of the original notification. It starts empty and is
     * replaced only by a non-null map from the sticky command, so it is never null.
     */
    private ArrayMap<Long, PendingIntent> pendingIntents = new ArrayMap<>();
    /**
     * Holds the intent looked up by the most recent row click.
     */
    private PendingIntent pendingIntent;
    /**
     * The list last passed to showSections. onCleanClick builds its batch delete from it, so it
     * stays null until the first load arrives.
     */
    private List<NotificationSection> sections;

    /**
     * Cleared by onAnimationFinished before the interstitial is shown, so onDestroy then skips
     * destroyInterstitialAd. Clearing it in onDestroy also keeps the destroy from running twice.
     */
    private boolean shouldCloseAd = true;
    /**
     * Set by onCleanClick, or in initListener when the DAO reports no messages.
     */
    private boolean cleanRequested;
    /**
     * Read once when the activity is constructed. Swipe fading divides by it.
     */
    private int screenWidth = DisplayUtil.getScreenWidth();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    @Override
    protected void initPresenter() {
        daoHelper = new InformationProtectionNotificationDaoHelper();
    }

    @Override
    protected void initView(Bundle savedState) {
        // Preloads the interstitial that onAnimationFinished tries to show when the clean
        // animation ends.
        AdManager.instance.getBannerAd();
        AdManager.instance.getReloadTimer();
        AdManager.instance.preloadAd(AdManager.UNIT_INTERSTITIAL);
        if (getIntent().getBooleanExtra(extraFromNotification, false)) {
            recordUpEvent("InformationProtection_Spamnotification_Clean_Show");
            recordUserEvent("Launched_App_intoapp_fromnotification");
        }
        recordUpEvent("InformationProtection_MessageList_Show");
        setStatusBarColor(R.color.gradient_blue_start);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.InformationProtection_Title);
        titleBar.setPageRightBtn(this, R.drawable.ic_notification_clean_setting, R.string.Subscribe_Setting);
        ((TextView) mLayoutEmpty.findViewById(com.cylerix.android.keepsafe.R.id.tv_empty)).setText(com.android.skyunion.bonus.R.string.PictureCleanup_None);
        adapter = new NotificationInfoAdapter(null);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // The guide shows only once. If the flag is already true, sp is null and the dialog is
        // skipped; otherwise the flag is stored as true before the dialog opens.
        String sp = SPHelper.getInstance().getBoolean("information_protection_list_has_show_guide", false) ? null : "information_protection_list_has_show_guide";
        if (sp != null) {
            SPHelper.getInstance().putBoolean(sp, true);
            recordUpEvent("InformationProtection_Guide_Show");
            new NotificationCleanGuideDialog().show(getSupportFragmentManager());
        }

        // Inflates the clean overlay with attachToRoot set to false, adds it to the content root
        // explicitly and keeps it hidden until startCleanAnimation. If the root is not found,
        // cleanAnimView and rotateContainer stay null.
        FrameLayout rootView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView != null) {
            cleanAnimView = LayoutInflater.from(this).inflate(R.layout.layout_notification_list_clean_ani, rootView, false);
            rotateContainer = cleanAnimView.findViewById(com.cylerix.android.keepsafe.R.id.rotate_view);
            rootView.addView(cleanAnimView);
            cleanAnimView.setVisibility(View.GONE);
        }
        refreshData();
    }

    @Override
    public void onClickRightBtn() {
        recordUpEvent("InformationProtection_MessageList_Setting_Click");
        startActivity(new Intent(this, InformationProtectionActivity.class));
    }

    @Override
    protected void initObserver() {
        // The intent command is sticky, so a map posted before this subscription still arrives.
        // Only the refresh stream is moved to the main thread; the other three run on the posting
        // thread. Every subscription is bound to the lifecycle, and the error handlers drop
        // errors.
        RxBus.getInstance().toObservableSticky(NoteInfoProtectionIntentCommand.class).compose(bindToLifecycle()).subscribe((command) -> {
            onNoteIntentCommand(command);
        }, (e) -> {
            ignoreIntentError(e);
        });
        RxBus.getInstance().toObservable(RefreshNotesCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe((command) -> {
            onRefreshNotes(command);
        }, (e) -> {
            ignoreRefreshError(e);
        });
        RxBus.getInstance().toObservable(ExitCommand.class).compose(bindToLifecycle()).subscribe((command) -> {
            onExitCommand(command);
        }, (e) -> {
            ignoreExitError(e);
        });
        RxBus.getInstance().toObservable(InformAdCloseCommand.class).compose(bindToLifecycle()).subscribe((command) -> {
            onInformAdClose(command);
        }, (e) -> {
            ignoreAdCloseError(e);
        });
    }

    private static void ignoreAdCloseError(Throwable e) throws Exception {
    }

    private void onInformAdClose(InformAdCloseCommand informAdCloseCommand) throws Exception {
        showResultPage();
    }

    private static void ignoreExitError(Throwable e) throws Exception {
    }

    private void onExitCommand(ExitCommand exitCommand) throws Exception {
        finishPage();
    }

    private static void ignoreRefreshError(Throwable e) throws Exception {
    }

    private void onRefreshNotes(RefreshNotesCommand refreshNotesCommand) throws Exception {
        refreshData();
    }

    private static void ignoreIntentError(Throwable e) throws Exception {
    }

    /**
     * An empty map, whether new or kept because the command carried null, means no intents remain.
     * The sticky event is then removed so it is not replayed, and the list reloads.
     */
    private void onNoteIntentCommand(NoteInfoProtectionIntentCommand command) throws Exception {
        if (command.intentMap != null) {
            pendingIntents = command.intentMap;
        }
        if (pendingIntents.size() == 0) {
            RxBus.getInstance().removeStickyEvent(NoteInfoProtectionIntentCommand.class);
            refreshData();
        }
    }

    /**
     * Emits one list and never calls onCompleted. Each record becomes a NotificationInfo (id,
     * package, app name, title, text, time, icon, old flag) inside its own section. Load errors
     * are dropped, so the list shown before stays in place.
     */
    private void refreshData() {
        Observable.create((Observable.OnSubscribe<List<NotificationSection>>) subscriber -> {
            List<NotificationSection> informationProtectionNotifications = new ArrayList<>();
            List<InformationProtectionNotification> informationProtectionNotificationList = daoHelper.queryAllNote();
            for (InformationProtectionNotification item : informationProtectionNotificationList) {
                NotificationInfo notificationInfo = new NotificationInfo(item.getId(), item.getPackageName(), item.getAppName(), item.getTitle(), item.getText(), item.getTime(), item.getIcon(), item.getIsOld());
                NotificationSection notificationSection = new NotificationSection(notificationInfo);
                informationProtectionNotifications.add(notificationSection);
            }

            subscriber.onNext(informationProtectionNotifications);
        }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onNotesLoaded, (e) -> ignoreLoadError(e));
    }

    private void onNotesLoaded(List<NotificationSection> sections) {
        showSections(sections);
    }

    private static void ignoreLoadError(Throwable e) {
    }

    /**
     * Returns early during a clean, so a reload arriving mid-animation cannot replace the list. A
     * null list is treated as empty.
     */
    private void showSections(List<NotificationSection> sections) {
        if (adapter == null || fanAnimation != null) return;

        this.sections = sections;
        adapter.setNewData(sections);

        // The bound views are null once the view binding has been unbound.
        if (mLayoutContent == null || mLayoutEmpty == null) return;
        if (sections == null || sections.isEmpty()) {
            mLayoutContent.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Frees the adapter's icon cache first. Animations are cancelled after super.onDestroy,
        // and cancelAnimations handles the case where no clean ever ran.
        if (adapter != null) {
            adapter.clearIconCache();
        }
        if (shouldCloseAd) {
            shouldCloseAd = false;
            AdManager.instance.destroyInterstitialAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_NOTE_PROTECT_I);
        }
        super.onDestroy();
        cancelAnimations();
    }

    @Override
    protected void initListener() {
        // Relies on the adapter created in initView.
        if (!daoHelper.hasMsg()) {
            cleanRequested = true;
        }
        OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // Looks up the swiped row by position, deletes its record by id on io, and handles
                // the result on the main thread.
                NotificationInfo notificationInfo = ((NotificationSection) adapter.getItem(pos)).t;
                if (notificationInfo == null) return;

                Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
                    deleteNote(notificationInfo, subscriber);
                }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((b) -> onNoteDeleted(notificationInfo, b), (e) -> logDeleteError(e));
            }

            private void deleteNote(NotificationInfo notificationInfo, Subscriber subscriber) {
                subscriber.onNext(daoHelper.deleteOneById(notificationInfo.getId()));
            }

            // Deletion succeeded when the result is true. SendNoteCommand is posted, and if no
            // records remain for that package with the same old flag, the list reloads. For
            // example, swiping the last new record of a package gives a count of 0 and calls
            // refreshData. The count queries run on the main thread.
            private void onNoteDeleted(NotificationInfo notificationInfo, Boolean deleteResult) {
                if (deleteResult) {
                    RxBus.getInstance().post(new SendNoteCommand());
                    if (notificationInfo.getIsOld()) {
                        if (daoHelper.queryNoteCountByPkg(notificationInfo.getPackageName(), true) == 0) {
                            L.log("refreshData 3");
                            refreshData();
                        }
                    } else {
                        if (daoHelper.queryNoteCountByPkg(notificationInfo.getPackageName(), false) == 0) {
                            L.log("refreshData 4");
                            refreshData();
                        }
                    }
                }
            }

            private void logDeleteError(Throwable e) {
                L.log("deleteOneById error >>> " + e.toString());
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // Fade the item out as it is swiped away
                viewHolder.itemView.setAlpha(1 - Math.abs(dX) / InformationProtectionNotificationListActivity.this.screenWidth);
                // Paints white behind the moving row.
                canvas.drawColor(ContextCompat.getColor(InformationProtectionNotificationListActivity.this, com.skyunion.android.base.R.color.white));
            }
        };

        // Swiping is allowed toward both START and END.
        ItemSecAndSwipeCallback mItemDragAndSwipeCallback = new ItemSecAndSwipeCallback(adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        adapter.enableItemSwipe();
        adapter.setItemSwipeListener(onItemSwipeListener);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                try {
                    NotificationSection notificationSection = (NotificationSection) adapter.getItem(position);
                    final NotificationInfo notificationInfo = notificationSection != null && !notificationSection.isHeader ? notificationSection.t : null;
                    if (notificationSection == null || notificationInfo == null) return;
                    if (pendingIntents != null) {
                        pendingIntent = pendingIntents.get(notificationInfo.getId());
                        if (pendingIntent != null) {
                            L.log("note info pendingIntent not null");
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                L.log("note error: " + e.getMessage());
                                openApp(notificationInfo.getPackageName());
                            }
                        } else {
                            L.log("note info pendingIntent null");
                            openApp(notificationInfo.getPackageName());
                        }
                    } else {
                        openApp(notificationInfo.getPackageName());
                    }

                    // Copied into finals before the async delete so the lambdas do not hold the
                    // NotificationInfo.
                    final Long id = notificationInfo.getId();
                    final boolean isOld = notificationInfo.getIsOld();
                    final String pkg = notificationInfo.getPackageName();

                    Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
                        deleteNote(id, subscriber);
                    }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((b) -> onNoteDeleted(adapter, position, isOld, pkg, b), (e) -> logDeleteError(e));
                } catch (Exception e) {
                    e.printStackTrace();
                    L.log("note click error >>> " + e.toString());
                }
            }

            private void deleteNote(Long id, Subscriber subscriber) {
                subscriber.onNext(daoHelper.deleteOneById(id));
            }

            // On success, removes the row at the clicked position and notifies the adapter. It
            // then runs the same per-package, same-flag count check as the swipe path, and posts
            // SendNoteCommand after that check rather than before.
            private void onNoteDeleted(BaseQuickAdapter adapter, int position, boolean isOld, String pkg, Boolean deleteResult) {
                if (deleteResult) {
                    adapter.getData().remove(position);
                    adapter.notifyItemRemoved(position);
                    if (isOld) {
                        if (daoHelper.queryNoteCountByPkg(pkg, true) == 0) {
                            L.log("refreshData 5");
                            refreshData();
                        }
                    } else {
                        if (daoHelper.queryNoteCountByPkg(pkg, false) == 0) {
                            L.log("refreshData 6");
                            refreshData();
                        }
                    }
                    RxBus.getInstance().post(new SendNoteCommand());
                }
            }

            private void logDeleteError(Throwable e) {
                L.log("deleteOneById error >>> " + e.toString());
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    private void openApp(String pkg) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity. In that case nothing is started.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (launchIntent != null) {
            startActivity(launchIntent);
            L.log("note info ");
        }
    }

    @OnClick(com.cylerix.android.keepsafe.R.id.btn_clean)
    public void onCleanClick(View view) {
        // Each section with a non-null t is turned back into a record and the whole batch is
        // deleted on an io thread. The result and any error are ignored. The animation starts at
        // once without waiting for the delete. If sections is still null, nothing is deleted but
        // the animation still runs.
        recordUpEvent("InformationProtection_MessageList_Clean_Click");
        cleanRequested = true;
        if (sections != null) {
            final List<InformationProtectionNotification> informationProtectionNotifications = new ArrayList<>();
            for (NotificationSection notificationSection : sections) {
                if (notificationSection.t != null) {
                    NotificationInfo notificationInfo = notificationSection.t;
                    InformationProtectionNotification informationProtectionNotification = new InformationProtectionNotification(
                            notificationInfo.getId(),
                            notificationInfo.getPackageName(),
                            notificationInfo.getAppName(),
                            notificationInfo.getTitle(),
                            notificationInfo.getText(),
                            notificationInfo.getTime(),
                            notificationInfo.getIcon(),
                            notificationInfo.getIsOld()
                    );
                    informationProtectionNotifications.add(informationProtectionNotification);
                }
            }
            io.reactivex.Observable.just(1).map(integer -> deleteNotes(informationProtectionNotifications, integer)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((b) -> ignoreBoolean(b), (e) -> ignoreDeleteError(e));
        }

        startCleanAnimation();
    }

    private static void ignoreBoolean(Boolean b) throws Exception {
    }

    private Boolean deleteNotes(List<InformationProtectionNotification> informationProtectionNotifications, Integer integer) throws Exception {
        return daoHelper.delete(informationProtectionNotifications);
    }

    private static void ignoreDeleteError(Throwable e) throws Exception {
    }

    @Override
    public void onBackPressed() {
        // super runs first. During a clean, the animations are then cancelled and the page is
        // finished directly.
        super.onBackPressed();
        if (fanAnimation != null) {
            cancelAnimations();
            finish();
        }
    }

    /**
     * Created during construction on the main thread, so grain posts run on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * The fan accelerates through 1080 degrees while the counter climbs from 0 to 100% over the
     * same 3000 ms. Grains are added starting at index 0.
     */
    private void startCleanAnimation() {
        cleanAnimView.setVisibility(View.VISIBLE);
        View fanView = cleanAnimView.findViewById(com.cylerix.android.keepsafe.R.id.iv_fan);
        TextView percentTextView = cleanAnimView.findViewById(com.cylerix.android.keepsafe.R.id.tv_percent);

        fanAnimation = new RotateAnimation(0, 360.0f * animDuration / 1000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fanAnimation.setDuration(animDuration);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        fanAnimation.setInterpolator(interpolator);
        fanView.startAnimation(fanAnimation);

        percentAnimator = new ValueAnimator();
        percentAnimator.setFloatValues(0f, 1f);
        percentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        percentAnimator.setDuration(animDuration);

        percentAnimator.addUpdateListener(animation -> updatePercent(percentTextView, animation));
        percentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also calls onAnimationEnd. This guard keeps a cancel during
                // finishing from opening the result page.
                if (isFinishing()) return;
                InformationProtectionNotificationListActivity.this.onAnimationFinished();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        percentAnimator.start();

        addGrainView(0);
    }

    /**
     * The fraction times 100 is truncated, so 0.456 is shown as "45%". Locale.ENGLISH keeps the
     * digits ASCII.
     */
    private static void updatePercent(TextView percentTextView, ValueAnimator animation) {
        percentTextView.setText(String.format(Locale.ENGLISH, "%d%%", (int) (animation.getAnimatedFraction() * 100f)));
    }

    /**
     * Stops once the clean has ended (fanAnimation is null), the activity is finishing, or all six
     * icons are used. Each grain is a 200 dp square centred in rotateContainer, and fillAfter
     * keeps its last frame. The next index is posted 450 ms later.
     */
    private void addGrainView(int index) {
        if (fanAnimation == null || isFinishing() || index >= grainIcons.length) return;

        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_add_photo_item, null);
        int size = DeviceUtils.dp2px(200f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(lp);

        ImageView image = view.findViewById(com.cylerix.android.keepsafe.R.id.iv_photo);
        image.setImageResource(grainIcons[index]);

        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.compose_notification_clean_rotation_scale);
        animation.setDuration(animDuration);
        animation.setInterpolator(new AccelerateInterpolator());
        if (rotateContainer != null) {
            rotateContainer.addView(view);
        }
        animation.setFillAfter(true);
        view.startAnimation(animation);

        handler.postDelayed(() -> scheduleGrain(index + 1), 450);
    }

    private void scheduleGrain(int index) {
        addGrainView(index);
    }

    /**
     * Reached from the end of the animation or from InformAdCloseCommand. The animation references
     * are cleared first so showSections accepts the null list and shows the empty layout. It then
     * opens the result activity, finishes this page and posts CancelNoteCommand(1).
     */
    private void showResultPage() {
        recordUpEvent("InformationProtection_MessageList_Cleaned_Show");
        fanAnimation = null;
        percentAnimator = null;
        showSections((List<NotificationSection>) null);
        openActivity(InformationProtectionResultActivity.class);
        finish();
        RxBus.getInstance().post(new CancelNoteCommand(1));
    }

    /**
     * The null checks let this run when no clean was ever started.
     */
    private void cancelAnimations() {
        if (fanAnimation != null) {
            fanAnimation.cancel();
        }
        if (percentAnimator != null) {
            percentAnimator.cancel();
        }
    }

    /**
     * Clears the new-notes flag, marks every stored record old through the DAO on the main thread,
     * then marks each loaded row old and redraws the list.
     */
    @Override
    public void onPause() {
        super.onPause();
        SPHelper.getInstance().putBoolean("flag_have_new_notes", false);
        markNotesOld();
        for (int index = 0; index < adapter.getData().size(); index++) {
            adapter.getData().get(index).t.setIsOld(true);
        }
        adapter.notifyDataSetChanged();
        boolean requested = cleanRequested;
    }

    private void markNotesOld() {
        daoHelper.setUpMsgIsOld();
    }

    /**
     * shouldCloseAd is cleared before anything else so onDestroy leaves the interstitial alone.
     * The result page opens first, and the placement is recorded only when showInterstitialAd
     * returns true.
     */
    private void onAnimationFinished() {
        shouldCloseAd = false;
        showResultPage();
        if (AdManager.instance.showInterstitialAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_NOTE_PROTECT_I)) {
            AdManager.instance.setCurrentFrom(ADFrom.PLACE_NOTE_PROTECT_I);
        }
    }

}
