/*
 * Receives an account login's outcome: session, name, password and uid data, or an error message.
 */
package com.jaltano.sdk.overseas.login.iapi;

/**
 * 账号登录结果回调监听接口
 */
public interface LoginResultCallback {

    void onAccountLoginResult(int resultCode, String sessionId, String userName, String pass, String uid, String msg);//登录结果

    void onAccountLoginFail(String errorMsg);//登录失败

}
