/*
 * Shows stored, intercepted notifications as a swipeable list, lets the user open or dismiss
 * single entries, and runs a timed clean-up animation after deleting every listed entry. Notes are
 * read from notificationDaoHelper on an io thread, wrapped in NotificationSection objects, and
 * handed to the adapter on the main thread through showNotifications. RxBus commands feed in a
 * sticky id-to-PendingIntent map, request reloads or close the screen. After each single delete, a
 * per-package count query decides whether the whole list is reloaded. While fanAnimation is
 * non-null the clean animation is running and reloads are ignored; leaving the screen marks every
 * stored and shown note as old.
 */
package com.cylerix.android.keepsafe.ui.protectmsg;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.cylerix.android.keepsafe.command.NoteIntentCommand;
import com.cylerix.android.keepsafe.command.RefreshNotesCommand;
import com.cylerix.android.keepsafe.command.SendNoteCommand;
import com.cylerix.android.keepsafe.command.SendReadNoteCommand;
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.data.model.NotificationSection;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.ItemSecAndSwipeCallback;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanGuideDialog;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationInfoAdapter;
import com.cylerix.android.keepsafe.ui.notificationmanage.WrapContentLinearLayoutManager;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.syvitia.common.DisplayUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.UserModel;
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

public class ProtectMsgListActivity extends BaseActivity {

    /**
     * Intent extra key; when its boolean is true, initView records one extra analytics event for a
     * launch from the notification bar.
     */
    public static String extraFromNotification = "extra_from_notification";

