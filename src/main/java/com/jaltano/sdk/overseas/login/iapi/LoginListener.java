package com.jaltano.sdk.overseas.login.iapi;

/**
 * 登录表单 回调监听接口
 */
public interface LoginListener {

    void onLoginSuccess(String token, String name, String userId, String msg);//登录成功

    void onLoginCancel();//取消登录

    void onLoginFail(String errorMsg);//登录失败

}
