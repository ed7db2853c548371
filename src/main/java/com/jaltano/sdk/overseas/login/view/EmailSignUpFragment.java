/*
 * Builds a sign-up screen on the shared login layout, using the legend variant when the SDK UI
 * type is 4, and keeps the code field and send-code button hidden until the username passes the
 * email check. The sign-up button validates the input, opens a progress dialog and hands a
 * SignInfo to LoginManager2: sign type 2 with the emailed code for email usernames, type 1
 * otherwise. The send-code button requests a "mailreg" code for the email. On success it starts a
 * ResendCountDownTimer, which drives the public sendCodeButton. The inflated view is cached in a
 * field and reused on later onCreateView calls.
 */
package com.jaltano.sdk.overseas.login.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.common.util.Validator;
import com.jaltano.sdk.overseas.entity.SignInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.view.res.UIManager;

import okhttp3.Call;
import okhttp3.Response;

public final class EmailSignUpFragment extends SdkFragment implements View.OnClickListener {
	public EditText userNameEdit;
	private EditText passwordEdit;
	public EditText codeEdit;
	/**
	 * Public because ResendCountDownTimer in the same package changes its text and clickability
	 * during the countdown.
	 */
	public Button sendCodeButton;
	private Button signUpButton;
	/**
	 * Tracks the code field's visibility. Starts as GONE to match the hidden initial state, and
	 * the email watcher updates it on every edit.
	 */
	public int codeVisibility = View.GONE;
	private ProgressDialog progressDialog;
	private View view;
	private int uiType;
	private TextView loginPwdText;
	private TextView loginAccountText;
	private View contentLine1;
	private View contentLine2;

	public EmailSignUpFragment() {
	}

	/**
	 * Also stores the UI type in uiType. Type 4 selects the legend layout and any other value
	 * selects the standard login layout, the same choice onCreateView makes inline.
	 */
	private int getLayoutId() {
		uiType = SDKManager.getInstance().getSdkUiType();
		if(uiType == 4) {
			return UIManager.getLayout(activity, "bn_os_fragment_user_login_legend");
		}
		return UIManager.getLayout(activity, "bn_os_fragment_user_login");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Lookups and listener wiring run only on the first call. Later calls on the same
			// instance return the cached view, so the text watcher is never added twice here.
			if(view == null){
				uiType = SDKManager.getInstance().getSdkUiType();
				if(uiType == 4) {
					view = inflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_user_login_legend"), null);
				} else {
					view = inflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_user_login"), null);
				}
				userNameEdit = (EditText) view.findViewById(UIManager.getID(activity, "bn_os_etx_user_name"));
				passwordEdit = (EditText) view.findViewById(UIManager.getID(activity, "bn_os_etx_user_pass"));
				codeEdit = (EditText) view.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
				// Copies the username field's typeface so both fields render alike, whatever the
				// password field's input type would otherwise select.
				passwordEdit.setTypeface(userNameEdit.getTypeface());
				signUpButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
				sendCodeButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
				signUpButton.setOnClickListener(this);
				sendCodeButton.setOnClickListener(this);
				// The watcher re-checks the whole username on each edit and shows or hides the
				// code entry to match.
				userNameEdit.addTextChangedListener(emailWatcher);
				// Only the legend layout shows these extra labels and divider lines.
				if(uiType == 4) {
					loginPwdText = (TextView) view.findViewById(UIManager.getID(activity, "bn_os_tv_user_login_pwd"));
					loginAccountText = (TextView) view.findViewById(UIManager.getID(activity, "bn_os_tv_user_login_account"));
					contentLine1 = view.findViewById(UIManager.getID(activity, "bn_os_view_user_login_content_line1"));
					contentLine2 = view.findViewById(UIManager.getID(activity, "bn_os_view_user_login_content_line2"));
					loginPwdText.setVisibility(View.VISIBLE);
					loginAccountText.setVisibility(View.VISIBLE);
					contentLine1.setVisibility(View.VISIBLE);
					contentLine2.setVisibility(View.VISIBLE);
				}
				// Code entry starts hidden; typing an email reveals it.
				codeEdit.setVisibility(View.GONE);
				sendCodeButton.setVisibility(View.GONE);
				// The layout is shared with login, so the OK button is relabelled for sign-up.
				signUpButton.setText(UIManager.getText("bn_os_btn_sign_up"));
				// In landscape the username's IME action is Done; onConfigurationChanged keeps it
				// in step after rotation.
				if(ScreenUtils.isLandscape(activity)) {
					userNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
			}
		} catch(Throwable e) {
			// Any failure while building is shown as a toast, closes the hosting dialog and is
			// uploaded. The view is then returned as far as it got, possibly null.
			e.printStackTrace();
			MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
			if(dialogFragment != null) {
				dialogFragment.dismiss();
			}
			com.jaltano.sdk.overseas.statistics.StatisticsReporter.getInstance().uploadErrorInfo(e);
		}
		return view;
	}
	
