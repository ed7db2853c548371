/*
 * Lets the signed-in user attach an email address to their account in two steps: request a
 * verification code for the typed address, then submit the address and code to
 * BindModel.bindAccount. The layout is inflated once and kept in rootView, and bindViews must
 * finish before initData fills the views. The "type" bundle entry read in initData decides how the
 * screen exits: it dismisses the dialog, goes back in the float widget, or reports a code through
 * onCallback. For "isBindEmail", resultSent lets onDestroy report only when neither the back
 * button nor a successful bind has reported yet.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.common.util.Validator;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.model.BindModel;
import com.jaltano.sdk.overseas.floatwidget.view.FloatWidgetFragment;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONObject;

/**
 * Handles its own three button clicks through onClick, so each click is told apart by comparing
 * view ids.
 */
public final class BindEmailFragment extends SdkFragment implements View.OnClickListener {
    private View rootView;
    private TextView userNameView;
    private EditText emailEdit, codeEdit;
    private Button sendCodeButton, okButton, backButton;
    /**
     * Both are read again from the input fields on every send-code or confirm click, so they
     * always hold the latest typed text.
     */
    private String email, code;
    private FloatWidgetFragment floatWidget;
    private int sdkUiType;

    /**
     * Any value other than "loginBindEmail" or "isBindEmail", including this default, sends back
     * and success through the float widget's goBack.
     */
    private String type = "default";
    /**
     * Set once the "isBindEmail" caller has its result, so onDestroy does not report 16 after it.
     */
    private boolean resultSent = false;

    /**
     * Besides picking the layout, this stores the current UI type in sdkUiType as a side effect.
     */
    private int getLayoutId() {
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        // UI type 4 uses the "legend" layout
        if (sdkUiType == 4) {
            return UIManager.getLayout(getActivity(), "bn_os_fragment_float_bind_email_legend");
        }
        return UIManager.getLayout(activity, "bn_os_fragment_float_bind_email");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or binding shows a loading-failed toast and uploads the
        // error instead of crashing. rootView can then still be null and is returned as null.
        try {
            // Reuses the view inflated earlier when the fragment's view is created again, so the
            // listeners are not rebound and typed text is kept.
            if (rootView == null) {
                rootView = inflater.inflate(getLayoutId(), null);
                bindViews();
                initData();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
        return rootView;
    }

    private void bindViews() {
        userNameView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
        emailEdit = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_email"));
        codeEdit = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));

        sendCodeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
        okButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
        backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));

        sendCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        // Without a "type" entry the field keeps its "default" value.
        if (getFragmentBundle() != null && getFragmentBundle().containsKey("type")) {
            type = getFragmentBundle().getString("type");
        }
        floatWidget = getFloatWidgetFragment();
        userNameView.setText(UIManager.getText("bn_os_game_user") + " " + UserInfo.getInstance().getUserName());
        // In landscape the email field's keyboard action becomes Done instead of moving on to the
        // code field. onConfigurationChanged keeps this in step after a rotation.
        if (ScreenUtils.isLandscape(activity)) {
            emailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Every orientation other than landscape, portrait included, restores the Next action.
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
                emailEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                emailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == backButton.getId()) {
            // Back depends on the screen type. The login variant only closes the dialog, while the
            // float-widget variant returns to the previous page.
            if (type.equals("loginBindEmail")) {
                dialogFragment.dismiss();
            } else if (type.equals("isBindEmail")) {
                dialogFragment.dismiss();
                // The flag is set before reporting, so the onDestroy that follows the dismiss does
                // not report 16 a second time.
                resultSent = true;
                onCallback(16, MyCommon.jsonMsg(UIManager.getText("bn_os_tv_no_bind")));
            } else {
                if (floatWidget != null) {
                    floatWidget.goBack();
                }
            }

        } else if (id == sendCodeButton.getId()) {
            email = emailEdit.getText().toString();
            boolean isEmail = Validator.isEmail(email);
            // Only the address format is checked before asking for a code. An invalid address
            // shows a toast and sends nothing.
            if (!isEmail) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_format_error"));
                return;
            }
            BindModel.getInstance().sendBindEmailCode(email, "bind", new ICallback() {
                @Override
                public void onFinished(int result, JSONObject jsonObject) {
                    // A result of 1 starts the resend countdown on the send button. The server's
                    // "msg" text is shown whether or not the send succeeded.
                    if (result == 1) {
                        BindModel.getInstance().startCountDown(sendCodeButton);
                    }
                    MyCommon.showText(getActivity(), jsonObject.optString("msg"));
                }
            });

        } else if (id == okButton.getId()) {
            email = emailEdit.getText().toString();
            code = codeEdit.getText().toString();
            // Checks run in order: empty email, then empty code, then address format. The first
            // one that fails shows its toast and the bind is not sent.
            if (TextUtils.isEmpty(email)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_is_null"));
            } else if (TextUtils.isEmpty(code)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_code_is_null"));
            } else if (!Validator.isEmail(email)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_format_error"));
            } else {
                final String userName = UserInfo.getInstance().getUserName();
                final String token = UserInfo.getInstance().getToken();
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setEmail(email);
                loginInfo.setUserName(userName);
                loginInfo.setToken(token);
                // The email flow sends bind type 1, while the phone screen sends 3. The
                // verification code travels in the telCode field.
                loginInfo.setBindType(1);
                loginInfo.setTelCode(code);
                BindModel.getInstance().bindAccount(loginInfo, new ICallback() {
                    @Override
                    public void onFinished(int result, JSONObject jsonObject) {
                        MyCommon.showText(getActivity(), jsonObject.optString("msg"));
                        if (result == 1) {
                            // Only a result of 1 clears the bind-email prompt for this user and
                            // passes the address to BindModel before the screen exits by type. Any
                            // other result leaves the screen open with just the message shown.
                            AccountLoginHelper.getInstance().clearBindEmailPrompt(userName);
                            BindModel.getInstance().bindEmail(userName, email);
                            if (type.equals("loginBindEmail")) {
                                dialogFragment.dismiss();
                            } else if (type.equals("isBindEmail")) {
                                resultSent = true;
                                // Unlike the back path, a successful "isBindEmail" bind reports 9
                                // without dismissing the dialog here.
                                onCallback(9, MyCommon.jsonMsg(UIManager.getText("bn_os_tv_is_bind")));
                            } else {
                                floatWidget.goBack();
                            }

                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An "isBindEmail" screen that has not reported yet reports code 16 when it is destroyed,
        // so the caller gets a result even if the dialog closes without the back button.
        if (type.equals("isBindEmail") && !resultSent) {
            onCallback(16, MyCommon.jsonMsg(UIManager.getText("bn_os_tv_no_bind")));
        }
    }
}
