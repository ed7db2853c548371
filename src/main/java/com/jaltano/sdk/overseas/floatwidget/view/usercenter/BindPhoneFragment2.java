/*
 * Shows a screen inside the float widget that unbinds the user's phone number. On the first
 * onCreateView it inflates the layout, wires an area-code selector and the buttons, and prefills
 * the user name and the stored phone, which it splits into area code and number. A single onClick
 * routes the clicks. The area-code view opens its picker anchored to the phone row. Send-code
 * checks that the phone and area code are non-empty and asks LoginManager2 for an "unbind" code,
 * starting a countdown on success. OK also requires the code, then submits a LoginInfo with bind
 * type 4 through BindModel. The keyboard action is DONE in landscape and NEXT otherwise, and
 * onDestroy closes the selector's popup.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.model.BindModel;
import com.jaltano.sdk.overseas.floatwidget.view.FloatWidgetFragment;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.SelectAreaCodeView;
import com.jaltano.sdk.overseas.view.res.UIManager;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the area-code view and all three buttons share one onClick
 * that tells them apart by view ID.
 */
public final class BindPhoneFragment2 extends SdkFragment implements View.OnClickListener {

    /**
     * Cached view tree; once it is non-null, onCreateView returns it without inflating again or
     * re-running the prefill.
     */
    private View rootView;

    private TextView userNameText;
    private TextView titleText;
    private TextView contentText;
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button okButton;
    private Button backButton;
    /**
     * Picker for the dialing code; it must be initialised with this fragment before it is used,
     * and it owns a popup that onDestroy closes.
     */
    private SelectAreaCodeView areaCodeView;
    /**
     * Anchor view passed to the area-code picker when it opens.
     */
    private RelativeLayout phoneLayout;

