/*
 * Handles a tap on the dedicated Google button: it shows the logging-in dialog on the host
 * fragment, then starts Google login with that fragment as the target.
 */
package com.jaltano.sdk.overseas.login.view;

import android.view.View;

import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.view.res.UIManager;

final class GoogleLoginClickListener implements View.OnClickListener {

  private SelectLoginFragment host;

  GoogleLoginClickListener(SelectLoginFragment host) {
    this.host = host;
  }

  @Override
  public void onClick(View view) {
    host.showDialog(UIManager.getText("bn_os_login_in"));
    LoginManager2.getInstance().loginWithGoogle(host);
  }
}
