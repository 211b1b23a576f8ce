/*
 * Drives the two steps of binding an email address for a SafeEmailView: requesting a verification
 * code, then submitting the address with that code. Each public method validates its input first
 * and returns false without any request when it is invalid. Otherwise it starts an RxJava request
 * on the io scheduler, and the outcome reaches the view on the main thread.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.data.model.ModifyEmailModel;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.net.model.ResponseModel;
import com.skyunion.android.base.utils.RegexUtils;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DialogPresenter extends BasePresenter<SafeEmailView> {

    public DialogPresenter(Context context, SafeEmailView view) {
        super(context, view);
    }

    /**
     * Returning true only means the request was started; whether the code was sent arrives later
     * through onIdentifyCodeSent.
     */
    public boolean sendEmailCode(String email) {
        if (RegexUtils.isEmail((CharSequence) email)) {
            ModifyEmailModel model = new ModifyEmailModel();
            model.email = email;
            model.business = "2";
            // The view reference is read here without the null check the callbacks use, so a view
            // must still be attached when this method is called.
            DataManager.getInstance()
                    .postRecord(model)
                    .compose(viewRef.get().bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model1 -> onSendCodeSuccess(model1), e -> onSendCodeError(e));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports true for any response that arrives, without looking at its fields; both callbacks
     * return early when the view has been released.
     */
    private void onSendCodeSuccess(ResponseModel responseModel) throws Exception {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        viewRef.get().onIdentifyCodeSent(true);
    }

    private void onSendCodeError(Throwable e) throws Exception {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        viewRef.get().onIdentifyCodeSent(false);
    }

    public boolean bindEmail(final String email, String code) {
        if (isValidEmailAndCode(email, code)) {
            ModifyEmailModel model = new ModifyEmailModel();
            model.business = "2";
            model.email = email;
            model.verifycode = code;
            DataManager.getInstance()
                    .postAction(model)
                    .compose(viewRef.get().bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model12 -> onBindEmailResult(email, model12), throwable -> onBindEmailError(throwable));
            return true;
        } else {
            return false;
        }
    }

    private void onBindEmailResult(String email, ResponseModel response) throws Exception {
        // The address is saved and passed to AppsFlyer even when the view is gone; only the view
        // callback depends on it. MoreUnLockDialog reads secret_email to choose between entering
        // an email and resetting the password.
        if (response.success) {
            SPHelper.getInstance().putString("secret_email", email);
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onEmailReset(true);
            }
            AppsFlyerLib.getInstance().setUserEmails(email);
        } else {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            viewRef.get().onEmailReset(false);
        }
    }

    private void onBindEmailError(Throwable e) throws Exception {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        viewRef.get().onEmailReset(false);
    }

    // The verification code must be exactly six digits.
    private boolean isValidEmailAndCode(String email, String code) {
        // With "123456" the code passes; "12345" fails the length test and "12345a" fails the
        // digit test. An invalid email ends the check before the code is examined.
        return RegexUtils.isEmail((CharSequence) email) && code.length() == 6 && RegexUtils.isDigits(code);

    }

}
