/*
 * Dialog for replacing the stored secret email: it shows the saved address, takes a new one,
 * requests a verification code and confirms the change. Requests go to a DialogPresenter, which is
 * given this dialog as its SafeEmailView. The send-code button's enabled state is set from three
 * places (focus changes, typing and CountDownCommand events from RxBus), and countDownFinished
 * gates all three. A global layout listener scrolls the dialog so the button row stays above the
 * soft keyboard, and onDestroy removes it. Cancel, a successful confirm and the back key report to
 * an optional OnClickListener.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.command.CountDownCommand;
import com.cylerix.android.keepsafe.lock.util.CountDownTimerUtils;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.RegexUtils;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.functions.Consumer;

public class SafeEmailDialog extends BaseDialog implements SafeEmailView {

  @BindView(R.id.et_dialog_email_old_account)
  TextView mOldEmail;
  @BindView(R.id.et_dialog_email_account)
  EditText mNewEmail;
  @BindView(R.id.et_change_save_email_identify)
  EditText identifyCode;

  @BindView(R.id.btn_get_save_email_identify)
  TextView countDownButton;

  @BindView(R.id.new_email_layout)
  LinearLayout mNewEmailLayout;
  @BindView(R.id.identify_layout)
  LinearLayout mIdentifyCodeLayout;

  @BindView(R.id.delete_dialog_email_account)
  ImageView mDel;
  @BindView(R.id.btn_layout)
  LinearLayout mBtn;

  @BindView(R.id.dialog_layout)
  FrameLayout mLinearLayout;

  /**
   * Optional receiver of the outcome; every call site checks it for null, and onKey consumes the
   * back key only when it is set.
   */
  private OnClickListener clickListener;
  DialogPresenter presenter;
  InputMethodManager inputMethodManager;
  /**
   * Starts true so the send-code button can be enabled before any countdown has run;
   * handleCountDown overwrites it with each command's paused flag.
   */
  boolean countDownFinished = true;

  // 用于计算键盘弹出距离
  int keyboardOffset;
  /**
   * Kept so the listener can be removed once the anchor is visible or when the dialog is
   * destroyed; after it is set to null nothing tries to remove it again.
   */
  ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  /**
   * The observer taken from the scrolled parent at registration, reused for removal.
   */
  ViewTreeObserver viewTreeObserver;

  public void setClickListener(OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  protected int getLayoutId() {
    return com.ikeepapps.android.novasecurity.R.layout.dialog_setup_save_email;
  }

  @Override
  protected void bindViews(View view) {
    // The send-code button starts disabled; clickable and selected are always switched together,
    // so its look matches whether taps do anything.
    countDownButton.setClickable(false);
    countDownButton.setSelected(false);
    inputMethodManager = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);

  }

  @Override
  protected void initViews() {
    // Shows the saved address, or an empty string when nothing is stored under this key.
    String secretEmail = SPHelper.getInstance().getString("secret_email", "");
    mOldEmail.setText(secretEmail);
    mNewEmail.setText("");

    // Uses the application context and passes this dialog as the presenter's SafeEmailView.
    presenter = new DialogPresenter(BaseApp.getInstance().getContext(), this);
  }

  @OnFocusChange
  public void onFocusChange(View view, boolean isFocus) {
    switch (view.getId()) {
      case R.id.et_change_save_email_identify:
        mIdentifyCodeLayout.setSelected(isFocus);
        // Entering or leaving the code field re-checks the button: it is enabled only if the
        // trimmed new email passes RegexUtils.isEmail and no countdown is running.
        if (RegexUtils.isEmail(mNewEmail.getText().toString().trim()) && countDownFinished) {
          countDownButton.setClickable(true);
          countDownButton.setSelected(true);
        } else {
          countDownButton.setClickable(false);
          countDownButton.setSelected(false);
        }

        break;
      case R.id.et_dialog_email_account:
        mNewEmailLayout.setSelected(isFocus);

        break;
      default:
        break;
    }
  }

  @SuppressLint("StringFormatMatches")
  @Override
  protected void initData() {
    adjustForKeyboard(mLinearLayout, mBtn);
    // Composed with bindLifecycle so countdown events stop reaching the dialog when its lifecycle
    // ends.
    RxBus.getInstance().toObservable(CountDownCommand.class)
        .compose(bindLifecycle())
        .subscribe((Consumer<CountDownCommand>) command -> {
          handleCountDown(command);
        });
    mNewEmail.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        mDel.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        String textString = s.toString();
        // Unlike the focus check, typing enables the button for any non-empty text without the
        // email pattern; a false result from sendEmailCode is then reported with a toast instead.
        if (countDownFinished && textString.length() > 0) {
          countDownButton.setClickable(true);
          countDownButton.setSelected(true);
        } else {
          countDownButton.setClickable(false);
          countDownButton.setSelected(false);
        }
      }
    });
  }

  private void handleCountDown(CountDownCommand command) throws Exception {
    // unbind nulls the bound views, so events that arrive after the views are released are
    // ignored.
    if (countDownButton == null) {
      return;
    }
    // A command that is not paused means the countdown is running; for example, 42999 remaining
    // millis shows "42" in the label because of integer division.
    countDownFinished = command.isPaused();
    if (!countDownFinished) {
      countDownButton.setClickable(false);
      countDownButton.setSelected(false);
      String text = getString(com.android.skyunion.bonus.R.string.send_code_again_countdown,
          String.valueOf(command.getCountDownMillis() / 1000));
      countDownButton.setText(text);
    } else {
      countDownButton
          .setText(com.android.skyunion.bonus.R.string.send_code_again);
      countDownButton.setClickable(true);
      countDownButton.setSelected(true);
    }
  }

  @OnClick
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.delete_dialog_email_account:
        mNewEmail.setText("");
        break;
      case R.id.btn_get_save_email_identify:
        // On a false result only an error toast is shown; otherwise a 60000 ms timer ticking every
        // 1000 ms starts, and the button itself is updated only by handleCountDown.
        if (!presenter.sendEmailCode(mNewEmail.getText().toString().trim())) {
          ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.new_email_error));
        } else {
          CountDownTimerUtils timerUtils = new CountDownTimerUtils(60000, 1000);
          timerUtils.start();
        }
        break;
      case R.id.btn_save_cancel:
        recordUpEvent("MailboxClose");
        mNewEmail.setText("");
        // The keyboard is hidden for both fields before dismissing, since either may hold focus.
        inputMethodManager.hideSoftInputFromWindow(mNewEmail.getWindowToken(),
            0);
        inputMethodManager.hideSoftInputFromWindow(identifyCode.getWindowToken(),
            0);
        dismiss();
        if (clickListener != null) {
          clickListener.onCancelled();
        }
        break;
      case R.id.btn_save_confirm:
        recordUpEvent("ChangePasswordmailbox");
        // The email is trimmed but the code is passed as typed; a false return shows the combined
        // code-or-email error.
        if (!presenter.bindEmail(mNewEmail.getText().toString().trim(),
            identifyCode.getText().toString())) {
          ToastUtils.showToast(getResources().getString(com.android.skyunion.bonus.R.string.identifycode_or_email_error));
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onIdentifyCodeSent(boolean sent) {
    if (sent) {
      ToastUtils.showToast(getResources().getString(com.android.skyunion.bonus.R.string.get_identifycode_success));
    } else {
      ToastUtils.showToast(getResources().getString(com.android.skyunion.bonus.R.string.get_identifycode_fail));
    }
  }

  @Override
  public void onEmailReset(boolean reset) {
    if (reset) {
      inputMethodManager
          .hideSoftInputFromWindow(mNewEmail.getWindowToken(), 0);
      inputMethodManager
          .hideSoftInputFromWindow(identifyCode.getWindowToken(), 0);
      ToastUtils.showToast(getResources().getString(com.android.skyunion.bonus.R.string.reset_email_success));
      dismiss();
      if (clickListener != null) {
        clickListener.onConfirmed();
      }
    } else {
      ToastUtils.showToast(getResources().getString(com.android.skyunion.bonus.R.string.identifycode_or_email_error));
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Clears both inputs when the dialog is cancelled so no partial entry remains.
    mNewEmail.setText("");
    identifyCode.setText("");
  }


  /**
   * onConfirmed follows a successful reset, onCancelled the cancel button, and onBackPressed the
   * back key handled in onKey.
   */
  public interface OnClickListener {
    void onConfirmed();

    void onCancelled();

    void onBackPressed();
  }

  //调整您的UI或页面以确保点击的文本字段仍然可见
  private void adjustForKeyboard(final View parent, final View anchor) {

    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        L.log("-------统计测量------");
        //软键盘的显示与隐藏
        //视图布局层数的变化
        //当一个View重新被分配空间或者View的visibility发生变化时调用
        //当新的绘图将被创建或者当最近来自屏幕的部分或全部可见性发生更改时，将调用此事件，
        // 您可以使用该事件来确定View是否可见，并标识是否应该停止计算等;
        //ViewTreeObserver.OnGlobalLayoutListener
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(
            r);
        // For example, a 1920 px decor view with a visible bottom of 1100 gives 820, well above
        // the threshold.
        int heightDiff = getActivity().getWindow().getDecorView().getHeight()
            - r.bottom;
        // 软键盘高度：超过一定数值，说明键盘已显示
        if (heightDiff > 100) {
          int[] location = new int[2];
          anchor.getLocationInWindow(location);
          // 锚点视图底部在窗口中的位置
          int currentBottomY = location[1] + anchor.getHeight();
          // The listener removes itself and clears the field here, so later layouts no longer
          // scroll the parent.
          if (r.bottom > currentBottomY) { // 已经可见，不需要移动
            if (layoutListener != null
                && viewTreeObserver.isAlive()) {
              viewTreeObserver
                  .removeOnGlobalLayoutListener(this);
            }
            layoutListener = null;
          } else {
            // Lifts the anchor 20 dp above the keyboard: anchor bottom 1150, visible bottom 1100
            // and density 3 give 50 + 60 = 110 px.
            keyboardOffset =
                currentBottomY - r.bottom + dpToPx(20);
            L.log("软键盘", "onGlobalLayout:   = " + keyboardOffset);
            parent.scrollTo(0, keyboardOffset);
          }
        } else {
          // With the keyboard hidden, the parent returns to its unscrolled position.
          parent.scrollTo(0, 0);
        }
      }
    };
    viewTreeObserver = parent.getViewTreeObserver();
    viewTreeObserver.addOnGlobalLayoutListener(layoutListener); // 是注册视图树监听器的地方
  }

  @Override
  public void onDestroy() {
    // Listeners and the presenter are released before the superclass tears down the dialog.
    notifyDismiss();
    super.onDestroy();
  }

  private void notifyDismiss() {
    if (mNewEmail != null) {
      mNewEmail.addTextChangedListener(null);
    }
    mNewEmail = null;
    // Removal happens only while the listener is still registered and the observer is alive, since
    // a dead observer rejects the call.
    if (layoutListener != null && viewTreeObserver != null
        && viewTreeObserver.isAlive()) {
      viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
      layoutListener = null;
      viewTreeObserver = null;
    }
    presenter = null;
  }

  private int dpToPx(int dp) {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    // Rounds density times dp; for example, 20 dp at density 2.75 gives 55 px.
    return Math.round(displayMetrics.density * dp);
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode,
      KeyEvent event) {
    // Without a listener this returns false, so the default back handling runs.
    if (clickListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
      dismiss();
      clickListener.onBackPressed();
      return true;
    }
    return false;
  }

  @Override
  public <X> com.trello.rxlifecycle2.LifecycleTransformer<X> bindToLifecycle() {
    return bindLifecycle();
  }

  @Override
  public void exit() {
    dismiss();
  }

  @Override
  public android.app.Activity getPermissionHost() {
    return getActivity();
  }
}
