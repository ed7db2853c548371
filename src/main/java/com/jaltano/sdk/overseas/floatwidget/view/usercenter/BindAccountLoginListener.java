/*
 * Receives the outcome of the provider sign-in that BindAccountFragment starts. On success it asks
 * the server to bind the provider account to the signed-in user, and BindResultCallback handles
 * the reply. Cancel only logs; failure reports code 31 through dialogFragment's callback when that
 * is set.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;

final class BindAccountLoginListener implements LoginListener {
    final BindAccountFragment fragment;
    BindAccountLoginListener(BindAccountFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onLoginSuccess(String accessToken, String accountId, String openId, String msg) {
        Log.d("[" + BindAccountFragment.TAG + "]:" + msg);
        // Facebook (1) sends openId and token joined by a comma, so openId "a1" and token "t9"
        // give "a1,t9". Google and Naver send only the token.
        String passwd = fragment.loginType == 1 ? openId + "," + accessToken : accessToken ;
        // Read at success time and handed to the result callback, which stores it only if it is
        // non-empty.
        String special = UserInfo.getInstance().getNormalPass() ;
        OverseasApiClient.bindThirdParty(UserInfo.getInstance().getUserName() , UserInfo.getInstance().getToken() ,
                String.valueOf(fragment.loginType), accountId, passwd , new BindResultCallback(this, special));
    }

    @Override
    public final void onLoginCancel() {
        Log.d("[" + BindAccountFragment.TAG + "]:bind cancel");
    }

    @Override
    public final void onLoginFail(String msg) {
        Log.d("[" + BindAccountFragment.TAG + "]:" + msg);
        if (fragment.dialogFragment != null){
            fragment.dialogFragment.getCallBack().onFinished(31 , MyCommon.jsonMsg(msg));
        }
    }
}
