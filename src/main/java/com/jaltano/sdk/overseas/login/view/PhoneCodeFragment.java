/*
 * Collects an SMS verification code for a phone number passed in from an earlier screen and
 * submits it as a phone sign-up or phone login. onCreateView inflates once and binds the views. It
 * reads the area code, number and login type from the fragment bundle, starts a 60-second resend
 * countdown and keeps protocolChecked in step with the checkbox. onClick validates the code, area
 * code, number, protocol state and type, in that order, before showing a dialog and calling
 * LoginManager2. The timer view resends the code and restarts the countdown on success. Both the
 * back button and onDestroyView write "phone" into the bundle's "type".
 */
package com.jaltano.sdk.overseas.login.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.AndroidOSInfo;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.SignInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.view.widget.VerifyView;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import okhttp3.Call;
import okhttp3.Response;

public final class PhoneCodeFragment extends SdkFragment implements View.OnClickListener {
    /**
     * Inflated once in onCreateView and reused on later calls, which then skip all binding and the
     * countdown start.
     */
    private View rootView;
    private TextView sendTextView;
    private TextView telNumView;
    private TextView protocolView;
    private TextView timerView;
    private VerifyView verifyView;
    private Button loginButton;
    public CheckBox protocolCheckBox;
    /**
     * Taken from the bundle's "area_code" and "tel_num". Both must be non-empty before a submit
     * goes ahead.
     */
    private String areaCode;
    private String telNum;
    /**
     * Starts true, so the protocol counts as accepted until the checkbox reports a change. onClick
     * reads this field, not the checkbox itself.
     */
    boolean protocolChecked = true;
    /**
     * Must be exactly "phonereg" or "phonelogin" for a submit to go ahead, and it picks sign-up or
     * login.
     */
    private String loginType;
    private Button backButton;


