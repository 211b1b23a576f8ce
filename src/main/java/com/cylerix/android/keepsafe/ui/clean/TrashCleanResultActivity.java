/*
 * Shows the result screen after a junk or notification clean. It reads an origin code and the
 * cleaned byte count from the launching Intent, then sets the title, result text and analytics
 * events from them. initView queues delayed steps through BaseApp.postDelayed: the icon and text
 * animation at 500 ms, and the native ad, recommend view and pending reward dialog at 1000 ms.
 * initData reads fromType and trashSize, so it relies on initView having run first. Reward-ad
 * results arrive as RxBus commands that update the dialog and loading state, and every exit goes
 * through finish, which may run IntentUtil.checkCleanState once.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import com.android.skyunion.bonus.ui.video.TaskDoneDialog;
import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.keepsafe.command.BannerAdSuccessCommand;
import com.cylerix.android.keepsafe.command.JumpToTabCommand;
import com.cylerix.android.keepsafe.command.RewardADCommand;
import com.cylerix.android.keepsafe.command.RewardAdSuccessCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.CloseALLTrashResult;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.dialog.AchievementDialog;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AchievementHelper;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.AppUtilsKt;
import com.cylerix.android.keepsafe.util.BonusUtils;
import com.cylerix.android.keepsafe.util.CheckingUtils;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.HomeGuideUtils;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.cylerix.android.keepsafe.util.LiteStatusHelperKt;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsafe.widget.ResultRecommendView;
import com.syvitia.common.DisplayUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.NetworkUtils;
import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Trash Clean Result page
 */

