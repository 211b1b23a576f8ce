/*
 * Shows the result screen after a notification cleanup. After half a second it fades and grows the
 * cleaned icon and message into place, and after one second it tries to show a native ad.
 * AdManager hears about entering the reward unit in initView and about leaving it in onDestroy.
 * The adShown flag is shared by the delayed ad task and onDestroy, so for each screen the manager
 * gets a show attempt or a skipped report, never both.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.widget.CommonNativeAdView;
import com.syvitia.common.DisplayUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.L;

public class NotificationCleanResultActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return  R.layout.activity_notification_clean_result;
    }

    @BindView(com.ikeepapps.android.novasecurity.R.id.common_native_ad)
    CommonNativeAdView commonNativeAdView;

    @BindView(com.ikeepapps.android.novasecurity.R.id.clean_icon)
    ImageView ivCleanIcon;
    @BindView(com.ikeepapps.android.novasecurity.R.id.trash_size)
    TextView tvCleanedSize;
    /**
     * Set by showAd or by onDestroy, whichever runs first, and checked by both paths so the other
     * one stands down.
     */
    private boolean adShown;

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        setStatusBarColor(R.color.gradient_blue_start);
        // Both views start invisible so nothing appears before the entrance animation fades them
        // in.
        ivCleanIcon.setAlpha(0);
        tvCleanedSize.setAlpha(0);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Notificationbarcleanup_name);
        scheduleEntranceAnimation();
        scheduleNativeAd();
        // Paired with onExit for the same unit in onDestroy.
        AdManager.INSTANCE.onEnter(AdManager.UNIT_REWARD);
    }

    @Override
    protected void initData() {
        tvCleanedSize.setText(com.android.skyunion.bonus.R.string.Notificationbarcleanup_cleaned);
    }

    @Override
    protected void onAfterCreate() {

    }

    // Shows the native ad one second later, unless the activity is finishing or destroyed by then.
    private void scheduleNativeAd() {
        L.debug("NOTIFI showNativeAd");
        BaseApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy also sets adShown, so a task that fires after the screen is gone
                // returns here instead of showing an ad.
                if (NotificationCleanResultActivity.this.isFinishing() || adShown) {
                    return;
                }
                showAd();
            }
        }, 1000L);
    }

    private void showAd() {
        // The flag is set before the attempt, so onDestroy does not report a skip even when
        // showNativeAd returns false.
        adShown = true;
        AdManager.INSTANCE.onShowAttempt(AdManager.UNIT_REWARD, ADFrom.PLACE_NOTE_RESULT_N);
        // The ad view is made visible and faded in over 500 ms only if the manager reports that it
        // showed the ad; otherwise the view keeps its layout visibility.
        if (AdManager.INSTANCE.showNativeAd(ADFrom.PLACE_NOTE_RESULT_N, commonNativeAdView)) {
            commonNativeAdView.setVisibility(View.VISIBLE);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(commonNativeAdView, View.ALPHA, 0, 1.f);
            alphaAnimator.setDuration(500);
            alphaAnimator.start();
        }
    }

    private void scheduleEntranceAnimation() {
        // Posted to run 500 ms later even if the activity finishes in the meantime;
        // playEntranceAnimation guards against that.
        BaseApp.postDelayed(this::playEntranceAnimation, 500L);
    }

    private void playEntranceAnimation() {
        try {
            // Unbinding sets the bound views to null, so a delayed run after teardown returns
            // without animating.
            if (ivCleanIcon == null || tvCleanedSize == null) {
                return;
            }
            ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(ivCleanIcon, "alpha", 0, 1);
            ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(tvCleanedSize, "alpha", 0, 1);

            ObjectAnimator scaleAnim1 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_X, 0, 1);
            ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_Y, 0, 1);

            // Both views start 200 dp below their final place and rise to it while scaling from 0
            // to 1 and fading in. All eight animators share the set's 500 ms duration.
            ObjectAnimator transAnim1 = ObjectAnimator.ofFloat(ivCleanIcon, View.TRANSLATION_Y, DisplayUtil.dp2px(200f), 0);

            ObjectAnimator scaleAnim3 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_X, 0, 1);
            ObjectAnimator scaleAnim4 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_Y, 0, 1);

            ObjectAnimator transAnim2 = ObjectAnimator.ofFloat(tvCleanedSize, View.TRANSLATION_Y, DisplayUtil.dp2px(200f), 0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(alphaAnim1, alphaAnim2, scaleAnim1, scaleAnim2, transAnim1, scaleAnim3, scaleAnim4, transAnim2);
            set.setDuration(500);
            set.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // If the delayed ad task never ran, the ad is recorded as skipped, and the flag stops that
        // task from showing it later.
        if(!adShown){
            adShown = true;
            AdManager.INSTANCE.onShowSkipped(AdManager.UNIT_REWARD, ADFrom.PLACE_NOTE_RESULT_N);
        }
        AdManager.INSTANCE.onExit(AdManager.UNIT_REWARD);
        super.onDestroy();
    }

}