    @BindView(com.android.skyunion.baseui.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_empty)
    View mLayoutEmpty;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_content)
    View mLayoutContent;

    private NotificationInfoAdapter notificationAdapter;
    private List<NotificationSection> sections;
    /**
     * Milliseconds shared by the fan rotation, the percent counter and each grain animation; it
     * also sets the fan angle, 2500 * 360 / 1000 = 900 degrees, which is two and a half turns.
     */
    private int animDuration = 2500;
    /**
     * Images for the grain views that addGrainView adds one by one; with six entries and a 450 ms
     * gap the last grain starts at 2250 ms, before the 2500 ms animation ends.
     */
    private int[] grainDrawables = {
            R.drawable.ic_notification_clean_grain1,
            R.drawable.ic_notification_clean_grain2,
            R.drawable.ic_notification_clean_grain3,
            R.drawable.ic_notification_clean_grain4,
            R.drawable.ic_notification_clean_grain5,
            R.drawable.ic_notification_clean_grain1,
    };
    /**
     * Set only while the clean animation runs and cleared in onCleanFinished; showNotifications,
     * addGrainView and onBackPressed read it as a running flag.
     */
    private RotateAnimation fanAnimation;
    private ValueAnimator percentAnimator;
    private NotificationDaoHelper notificationDaoHelper;
    /**
     * Maps a note id to the PendingIntent captured for it; the sticky NoteIntentCommand replaces
     * the whole map, and item clicks look ids up here.
     */
    private ArrayMap<Long, PendingIntent> pendingIntents = new ArrayMap<>();
    private PendingIntent pendingIntent;
    /**
     * Created during construction, so it posts to the looper of the constructing thread; it spaces
     * out the grain views.
     */
    private Handler handler = new Handler();
    /**
     * Overlay added over the content frame in initView and kept GONE until startCleanAnimation
     * shows it; startCleanAnimation uses it without a null check.
     */
    private View cleanOverlayView;
    private RelativeLayout rotateView;
    /**
     * When true, onPause posts no SendReadNoteCommand; set by the clean button or when the helper
     * reports no messages.
     */
    private boolean cleanRequested;
    /**
     * Read once at construction; the swipe fade divides by it.
     */
    private int screenWidth;

    public ProtectMsgListActivity() {
        screenWidth = DisplayUtil.getScreenWidth();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    @Override
    protected void initPresenter() {
        notificationDaoHelper = new NotificationDaoHelper();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        checkSavedUserId();
        if (getIntent().getBooleanExtra(extraFromNotification, false)) {
            recordUpEvent("Notificationbar_Spamnotification_Clean_Show");
        }
        recordUpEvent("Notificationbarcleanup_MessageList_Show");

        setStatusBarColor(R.color.gradient_blue_start);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Notificationbarcleanup_name);
        titleBar.setPageRightBtn(this, R.drawable.ic_notification_clean_setting, R.string.Subscribe_Setting);

        TextView emptyTV = mLayoutEmpty.findViewById(com.cylerix.android.keepsafe.R.id.tv_empty);
        emptyTV.setText(com.android.skyunion.bonus.R.string.PictureCleanup_None);
        notificationAdapter = new NotificationInfoAdapter(null);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));

        //弹提示框
        if (!SPHelper.getInstance().getBoolean("notification_clean_list_has_show_guide", false)) {
            SPHelper.getInstance().putBoolean("notification_clean_list_has_show_guide", true);
            recordUpEvent("Notificationbarcleanup_Guide_Show");
            if (!isFinishing()) {
                NotificationCleanGuideDialog dialog = new NotificationCleanGuideDialog();
                dialog.show(getSupportFragmentManager());
            }
        }

        // 初始化动画页面
        FrameLayout rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        if(rootView != null){
            cleanOverlayView = LayoutInflater.from(this).inflate(R.layout.layout_notification_list_clean_ani, rootView, false);
            rotateView = cleanOverlayView.findViewById(com.cylerix.android.keepsafe.R.id.rotate_view);
            rootView.addView(cleanOverlayView);
            cleanOverlayView.setVisibility(View.GONE);
        }
        // Asynchronous; the list stays empty until the io query delivers on the main thread.
        loadNotifications();
    }

    @Override
    public void onClickRightBtn() {
        recordUpEvent("Notificationbarcleanup_MessageList_Setting_Click");
        IntentUtil.openNotificationClean(this);
    }

    @Override
    protected void initObserver() {
        // Sticky, so a map posted before this subscription still arrives; bindToLifecycle ends all
        // three subscriptions with the activity, and their empty error handlers drop failures.
        RxBus.getInstance().toObservableSticky(NoteIntentCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onNoteIntent, throwable -> {
                });
        RxBus.getInstance().toObservable(RefreshNotesCommand.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshNotes, throwable -> {
                });
        RxBus.getInstance().toObservable(ExitCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onExitCommand, throwable -> {
                });
    }

    /**
     * A null map keeps the current one. When the resulting map is empty, the sticky event is
     * removed so it is not replayed and the list is reloaded; a non-empty map is only stored.
     */
    private void onNoteIntent(NoteIntentCommand event) throws Exception {
        if (event.pendingIntentMap != null) {
            pendingIntents = event.pendingIntentMap;
        }
        if (pendingIntents.size() == 0) {
            RxBus.getInstance().removeStickyEvent(NoteIntentCommand.class);
            loadNotifications();
        }
    }

    private void onRefreshNotes(RefreshNotesCommand command) throws Exception {
        loadNotifications();
    }

    private void onExitCommand(ExitCommand exitCommand) throws Exception {
        closeActivity();
    }

    /**
     * Each call builds a fresh section list from every stored note on an io thread and delivers it
     * once on the main thread; query errors are dropped and leave the shown list as it was.
     */
    private void loadNotifications() {
        Observable.create((Observable.OnSubscribe<List<NotificationSection>>) subscriber -> {
            List<NotificationSection> sections = new ArrayList<>();
            for (NotificationInfo info : notificationDaoHelper.queryAllNote()) {
                sections.add(new NotificationSection(info));
            }
            subscriber.onNext(sections);
        }).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showNotifications, throwable -> {
                });
    }

    /**
     * Ignored while the clean animation runs, so a late reload cannot refill the list under the
     * overlay. The sections are kept for onCleanClick, and null or empty input shows the empty
     * layout instead of the content.
     */
    private void showNotifications(List<NotificationSection> sections) {
        if (notificationAdapter == null || fanAnimation != null) {
            return;
        }
        this.sections = sections;
        notificationAdapter.setNewData(sections);
        if (mLayoutContent == null || mLayoutEmpty == null) {
            return;
        }
        if (sections == null || sections.isEmpty()) {
            mLayoutContent.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    private void closeActivity() {
        this.finish();
    }

    @Override
    public void onDestroy() {
        // The icon cache is cleared before super.onDestroy.
        if (notificationAdapter != null) {
            notificationAdapter.clearIconCache();
        }

        super.onDestroy();
        // Canceling the percent animator also calls its end listener, which returns early because
        // the activity is finishing.
        cancelAnimations();
    }

    @Override
    protected void initViews() {

        // Uses notificationDaoHelper, which initPresenter creates. With no stored messages the
        // screen counts as cleaned, so onPause posts no read command.
        if (!notificationDaoHelper.hasMsg()) {
            cleanRequested = true;
        }
        OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
                View view = ((BaseViewHolder) viewHolder).itemView;
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
                BaseViewHolder holder = (BaseViewHolder) viewHolder;
            }

            // Header sections carry no info and are ignored. The note is deleted on an io thread;
            // on success SendNoteCommand is posted, and the list is reloaded only when the package
            // has no notes left with the same old flag as the swiped one.
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                NotificationInfo info = ((NotificationSection) notificationAdapter.getItem(pos)).t;
                if (info == null) {
                    return;
                }
                Observable.create((Observable.OnSubscribe<Boolean>) subscriber ->
                        subscriber.onNext(notificationDaoHelper.deleteOneById(info.getId())))
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(bool -> {
                            if (bool) {
                                RxBus.getInstance().post(new SendNoteCommand());
                                if (info.getIsOld()) {
                                    long allOldNotifies = notificationDaoHelper.queryNoteCountByPkg(info.getPackageName(), true);
                                    if (allOldNotifies == 0) {
                                        L.log("refreshData 3");
                                        loadNotifications();
                                    }
                                } else {
                                    long allNewNotifies = notificationDaoHelper.queryNoteCountByPkg(info.getPackageName(), false);
                                    if (allNewNotifies == 0) {
                                        L.log("refreshData 4");
                                        loadNotifications();
                                    }
                                }
                            }
                        }, throwable -> L.log("deleteOneById error >>> " + throwable.toString()));
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
                // Fades the row with distance; with a width of 1080, dX 540 gives alpha 0.5 and dX
                // -1080 gives 0.
                viewHolder.itemView.setAlpha(1 - Math.abs(dX) / screenWidth);

                // Paints the uncovered area white behind the moving row.
                canvas.drawColor(ContextCompat.getColor(ProtectMsgListActivity.this, com.skyunion.android.base.R.color.white));
            }
        };

        // The callback wraps the adapter, and the move flags allow swiping toward both the start
        // and the end edge.
        ItemSecAndSwipeCallback sac = new ItemSecAndSwipeCallback(notificationAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(sac);
        touchHelper.attachToRecyclerView(mRecyclerView);
        sac.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);

        notificationAdapter.enableItemSwipe();//滑动开启监听事件

        notificationAdapter.setItemSwipeListener(onItemSwipeListener);//滑动监听，渐隐效果模拟

        notificationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                recordUpEvent("NotificationProtectNewNotificationClick");
                try {
                    NotificationSection section = (NotificationSection) adapter.getItem(i);
                    NotificationInfo info = null;
                    // A header row, or an index with no item, has no note to open, so the click
                    // ends here.
                    if (section == null || section.isHeader) {
                        info = null;
                    } else {
                        info = section.t;
                    }
                    if (section == null || info == null) {
                        return;
                    }
                    if (pendingIntents != null) {
                        pendingIntent = pendingIntents.get(info.getId());
                        if (pendingIntent != null) {
                            L.log("note info pendingIntent not null");
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                L.log("note error: " + e.getMessage());
                                openNotifyApp(info.getPackageName());
                            }
                        } else {
                            L.log("note info pendingIntent null");
                            openNotifyApp(info.getPackageName());
                        }

                    } else {
                        openNotifyApp(info.getPackageName());
                    }

                    // Copied before the async delete so the callback reads fixed values rather
                    // than the shared info object.
                    Long id = info.getId();
                    boolean isOld = info.getIsOld();
                    String packageName = info.getPackageName();

                    Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
                        subscriber.onNext(notificationDaoHelper.deleteOneById(id));
                    }).subscribeOn(Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(bool -> {
                                if (bool) {
                                    // The row is removed by its current position in the list,
                                    // and only after the delete succeeds. SendNoteCommand is
                                    // posted after any reload.
                                    int index = adapter.getData().indexOf(section);
                                    if (index >= 0) {
                                        adapter.getData().remove(index);
                                        adapter.notifyItemRemoved(index);
                                    }
                                    if (isOld) {
                                        long allOldNotifies = notificationDaoHelper.queryNoteCountByPkg(packageName, true);
                                        if (allOldNotifies == 0) {
                                            L.log("refreshData 5");
                                            loadNotifications();
                                        }
                                    } else {
                                        long allNewNotifies = notificationDaoHelper.queryNoteCountByPkg(packageName, false);
                                        if (allNewNotifies == 0) {
                                            L.log("refreshData 6");
                                            loadNotifications();
                                        }
                                    }
                                    RxBus.getInstance().post(new SendNoteCommand());
                                }
                            }, throwable -> L.log("deleteOneById error >>> " + throwable.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    L.log("note click error >>> " + e.toString());
                }
            }
        });
        mRecyclerView.setAdapter(notificationAdapter);
    }

    private void openNotifyApp(String pkg) {
        // Null when the package is not installed or has no launcher activity; the click then does
        // nothing further.
        Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            startActivity(intent);
            L.log("note info ");

        }
    }
    

    @OnClick(com.cylerix.android.keepsafe.R.id.btn_clean)
    public void onCleanClick(View view) {
        recordUpEvent("Notificationbarcleanup_MessageList_Clean_Click");
        cleanRequested = true;
        if (sections != null) {
            List<NotificationInfo> notes = new ArrayList<>();
            for (NotificationSection section : sections) {
                if (section.t != null) {
                    notes.add(section.t);
                }
            }
            io.reactivex.Observable.just(1).map(integer -> {
                return notificationDaoHelper.delete(notes);
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(aBoolean -> {
                    }, throwable -> {
                    });
        }
        startCleanAnimation();
    }

    @Override
    public void onBackPressed() {
        // While the clean animation runs, canceling the percent animator also calls its end
        // listener. That listener runs onCleanFinished unless the activity is already finishing.
        super.onBackPressed();
        if (fanAnimation != null) {
            cancelAnimations();
            finish();
        }
    }

    /**
     * Shows the overlay and starts three parallel effects over animDuration. The fan spins 900
     * degrees around its centre with acceleration, the percent text counts 0 to 100, and grains
     * are added every 450 ms. Only the percent animator's end leads to onCleanFinished. Setting
     * fanAnimation here is what makes showNotifications ignore reloads from now on.
     */
    private void startCleanAnimation() {
        cleanOverlayView.setVisibility(View.VISIBLE);

        View fanView = cleanOverlayView.findViewById(com.cylerix.android.keepsafe.R.id.iv_fan);
        TextView percentTV = cleanOverlayView.findViewById(com.cylerix.android.keepsafe.R.id.tv_percent);

        fanAnimation = new RotateAnimation(0, animDuration * 360f / 1000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fanAnimation.setDuration(animDuration);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        fanAnimation.setInterpolator(interpolator);
        fanView.startAnimation(fanAnimation);

        percentAnimator = new ValueAnimator();
        percentAnimator.setFloatValues(0, 1.0f);
        percentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        percentAnimator.setDuration(animDuration);
        percentAnimator.addUpdateListener(animation -> updatePercent(percentTV, animation));
        percentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFinishing()) {
                    return;
                }
                onCleanFinished();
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
     * Example: a fraction of 0.437 becomes 43 and is shown as "43%"; the English locale keeps the
     * digits ASCII whatever the device locale is.
     */
    private static void updatePercent(TextView percentTV, ValueAnimator animation) {
        int percent = (int) (animation
                .getAnimatedFraction() * 100.0f);
        percentTV.setText(String.format(Locale.ENGLISH, "%d%%"
                , percent));
    }

    /**
     * Stops when the clean animation has been cleared, the activity is finishing or all six
     * drawables are used. Otherwise it adds a 200 dp square centred in rotateView, plays the scale
     * and rotate animation, holds its last frame through fillAfter and schedules the next index.
     */
    private void addGrainView(int index) {
        if (fanAnimation == null || isFinishing() || index >= grainDrawables.length) {
            return;
        }
        View addPhotoItem = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.layout_add_photo_item, null);
        int size = DeviceUtils.dp2px(200.0f);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size, size);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addPhotoItem.setLayoutParams(imageParams);
        ImageView photoImage = (ImageView) addPhotoItem.findViewById(com.cylerix.android.keepsafe.R.id.iv_photo);

        photoImage.setImageResource(grainDrawables[index]);

        Animation enlargeAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.compose_notification_clean_rotation_scale);
        enlargeAnimation.setDuration(animDuration);
        enlargeAnimation.setInterpolator(new AccelerateInterpolator());
        if (rotateView != null) {
            rotateView.addView(addPhotoItem);
        }
        enlargeAnimation.setFillAfter(true);
        addPhotoItem.startAnimation(enlargeAnimation);

        // Copied into an effectively final local so the posted lambda can capture it.
        int nextId = index + 1;
        handler.postDelayed(() -> scheduleGrainView(nextId), 450L);

    }

    private void scheduleGrainView(int pictureCount) {
        addGrainView(pictureCount);
    }

    /**
     * The animation fields are cleared before showNotifications(null), so its guard passes and the
     * empty layout shows. Then the result screen opens, this activity finishes and
     * CancelNoteCommand is posted.
     */
    private void onCleanFinished() {
        recordUpEvent("Notificationbarcleanup_MessageList_Cleaned_Show");
        fanAnimation = null;
        percentAnimator = null;
        showNotifications(null);
        IntentUtil.openTrashCleanResult(this, 4, 0L);
        finish();
        RxBus.getInstance().post(new CancelNoteCommand());
    }

    /**
     * Either field may be null, because the animation was never started or onCleanFinished already
     * cleared it.
     */
    private void cancelAnimations() {
        if (fanAnimation != null) {
            fanAnimation.cancel();
        }
        if (percentAnimator != null) {
            percentAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the new-notes flag and marks every stored message old.
        SPHelper.getInstance().putBoolean("flag_have_new_notes", false);
        markMsgsOld();
        // The in-memory rows are updated to match, so the redraw shows them as old without a
        // reload.
        for (NotificationSection section : notificationAdapter.getData()) {
            section.t.setIsOld(true);
        }
        notificationAdapter.notifyDataSetChanged();
        // A read command goes out only when the user neither cleaned nor arrived with no stored
        // messages.
        if (!cleanRequested) {
            RxBus.getInstance().post(new SendReadNoteCommand());
        }
    }

    private void markMsgsOld() {
        notificationDaoHelper.setUpMsgIsOld();
    }

    public void checkSavedUserId(){
        final UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (userModel != null && !TextUtils.isEmpty(userModel.user_id)) {
        }
    }
}
