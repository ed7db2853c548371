/*
 * Stand-in for com.nhn.android.naverlogin.data.OAuthLoginState (Naver ID login SDK 4.x, not served
 * on Maven Central): what OAuthLogin.getState answers.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    OK
}
