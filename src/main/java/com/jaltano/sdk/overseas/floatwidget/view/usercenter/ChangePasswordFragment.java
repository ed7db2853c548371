/*
 * Lets a signed-in user change their password from the floating widget's user center, then signs
 * them out once the change succeeds. onCreateView inflates one of two layouts, binds the views and
 * fills in the user's details. The OK button runs local checks before asking BindModel to change
 * the password. BindModel reports the result through the ChangePasswordCallback methods, because
 * initData registers this fragment with it. On success the new password is saved in plain and MD5
 * form, the float dialog is dismissed and the login callback receives code 6.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.Validator;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.FloatWidgetView;
import com.jaltano.sdk.overseas.floatwidget.iapi.ChangePasswordCallback;
import com.jaltano.sdk.overseas.floatwidget.model.BindModel;
import com.jaltano.sdk.overseas.floatwidget.view.FloatWidgetFragment;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * ChangePasswordFragment
 * 修改密码Controller
 */
public final class ChangePasswordFragment extends SdkFragment implements View.OnClickListener, ChangePasswordCallback {
    /**
     * Inflated once and reused when onCreateView runs again, so view binding and initData also run
     * only once.
     */
    private View rootView;

    private Button okButton;
    private Button backButton;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private TextView userNameText;
    private FloatWidgetFragment floatWidgetPage;
    /**
     * Plain password held in UserInfo; when it is non-empty it takes the place of whatever the
     * old-password field shows.
     */
    private String cachedPass;
    private int sdkUiType;

    /**
     * Stores the current UI type in sdkUiType and returns the matching layout resource id.
     */
    private int resolveLayout() {
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        // UI type 4 uses the "legend" variant of the layout
        if (sdkUiType == 4) {
            return UIManager.getLayout(getActivity(), "bn_os_fragment_float_change_pwd_legend");
        } else {
            return UIManager.getLayout(activity, "bn_os_fragment_float_change_pwd");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflate throws, rootView stays null and null is returned; if bindViews or
            // initData throws, the partly set up view is kept and is not set up again later.
            if (rootView == null) {
                rootView = inflater.inflate(resolveLayout(), null);
                bindViews();
                initData();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    private void bindViews() {
        okButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
        backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
        oldPassword = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_old_pass"));
        newPassword = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_new_pass"));
        confirmPassword = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_confirm_pass"));
        userNameText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        floatWidgetPage = getFloatWidgetFragment();
        // Without this registration the change-password results would not reach onPasswordChanged
        // or onPasswordChangeFailed.
        BindModel.getInstance().setCallback(this);
        cachedPass = UserInfo.getInstance().getNormalPass();

        // Email logins show the email address; every other login type shows the user name.
        if (UserInfo.getInstance().getLoginType().equals("email")) {
            userNameText.setText(UIManager.getText("bn_os_game_user") + " " + UserInfo.getInstance().getEmail());
        } else {
            userNameText.setText(UIManager.getText("bn_os_game_user") + " " + UserInfo.getInstance().getUserName());
        }

        // A known password is shown with a label beside it and the field cannot be focused, so it
        // cannot be edited; onClick never reads this text.
        if (!TextUtils.isEmpty(cachedPass)) {
            oldPassword.setText(cachedPass + " ( " + UIManager.getText("bn_os_current_old_pwd") + " ) ");
            oldPassword.setFocusable(false);
            oldPassword.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == backButton.getId()) {
            // getFloatWidgetFragment may return null, in which case Back does nothing.
            if (floatWidgetPage != null) {
                floatWidgetPage.goBack();
            }
        }

        if (vid == okButton.getId()) {
            String oldPwdStr = oldPassword.getText().toString();
            // For example, with cachedPass "abc123" the field holds "abc123 ( label ) ", but
            // "abc123" is what gets checked and sent.
            if (!TextUtils.isEmpty(cachedPass)) {
                oldPwdStr = cachedPass;
            }
            String newPwdStr = newPassword.getText().toString();
            String confirmPwdStr = confirmPassword.getText().toString();
            // The checks run in order and the first failure shows its message and returns: empty
            // fields, then password format, then reuse of the old password, then a mismatch.
            if (TextUtils.isEmpty(oldPwdStr) || TextUtils.isEmpty(newPwdStr) || TextUtils.isEmpty(confirmPwdStr)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_pwd_is_null"));
                return;
            }
            if (!Validator.validatePassword(newPwdStr) || !Validator.validatePassword(confirmPwdStr)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_input_pwd"));
                return;
            }
            // Comparing the old password with both new entries means new "abc123" with confirm
            // "abc124", against an old "abc123", fails here before the mismatch check is reached.
            if (oldPwdStr.equals(newPwdStr) || oldPwdStr.equals(confirmPwdStr)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_new_and_old_pwd"));
                return;
            }
            if (!newPwdStr.equals(confirmPwdStr)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_pwd_inconsistent"));
                return;
            }

            // The progress dialog is closed by both result callbacks.
            showDialog(UIManager.getText("bn_os_modify_in"));
            // The user name is sent even for email logins, together with the session token.
            BindModel.getInstance().changePassword(UserInfo.getInstance().getUserName(), oldPwdStr,
                    newPwdStr, UserInfo.getInstance().getToken());
        }
    }

    @Override
    public void onPasswordChanged(String userName, String newPass) {
        closeDialog();
        MyCommon.showText(getActivity(), UIManager.getText("bn_os_modify_success"));
        // Both stored forms are keyed by user name, so the next account login can use the new
        // password.
        AccountLoginHelper.getInstance().saveUser("normalPass", newPass, "userName", userName);
        AccountLoginHelper.getInstance().saveUser("md5Pass", AccountLoginHelper.getInstance().md5Password(newPass), "userName", userName);
        // 修改密码成功,登出当前用户
        FloatWidgetView.getInstance().dismissDialog();
        // The session is cleared after a change, and any registered login callback is told with
        // code 6 and a JSON logout message.
        UserInfo.getInstance().onLogout();
        if (OverseasSDK.getInstance().getLoginCallBack() != null) {
            OverseasSDK.getInstance().getLoginCallBack().onFinished(6, MyCommon.jsonMsg(UIManager.getText("bn_os_logout_success")));
        }
    }

    @Override
    public void onPasswordChangeFailed(String error) {
        closeDialog();
        // The error text from BindModel is shown to the user as it is.
        MyCommon.showText(getActivity(), error);
    }
}
