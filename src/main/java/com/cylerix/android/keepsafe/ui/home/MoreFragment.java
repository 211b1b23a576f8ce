/*
 * Shows a settings and links screen. ButterKnife binds its views, and all fifteen click targets go
 * through one onClick switch. On every resume it re-reads shared preferences to refresh the update
 * dot, the power-error checkbox, the subscription banner and the safe-level label, and onVisible
 * refreshes the install-day counter. Picking a language in the popup opens a reusable restart
 * dialog, and cancelling that dialog closes it and resets the popup. Sharing fetches share info
 * off the main thread; if the request fails it falls back to local strings and the last saved
 * share URL.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.model.ShareModel;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity;
import com.cylerix.android.keepsafe.ui.dialog.RestartDialog;
import com.cylerix.android.keepsafe.ui.floatingball.FloatingBallSettingsActivity;
import com.cylerix.android.keepsafe.ui.permission.PermissionControllActivity;
import com.cylerix.android.keepsafe.ui.setting.AboutActivity;
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity;
import com.cylerix.android.keepsafe.ui.setting.IgnoreListActivity;
import com.cylerix.android.keepsafe.ui.setting.Setting120Activity;
import com.cylerix.android.keepsafe.ui.simple.SafeLevelActivity;
import com.cylerix.android.keepsafe.ui.vip.AutoJunkFileActivity;
import com.cylerix.android.keepsafe.ui.vip.AutoSafeActivity;
import com.cylerix.android.keepsafe.ui.vip.VipActivity;
import com.cylerix.android.keepsafe.util.DateUtil;
import com.cylerix.android.keepsafe.util.RemoteConfigUtils;
import com.cylerix.android.keepsafe.util.SafeLevelUtils;
import com.cylerix.android.keepsafe.widget.PopupLanguage;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.net.model.ResponseModel;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.TimeUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

public class MoreFragment extends BaseFragment {
    @BindView(R.id.iv_about_red_dot)
    ImageView mIvAboutRedDot;
    @BindView(R.id.iv_update_red_dot)
    ImageView mIvUpdateRedDot;
    @BindView(R.id.tv_policy_and_service)
    TextView mTvPolicyAndService;
    @BindView(R.id.layout_more_main)
    View mLayoutMain;
    @BindView(R.id.cb_power_error)
    CheckBox mCbPowerError;
    @BindView(R.id.img_vip)
    ImageView img_vip;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.rl_not_vip)
    RelativeLayout rlNotVip;
    @BindView(R.id.rl_vip)
    RelativeLayout rlVip;
    @BindView(R.id.txv_vip)
    TextView txv_vip;
    @BindView(R.id.tv_ignore_red)
    TextView tv_ignore_red;
    @BindView(R.id.tv_level)
    TextView tvSafeLevel;
    @BindView(R.id.ll_ab_test_a)
    View abTestViewA;
    @BindView(R.id.ll_ab_test_b)
    View abTestViewB;

    /**
     * Created on the first language pick and reused after that, so later picks reconfigure the
     * same dialog instead of building a new one.
     */
    private RestartDialog restartDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_more;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The remote-config A/B flag picks which of the two alternative blocks is shown. Exactly
        // one stays visible, and the other is set to GONE so it takes no layout space.
        if (RemoteConfigUtils.INSTANCE.isAbTestB()) {
            abTestViewB.setVisibility(View.VISIBLE);
            abTestViewA.setVisibility(View.GONE);
        } else {
            abTestViewA.setVisibility(View.VISIBLE);
            abTestViewB.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the install-day counter each time the fragment becomes visible; onInvisible has
     * nothing to undo.
     */
    @Override
    public void onVisible() {
        updateDay();
    }

    @Override
    public void onInvisible() {
    }

    private void updateDay(){
        tvDay.setText(String.valueOf(DateUtil.Companion.getInstallDays()));
    }

    /**
     * All preference-backed state is re-read on every resume, so changes made to those preferences
     * while this screen was in the background show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRedDots();
        initViews();
        if (mCbPowerError != null) {
            // The toggle defaults to checked when the power_error preference has never been
            // written; onClick flips the same key.
            mCbPowerError.setChecked(SPHelper.getInstance().getBoolean("power_error", true));
        }
        updateVipStatus();
        updateSafeLevel();
    }

    private void updateSafeLevel() {
        String level = SafeLevelUtils.Companion.getSafeLevelText(getContext());
        tvSafeLevel.setText(level);
    }

    public void updateRedDots() {
        if (null != mIvAboutRedDot) {
            // The update dot follows show_update_tip, which defaults to false and so hides the
            // dot. The about dot is set INVISIBLE, which hides it but still reserves its space.
            int visible = SPHelper.getInstance().getBoolean("show_update_tip", false) ? View.VISIBLE : View.GONE;
            mIvUpdateRedDot.setVisibility(visible);
            mIvAboutRedDot.setVisibility(View.INVISIBLE);
        }
    }


    @OnClick({R.id.layout_auto_junk_file, R.id.layout_safe_detection, R.id.layout_home_ball, R.id.layout_power_error, R.id.tv_language, R.id.tv_feedback,
            R.id.layout_update, R.id.tv_share, R.id.tv_policy, R.id.tv_safe_level, R.id.layout_about, R.id.layout_ignore, R.id.tv_permission, R.id.tv_setting,
            R.id.txv_subscribers})
    public void onClick(View v) {
        // Ignores a click that follows the previous one too quickly, on top of the debouncing done
        // by the bound listeners.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case com.cylerix.android.keepsafe.R.id.layout_ignore://忽略项
                startActivity(new Intent(getContext(), IgnoreListActivity.class));
                break;
            case com.cylerix.android.keepsafe.R.id.tv_language://切换语言
                logEvent("More_SettingLanguage_Click");
                showLanguagePopup();
                break;
            case R.id.tv_permission: //权限控制
                logEvent("More_Permission_Click");
                openActivity(PermissionControllActivity.class);
                break;
            case com.cylerix.android.keepsafe.R.id.layout_home_ball:
                logEvent("More_HomeBall_Click");
                startActivity(new Intent(getContext(), FloatingBallSettingsActivity.class));
                break;
            case R.id.layout_about:
                logEvent("More_About_Click");
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.layout_update:
                logEvent("More_Update_Click");
                CommonUtil.openMarket(getActivity(), getContext().getPackageName());
                break;
            case com.cylerix.android.keepsafe.R.id.tv_feedback:
                logEvent("More_Feedback_Click");
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case com.cylerix.android.keepsafe.R.id.tv_share:
                logEvent("More_Share_Click");
                shareApp();
                break;
            case R.id.tv_policy: {
                logEvent("More_Privacy_Click");
                BrowserWebActivity.start(getActivity(), getString(com.android.skyunion.bonus.R.string.PrivatePolicy),
                        "http://vendor.example/privacy-policy.html");
                break;
            }
            case com.cylerix.android.keepsafe.R.id.layout_auto_junk_file: {
                logEvent("More_AutoClean_Click");
                openActivity(AutoJunkFileActivity.class);
                break;
            }
            case com.cylerix.android.keepsafe.R.id.layout_safe_detection: {
                logEvent("More_AutoDetect_Click");
                openActivity(AutoSafeActivity.class);
                break;
            }
            case com.cylerix.android.keepsafe.R.id.tv_setting: {
                openActivity(Setting120Activity.class);
                break;
            }
            case com.cylerix.android.keepsafe.R.id.layout_power_error: {
                // The whole row acts as the toggle. The new state is the inverse of the checkbox;
                // it is written to the view, saved under power_error and logged, so onResume
                // restores it. For example, a checked box becomes unchecked and false is stored.
                boolean isChecked = !mCbPowerError.isChecked();
                mCbPowerError.setChecked(isChecked);
                SPHelper.getInstance().putBoolean("power_error", isChecked);
                UpEventUtil.logPowerUseNotice(isChecked);
                break;
            }
            case com.cylerix.android.keepsafe.R.id.tv_safe_level:
                openActivity(SafeLevelActivity.class);
                break;
            case com.cylerix.android.keepsafe.R.id.txv_subscribers:
                logEvent("More_Subscribeto_Click");
                VipActivity.Companion.start(getActivity(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup on each call and centres it on the main layout. The isFinishing check
     * stops it from opening a window over an activity that is shutting down.
     */
    private void showLanguagePopup() {
        final PopupLanguage popupLanguage = new PopupLanguage(getContext());
        popupLanguage.setListener((view, lang) -> onLanguageSelected(popupLanguage, view, lang));
        if (!getActivity().isFinishing())
            popupLanguage.showAtLocation(mLayoutMain, Gravity.CENTER, 0, 0);
    }

    /**
     * Callback for a language pick. It configures the shared restart dialog with the chosen
     * language and a cancel action tied to this popup, then shows it with the class name as tag.
     * It returns Unit so it can serve where the Kotlin listener expects a function.
     */
    private Unit onLanguageSelected(PopupLanguage popupLanguage, View view, Integer lang) {
        if (null == restartDialog) {
            restartDialog = new RestartDialog();
        }
        // The cancel action is replaced on every pick because it captures the current popup, and
        // showLanguagePopup creates a different popup each time.
        restartDialog.setCancelFunc(() -> dismissLanguagePopup(popupLanguage));
        restartDialog.setLanguage(lang);
        if (!getActivity().isFinishing())
            restartDialog.show(getActivity().getSupportFragmentManager(), RestartDialog.class.getName());
        return null;
    }

    /**
     * Cancel path of the restart dialog: it closes the dialog and clears the popup's selection so
     * no language stays chosen.
     */
    private Unit dismissLanguagePopup(PopupLanguage popupLanguage) {
        restartDialog.dismiss();
        popupLanguage.resetSelection();
        return null;
    }

    /**
     * Loads share info on an io thread and delivers the result on the main thread. bindToLifecycle
     * ties the subscription to the fragment's lifecycle, so results are not delivered after it
     * ends. Success shares the server's text, and any error takes the local fallback.
     */
    private void shareApp() {
        logEvent("More_Share_Goshare_Click");
        DataManager.getInstance().getShareInfo().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (model) -> {
                    showShareDialog(model);
                },
                (error) -> {
                    showDefaultShareDialog(error);
                });
    }

    private void showShareDialog(ResponseModel model) throws Exception {
        // The server URL is saved first, so a later failed request can still share the latest
        // known link through showDefaultShareDialog.
        SPHelper.getInstance().putString("share_url_key", ((ShareModel) model.data).url);
        CommonUtil.shareText(getContext(), ((ShareModel) model.data).title,
                getString(com.android.skyunion.bonus.R.string.Sidebar_Share_SelectShare),
                ((ShareModel) model.data).content,
                ((ShareModel) model.data).url);
    }

    // Falls back to the local share text when the share info request fails
    private void showDefaultShareDialog(Throwable error) throws Exception {
        // Uses the URL saved by the last successful share, or a built-in default if none has been
        // saved yet; the error itself is not inspected.
        CommonUtil.shareText(getContext(), getString(R.string.keep_safe_app_name),
                getString(com.android.skyunion.bonus.R.string.Sidebar_Share_SelectShare),
                getString(com.android.skyunion.bonus.R.string.more_txt_sharecontext2),
                SPHelper.getInstance().getString("share_url_key", "https://go.onelink.me/app/YOUR_ONELINK_ID"));
    }

    private void initViews() {

    }

    /**
     * Reads the cached user object from preferences and treats a missing one as level 0. Level 0
     * shows the subscribe banner. Any other level shows the subscriber banner, with the expiry
     * time formatted as yyyy/MM/dd appended to its label. The status bar colour is switched to
     * match in both cases.
     */
    private void updateVipStatus() {
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (null == userModel) {
            userModel = new UserModel();
            userModel.user_level = 0;
        }
        if (userModel.user_level == 0) {
            rlNotVip.setVisibility(View.VISIBLE);
            rlVip.setVisibility(View.GONE);
            setStatusBarColor(com.cylerix.android.battery.R.color.c3);
        } else {
            String strEndTime = TimeUtil.formatTime(userModel.expireTime, "yyyy/MM/dd");
            txv_vip.setText(getString(com.android.skyunion.bonus.R.string.more_txt_subscribeto) + strEndTime);
            rlNotVip.setVisibility(View.GONE);
            rlVip.setVisibility(View.VISIBLE);
            setStatusBarColor(R.color.side_bar_vip_status_bar);
        }
    }
}
