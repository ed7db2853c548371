/*
 * Handles a tap on a grid item: it reads the host's loginTypes at the tapped position and passes
 * that entry's "type" value to the host's loginByType.
 */
package com.jaltano.sdk.overseas.login.view;

import android.view.View;
import android.widget.AdapterView;

final class LoginItemClickListener implements AdapterView.OnItemClickListener {

  private SelectLoginFragment host;
  LoginItemClickListener(SelectLoginFragment host) {
    this.host = host;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    host.loginByType(host.loginTypes.get(position).get("type").toString());
  }
}