    private int getLayoutId(){
        return UIManager.getLayout(this.getActivity(),"bn_os_fragment_phone_code");
    }


    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        try {
            if (this.rootView == null) {
                this.rootView = inflater.inflate(getLayoutId(), null);

                sendTextView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_tv_send_text"));
                telNumView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_tv_tel_num"));
                protocolView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_btn_user_protocol"));
                timerView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_tv_time"));
                verifyView =(VerifyView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_verify_view"));
                loginButton =(Button)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_btn_login"));
                backButton=(Button) rootView.findViewById(UIManager.getID(activity,"bn_os_btn_back"));
                protocolCheckBox =(CheckBox)rootView.findViewById(UIManager.getID(activity,"bn_os_box_user_protocol"));

                loginButton.setOnClickListener(this);
                protocolView.setOnClickListener(this);
                backButton.setOnClickListener(this);
                verifyView.setOnClickListener(this);
                timerView.setOnClickListener(this);



                // Without a bundle, area code, number and type stay null. Once a code is entered,
                // a submit then stops at the area code check.
                if (this.getFragmentBundle() != null) {

                    getFragmentBundle().getString("area");
                    this.areaCode = getFragmentBundle().getString("area_code");
                    this.telNum = getFragmentBundle().getString("tel_num");
                    this.loginType = getFragmentBundle().getString("type");
                    this.telNumView.setText(this.telNum);
                }
                // When the language string contains "ko", the separate number view is hidden and
                // the number is put in front of the send message with two spaces. For example,
                // number 1012345678 and text T give "1012345678  T".
                if (AndroidOSInfo.getLanguage(this.activity).contains("ko")) {
                    this.telNumView.setVisibility(View.GONE);
                    this.sendTextView.setText(this.telNum + "  " + this.sendTextView.getText());
                }
                // The countdown starts as soon as the screen is first built, so the resend view is
                // locked for 60 seconds.
                startCountdown();
                // The listener fires only on changes, so protocolChecked keeps its initial true
                // until the first toggle. On each change it swaps the background between the
                // selected and unselected drawables.
                this.protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        protocolChecked = isChecked;
                        if (protocolChecked) {
                            protocolCheckBox.setBackgroundResource(UIManager.getDrawable(activity,"bn_os_s_checkbox_user_icon"));
                        } else {
                            protocolCheckBox.setBackgroundResource(UIManager.getDrawable(activity,"bn_os_n_checkbox_user_icon"));
                        }

                    }
                });
            }
        }
        catch (Throwable ex) {
            // Setup failures close any open dialog, show the loading-failure text and report the
            // error. rootView is then returned as it stands.
            ex.printStackTrace();
            if (this.dialogFragment != null) {
                this.dialogFragment.dismiss();
            }

            MyCommon.showText(this.getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }

        return this.rootView;
    }


    /**
     * Same lookups and listener wiring as in onCreateView, so rootView must already be inflated.
     */
    private void bindViews() {
        this.sendTextView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_tv_send_text"));
        this.telNumView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_tv_tel_num"));
        this.protocolView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_btn_user_protocol"));
        this.timerView =(TextView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_tv_time"));
        this.verifyView =(VerifyView)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_verify_view"));
        this.loginButton =(Button)rootView.findViewById(UIManager.getID(this.getActivity(),"bn_os_btn_login"));
        this.backButton=(Button) rootView.findViewById(UIManager.getID(activity,"bn_os_btn_back"));
        this.protocolCheckBox =(CheckBox)rootView.findViewById(UIManager.getID(activity,"bn_os_box_user_protocol"));

        this.loginButton.setOnClickListener(this);
        this.protocolView.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.verifyView.setOnClickListener(this);
        this.timerView.setOnClickListener(this);
    }


    /**
     * Same bundle reading, locale change, countdown start and checkbox listener as in
     * onCreateView. It needs bindViews to have run first, and each call starts another countdown.
     */
    private void loadArguments() {

        if (this.getFragmentBundle() != null) {
            this.getFragmentBundle().getString("area");
            this.areaCode = this.getFragmentBundle().getString("area_code");
            this.telNum = this.getFragmentBundle().getString("tel_num");
            this.loginType = this.getFragmentBundle().getString("type");
            this.telNumView.setText(this.telNum);
        }
        if (AndroidOSInfo.getLanguage(this.activity).contains("ko")) {
            this.telNumView.setVisibility(View.GONE);
            this.sendTextView.setText(this.telNum + "  " + this.sendTextView.getText());
        }
        startCountdown();
        this.protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                protocolChecked = isChecked;
                if (protocolChecked) {
                    protocolCheckBox.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_s_checkbox_user_icon"));
                } else {
                    protocolCheckBox.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_n_checkbox_user_icon"));
                }

            }
        });
    }


    @Override
    public final void onClick(View v) {
        // The whole click handler sits in one try, so any exception is printed and reported
        // instead of propagating out of the click.
        try {
            int id = v.getId();

            if (id == this.loginButton.getId()) {

                this.verifyView.hideInputMethod();

                // The code comes from VerifyView.getContent. Each check below shows its own
                // message and returns, so only the first failing check is reported.
                String code = this.verifyView.getContent();

                if (TextUtils.isEmpty(code)) {
                    MyCommon.showText(this.activity, this.activity.getString(UIManager.getString(activity,"bn_os_code_is_null")));
                    return;
                }

                if (TextUtils.isEmpty(this.areaCode)) {
                    MyCommon.showText(this.activity, this.activity.getString(UIManager.getString(activity,"bn_os_area_code_is_null")));
                    return;
                }

                if (TextUtils.isEmpty(this.telNum)) {
                    MyCommon.showText(this.activity, this.activity.getString(UIManager.getString(activity,"bn_os_phone_is_null")));
                    return;
                }

                if (!this.protocolChecked) {
                    MyCommon.showText(this.activity, this.activity.getString(UIManager.getString(activity,"bn_os_check_protocol")));
                    return;
                }

                // Java binds && tighter than ||, so this reads as: empty, or neither "phonereg"
                // nor "phonelogin". For example, "phone" fails and "phonelogin" passes.
                if (TextUtils.isEmpty(this.loginType) || !this.loginType.equals("phonereg") && !this.loginType.equals("phonelogin")) {
                    MyCommon.showText(this.activity, this.activity.getString(UIManager.getString(activity,"bn_os_login_type_error")));
                    return;
                }

                // The dialog is shown only after every check has passed.
                this.showDialog(UIManager.getText("bn_os_login_in"));
                // Sign-up uses sign type 4 and login uses login type 8. Both carry the same area
                // code, number, entered code and protocol flag, and only one branch can match a
                // given loginType.
                if (this.loginType.equals("phonereg")) {
                    SignInfo signInfo = new SignInfo();
                    signInfo.setSignType(4);
                    signInfo.setCheckProtocol(this.protocolChecked);
                    signInfo.setArea_code(this.areaCode);
                    signInfo.setPhone(this.telNum);
                    signInfo.setTelCode(code);
                    LoginManager2.getInstance().signUp(signInfo);
                }

                if (this.loginType.equals("phonelogin")) {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setLoginType(8);
                    loginInfo.setCheckProtocol(this.protocolChecked);
                    loginInfo.setArea_code(this.areaCode);
                    loginInfo.setPhone(this.telNum);
                    loginInfo.setTelCode(code);
                    LoginManager2.getInstance().login(loginInfo);
                }
            }

            if (id == this.protocolView.getId()) {
                this.showFragment(this.getActivity(), "userProtocol", null);
                return;
            }

            if (id == this.verifyView.getId()) {
                this.verifyView.input();
                return;
            }

            // The resend request always uses "phonereg", whatever loginType holds. On success the
            // dialog closes, the countdown restarts and a success text shows. On failure the
            // dialog closes and the returned message is shown.
            if (id == this.timerView.getId()) {
                this.showDialog(this.activity.getString(UIManager.getString(activity,"bn_os_sending_in")));
                final PhoneCodeFragment fragment=this;
                LoginManager2.getInstance().sendPhoneCode(this.areaCode, this.telNum, "phonereg", new OkHttpInterface.CallBack() {
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        fragment.closeDialog();
                        fragment.startCountdown();
                        MyCommon.showText(fragment.activity, fragment.activity.getString(UIManager.getString(fragment.activity,"bn_os_send_success")));
                    }

                    public void onFailure(int code, Call call, String message) {
                        fragment.closeDialog();
                        MyCommon.showText(fragment.activity, message);
                    }
                });
                return;
            }

            if (id == this.backButton.getId()) {
                // Before onBack, "type" is rewritten to "phone", so the bundle no longer holds the
                // login type this screen was given.
                if (this.getFragmentBundle() != null) {
                    this.getFragmentBundle().putString("type", "phone");
                }

                this.onBack();
            }

        }
        catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }

    }

    /**
     * Makes the timer view unclickable, then counts down 60 seconds in 1-second ticks showing
     * whole seconds left. For example, 42500 ms remaining shows "42s".
     */
    private void startCountdown() {
        this.timerView.setClickable(false);
        (new CountDownTimer(60000L, 1000L) {
            // Errors while updating the view during a tick are printed only, so the timer keeps
            // running.
            public void onTick(long millisUntilFinished) {
                try {
                    timerView.setText(millisUntilFinished / 1000L + "s");
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

            }

            // When the time is up, the view becomes clickable again and shows the resend text,
            // which lets the user trigger the resend branch in onClick.
            public void onFinish() {
                try {
                    timerView.setClickable(true);
                    timerView.setText(UIManager.getText("bn_os_resend"));
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Hides the keyboard and resets the bundle "type" to "phone", as the back button does.
     * super.onDestroyView is called afterwards even if that step throws.
     */
    public final void onDestroyView() {
        try {
            this.verifyView.hideInputMethod();

            if (this.getFragmentBundle() != null) {
                this.getFragmentBundle().putString("type", "phone");
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        super.onDestroyView();
    }


}
