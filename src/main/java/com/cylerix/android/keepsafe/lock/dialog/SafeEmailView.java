/*
 * Callbacks reporting whether a verification code was sent and the email reset.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import com.skyunion.android.base.IBaseFragmentView;

public interface SafeEmailView extends IBaseFragmentView {
  void onIdentifyCodeSent(boolean sent);

  void onEmailReset(boolean reset);
}
