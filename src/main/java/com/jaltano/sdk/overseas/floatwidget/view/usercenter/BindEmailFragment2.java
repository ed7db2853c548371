/*
 * Shows a screen inside the float widget that unbinds the user's email from the account. On the
 * first onCreateView it inflates a layout chosen by the SDK UI type, finds and wires the views,
 * and prefills the user name and email from UserInfo. A single onClick routes the three buttons.
 * Back returns through the float widget. Send-code checks the email format and asks BindModel for
 * an "unbind" code, starting a countdown on the button on success. OK validates the input, submits
 * a LoginInfo with bind type 2 through BindModel, and on success saves the user, passes an empty
 * email to updateBoundEmail and goes back.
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
 * Implements OnClickListener itself, so every button shares one onClick that tells them apart by
 * comparing view IDs.
 */
public final class BindEmailFragment2 extends SdkFragment implements View.OnClickListener {

    /**
     * Cached view tree; once it is non-null, later onCreateView calls return it as is, without
     * inflating again or re-reading UserInfo.
     */
    private View rootView;

    private TextView userNameText;
    private TextView titleText;
    private TextView contentText;
    private EditText emailInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button okButton;
    private Button backButton;

    /**
     * Host used only for navigation; it is looked up when the views are filled and may be null,
     * which the back button checks.
     */
    private FloatWidgetFragment floatWidget;
    /**
     * Email and code as read from the inputs on the latest click; each click overwrites them.
     */
    private String email;
    private String code;
    /**
     * Set as a side effect of getLayoutId.
     */
    private int sdkUiType;

    /**
     * Reads the UI type from SDKManager, stores it in sdkUiType and picks a layout from it: type 4
     * gives the legend layout, and any other value, 0 included, gives the default one.
     */
    private int getLayoutId() {
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        // UI type 4 uses the "legend" layout variant
        if (sdkUiType == 4) {
            return UIManager.getLayout(getActivity(), "bn_os_fragment_float_bind_email_legend");
        } else {
            return UIManager.getLayout(activity, "bn_os_fragment_float_bind_email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                // Inflated with a null parent, so the view is not attached here; the fragment
                // attaches the returned view.
                rootView = inflater.inflate(getLayoutId(), null);
                userNameText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
                titleText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"));
                contentText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_text"));
                emailInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_email"));
                codeInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
                sendCodeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
                okButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
                backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));

                sendCodeButton.setOnClickListener(this);
                okButton.setOnClickListener(this);
                backButton.setOnClickListener(this);
                floatWidget = getFloatWidgetFragment();
                titleText.setText(UIManager.getText("bn_os_un_bind_email"));
                contentText.setText(UIManager.getText("bn_os_un_bind_email_prompt"));
                userNameText.setText(UIManager.getText("bn_os_game_user") + " " +
                        UserInfo.getInstance().getUserName());
                emailInput.setText(UserInfo.getInstance().getEmail());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
        return rootView;
    }

    /**
     * Repeats the view lookup and listener wiring from onCreateView; rootView must already be
     * inflated.
     */
    private void bindViews() {
        userNameText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
        titleText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"));
        contentText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_text"));
        emailInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_email"));
        codeInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
        sendCodeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
        okButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
        backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));

        sendCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Repeats the prefill from onCreateView; bindViews must run first, because this writes into
     * the looked-up views.
     */
    private void fillData() {
        floatWidget = getFloatWidgetFragment();
        titleText.setText(UIManager.getText("bn_os_un_bind_email"));
        contentText.setText(UIManager.getText("bn_os_un_bind_email_prompt"));
        userNameText.setText(UIManager.getText("bn_os_game_user") + " " +
                UserInfo.getInstance().getUserName());
        emailInput.setText(UserInfo.getInstance().getEmail());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
            if (floatWidget != null) {
                floatWidget.goBack();
            }
        } else if (id == sendCodeButton.getId()) {
            // Only the format is checked before sending; the address is not compared with the
            // stored email.
            email = emailInput.getText().toString();
            if (!Validator.isEmail(email)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_format_error"));
                return;
            }
            // The callback treats state code 1 as success and only then starts the resend
            // countdown, but it shows the server's "msg" text in every case.
            BindModel.getInstance().sendEmailCode(email, "unbind", new ICallback() {

                @Override
                public void onFinished(int stateCode, JSONObject json) {
                    if (stateCode == 1) {
                        BindModel.getInstance().startCountDown(sendCodeButton);
                    }
                    MyCommon.showText(getActivity(), json.optString("msg"));
                }
            });
        } else if (id == okButton.getId()) {
            // The checks run in order: empty email, then empty code, then email format. The first
            // one that fails shows its toast and returns without any request.
            email = emailInput.getText().toString();
            code = codeInput.getText().toString();
            if (TextUtils.isEmpty(email)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_is_null"));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_code_is_null"));
                return;
            }
            if (!Validator.isEmail(email)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_format_error"));
                return;
            }
            final String userName = UserInfo.getInstance().getUserName();
            String token = UserInfo.getInstance().getToken();

            // Bind type 2 marks an email request, and the verification code travels in the telCode
            // field.
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setEmail(email);
            loginInfo.setUserName(userName);
            loginInfo.setToken(token);
            loginInfo.setBindType(2);
            loginInfo.setTelCode(code);
            BindModel.getInstance().submitBind(loginInfo, new ICallback() {

                @Override
                public void onFinished(int stateCode, JSONObject json) {
                    String msg = json.optString("msg");
                    MyCommon.showText(getActivity(), msg);
                    // Only on success is the user saved and the bound email updated for this user
                    // name before returning to the previous page; the message above is shown
                    // either way.
                    if (stateCode == 1) {
                        AccountLoginHelper.getInstance().saveUser("loginType", "userName", "userName", userName);
                        BindModel.getInstance().updateBoundEmail(userName, "");
                        floatWidget.goBack();
                    }
                }
            });
        }
    }

}