    private FloatWidgetFragment floatWidget;
    private String phone;
    /**
     * Starts empty so that setAreaCode is skipped when the stored phone has no area part; clicks
     * later overwrite it with the picker's current code.
     */
    private String areaCodeDefault = "";
    private String code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                rootView = inflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_float_bind_phone"), null);
                userNameText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
                titleText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"));
                contentText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_text"));
                areaCodeView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_tel_area_code"));
                phoneLayout = rootView.findViewById(UIManager.getID(activity, "bn_os_layout_phone"));
                // init must follow findViewById, since it is called on the view just found.
                areaCodeView.init(this);
                phoneInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_tel_num"));
                codeInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
                sendCodeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
                okButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
                backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));

                areaCodeView.setOnClickListener(this);
                sendCodeButton.setOnClickListener(this);
                okButton.setOnClickListener(this);
                backButton.setOnClickListener(this);
                floatWidget = getFloatWidgetFragment();
                titleText.setText(UIManager.getText("bn_os_un_bind_phone"));
                userNameText.setText(UIManager.getText("bn_os_game_user") + " " +
                        UserInfo.getInstance().getUserName());
                contentText.setText(UIManager.getText("bn_os_un_bind_phone_prompt"));
                // stored phone has the form "areaCode,number"
                phone = UserInfo.getInstance().getPhone();
                String[] phoneAndCode;
                phoneAndCode = phone.split(",");
                if (phoneAndCode.length >= 2) {
                    areaCodeDefault = phoneAndCode[0];
                    phone = phoneAndCode[1];
                }
                // Leaves the picker's own default in place when no area code was stored.
                if (!TextUtils.isEmpty(areaCodeDefault)) {
                    areaCodeView.setAreaCode(areaCodeDefault);
                }
                phoneInput.setText(phone);
                // In landscape the number field gets a DONE action instead of moving to the next
                // field; onConfigurationChanged keeps this in step after rotation.
                if (ScreenUtils.isLandscape(activity)) {
                    phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
        return rootView;
    }

    /**
     * Repeats the view lookup, picker init and listener wiring from onCreateView; rootView must
     * already be inflated.
     */
    private void bindViews() {
        userNameText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
        titleText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"));
        contentText = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_text"));
        areaCodeView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_tel_area_code"));
        phoneLayout = rootView.findViewById(UIManager.getID(activity, "bn_os_layout_phone"));
        areaCodeView.init(this);
        phoneInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_tel_num"));
        codeInput = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
        sendCodeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
        okButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
        backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));

        areaCodeView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Repeats the prefill and phone split from onCreateView; bindViews must run first.
     */
    private void fillData() {
        floatWidget = getFloatWidgetFragment();
        titleText.setText(UIManager.getText("bn_os_un_bind_phone"));
        userNameText.setText(UIManager.getText("bn_os_game_user") + " " +
                UserInfo.getInstance().getUserName());
        contentText.setText(UIManager.getText("bn_os_un_bind_phone_prompt"));
        phone = UserInfo.getInstance().getPhone();
        String[] phoneAndCode;
        phoneAndCode = phone.split(",");
        if (phoneAndCode.length >= 2) {
            areaCodeDefault = phoneAndCode[0];
            phone = phoneAndCode[1];
        }
        if (!TextUtils.isEmpty(areaCodeDefault)) {
            areaCodeView.setAreaCode(areaCodeDefault);
        }
        phoneInput.setText(phone);
        if (ScreenUtils.isLandscape(activity)) {
            phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Switches the keyboard action when orientation changes: DONE for landscape, NEXT for any
     * other orientation. The catch covers a call that arrives before phoneInput is set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButton.getId()) {
            if (floatWidget != null) {
                floatWidget.goBack();
            }
        } else if (id == areaCodeView.getId()) {
            areaCodeView.showView(phoneLayout);
        } else if (id == sendCodeButton.getId()) {
            // The area code is taken from the picker's current value rather than the stored one,
            // so a new selection is honoured.
            phone = phoneInput.getText().toString();
            areaCodeDefault = areaCodeView.getCode();
            if (TextUtils.isEmpty(phone)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_phone_is_null"));
                return;
            }
            if (TextUtils.isEmpty(areaCodeDefault)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_area_code_is_null"));
                return;
            }
            // The success path shows a fixed localized text and starts the countdown; the failure
            // path shows the error message passed to onFailure.
            LoginManager2.getInstance().sendPhoneCode(areaCodeDefault, phone, "unbind", new OkHttpInterface.CallBack() {

                @Override
                public void onSuccess(int requestId, Call call, Response response, Object resultData) {
                    MyCommon.showText(getActivity(), UIManager.getText("bn_os_send_success"));
                    BindModel.getInstance().startCountDown(sendCodeButton);
                }

                @Override
                public void onFailure(int requestId, Call call, String errMsg) {
                    MyCommon.showText(getActivity(), errMsg);
                }
            });
        } else if (id == okButton.getId()) {
            // The checks run in order: empty phone, then empty area code, then empty code. The
            // first one that fails shows its toast and returns; the number's format is not
            // checked.
            phone = phoneInput.getText().toString();
            areaCodeDefault = areaCodeView.getCode();
            code = codeInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_phone_is_null"));
                return;
            }
            if (TextUtils.isEmpty(areaCodeDefault)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_area_code_is_null"));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_code_is_null"));
                return;
            }
            final String userName = UserInfo.getInstance().getUserName();
            String token = UserInfo.getInstance().getToken();
            // Bind type 4 marks a phone request; the area code and number go in separate fields,
            // and the code goes in telCode.
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setArea_code(areaCodeDefault);
            loginInfo.setPhone(phone);
            loginInfo.setUserName(userName);
            loginInfo.setToken(token);
            loginInfo.setTelCode(code);
            loginInfo.setBindType(4);
            BindModel.getInstance().submitBind(loginInfo, new ICallback() {

                @Override
                public void onFinished(int stateCode, JSONObject json) {
                    String msg = json.optString("msg");
                    MyCommon.showText(getActivity(), msg);
                    // Only state code 1 updates the bound account, using the same type 4 as the
                    // request, and goes back; the server message is shown in every case.
                    if (stateCode == 1) {
                        BindModel.getInstance().updateBoundAccount(4, userName, "");
                        floatWidget.goBack();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (areaCodeView != null) {
            areaCodeView.closePopupWindow();
        }
    }

}
