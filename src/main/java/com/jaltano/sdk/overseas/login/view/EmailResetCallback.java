/*
 * Handles the reply to an email password reset. On retCode 1 it saves the email and new password
 * as a stored login, dismisses the reset dialog and opens a login screen; otherwise it shows the
 * failure text. Both paths close the progress dialog, and any exception is printed and reported
 * instead of thrown.
 */
package com.jaltano.sdk.overseas.login.view;

import android.os.Bundle;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONObject;

final class EmailResetCallback implements ICallback {
    private ForgetPasswordView owner;
    /**
     * Captured when the request is sent, so the saved login uses the submitted values even if the
     * form changes afterwards.
     */
    private String email;
    private String password;

    EmailResetCallback(ForgetPasswordView owner, String email, String password) {
        this.owner = owner;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onFinished(int retCode, JSONObject jsonObject) {
        try {
            if (retCode == 1) {
                MyCommon.showText(owner.getActivity(), UIManager.getText("bn_os_modify_success"));
                // The email is the default user name; when the reply has a content object its
                // user_name replaces it, and optString gives empty text if that key is missing.
                String username = email;
                if (jsonObject.optJSONObject("content") != null) {
                    username = jsonObject.optJSONObject("content").optString("user_name");
                }
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setLoginType(0);
                loginInfo.setUserName(username);
                loginInfo.setEmail(email);
                loginInfo.setPassword(password);
                AccountLoginHelper.getInstance().saveLoginInfo(loginInfo, false);
                // With at least one stored user the user picker opens. Otherwise a login page
                // opens with its back button hidden, and the dialog's callback is passed on in
                // both cases.
                if (AccountLoginHelper.getInstance().getAllUsers().size() > 0) {
                    owner.dialogFragment.dismiss();
                    AccountLoginHelper.getInstance().startLogin(owner.getActivity(), "selectUser", null, owner.dialogFragment.getCallBack());
                } else {
                    //跳转到登录页面
                    owner.dialogFragment.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hideBack", true);
                    // UI type 4 opens the login page; any other type opens the login selection
                    // page.
                    if (SDKManager.getInstance().getSdkUiType() == 4) {
                        AccountLoginHelper.getInstance().startLogin(owner.getActivity(), "login", bundle, owner.dialogFragment.getCallBack());
                    } else {
                        AccountLoginHelper.getInstance().startLogin(owner.getActivity(), "selectLogin", bundle, owner.dialogFragment.getCallBack());
                    }
                }
                owner.closeDialog();
            } else {
                // The localized failure text is followed by a comma and the server's msg field,
                // which is empty when absent.
                MyCommon.showText(owner.getActivity(), UIManager.getText("bn_os_modify_fail") + ", " + jsonObject.optString("msg"));
                owner.closeDialog();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