	/**
	 * Repeats the onCreateView lookups against the cached view and needs uiType to be set. Each
	 * call adds another text watcher to the username field.
	 */
	private void bindViews() {
		userNameEdit = (EditText) view.findViewById(UIManager.getID(activity, "bn_os_etx_user_name"));
		passwordEdit = (EditText) view.findViewById(UIManager.getID(activity, "bn_os_etx_user_pass"));
		codeEdit = (EditText) view.findViewById(UIManager.getID(activity, "bn_os_etx_code"));
		passwordEdit.setTypeface(userNameEdit.getTypeface());
		signUpButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_ok"));
		sendCodeButton = (Button) view.findViewById(UIManager.getID(activity, "bn_os_btn_send_code"));
		signUpButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		userNameEdit.addTextChangedListener(emailWatcher);
		if(uiType == 4) {
			loginPwdText = (TextView) view.findViewById(UIManager.getID(activity, "bn_os_tv_user_login_pwd"));
			loginAccountText = (TextView) view.findViewById(UIManager.getID(activity, "bn_os_tv_user_login_account"));
			contentLine1 = view.findViewById(UIManager.getID(activity, "bn_os_view_user_login_content_line1"));
			contentLine2 = view.findViewById(UIManager.getID(activity, "bn_os_view_user_login_content_line2"));
			loginPwdText.setVisibility(View.VISIBLE);
			loginAccountText.setVisibility(View.VISIBLE);
			contentLine1.setVisibility(View.VISIBLE);
			contentLine2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Restores the initial state: code entry hidden, button labelled for sign-up, and the Done
	 * action in landscape. The views must already be bound.
	 */
	private void resetViews() {
		codeEdit.setVisibility(View.GONE);
		sendCodeButton.setVisibility(View.GONE);
		signUpButton.setText(UIManager.getText("bn_os_btn_sign_up"));
		if(ScreenUtils.isLandscape(activity)) {
			userNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape uses Done; portrait uses Next, so the keyboard action moves on instead of
		// closing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			userNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			userNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}

	@Override
	public void onClick(final View v) {
		int vid = v.getId();
		// Each button is matched by id in its own if block.
		if (vid == signUpButton.getId()) {
			//处理注册逻辑
			final String userName = userNameEdit.getText().toString();
			String passWord = passwordEdit.getText().toString();
			String code = codeEdit.getText().toString();
			// The keyboard is hidden on every sign-up tap, even when a validation check then stops
			// it.
			InputMethodManager imm = (InputMethodManager) (activity).getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Checks stop at the first failure with a toast, in this order: empty username, empty
			// password, password format, then the protocol checkbox. The checkbox check is skipped
			// when no login activity fragment is found.
			if(TextUtils.isEmpty(userName)) {
				MyCommon.showText(getActivity(), UIManager.getText("bn_os_user_name_is_null"));
				return;
			}
			if(TextUtils.isEmpty(passWord)) {
				MyCommon.showText(getActivity(), UIManager.getText("bn_os_pwd_is_null"));
				return;
			}
			if(!Validator.validatePassword(passWord)) {
				MyCommon.showText(getActivity(), UIManager.getText("bn_os_input_pwd"));
				return;
			}
			if (getLoginActivityFragemnt() != null) {
				if (!getLoginActivityFragemnt().isProtocolChecked()) {
					MyCommon.showText(getActivity(), UIManager.getText("bn_os_check_protocol"));
					return;
				}
			}
			// The dialog opens before the email-code check, so that branch must close it on its
			// early return.
			showDialog(UIManager.getText("bn_os_sign_up_in"));
			//判断是否是邮箱注册
			if(Validator.isEmail(userName)) {
				if(TextUtils.isEmpty(code)) {
					MyCommon.showText(getActivity(), UIManager.getText("bn_os_code_is_null"));
					closeDialog();
					return;
				}
				SignInfo signInfo = new SignInfo();
				signInfo.setSignType(2);
				signInfo.setCheckProtocol(getLoginActivityFragemnt().isProtocolChecked());
				signInfo.setUserName(userName);
				signInfo.setPassword(passWord);
				signInfo.setEmailCode(code);
				// No callback is passed, so this method never closes the progress dialog after
				// submitting.
				com.jaltano.sdk.overseas.login.manager.LoginManager2.getInstance().signUp(signInfo);
			} else {
				//普通注册
				SignInfo signInfo = new SignInfo();
				signInfo.setSignType(1);
				signInfo.setCheckProtocol(getLoginActivityFragemnt().isProtocolChecked());
				signInfo.setUserName(userName);
				signInfo.setPassword(passWord);
				com.jaltano.sdk.overseas.login.manager.LoginManager2.getInstance().signUp(signInfo);
			}
		}
		if(vid == sendCodeButton.getId()) {
			//发送验证码
			String userName = userNameEdit.getText().toString();
			// A code is requested only for a username that passes the email check, with the
			// purpose string "mailreg" passed as given.
			if(!Validator.isEmail(userName)) {
				MyCommon.showText(getActivity(), UIManager.getText("bn_os_email_format_error"));
				return;
			}
			showDialog(UIManager.getText("bn_os_sending_in"));
			com.jaltano.sdk.overseas.login.manager.LoginManager2.getInstance().sendEmailCode(userName, "mailreg", new OkHttpInterface.CallBack() {
				@Override
				public void onSuccess(int id, Call call, Response response, Object tag) {
					// The tag is shown through String.valueOf, so a null tag appears as "null".
					MyCommon.showText(getActivity(), String.valueOf(tag));
					// The countdown starts only on success, so a failed request leaves the button
					// ready for an immediate retry.
					startCountdown();
					closeDialog();
				}
				@Override
				public void onFailure(int id, Call call, String errorMessage) {
					MyCommon.showText(getActivity(), errorMessage);
					closeDialog();
				}
			});
		}
	}
	
	/**
	 * Disables the button, then counts down 45 seconds in one-second ticks; the timer's onFinish
	 * makes it clickable again.
	 */
	private void startCountdown() {
		sendCodeButton.setClickable(false);
		ResendCountDownTimer t = new ResendCountDownTimer(this, 45000, 1000);
		t.start();
	}
	
	private TextWatcher emailWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Reads the full field rather than the changed range, so typing, pasting and deleting
			// all toggle visibility the same way.
			if (Validator.isEmail(userNameEdit.getText().toString())) {
				codeVisibility = View.VISIBLE;
				codeEdit.setVisibility(View.VISIBLE);
				sendCodeButton.setVisibility(View.VISIBLE);
			} else {
				codeVisibility = View.GONE;
				codeEdit.setVisibility(View.GONE);
				sendCodeButton.setVisibility(View.GONE);
			}
		}
	};
	
}
