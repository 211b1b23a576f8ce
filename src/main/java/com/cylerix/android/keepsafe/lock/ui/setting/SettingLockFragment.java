/*
 * Drives a two-step screen where the user sets a lock secret as either a number PIN (lock model 6)
 * or a gesture pattern (lock model 5), entering it once and then confirming it. Both input views
 * report back through the LockCallBack interface to onUnlockResult, whose result codes move the
 * step indicator on, show mismatch or length errors, or finish the setup. lockModel holds the mode
 * being entered and savedLockModel the mode read from SPHelper when the screen opened. On success
 * the new mode is written back, and the properties flags are rewritten only if the two modes
 * differ. A first setup locks the selected apps and plays a finishing animation before closing the
 * activity, while a later change posts ResetLockCommand and closes at once.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.android.skyunion.bonus.R;
import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.command.MobileAdsCommand;
import com.cylerix.android.keepsafe.lock.command.ResetLockCommand;
import com.cylerix.android.keepsafe.lock.command.SetLockSuccessCommand;
import com.cylerix.android.keepsafe.lock.command.UpdateNoteCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.cylerix.android.keepsafe.lock.util.SafeImageAssetManager;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SettingLockFragment extends BaseFragment implements LockCallBack {
    @BindView(com.cylerix.android.keepsafe.R.id.setting_tip)
    TextView mTextTip;
    @BindView(com.cylerix.android.keepsafe.R.id.switch_lock_type)
    ImageView mSwitchLockType;
    @BindView(com.cylerix.android.keepsafe.R.id.reset_psw)
    TextView mResetButton;

    @BindView(com.cylerix.android.keepsafe.R.id.setp_1)
    TextView mStep1;
    @BindView(com.cylerix.android.keepsafe.R.id.setp_2)
    ImageView mStep2;
    @BindView(com.cylerix.android.keepsafe.R.id.step_line)
    TextView stepLine;
    @BindView(com.cylerix.android.keepsafe.R.id.app_icon)
    ImageView icon;

    @BindView(com.cylerix.android.keepsafe.R.id.number_unlock_view)
    NumberUnLockView mNumberUnLockView;
    @BindView(com.cylerix.android.keepsafe.R.id.gesture_unlock_view)
    GestureUnLockView mGestureUnLockView;
    @BindView(com.cylerix.android.keepsafe.R.id.ic_progress)
    ImageView icProgress;
    @BindView(com.cylerix.android.keepsafe.R.id.ly_loading)
    RelativeLayout lyLoading;
    @BindView(com.cylerix.android.keepsafe.R.id.lottie_anim)
    LottieAnimationView anim;

    /**
     * Created on the first PIN mismatch and reused after that; onStop cancels it and drops it, so
     * the next mismatch builds it again.
     */
    Animation shakeAnimation;
    /**
     * The mode being entered: 5 shows the gesture view and 6 the number view. The lock-type button
     * switches it and onSetLockSuccess stores it.
     */
    int lockModel;
    /**
     * The mode stored before this screen opened, 6 when none was stored; saveLockType compares
     * lockModel against it.
     */
    int savedLockModel;
    /**
     * Set in onAttach and cleared in onDetach; onUnlockResult drops view callbacks while it is
     * false.
     */
    boolean attached; // 是否已经绑定上Activity

    /**
     * Replaced by the SET_LOCK_KEY argument in initView. The value "RESET_PASSWORD", passed by
     * launchResetPassword, makes a successful change reopen the app lock screen or the safe box.
     */
    public String setLockKey = "normal";
    /**
     * Read from FRAGMENT_TAG_KEY in initView. The value "entry_safebox" opens the safe box after
     * success and suppresses the sticky SetLockSuccessCommand.
     */
    String fragmentTag;  // 设置密码页从哪里进入的

    /**
     * Selects the Guide* or Sidebar* event names, and gates the report in onStop and the goBack in
     * onLockChanged.
     */
    boolean isFirstSetting = true; // 是否是首次设置密码

    /**
     * Spinner rotation for the finishing overlay; it is cancelled and cleared when the Lottie
     * animation ends.
     */
    private Animation rotateAnimation;

    /**
     * Opens the screen in change-password mode. It passes SET_LOCK_KEY "RESET_PASSWORD" and uses
     * the localized change-password title as the fragment tag, so fragmentTag never equals
     * "entry_safebox" here.
     */
    public static void launchResetPassword(FragmentActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("SET_LOCK_KEY", "RESET_PASSWORD");
        SettingLockFragment fragment = new SettingLockFragment();
        fragment.setArguments(bundle);
        fragment.showInActivity(activity, activity.getString(R.string.change_password));
    }

    /**
     * Shows this screen over the activity's content. The tag is kept as FRAGMENT_TAG_KEY, which
     * tells where it was opened from (e.g. "entry_safebox").
     */
    public void showInActivity(FragmentActivity activity, String tag) {
        // Reuses any existing arguments so that a SET_LOCK_KEY already put by launchResetPassword
        // stays next to the tag.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putString("FRAGMENT_TAG_KEY", tag);
        setArguments(args);
        // Adds the fragment over android.R.id.content and pushes it on the back stack under the
        // same tag, so Back pops this screen. commitAllowingStateLoss lets the transaction run
        // after the state has been saved, in which case it may be lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, this, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_setting_lock_layout;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        setStatusBarColor(com.skyunion.android.base.R.color.accent);
        setTitleBarColor(com.skyunion.android.base.R.color.accent);
        icon.setImageResource(R.drawable.ic_back);
        icon.setOnClickListener(v -> {
            onBackClick(v);
        });
        // getArguments must be non-null here; screens opened through showInActivity always have
        // arguments.
        fragmentTag = getArguments().getString("FRAGMENT_TAG_KEY");
        // Keeps the default "normal" when no key was passed.
        setLockKey = getArguments().getString("SET_LOCK_KEY", setLockKey);
        setStepOneBackground();
        initLockType();
    }


    private void onBackClick(View view) {
        goBack();
    }

    /**
     * Chooses the starting input view from the stored mode. Both -2 and the default 6 start the
     * number view; any other stored value leaves both views untouched and lockModel at 0.
     */
    private void initLockType() {
        mStep2.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.setp_btn_selector);
        // The fingerprint switch flag is set to true each time this screen opens.
        SPHelper.getInstance().putBoolean("switch_fingerprint_status", true);
        savedLockModel = SPHelper.getInstance().getInt("current_lock_model_key", 6);
        // Setup starts at step one, where the lock-type switch is shown instead of the reset
        // button.
        showSwitchLockType();

        switch (savedLockModel) {
            case 5:
                if (isFirstSetting) {
                    recordUpEvent("GuideGesturepasswordFirstShow");
                } else {
                    recordUpEvent("SidebarGesturepasswordFirstShow");
                }

                // The switch button shows the icon of the other mode, here the digital one because
                // gesture input is active.
                mSwitchLockType.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_digital);
                lockModel = 5;
                mTextTip.setText(R.string.set_ges_lock_tip);
                mGestureUnLockView.setVisibility(View.VISIBLE);
                mGestureUnLockView.clearAll();
                break;
            case -2:
            case 6:
                if (isFirstSetting) {
                    recordUpEvent("GuideNumpasswordFirstShow");
                } else {
                    recordUpEvent("SidebarNumpasswordFirstShow");
                }

                mSwitchLockType.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_gesture);
                lockModel = 6;
                mTextTip.setText(R.string.set_lock_pin_psw);
                mNumberUnLockView.setVisibility(View.VISIBLE);
                mNumberUnLockView.reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void initListener() {
        // Both views run in setting mode and send their results to onUnlockResult.
        mGestureUnLockView.setCallBack(this);
        mGestureUnLockView.setSettingMode(true);
        mNumberUnLockView.setCallBack(this);
        mNumberUnLockView.setSettingMode(true);
        // Listens for MobileAdsCommand on the bus until the lifecycle binding ends. Events are
        // delivered on the main thread and reach the empty onAdsLoaded.
        RxBus.getInstance().toObservable(MobileAdsCommand.class)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(command -> onMobileAdsCommand(command), throwable -> handleError(throwable));
    }

    private void onMobileAdsCommand(MobileAdsCommand ignored) throws Exception {
        onAdsLoaded();
    }

    private void onAdsLoaded() {
    }

    private static void handleError(Throwable throwable) throws Exception {
    }

    /**
     * Marks step one as current. A failure here, such as getContext returning null after detach,
     * is printed rather than thrown.
     */
    public void setStepOneBackground() {
        try
        {
            mStep1.setBackground(getContext().getResources()
                    .getDrawable(com.ikeepapps.android.novasecurity.R.drawable.ic_step_1_select));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recorded on every resume, not only on the first display.
        recordUpEvent("Applock_DrawPassWord_Enter");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    /**
     * Returns from the confirm step to step one. It deselects step two, restores step one and the
     * white connector line, clears the first entry in the active view and shows the first-entry
     * prompt again.
     */
    private void resetSetupStep() {
        mStep2.setSelected(false);
        mStep1.setBackground(getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.ic_step_1_select));

        stepLine.setBackgroundColor(getResources().getColor(com.skyunion.android.base.R.color.white));
        if (lockModel == 6) {
            if (isFirstSetting) {
                recordUpEvent("GuideNumpasswordResetPasswordClick");
            } else {
                recordUpEvent("SidebarNumpasswordFirstShow");
                recordUpEvent("SidebarNumpasswordResetPasswordClick");
            }

            mNumberUnLockView.resetSteps();
            // resetTip also resets the tip color and clears both views; the confirm prompt it sets
            // is replaced on the next line.
            resetTip(false);
            mTextTip.setText(getString(R.string.set_lock_pin_psw));

        } else if (lockModel == 5) {
            if (isFirstSetting) {
                recordUpEvent("GuideGesturepasswordResetPatternClick");
            } else {
                recordUpEvent("SidebarGesturepasswordFirstShow");
                recordUpEvent("SidebarGesturepasswordResetPatternClick");
            }

            mGestureUnLockView.clearSavedPattern();
            resetTip(false);
            mTextTip.setText(getString(R.string.set_ges_lock_tip));
        }
    }

    /**
     * Handles both bound buttons. The switch button toggles between the gesture and number views,
     * and the reset button goes back to step one and brings the switch button back.
     */
    @OnClick({com.cylerix.android.keepsafe.R.id.reset_psw, com.cylerix.android.keepsafe.R.id.switch_lock_type})
    public void onClick(View view) {
        switch (view.getId()) {
            case com.cylerix.android.keepsafe.R.id.switch_lock_type:
                showSwitchLockType();
                // Clears any error color left on the tip by an earlier failure.
                mTextTip.setTextColor(getContext().getResources().getColor(com.skyunion.android.base.R.color.t5));
                // If the gesture view is showing, the screen switches to number mode; otherwise it
                // switches to gesture mode.
                if (mGestureUnLockView.getVisibility() == View.VISIBLE) {
                    mSwitchLockType.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_gesture);
                    mTextTip.setText(getString(R.string.set_lock_tip));
                    if (isFirstSetting) {
                        recordUpEvent("GuideNumpasswordFirstShow");
                    }

                    // Discards any pattern already drawn, so the new mode starts from a first
                    // entry.
                    mGestureUnLockView.clearSavedPattern();
                    lockModel = 6;
                    mGestureUnLockView.setVisibility(View.GONE);
                    mNumberUnLockView.setVisibility(View.VISIBLE);
                    mTextTip.setText(R.string.set_lock_pin_psw);

                    // "is_first_install" defaults to true when it is absent, which selects the
                    // Guide event name.
                    if (SPHelper.getInstance().getBoolean("is_first_install", true)) {
                        recordUpEvent("GuideNumpassword");
                    } else {
                        recordUpEvent("ChangePasswordNum");
                    }

                } else {
                    mSwitchLockType.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.ic_digital);
                    if (isFirstSetting) {
                        recordUpEvent("GuideGesturepasswordFirstShow");
                    }

                    mNumberUnLockView.reset();
                    lockModel = 5;
                    mGestureUnLockView.setVisibility(View.VISIBLE);
                    mNumberUnLockView.setVisibility(View.GONE);
                    mTextTip.setText(R.string.set_ges_lock_tip);

                    if (SPHelper.getInstance().getBoolean("is_first_install", true)) {
                        recordUpEvent("Guidegesturepassword");
                    } else {
                        recordUpEvent("ChangePasswordgesture");
                    }
                }

                break;
            case com.cylerix.android.keepsafe.R.id.reset_psw:
                resetSetupStep();
                showSwitchLockType();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the result codes from both input views. Code 1 moves to the confirm step, 2
     * completes setup, 3 shows the mismatch message, 4 shows the length message, 9 restores the
     * tip color, 10 resets the confirm prompt and both views, and 11 restarts the gesture prompt.
     * Any other code is ignored.
     */
    @Override
    public void onUnlockResult(int result) {
        // Callbacks that arrive after onDetach are dropped before getResources or getString is
        // reached.
        if (!attached) {
            return;
        }
        switch (result) {
            case 1:
                mStep1.setBackground(getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.ic_step1_finish));
                mStep2.setSelected(true);
                stepLine.setBackgroundColor(getResources()
                        .getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
                // Once the first entry is accepted, the reset button replaces the switch button,
                // so the user can go back through resetSetupStep.
                showResetButton();
                mNumberUnLockView.nextStep();
                if (lockModel == 6) {
                    mTextTip.setText(getString(R.string.input_password_two));
                    if (isFirstSetting) {
                        recordUpEvent("GuideNumpasswordConfirmShow");
                    } else {
                        recordUpEvent("SidebarNumpasswordConfirmShow");
                    }
                } else if (lockModel == 5) {
                    mTextTip.setText(getString(R.string.pattern_again));
                    if (isFirstSetting) {
                        recordUpEvent("GuideGesturepasswordConfirmShow");
                    } else {
                        recordUpEvent("SidebarGesturepasswordConfirmShow");
                    }
                }
                break;
            case 2:
                onSetLockSuccess();
                break;
            case 3:
                onPasswordMismatch();
                break;
            case 4:
                mTextTip.setTextColor(getContext().getResources()
                        .getColor(com.skyunion.android.base.R.color.set_gesture_lock_error_line));
                mTextTip.setText(getString(R.string.first_set_psw_length_fail));
                onInputError();
                break;
            case 9:
                setTipNormalColor();
                break;
            case 10:
                resetInputTip();
                break;
            case 11:
                resetGestureView();
                break;
            default:
                break;
        }
    }

    private void onInputError() {
    }

    /**
     * The reset button and the lock-type switch are mutually exclusive; showSwitchLockType does
     * the reverse.
     */
    private void showResetButton() {
        mResetButton.setVisibility(View.VISIBLE);
        mSwitchLockType.setVisibility(View.GONE);
    }

    private void showSwitchLockType() {
        mResetButton.setVisibility(View.GONE);
        mSwitchLockType.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the gesture view to its first-entry prompt in the normal color and clears all drawn
     * state.
     */
    private void resetGestureView() {
        mTextTip.setTextColor(getContext().getResources()
                .getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
        mTextTip.setText(getString(R.string.set_ges_lock_tip));
        mGestureUnLockView.clearAll();
    }

    /**
     * Shows the mismatch text for the current mode in the error color. Only the number view
     * shakes, and the end of the shake restores the confirm prompt through resetTip(true).
     */
    private void onPasswordMismatch() {
        mTextTip.setTextColor(getContext().getResources()
                .getColor(com.skyunion.android.base.R.color.set_gesture_lock_error_line));
        L.debug("Event update  isFirstSetting = " + isFirstSetting);
        if (lockModel == 6) {
            mTextTip.setText(getString(R.string.first_set_psw_diff_fail));
        } else if (lockModel == 5) {
            mTextTip.setText(getString(R.string.first_set_ges_diff_fail));
        }
        onInputError();
        if (lockModel == 6) {
            shakeNumberView();
        }
    }

    /**
     * Stores the mode first, then branches on "is_first_setlock", which defaults to true. A first
     * setup posts UpdateNoteCommand and runs playFinishAnimation, which closes the activity later.
     * A change posts ResetLockCommand with the new mode, reopens a screen in RESET_PASSWORD mode,
     * shows a toast and closes the activity at once.
     */
    private void onSetLockSuccess() {
        SPHelper.getInstance().putInt("current_lock_model_key", lockModel);
        // Must come after lockModel is final, because it compares lockModel with savedLockModel
        // from initLockType.
        saveLockType();

        if (SPHelper.getInstance().getBoolean("is_first_setlock", true)) {
            RxBus.getInstance().post(new UpdateNoteCommand());
            L.debug(" 设置密码成功");
            recordUpEvent("Applock_DrawPassWord_Over");

            if (lockModel == 6 && mNumberUnLockView != null) {
                mNumberUnLockView.setClickable(true);
            }

            playFinishAnimation();

        } else {
            L.debug(" 修改密码成功");
            RxBus.getInstance().post(new ResetLockCommand(lockModel));
            if (setLockKey.equals("RESET_PASSWORD")) {
                // "entry_applock" returns the user to AppLockActivity; any other entry opens the
                // safe box.
                if ("entry_applock".equals(Constants.currentEntry)) {
                    openActivity(AppLockActivity.class);
                } else {
                    ComponentFactory.getInstance().getSafeBoxProvider().openSafeBox(getContext());
                }
            }
            ToastUtils.showToast(R.string.dialog_reset_psw_success);
            getActivity().finish();
        }
        // Set after both branches, so every later success takes the change path.
        SPHelper.getInstance().putBoolean("is_first_setlock", false);
        // Screens opened from the safe box entry also open the safe box here, in addition to any
        // opening above.
        if ("entry_safebox".equals(fragmentTag)) {
            ComponentFactory.getInstance().getSafeBoxProvider().openSafeBox(getContext());
        }
    }

    /**
     * Starts locking apps in the background and shows the loading overlay with a spinning icon.
     * After 500 ms it plays the Lottie animation once. When that ends, it stops the spinner, posts
     * a sticky SetLockSuccessCommand unless the screen came from the safe box, and closes the
     * activity.
     */
    private void playFinishAnimation() {
        try {
            lockAllApps();

            lyLoading.setVisibility(View.VISIBLE);
            anim.setAnimation("loading_lock.json");
            // A repeat count of 0 plays the animation once, so onAnimationEnd is reached.
            anim.setRepeatCount(0);

            rotateAnimation = AnimationUtils.loadAnimation(getContext(), com.ikeepapps.android.novasecurity.R.anim.rotate_anim);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            icProgress.startAnimation(rotateAnimation);// 开始旋转

            SafeImageAssetManager.applyImageAssetDelegate(anim);
            BaseApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // anim can be null by the time the delayed task runs, for example after the
                    // view binding's unbind has cleared it.
                    if (anim != null) {
                        anim.playAnimation();
                        anim.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                if (rotateAnimation != null) {
                                    rotateAnimation.cancel();
                                }
                                rotateAnimation = null;

                                Activity activity = getActivity();
                                if (activity != null) {
                                    if (!"entry_safebox".equals(fragmentTag)) {
                                        // A sticky post also reaches subscribers that register
                                        // after this point.
                                        RxBus.getInstance().postSticky(new SetLockSuccessCommand());
                                    }
                                    activity.finish();
                                }
                                if (anim != null) {
                                    anim.cancelAnimation();
                                }
                                // Clearing anim makes any later pass through this listener skip
                                // the cancel.
                                anim = null;
                            }
                        });
                    }
                }
            }, 500L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 设置密码成功,把所有应用上锁
     * */
    private void lockAllApps() {
        // Runs on an io thread: it marks each selected app as locked, saves it through the DAO,
        // and emits the updated list once to onAppsLoaded. An empty selection emits an empty list
        // and changes nothing.
        LocalAppDaoHelper dao = new LocalAppDaoHelper(null);
        Observable
                .create(new ObservableOnSubscribe<List<LocalApp>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<LocalApp>> emitter) throws Exception {
                        List<LocalApp> list = dao.getSelectedApps();
                        for (LocalApp app : list) {
                            app.setIsLocked(true);
                            dao.updateApp(app);
                        }
                        emitter.onNext(list);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(SettingLockFragment::onAppsLoaded, SettingLockFragment::logError);
    }

    private static void onAppsLoaded(List apps) throws Exception {

    }

    private static void logError(Throwable throwable) throws Exception {

    }

    /**
     * Goes back only outside first-time setup; during the first setup the screen stays open.
     */
    public void onLockChanged() {
        if (!isFirstSetting) {
            goBack();
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * The shake animation is built once and reused. Its end listener calls resetTip(true), which
     * passes true on to the number view's clearInput.
     */
    private void shakeNumberView() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(getContext(), com.ikeepapps.android.novasecurity.R.anim.shake);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetTip(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mNumberUnLockView.startAnimation(shakeAnimation);
    }

    @Override
    public void onStop() {
        if (shakeAnimation != null) {
            shakeAnimation.cancel();
            shakeAnimation = null;
        }

        // The default report is skipped when isFastDoubleClick reports a rapid repeat, and
        // otherwise only sent during first-time setup.
        if (!CommonUtil.isFastDoubleClick()) {
            if (isFirstSetting) {
                L.debug("SettingLockFragment onStop Click Event update");
                UpEventUtil.reportDefault();
            }
        }

        super.onStop();
        // Runs after super.onStop; resetTip checks mTextTip for null itself.
        resetTip(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setTipNormalColor() {
        mTextTip.setTextColor(getContext().getResources()
                .getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
    }

    /**
     * Like resetTip, but calls reset() on the number view instead of clearInput and does not check
     * for null views.
     */
    private void resetInputTip() {
        mTextTip.setTextColor(getContext().getResources()
                .getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
        if (lockModel == 6) {
            mTextTip.setText(getString(R.string.input_password_two));
        } else {
            mTextTip.setText(getString(R.string.pattern_again));
        }
        mGestureUnLockView.clearAll();
        mNumberUnLockView.reset();
    }

    /**
     * Restores the confirm-step prompt for the current mode in the normal color and clears both
     * views. The color is read from the application context rather than from the fragment's
     * context.
     */
    private void resetTip(boolean isAnimator) {
        if (mTextTip != null) {
            mTextTip.setTextColor(BaseApp.getInstance().getContext().getResources()
                    .getColor(com.ikeepapps.android.novasecurity.R.color.unlock_tip_text_color));
            if (lockModel == 6) {
                mTextTip.setText(getString(R.string.input_password_two));
            } else {
                mTextTip.setText(getString(R.string.pattern_again));
            }
            mGestureUnLockView.clearAll();

            mNumberUnLockView.clearInput(isAnimator);
        }
    }

    /**
     * Rewrites the properties only when the mode changed. For example, with a saved 6 and a new 5,
     * it sets FUNC_PATTERN_LOCK to "Y" and FUNC_PASSWORD_LOCK to "N"; saving 6 over 6 writes
     * nothing.
     */
    public void saveLockType() {
        PropertiesModel model = ApkUtil.getProperties();
        if (lockModel != savedLockModel) {
            model.FUNC_PATTERN_LOCK = lockModel == 5 ? "Y" : "N";
            model.FUNC_PASSWORD_LOCK = (lockModel == 6) ? "Y" : "N";
            ApkUtil.saveProperties(model);
        }
    }

}
