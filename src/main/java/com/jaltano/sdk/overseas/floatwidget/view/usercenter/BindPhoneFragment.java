/*
 * Lets the signed-in user bind a phone number, given as an area code picked in a
 * SelectAreaCodeView popup plus the number. The user first requests a code through
 * LoginManager2.sendPhoneCode, then submits number, area code and code to BindModel.bindAccount.
 * The layout is inflated once and reused, and bindViews runs before initData. The back button
 * always leaves through the float widget's goBack; there is no screen type. A successful bind
 * saves the pair through saveBindInfo and also returns there. onDestroy closes the area-code popup
 * so it does not outlive the fragment.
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

public final class BindPhoneFragment extends SdkFragment implements View.OnClickListener{
    private View rootView;
    private TextView userNameView, titleView, promptView;
    private EditText phoneEdit, codeEdit;
    private Button sendCodeButton, okButton, backButton;
    /**
     * All three are read again from the views on each click. The success callback reads areaCode
     * and phone from these fields when the server answers.
     */
    private String phone, code, areaCode;
    private FloatWidgetFragment floatWidget;
    private SelectAreaCodeView areaCodeView;
    private RelativeLayout phoneLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflation and view binding happen only for the first view. Later calls return the
            // same rootView with its entered text.
            if (rootView == null) {
                rootView = inflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_float_bind_phone"), null);
                bindViews();
                initData();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
        // If inflation or binding failed, this returns null after the toast and error upload
        // above.
        return rootView;
    }

    private void bindViews() {
        userNameView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
        titleView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"));
        promptView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_text"));
        areaCodeView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_tel_area_code"));
        phoneLayout = rootView.findViewById(UIManager.getID(activity, "bn_os_layout_phone"));
        // The picker is initialised with this fragment right after lookup, before it becomes a
        // click target below.
        areaCodeView.init(this);

        phoneEdit = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_tel_num"));
        codeEdit = rootView.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
        sendCodeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
        okButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
        backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));

        // The area-code view is a fourth click target alongside the three buttons; tapping it
        // opens the picker against phoneLayout.
        areaCodeView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        floatWidget = getFloatWidgetFragment();
        userNameView.setText(UIManager.getText("bn_os_game_user") + " " + UserInfo.getInstance().getUserName());
        promptView.setText(UIManager.getText("bn_os_bind_phone_prompt"));
        // In landscape the phone field shows Done instead of Next, and onConfigurationChanged
        // switches this again on each rotation.
        if (ScreenUtils.isLandscape(activity)) {
            phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Here a failure also shows the loading-failed toast, not just the error upload.
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == backButton.getId()) {
            floatWidget.goBack();
        } else if (id == areaCodeView.getId()) {
            areaCodeView.showView(phoneLayout);
        } else if (id == sendCodeButton.getId()) {
            phone = phoneEdit.getText().toString();
            areaCode = areaCodeView.getCode();

            // Requesting a code checks only that the phone and area code are non-empty, in that
            // order. The number's format is not validated here.
            if (TextUtils.isEmpty(phone)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_phone_is_null"));
            } else if (TextUtils.isEmpty(areaCode)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_area_code_is_null"));
            } else {
                // Success shows a fixed sent message and starts the resend countdown on the send
                // button. Failure shows the error text the call returns.
                LoginManager2.getInstance().sendPhoneCode(areaCode, phone, "bind", new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int id, Call call, Response response, Object obj) {
                        MyCommon.showText(getActivity(), UIManager.getText("bn_os_send_success"));
                        BindModel.getInstance().startCountDown(sendCodeButton);
                    }

                    @Override
                    public void onFailure(int id, Call call, String error) {
                        MyCommon.showText(getActivity(), error);
                    }
                });
            }

        } else if (id == okButton.getId()) {
            phone = phoneEdit.getText().toString();
            areaCode = areaCodeView.getCode();

            code = codeEdit.getText().toString();
            // Confirm checks phone, area code and code in that order, and the first empty one
            // shows its toast and returns before any request.
            if (TextUtils.isEmpty(phone)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_phone_is_null"));
                return;
            }
            if (TextUtils.isEmpty(areaCode)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_area_code_is_null"));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_code_is_null"));
                return;
            }

            final String userName = UserInfo.getInstance().getUserName();
            final String token = UserInfo.getInstance().getToken();

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setArea_code(areaCode);
            loginInfo.setPhone(phone);
            loginInfo.setUserName(userName);
            loginInfo.setToken(token);
            loginInfo.setTelCode(code);
            // Bind type 3 is what this phone flow sends, and the same value is passed to
            // saveBindInfo on success.
            loginInfo.setBindType(3);
            BindModel.getInstance().bindAccount(loginInfo, new ICallback() {
                @Override
                public void onFinished(int result, JSONObject jsonObject) {
                    MyCommon.showText(getActivity(), jsonObject.optString("msg"));
                    if (result == 1) {
                        // Saves area code and number joined by a comma, for example area code "44"
                        // and phone "7700" give "44,7700". This runs only when the result is 1;
                        // otherwise just the message is shown.
                        BindModel.getInstance().saveBindInfo(3, userName, areaCode + "," + phone);
                        floatWidget.goBack();
                    }
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // areaCodeView is null when onCreateView failed before bindViews assigned it, so the check
        // keeps onDestroy from throwing.
        if (areaCodeView != null) {
            areaCodeView.closePopupWindow();
        }
    }
}
