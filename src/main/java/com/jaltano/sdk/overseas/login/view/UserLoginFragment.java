/*
 * Shows an account-and-password login form and hands the typed credentials to the login manager.
 * onCreateView inflates the layout once for the current UI type, binds the views and fills the
 * fields from a locally stored user when the child fragment bundle names one. The code field and
 * send-code button are always hidden, and only the login button has a listener. A login tap needs
 * the protocol box checked when a login activity fragment exists. It then shows a progress dialog,
 * builds a LoginInfo from the fields, starts the login and hides the keyboard.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.Validator;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.List;

public final class UserLoginFragment extends SdkFragment implements View.OnClickListener {
    private EditText userNameInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button loginButton;
    private View rootView;
    private int uiType;
    private TextView accountLabel;
    private TextView passwordLabel;
    private View passwordLine;
    private View accountLine;
    private Button sendCodeButton;

    private int getLayoutId() {
        // Also stores uiType as a side effect, and initViews reads it, so this must run before
        // initViews, as it does in onCreateView.
        uiType = SDKManager.getInstance().getSdkUiType();

        if (uiType == 4) {
            return UIManager.getLayout(activity, "bn_os_fragment_user_login_legend");
        } else {
            return UIManager.getLayout(activity, "bn_os_fragment_user_login");
        }
    }

    private void initViews() {
        userNameInput = (EditText) rootView.findViewById(UIManager.getID(activity, "bn_os_etx_user_name"));
        passwordInput = (EditText) rootView.findViewById(UIManager.getID(activity, "bn_os_etx_user_pass"));
        codeInput = (EditText) rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
        // Gives the password field the user name field's typeface so both inputs use the same
        // font.
        passwordInput.setTypeface(userNameInput.getTypeface());
        loginButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
        sendCodeButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));

        // Only the legend layout (UI type 4) has the field labels and separator lines, so they are
        // looked up and made visible only there.
        if (uiType == 4) {
            passwordLabel = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_login_pwd"));
            accountLabel = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_login_account"));
            passwordLine = rootView.findViewById(UIManager.getID(activity, "bn_os_view_user_login_content_line1"));
            accountLine = rootView.findViewById(UIManager.getID(activity, "bn_os_view_user_login_content_line2"));

            accountLabel.setVisibility(View.VISIBLE);
            passwordLabel.setVisibility(View.VISIBLE);
            passwordLine.setVisibility(View.VISIBLE);
            accountLine.setVisibility(View.VISIBLE);
        }

        loginButton.setOnClickListener(this);
    }

    private void loadSavedUser() {
        // The form is password only; the verification code input and its button are hidden
        // whenever a view is built.
        codeInput.setVisibility(View.GONE);
        sendCodeButton.setVisibility(View.GONE);

        if (getChildFragmentBundle() != null && getChildFragmentBundle().containsKey("userName")) {
            // Looks up stored users whose "userName" column matches the bundle value. Only the
            // first match is used, and no match leaves the fields empty.
            List<HashMap<String, Object>> query = AccountLoginHelper.getInstance().queryUsers("userName",
                    getChildFragmentBundle().getString("userName"));
            if (query.size() > 0) {
                String userName = query.get(0).get("userName").toString();
                // A stored user whose loginType is "email" is shown by its email column rather
                // than its user name.
                if (query.get(0).get("loginType").toString().equals("email")) {
                    userName = query.get(0).get("email").toString();
                }

                fillFields(userName, query.get(0).get("normalPass").toString());
            }
        }
    }

    /**
     * A null or empty value leaves that field untouched rather than clearing it.
     */
    private void fillFields(String userName, String password) {
        if (!TextUtils.isEmpty(userName)) {
            userNameInput.setText(userName);
        }

        if (!TextUtils.isEmpty(password)) {
            passwordInput.setText(password);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // Inflates only once; later calls return the same view, so typed text persists across
            // view recreation.
            if (rootView == null) {
                rootView = layoutInflater.inflate(getLayoutId(), null);
                initViews();
                loadSavedUser();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            StatisticsReporter.getInstance().uploadErrorInfo(th);
        }
        return rootView;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        try {
            if (id == loginButton.getId()) {
                // When there is no login activity fragment the protocol check is skipped.
                if (getLoginActivityFragemnt() != null && !getLoginActivityFragemnt().isProtocolChecked()) {
                    MyCommon.showText(getActivity(), UIManager.getText("bn_os_check_protocol"));
                    return;
                }

                showDialog(UIManager.getText("bn_os_login_in"));

                String str = userNameInput.getText().toString();
                String str2 = passwordInput.getText().toString();
                LoginInfo userInfo = new LoginInfo();
                // Defaults to login type 1 for a plain user name. Text that passes the email check
                // also sets the email field and switches the type to 0, while the user name still
                // holds the same text.
                userInfo.setLoginType(1);
                userInfo.setUserName(str);
                userInfo.setCheckProtocol(true);
                if (Validator.isEmail(str)) {
                    userInfo.setEmail(str);
                    userInfo.setLoginType(0);
                }
                userInfo.setPassword(str2);
                // Sends both the plain password and its MD5 hash produced by AccountLoginHelper.
                userInfo.setMd5Pass(AccountLoginHelper.md5Password(str2));
                LoginManager2.getInstance().login(userInfo);

                // The keyboard is hidden only after login has been started; the system service may
                // be null, so it is checked.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Throwable th) {}
    }

}
