/*
 * Shows a result screen in which an icon and a text line fade, grow and slide into place, followed
 * by a recommendation list and a native ad. initView hides the icon and text with zero alpha and
 * sets up the title bar. It then queues three delayed tasks on BaseApp at 500 ms, 800 ms and 1000
 * ms, and starts loading the reward ad unit. The adShown flag is shared by showNativeAd and
 * onDestroy: once the native ad step has run, onDestroy skips releasing the placement, but it
 * destroys the reward unit in every case.
 */
package com.cylerix.android.keepsafe.ui.informationprotection;

import android.animation.Animator;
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
import com.cylerix.android.keepsafe.widget.ResultRecommendView;
import com.syvitia.common.DisplayUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.L;

public class InformationProtectionResultActivity extends BaseActivity {

    @BindView(com.ikeepapps.android.novasecurity.R.id.clean_icon)
    ImageView ivCleanIcon;
    @BindView(com.ikeepapps.android.novasecurity.R.id.trash_size)
    TextView tvCleanedSize;
    @BindView(com.ikeepapps.android.novasecurity.R.id.common_native_ad)
    CommonNativeAdView commonNativeAdView;
    @BindView(com.ikeepapps.android.novasecurity.R.id.result_recommend_view)
    ResultRecommendView resultRecommendView;
    /**
     * Set to true by showNativeAd and by onDestroy. When it is still false at destroy time, the
     * placement is released, and setting it there stops a second release.
     */
    private boolean adShown;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_clean_result;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView(Bundle bundle) {
        this.setStatusBarColor(R.color.gradient_blue_start);
        // Both views start invisible so that playIconAnimation can fade them from 0 to 1. Without
        // this they would show at full opacity for the 500 ms before the animation starts.
        this.ivCleanIcon.setAlpha(0f);
        this.tvCleanedSize.setAlpha(0f);
        this.titleBar.setBackgroundColorResource(this.getResources().getColor(R.color.gradient_blue_start));
        this.titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.InformationProtection_Title);
        // The three tasks run in order of delay, not order of call: icon at 500 ms,
        // recommendations at 800 ms, native ad at 1000 ms.
        this.scheduleIconAnimation();
        this.scheduleNativeAd();
        this.scheduleRecommendView();
        // Loading starts here, so by the 800 ms recommendation step isAdReady may already report
        // the unit as loaded.
        AdManager.Companion.loadAd(AdManager.UNIT_REWARD);
    }

    private void scheduleRecommendView() {
        BaseApp.postDelayed(this::showRecommendView, 800L);
    }

    private void showRecommendView() {
        // The delayed task can run after the bound view has been cleared to null, so it checks
        // first.
        if (this.resultRecommendView != null) {
            // Passes this page's origin, the fixed value 19, whether the reward unit is loaded at
            // this moment, and false.
            this.resultRecommendView.populate(ResultRecommendView.PageFrom.INFORMATION_PROTECTION, Integer.valueOf(19)
                    , this.isAdReady(), false);
        }
    }

    @Override
    protected void initData() {
        this.tvCleanedSize.setText(com.android.skyunion.bonus.R.string.Notificationbarcleanup_cleaned);
    }

    @Override
    protected void initListener() {
    }

    private void scheduleNativeAd() {
        L.log("NOTIFI showNativeAd");
        BaseApp.postDelayed(this::showNativeAdIfAlive, 1000L);
    }

    private void showNativeAdIfAlive() {
        // The posted task can fire after the user has left. A finishing activity skips the ad
        // step, so adShown stays false and onDestroy still releases the placement.
        if (this.isFinishing()) {
            return;
        }
        this.showNativeAd();
    }

    private void showNativeAd() {
        this.adShown = true;
        AdManager.Companion.canShowAd(AdManager.UNIT_REWARD, ADFrom.PLACE_NOTE_PROTECT_RESULT_N);
        // fillNativeAd reports whether it placed an ad into the view. Only then is the view made
        // visible and faded in over 500 ms.
        if (AdManager.Companion.fillNativeAd(ADFrom.PLACE_NOTE_PROTECT_RESULT_N, this.commonNativeAdView)) {
            this.commonNativeAdView.setVisibility(View.VISIBLE);
            Animator fadeIn = ObjectAnimator.ofFloat(this.commonNativeAdView, View.ALPHA, 0f, 1f);
            fadeIn.setDuration(500L);
            fadeIn.start();
        }
    }

    private void scheduleIconAnimation() {
        BaseApp.postDelayed(this::playIconAnimation, 500L);
    }

    private void playIconAnimation() {
        try {
            // The task runs 500 ms after initView, so the bound views may already be null by then.
            if (ivCleanIcon == null || tvCleanedSize == null) {
                return;
            }
            ObjectAnimator alpha1 = ObjectAnimator.ofFloat(ivCleanIcon, "alpha", 0f, 1f);
            ObjectAnimator alpha2 = ObjectAnimator.ofFloat(tvCleanedSize, "alpha", 0f, 1f);

            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_X, 0f, 1f);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_Y, 0f, 1f);
            // Each view starts 200 dp below its final position, converted to pixels. It rises to
            // offset 0 while scaling from 0 to 1 on both axes.
            ObjectAnimator traslationY1 = ObjectAnimator.ofFloat(ivCleanIcon, View.TRANSLATION_Y, DisplayUtil.dp2px(200.0F), 0f);

            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_X, 0f, 1f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_Y, 0f, 1f);
            ObjectAnimator traslationY2 = ObjectAnimator.ofFloat(tvCleanedSize, View.TRANSLATION_Y, DisplayUtil.dp2px(200.0F), 0f);

            AnimatorSet animatorSet = new AnimatorSet();
            // All eight animators take the single 500 ms duration set on the set, so the icon and
            // the text move as one.
            animatorSet.playTogether(alpha1, alpha2, scaleX1, scaleY1, traslationY1, scaleX2, scaleY2, traslationY2);
            animatorSet.setDuration(500);
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (!adShown) {
            adShown = true;
            AdManager.Companion.releaseAd(AdManager.UNIT_REWARD, ADFrom.PLACE_NOTE_PROTECT_RESULT_N);
        }
        // destroyAd runs whether or not the native ad step ever ran.
        AdManager.Companion.destroyAd(AdManager.UNIT_REWARD);
        super.onDestroy();
    }

    private boolean isAdReady() {
        // Queried once, when the recommendation view is populated 800 ms after initView.
        return AdManager.Companion.isAdLoaded(AdManager.UNIT_REWARD);
    }
}
