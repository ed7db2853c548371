/*
 * Handles a tap on the other-login button: for sdk type "Kr" it opens the host's login fragment
 * directly, and for any other type the moreLogin fragment, in both cases with no arguments.
 */
package com.jaltano.sdk.overseas.login.view;

import android.view.View;

import com.jaltano.sdk.overseas.common.SdkInfo;

final class OtherLoginClickListener implements View.OnClickListener {

  private SelectLoginFragment host;

  OtherLoginClickListener(SelectLoginFragment host) {
    this.host = host;
  }

  @Override
  public void onClick(View view) {
    if (SdkInfo.getInstance().getSdkType(host.activity).equals("Kr")) {
      host.showFragment(host.getActivity(),"login",null);
    } else {
      host.showFragment(host.getActivity(),"moreLogin",null);
    }
  }
}
