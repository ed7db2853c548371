/*
 * Handles the reply to a phone password reset. On retCode 1 it stores the phone, area code and new
 * password as a login, dismisses the reset dialog and opens a login screen; otherwise it shows the
 * failure text. Both paths close the progress dialog, and any exception is printed and reported.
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

final class PhoneResetCallback implements ICallback {
    private ForgetPasswordView owner;
    private String phone;
    private String areaCode;
    /**
     * Captured when the request is sent, so the saved login uses the submitted values.
     */
    private String password;

    PhoneResetCallback(ForgetPasswordView owner, String phone, String areaCode, String password) {
        this.owner = owner;
        this.phone = phone;
        this.areaCode = areaCode;
        this.password = password;
    }

    @Override
    public void onFinished(int retCode, JSONObject jsonObject) {
        try {
            if (retCode == 1) {
                MyCommon.showText(owner.getActivity(), UIManager.getText("bn_os_modify_success"));
                // The user name defaults to empty text rather than the phone number. It is
                // replaced by content.user_name when the reply has a content object.
                String username = "";
                if (jsonObject.optJSONObject("content") != null) {
                    username = jsonObject.optJSONObject("content").optString("user_name");
                }
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setLoginType(1);
                loginInfo.setUserName(username);
                loginInfo.setPhone(phone);
                loginInfo.setArea_code(areaCode);
                loginInfo.setPassword(password);
                // The login is saved before the count of stored users is read below.
                AccountLoginHelper.getInstance().saveLoginInfo(loginInfo, false);
                // If any users are stored, the user picker opens. With none, the login or login
                // selection page opens with its back button hidden, chosen by UI type 4 as in the
                // email flow. The dialog's callback is passed on in both cases.
                if (AccountLoginHelper.getInstance().getAllUsers().size() > 0) {
                    if (owner.dialogFragment != null) owner.dialogFragment.dismiss();
                    AccountLoginHelper.getInstance().startLogin(owner.getActivity(), "selectUser", null, owner.dialogFragment.getCallBack());
                } else {
                    //跳转到登录页面
                    if (owner.dialogFragment != null) owner.dialogFragment.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hideBack", true);
                    if (SDKManager.getInstance().getSdkUiType() == 4) {
                        AccountLoginHelper.getInstance().startLogin(owner.activity, "login", bundle, owner.dialogFragment.getCallBack());
                    } else {
                        AccountLoginHelper.getInstance().startLogin(owner.activity, "selectLogin", bundle, owner.dialogFragment.getCallBack());
                    }
                }
                owner.closeDialog();
            } else {
                // The server's msg follows the localized failure text after a comma; optString
                // gives empty text when it is missing.
                MyCommon.showText(owner.getActivity(), UIManager.getText("bn_os_modify_fail") + ", " + jsonObject.optString("msg"));
                owner.closeDialog();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
