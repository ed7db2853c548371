/*
 * BindModel calls one of these per finished request, and success receives the unhashed new
 * password.
 */
package com.jaltano.sdk.overseas.floatwidget.iapi;

/**
 * 修改密码结果回调 (BindModel.changePassword)
 */
public interface ChangePasswordCallback {

    void onPasswordChanged(String userName, String newPass);

    void onPasswordChangeFailed(String error);
}
