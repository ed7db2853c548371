/*
 * Fragment screen for resetting a forgotten password, by an email code or, in phone view, by an
 * SMS code. bindViews wires the inputs and buttons to onClick, which picks email or phone mode
 * from the area-code selector and then either requests a code or submits the reset. Each request
 * shows a progress dialog and hands itself to a callback class. The code callbacks call
 * startCountdown, which locks the send button while SendCodeTimer runs, and the reset callbacks
 * close the dialog and move on to login. Most handlers catch every Throwable, print it and report
 * it instead of crashing.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.common.util.Validator;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.SelectAreaCodeView;
import com.jaltano.sdk.overseas.view.res.UIManager;

public final class ForgetPasswordView extends SdkFragment implements View.OnClickListener {

    private View rootView;
    private EditText emailInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button backButton;
    private Button closeButton;
    /**
     * Package-visible so SendCodeTimer can change its text and clickability during the countdown.
     */
    Button sendCodeButton;
    private Button confirmButton;
    /**
     * Starts in email mode. In phone view onClick sets it from the selected area code on every
     * click, so send and confirm follow the current selection.
     */
    private boolean emailMode = true;
    private SelectAreaCodeView areaCodeView;

    /**
     * Called by the code callbacks after a successful send. It disables the send button and starts
     * a 45-second countdown with one-second ticks; SendCodeTimer makes the button clickable again
     * when it ends.
     */
    void startCountdown() {
        try {
            sendCodeButton.setClickable(false);
            new SendCodeTimer(this, 45 * 1000, 1000).start();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view is inflated and bound only on the first call; later calls return the same
            // rootView and its existing bindings.
            if (rootView == null) {
                rootView = inflater.inflate(getLayoutId(), null);

                bindViews();
                setHints();

            }
        } catch (Throwable e) {
            // If inflation or binding fails, a load-failure message is shown and the host dialog
            // is dismissed. rootView may then be null or only partly bound, and it is returned as
            // is.
            e.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            if (dialogFragment != null) dialogFragment.dismiss();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    /**
     * UI type 4 selects the alternative layout and every other type the default one. Both layouts
     * must contain the IDs looked up in bindViews.
     */
    private int getLayoutId() {
        int sdkUiType = SDKManager.getInstance().getSdkUiType();
        if (sdkUiType == 4) {
            return UIManager.getLayout(activity, "bn_os_fragment_forget_pwd_legend");
        } else {
            return UIManager.getLayout(activity, "bn_os_fragment_forget_pwd");
        }
    }


    private void bindViews() {
        emailInput = (EditText)
                rootView.findViewById(UIManager.getID(activity, "bn_os_etx_user_name"));
        codeInput = (EditText)
                rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));

        passwordInput = (EditText)
                rootView.findViewById(UIManager.getID(activity, "bn_os_etx_user_pass"));
        // Gives the password field the same typeface as the email field.
        passwordInput.setTypeface(emailInput.getTypeface());

        backButton = (Button)
                rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
        closeButton = (Button)
                rootView.findViewById(UIManager.getID(activity, "bn_os_btn_close"));
        sendCodeButton = (Button)
                rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
        confirmButton = (Button)
                rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));

        // All four buttons share onClick, which tells them apart by view ID.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The area-code selector is bound only in phone view, so elsewhere areaCodeView stays
        // null. Its uses are guarded by isPhoneView, or they are reached only through phone mode.
        if (SDKManager.getInstance().isPhoneView()) {
            areaCodeView = (SelectAreaCodeView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_tel_area_code"));
            areaCodeView.setVisibility(View.VISIBLE);
            // onDestroyView sets this back to false if the selector is shown at that point.
            areaCodeView.setEmailView(true);
            areaCodeView.init(this);
            areaCodeView.setOnClickListener(this);
        }
    }

    private void setHints() {
        emailInput.setHint(UIManager.getText("bn_os_input_email"));
        passwordInput.setHint(UIManager.getText("bn_os_input_new_pwd"));
        confirmButton.setText(UIManager.getText("bn_os_confirm"));

        // In phone view the same field takes either an email or a phone number, so this hint
        // replaces the email-only hint.
        if (SDKManager.getInstance().isPhoneView()) {
            emailInput.setHint(UIManager.getText("bn_os_input_email_or_phone"));
        }

        // In landscape the email field's IME action becomes Done. onConfigurationChanged keeps it
        // in step with later rotations.
        if (ScreenUtils.isLandscape(activity))
            emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Any orientation other than landscape gets Next; landscape gets Done.
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // These are separate ifs rather than else-ifs, so in phone view the mode update below
            // runs on every click, whichever view was clicked.
            if (id == backButton.getId()) {
                onBack();
            }
            if (id == closeButton.getId()) {
                // Close passes code 2 and a JSON cancel message to onCallback.
                onCallback(2, MyCommon.jsonMsg(UIManager.getText("bn_os_login_cancel")));
            }
            if (SDKManager.getInstance().isPhoneView()) {
                // Example: after the user picks an area code, the code is no longer BN_OS_Email,
                // so a Confirm tap goes to resetByPhone.
                emailMode = "BN_OS_Email".equals(areaCodeView.getCode());
                if (id == areaCodeView.getId()) {
                    areaCodeView.showView(null);
                }
            }
            if (id == sendCodeButton.getId()) {
                if (SDKManager.getInstance().isPhoneView()) {
                    if (!areaCodeView.getCode().equals("BN_OS_Email")) {
                        emailMode = false;
                    }
                }
                if (emailMode) {
                    sendEmailCode(v);
                } else {
                    sendPhoneCode(v);
                }
            }
            if (id == confirmButton.getId()) {
                if (emailMode) {
                    resetByEmail(v);
                } else {
                    resetByPhone();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    private void sendEmailCode(View v) {
        String email = emailInput.getText().toString();
        if (!Validator.isEmail(email)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_format_error"));
            return;
        }
        // The keyboard is hidden only after the email passes validation, so after a format error
        // it stays open for correction.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The dialog stays up until EmailCodeCallback closes it, on success or on failure.
        showDialog(UIManager.getText("bn_os_sending_in"));
        LoginManager2.getInstance().sendEmailCode(email, "reset", new EmailCodeCallback(this));
    }

    private void sendPhoneCode(View v) {
        String code = areaCodeView.getCode();
        String phone = emailInput.getText().toString();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The phone is checked before the area code, so when both are empty only the phone message
        // appears. The number's format is not checked.
        if (TextUtils.isEmpty(phone)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_phone_is_null"));
        } else if (TextUtils.isEmpty(code)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_area_code_is_null"));
        } else {
            showDialog(UIManager.getText("bn_os_sending_in"));
            LoginManager2.getInstance().sendPhoneCode(code, phone, "reset", new PhoneCodeCallback(this));

        }
    }

    private void resetByEmail(View v) {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String code = codeInput.getText().toString();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Checks run in order and stop at the first failure: empty email, empty password, password
        // rule, empty code, then email format. For example, a malformed email with an empty code
        // reports the missing code first.
        if (TextUtils.isEmpty(email)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_is_null"));
        } else if (TextUtils.isEmpty(password)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_pwd_is_null"));
        } else if (!Validator.validatePassword(password)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_input_pwd"));
        } else if (TextUtils.isEmpty(code)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_code_is_null"));
        } else if (!Validator.isEmail(email)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_format_error"));
        } else {
            showDialog(UIManager.getText("bn_os_modify_in"));
            LoginInfo info = new LoginInfo();
            info.setLoginType(0);
            info.setEmail(email);
            // The typed verification code goes in the telCode field, even for an email reset.
            info.setTelCode(code);
            info.setPassword(password);
            // The email and password are passed to the callback so it can store them as a login
            // once the reset succeeds.
            LoginManager2.getInstance().modifyInfo(info, new EmailResetCallback(this, email, password));
        }
    }

    private void resetByPhone() {
        String code = areaCodeView.getCode();
        String phone = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String telCode = codeInput.getText().toString();
        // The password goes straight to validatePassword, with no separate empty check as in
        // resetByEmail. The keyboard is not hidden on this path.
        if (TextUtils.isEmpty(phone)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_phone_is_null"));
        } else if (TextUtils.isEmpty(code)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_area_code_is_null"));
        } else if (!Validator.validatePassword(password)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_input_pwd"));
        } else if (TextUtils.isEmpty(telCode)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_code_is_null"));
        } else {
            showDialog(UIManager.getText("bn_os_modify_in"));
            LoginInfo info = new LoginInfo();
            info.setLoginType(8);
            info.setArea_code(code);
            info.setPhone(phone);
            info.setTelCode(telCode);
            info.setPassword(password);
            // PhoneResetCallback receives the phone, area code and password so it can store them
            // as a login on success.
            LoginManager2.getInstance().modifyInfo(info, new PhoneResetCallback(this, phone, code, password));
        }
    }

    private void startCountdownTimer() {// 启动计时器
        try {
            sendCodeButton.setClickable(false);
            SendCodeTimer countDownTimer = new SendCodeTimer(this, 45 * 1000, 1000);
            countDownTimer.start();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is closed and email view is cleared only when the selector is shown, which
        // undoes the setEmailView(true) call in bindViews.
        if (areaCodeView != null && areaCodeView.isShown()) {
            areaCodeView.closePopupWindow();
            areaCodeView.setEmailView(false);
        }
    }
}