public class TrashCleanResultActivity extends BaseActivity implements TrashCleanResultContract$View {
    /**
     * Bound fields are assigned by TrashCleanResultActivity_ViewBinding and set to null on unbind,
     * which is why playResultAnimation and showRecommendView check them for null.
     */
    @BindView(R.id.result_recommend_view)
    ResultRecommendView resultRecommendView;
    @BindView(com.cylerix.android.keepsafe.R.id.clean_icon)
    ImageView ivCleanIcon;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_size)
    TextView tvCleanedSize;
    @BindView(R.id.common_native_ad)
    CardView commonNativeAdView;

    private boolean skipJump = false;
    /**
     * Starts empty and is filled once in initView from AppUtilsKt.getAllInstalledPackages.
     */
    List<PackageInfo> packageInfos = new ArrayList<>();

    /**
     * Origin code from the "extra_from" extra, -1 when absent. 4 selects the notification-cleanup
     * title and text, 1 selects the Home title, and 0 to 3 pick which analytics events initData
     * records.
     */
    private int fromType;
    /**
     * Cleaned byte count from "intent_trash_result_size", 0 when absent. A value below 1 means
     * nothing was cleaned, and the excellent text is shown instead of a size.
     */
    private long trashSize;

    /**
     * Stops showNativeAd from showing the native ad a second time when both the 1 s timer and a
     * BannerAdSuccessCommand call it.
     */
    private boolean adShown = false;
    /**
     * Set by any non-VIP call to showNativeAd, and decides whether onDestroy calls hideAd.
     */
    private boolean adRequested = false;

    /**
     * Read once at field initialization and appended to Clean_Overpage_Show to form a second event
     * name.
     */
    String eventSuffix = Constants.from;

    @BindView(R.id.vg_reward)
    RelativeLayout vg_reward;
    @BindView(R.id.vg_bonus)
    RelativeLayout vg_bonus;
    /**
     * Filled by showRewardDialog. It stays null when scheduleRewardDialog built nothing, and
     * showPendingDialogs then shows no dialog.
     */
    DialogFragment rewardDialog;
    /**
     * Set when scheduleRewardDialog passes its check. While true, onRewardAd notifies the existing
     * dialog instead of building a new one; handleAction clears it after starting a video ad.
     */
    boolean dialogShowing = false;
    boolean rewardShown = false;
    @BindView(R.id.vgResult)
    LinearLayout vgResult;

    /**
     * Order matters: fromType and trashSize must be read before scheduleRewardDialog, which tests
     * trashSize, and before the delayed callbacks that use them.
     */
    @Override
    protected void initView(Bundle bundle) {
        recordUserEvent("JunkFile_Result_Show");
        packageInfos.addAll(AppUtilsKt.getAllInstalledPackages(this));
        SPHelper.getInstance().putLong("last_clean_trash_time", System.currentTimeMillis());
        HomeGuideUtils.Companion.recordLastTask(2);

        setStatusBarColor(R.color.gradient_blue_start);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));

        fromType = getIntent().getIntExtra("extra_from", -1);
        // fromType 4 uses the notification-cleanup title. Otherwise 1 gets Home, and every other
        // value, including -1, gets Home_JunkFiles.
        if (fromType == 4) {
            titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Notificationbarcleanup_name);
        } else {
            titleBar.setSubPageTitle(fromType == 1 ? com.android.skyunion.bonus.R.string.Home : com.android.skyunion.bonus.R.string.Home_JunkFiles);
        }
        trashSize = getIntent().getLongExtra("intent_trash_result_size", 0);
        AdManager.INSTANCE.attachActivity(this);

        // Besides the optional achievement dialog, this queues checkShowNativeAd 1 s later,
        // whether or not the dialog appears.
        showAchievementDialog();

        /**
         * clean result page recommend
         */
        scheduleRecommend();
        scheduleRewardDialog();

        // Both views start at alpha 0 so they stay invisible until playResultAnimation fades them
        // in 500 ms later.
        ivCleanIcon.setAlpha(0);
        tvCleanedSize.setAlpha(0);
        startIconAnimation();
        UpEventUtil.reportEventWithContext("Sum_CleaningResult_Show", this);
        UpEventUtil.reportEventWithContext("Clean_Overpage_Show", this);
        UpEventUtil.reportEventWithContext("Clean_Overpage_Show" + eventSuffix, this);
        AchievementHelper.Companion.addUseTimes();
        // Starts loading the reward unit that isAdReady and showRewardAd later test with isLoaded.
        AdManager.INSTANCE.preloadAd(AdManager.UNIT_REWARD);
        if (SafeApplication.isNewUser()){
            recordUpEvent("Homepage_newuser_clean_overpage");
        }

        LiteStatusHelperKt.applyLightTheme(rootLayout, titleBar, this);
        AdManager.INSTANCE.getCallback();

        vgResult.setVisibility(View.GONE);
    }

    /**
     * Builds the dialog through BonusUtils and keeps it in rewardDialog without showing it;
     * callers show it themselves. Its callback starts the reward ad and returns null as the
     * callback's value.
     */
    public void showRewardDialog(final String action) {
        rewardDialog = BonusUtils.INSTANCE.showTaskDoneDialog(action, () -> {
            showRewardAd();
            return null;
        });
    }
    /**
     * When CheckingUtils reports the check disabled, nothing is queued, so no reward dialog or
     * bonus view appears. Otherwise a dialog is built only when more than 1 byte was cleaned
     * (trashSize 1 does not qualify), and showPendingDialogs runs 1 s later.
     */
    @RequiresApi
    private void scheduleRewardDialog() {
        if(!CheckingUtils.Companion.isCheckEnabled()){
            return ;
        }
        dialogShowing = true;

        if(trashSize > 1) {
            showRewardDialog("exec_clean_up");
        }
        BaseApp.postDelayed(this::showPendingDialogs, 1000);
    }

    /**
     * Runs from a delayed post, so the activity may already be closing. DialogFragment.show throws
     * once state is saved, so in that case the dialog is added with commitAllowingStateLoss
     * instead.
     */
    private void showPendingDialogs() {
        if (isFinishing()) {
            return;
        }
        if (rewardDialog != null) {
            if (getSupportFragmentManager().isStateSaved()) {
                getSupportFragmentManager().beginTransaction().add(rewardDialog, rewardDialog.getClass().getName()).commitAllowingStateLoss();
            } else {
                rewardDialog.show(getSupportFragmentManager(), rewardDialog.getClass().getName());
            }
        }
        // The bonus view is set up only when BonusUtils reports an empty task set, and its taps
        // come back through handleAction.
        if(BonusUtils.INSTANCE.isTaskSetEmpty()){
            BonusUtils.INSTANCE.showBonusView(vg_bonus, "exec_clean_up", this::handleAction);
        }
    }

    /**
     * Handles two action strings. The bonus-tab action posts JumpToTabCommand(1) and closes this
     * screen through finish. view_video_ads starts the reward ad and clears dialogShowing, so a
     * successful ad makes onRewardAd build a new dialog. Any other string is ignored.
     */
    private void handleAction(String action) {
        System.out.println("~~~==="+action);
        switch (action) {
            case "client_type_tab_bonus_20200825":
                RxBus.getInstance().post(new JumpToTabCommand(1));
                finish();
                System.out.println("~~~===2"+action);
                break;
            case "view_video_ads":
                showRewardAd();
                dialogShowing = false;
                System.out.println("~~~===1"+action);
                break;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_trash_clean_result;
    }

    @Override
    protected void initPresenter() {

    }

    private void showAchievementDialog() {
        if (AchievementHelper.Companion.isEnabled()) {
            new AchievementDialog().show(getSupportFragmentManager(), AchievementDialog.class.getName());
        }

        BaseApp.postDelayed(TrashCleanResultActivity.this::checkShowNativeAd, 1000);
    }

    /**
     * Skipped while finishing, so no ad is loaded into a closing screen.
     */
    private void checkShowNativeAd() {
        if (isFinishing()) {
            return;
        }

        showNativeAd();
    }

    /**
     * VIP users return before adRequested is set, so onDestroy still calls hideAd for them. A
     * failed showAd leaves adShown false, so a later BannerAdSuccessCommand retries. On success
     * the card fades from alpha 0 to 1 over 500 ms.
     */
    private void showNativeAd() {
        if (UserHelper.isVip()) {
            return;
        }

        adRequested = true;
        if (adShown) {
            return;
        }
        AdManager.INSTANCE.loadAd(AdManager.UNIT_REWARD, ADFrom.PLACE_CLEAN_RESULT_N);
        adShown = AdManager.INSTANCE.showAd(ADFrom.PLACE_CLEAN_RESULT_N, commonNativeAdView);
        if (adShown) {
            commonNativeAdView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(commonNativeAdView, View.ALPHA, 0, 1);
            animator.setDuration(500);
            animator.start();
        }
    }


    /**
     * If no reward ad is loaded and there is no network, a no-network toast is shown and the
     * method stops. If no ad is loaded but the network is up, loading is shown before asking
     * AdManager. An already loaded ad goes straight to showAd, and a true result switches to the
     * reward loading state, which onRewardAd hides.
     */
    private void showRewardAd() {
        if (!AdManager.INSTANCE.isLoaded(AdManager.UNIT_REWARD) && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(com.android.skyunion.bonus.R.string.Subscribe_NoNet);
            return;
        }
        if (!AdManager.INSTANCE.isLoaded(AdManager.UNIT_REWARD) && NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
        }
        rewardShown = AdManager.INSTANCE.showAd(ADFrom.PLACE_REWARD_CLEAN_RESULT_N, this, vg_reward);
        if (rewardShown) {
            showRewardLoading();
        }
    }

    /**
     * Subscriptions are bound to the activity lifecycle, and each error consumer is a no-op, so
     * stream errors are dropped.
     */
    @Override
    protected void initObserver() {
        RxBus.getInstance().toObservable(BannerAdSuccessCommand.class).compose(bindToLifecycle()).subscribe(this::onBannerAdSuccess, TrashCleanResultActivity::ignoreBannerAdError);
        RxBus.getInstance().toObservable(RewardADCommand.class).compose(bindToLifecycle()).subscribe(this::onRewardAd, TrashCleanResultActivity::ignoreRewardAdError);
        RxBus.getInstance().toObservable(RewardAdSuccessCommand.class).compose(bindToLifecycle()).subscribe(this::onRewardAdSuccess, TrashCleanResultActivity::ignoreRewardAdSuccessError);
    }

    private void onBannerAdSuccess(BannerAdSuccessCommand command) throws Exception {
        if (!adShown) {
            showNativeAd();
        }
    }

    /**
     * Ignored while finishing. On success, an existing dialog still flagged as showing is cast to
     * TaskDoneDialog and told to dismiss; otherwise a fresh view_video_ads dialog is built and
     * shown.
     */
    private void onRewardAd(RewardADCommand command) throws Exception {
        if (isFinishing()) {
            return ;
        }
        hideRewardLoading();
        if (command.isSuccess()) {
            if (rewardDialog != null && dialogShowing) {
                ((TaskDoneDialog)rewardDialog).notifyDismissListener();
            } else {
                showRewardDialog("view_video_ads");
                rewardDialog.show(getSupportFragmentManager(), rewardDialog.getClass().getSimpleName());
            }
        }
    }

    /**
     * The reward amount picks the follow-up. -1 shows the network error toast, 1 shows the reward
     * ad again in vg_reward, and any other value only dismisses loading.
     */
    private void onRewardAdSuccess(RewardAdSuccessCommand command) throws Exception {
        if (isFinishing()) {
            return ;
        }
        dismissLoading();
        switch (command.getRewardAmount()) {
            case -1:
                ToastUtils.showToast(com.skyunion.android.base.R.string.network_error_desc);
                break;
            case 1:
                AdManager.INSTANCE.showAd(ADFrom.PLACE_REWARD_CLEAN_RESULT_N, this, vg_reward);
                break;
        }
    }
    @Override
    protected void initData() {
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // fromType 4 returns right after setting the cleaned text, so no result events are
        // recorded for it.
        if (fromType == 4) {
            // Replace Notification clean result description to cleaned text when clean notification
            tvCleanedSize.setText(com.android.skyunion.bonus.R.string.Notificationbarcleanup_cleaned);
            return;
        }
        // Example: trashSize 0 with fromType 0 shows Home_CleanResult_Content2 and records
        // JunkFile_Excellent_Result_Show plus Scan_CleaningResult_Excellent_Show.
        if (trashSize < 1) {
            recordUserEvent("JunkFile_Excellent_Result_Show");
            tvCleanedSize.setText(com.android.skyunion.bonus.R.string.Home_CleanResult_Content2);
            if (fromType == 1) {
                recordUpEvent("Oneclick_CleaningResult_Excellent_Show");
            } else if (fromType == 0) {
                recordUpEvent("Scan_CleaningResult_Excellent_Show");
            } else if (fromType == 2) {
                recordUpEvent("JunkFiles_CleaningResult_Excellent_Show");
            } else if (fromType == 3) {
                recordUpEvent("Notification_CleaningResult_Excellent_Show");
            }
        } else {
            recordUserEvent("JunkFile_Excellent_Scaning_Show");
            if (fromType == 1) {
                recordUpEvent("Oneclick_CleaningResult_Show");
            } else if (fromType == 0) {
                recordUpEvent("Scan_CleaningResult_Show");
            } else if (fromType == 2) {
                recordUpEvent("JunkFiles_CleaningResult_Show");
            } else if (fromType == 3) {
                recordUpEvent("Notification_CleaningResult_Show");
            }
            // The byte count becomes a value and a unit. The text is the result label, a space,
            // then the formatted value directly followed by the unit.
            StorageSize size = StorageUtil.convertStorageSize(trashSize);
            tvCleanedSize.setText(String.format(Locale.ENGLISH, "%s %s%s", getString(com.android.skyunion.bonus.R.string.JunkFiles_CleaningResultContent), CleanUnitUtil.formatValue(size), size.unit));
        }
    }

    
    /**
     * Both this path and super end in finish, where cleanStateChecked keeps the clean-state check
     * to one run.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /*
     *
     * Event Manager
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClose(CloseALLTrashResult event) {
        // EventBus delivers this on the main thread. Closing through finish still lets the
        // clean-state check run.
        finish();
    }

    /**
     * Icon Animation
     */
    private void startIconAnimation() {
        BaseApp.postDelayed(this::playResultAnimation, 500);
    }
    /**
     * Hides the banner unit only when the activity is really finishing and a native ad was shown,
     * not on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing() && adShown) {
            AdManager.INSTANCE.hideAd(AdManager.UNIT_BANNER);
        }
    }

    /**
     * The PLACE_CLEAN_RESULT_N ad is hidden only when showNativeAd never marked a request. That
     * covers VIP users and screens closed before the 1 s timer fired.
     */
    @Override
    public void onDestroy() {
        if (!adRequested) {
            adRequested = true;
            AdManager.INSTANCE.hideAd(AdManager.UNIT_REWARD, ADFrom.PLACE_CLEAN_RESULT_N);
        }
        super.onDestroy();
        BonusUtils.INSTANCE.unregisterObserver();
    }

    /**
     * Runs from a delayed post, so the bound views may already be null after unbind, in which case
     * it returns. All eight animators run together for 500 ms: both views fade in, grow from scale
     * 0 to 1 and slide up from 200 dp below into place. Exceptions are printed and swallowed.
     */
    private void playResultAnimation() {
        try {
            if (ivCleanIcon == null || tvCleanedSize == null) {
                return;
            }
            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(ivCleanIcon, "alpha",0,1);
            ObjectAnimator alpha2 = ObjectAnimator.ofFloat(tvCleanedSize, "alpha",0,1);

            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_X,0,1);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_Y,0,1);
            ObjectAnimator y1 = ObjectAnimator.ofFloat(ivCleanIcon, View.TRANSLATION_Y,DisplayUtil.dp2px(200.0F),0);

            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_X,0,1);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_Y,0,1);
            ObjectAnimator y2 = ObjectAnimator.ofFloat(tvCleanedSize, View.TRANSLATION_Y,DisplayUtil.dp2px(200.0F),0);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alpha1, alpha2, scaleX1,scaleY1,y1,scaleX2,scaleY2,y2);
            animatorSet.setDuration(500);
            animatorSet.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //
    //
    //  Recommend
    //
    private void scheduleRecommend() {
        BaseApp.postDelayed(this::showRecommendView, 1000);
    }

    /**
     * populate receives the reward unit's loaded state as read at this 1 s mark.
     */
    private void showRecommendView() {
        if (resultRecommendView != null) {
            resultRecommendView.populate(ResultRecommendView.PageFrom.TRASH_CLEAN, 0, isAdReady(), false);
        }
    }

    /**
     * Set the first time finish runs the clean-state check, so later finish calls, such as back
     * press followed by finish, skip it.
     */
    private boolean cleanStateChecked;

    @Override
    public void finish() {
        // Every exit path passes here, including back, onClose and the bonus-tab jump. The check
        // needs ads not skipped, something cleaned, and fromType 0, 1 or 2; it runs once.
        if (!cleanStateChecked && !UserHelper.isVip() && !skipJump && (trashSize >= 1) && (fromType == 1 || fromType == 0 || fromType == 2)) {
            // Example: a non-VIP user with fromType 2 and trashSize 2048 triggers the check;
            // trashSize 0, or fromType 3 or 4, skips it.
            cleanStateChecked = true;
            IntentUtil.checkCleanState(this, trashSize);
        }

        super.finish();
    }

    private boolean isAdReady() {
        return AdManager.INSTANCE.isLoaded(AdManager.UNIT_REWARD);
    }

    /**
     * No-op error consumers for the three RxBus subscriptions in initObserver.
     */
    private static void ignoreRewardAdSuccessError(Throwable throwable) throws Exception {
    }

    private static void ignoreRewardAdError(Throwable throwable) throws Exception {
    }

    private static void ignoreBannerAdError(Throwable throwable) throws Exception {
    }

}
