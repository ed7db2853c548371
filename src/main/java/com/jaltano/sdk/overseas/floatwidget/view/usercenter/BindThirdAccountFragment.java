/*
 * Shows the float-widget page where the signed-in user links a Facebook, Google or Naver account,
 * and marks each provider's label as bound. The labels start from the third types cached by
 * SdCardDataManager, and UserInfoCallback refreshes them after a successful bind. A tap on an
 * unbound provider sets bindType, raises isBinding, shows a loading dialog and starts that
 * provider's login with the shared BindLoginListener. BindLoginListener and BindCallback clear the
 * flag and close the dialog when the flow ends. Activity results are passed on to LoginManager2.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.model.BindModel;
import com.jaltano.sdk.overseas.floatwidget.view.FloatWidgetFragment;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BindThirdAccountFragment extends SdkFragment implements View.OnClickListener {

	/**
	 * The log and error-report prefix, read directly by the other classes in this package.
	 */
	static String TAG = "[BindThirdAccountFragment]:";

	private View rootView;
	private RelativeLayout googleLayout, fbLayout, naverLayout;

	/**
	 * Package-visible so UserInfoCallback can mark providers as bound. The label text itself is
	 * the bound state that onClick checks.
	 */
	TextView googleText, fbText, naverText;

	private FloatWidgetFragment floatWidgetFragment;

	private Button backButton;

	// 绑定类型 1：facebook，2：google，3：naver
	int bindType = 1;
	/**
	 * Stops a second login from starting while one is in flight. It is set in onClick and cleared
	 * only by BindLoginListener and BindCallback.
	 */
	boolean isBinding = false;
	private int uiType;
	
	
	/**
	 * One listener instance serves all three providers. It tells them apart by reading bindType
	 * from this fragment.
	 */
	private LoginListener loginCallback = new BindLoginListener(this);
	
	private int getLayoutId(){
		// A UI type of 4 selects the alternate layout, and any other value uses the default one.
		uiType = SDKManager.getInstance().getSdkUiType();
		if (uiType == 4) {
			return UIManager.getLayout(getActivity(), "bn_os_fragment_float_bind_third_account_legend");
		} else {
			return UIManager.getLayout(activity, "bn_os_fragment_float_bind_third_account");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			
			// rootView is kept once built, so inflation, view binding and the initial label state
			// happen once per fragment instance. If any of this throws, a toast is shown and
			// rootView, possibly null, is returned.
			if (null == rootView) {
				rootView = inflater.inflate(getLayoutId(), null);
				initViews();
				
				updateBindStatus();
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
			MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
			StatisticsReporter.getInstance().uploadErrorInfo(t);
		}
		
		return rootView;
	}
	
	private void updateBindStatus(){
		// Stored here because the back button in onClick navigates through it.
		floatWidgetFragment = getFloatWidgetFragment();
		JSONArray types = SdCardDataManager.getInstance().getThirdTypes();
		// With no cached list, every label keeps the text its layout defines.
		if (types == null) {
			return;
		}
		try {
			for (int i = 0 ; i < types.length() ; i++) {
				JSONObject type = types.getJSONObject(i);
				String thirdType = type.optString("type", "");
				// Entries without a type string are skipped, and types other than the three below
				// change nothing.
				if (TextUtils.isEmpty(thirdType)) {
					continue;
				}
				
				if(thirdType.equals("google")) {
					googleText.setText(UIManager.getText("bn_os_tv_is_bind"));
				}
				
				if(thirdType.equals("facebook")) {
					fbText.setText(UIManager.getText("bn_os_tv_is_bind"));
				}
				
				if(thirdType.equals("naver")) {
					naverText.setText(UIManager.getText("bn_os_tv_is_bind"));
				}
			}
		} catch(Throwable t) {
			// getJSONObject throws on a non-object entry, which ends the loop and leaves later
			// entries unapplied.
			t.printStackTrace();
		}
	}

	private void initViews() {
		backButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
		googleLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_bind_google"));
		fbLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_bind_fb"));
		naverLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_bind_naver"));
		
		googleText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_google_text"));
		fbText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_fb_text"));
		naverText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_naver_text"));
		

		backButton.setOnClickListener(this);
		googleLayout.setOnClickListener(this);
		fbLayout.setOnClickListener(this);
		naverLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == backButton.getId()) {
			floatWidgetFragment.goBack();
		}
		
		if(id == googleLayout.getId()){
			// A provider already bound is detected by its label text. The tap shows that text as a
			// toast and starts nothing.
			if(googleText.getText().equals(UIManager.getText("bn_os_tv_is_bind"))){
				MyCommon.showText(activity, UIManager.getText("bn_os_tv_is_bind"));
				return ;
			}
			
			// This check comes after the bound check, so tapping a bound provider still shows its
			// toast while another bind is running.
			if (isBinding) {
				return;
			}
			isBinding = true;
			showDialog("Loading......");
			// bindType must be set before the login starts, because both callbacks read it when
			// the login returns.
			bindType = 2;
			GoogleLoginModel.getInstance().signIn(this, loginCallback);
		}
		if(id == fbLayout.getId()){
			if(fbText.getText().equals(UIManager.getText("bn_os_tv_is_bind"))){
				MyCommon.showText(activity, UIManager.getText("bn_os_tv_is_bind"));
				return ;
			}
			
			if (isBinding) {
				return;
			}
			isBinding = true;
			showDialog("Loading......");
			bindType = 1;
			FacebookLoginModel.getInstance().loginWithFragment(this, loginCallback);
		}
		if(id == naverLayout.getId()){
			if(naverText.getText().equals(UIManager.getText("bn_os_tv_is_bind"))){
				MyCommon.showText(activity, UIManager.getText("bn_os_tv_is_bind"));
				return ;
			}
			
			if (isBinding) {
				return;
			}
			isBinding = true;
			showDialog("Loading......");
			bindType = 3;
			// Naver's login is given the activity, while the other two logins are given this
			// fragment.
			NaverLoginModel.getInstance().login(activity, loginCallback);
		}

	}

	/**
	 * Called by BindCallback after a successful bind. UserInfoCallback handles the reply, updating
	 * the cached list and the labels.
	 */
	void fetchUserInfo() {
		String clientId = UserInfo.getInstance().getUserName();
		String token = UserInfo.getInstance().getToken();
		BindModel.getInstance().getUserInfo(clientId, token, new UserInfoCallback(this));
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Maps bindType to a short name and also signs out of that provider. Any other bindType
	 * returns an empty string and signs out of nothing.
	 */
	private String getBindTypeName(){
		String bindTypeName = "";
		
		if(bindType == 1){
			FacebookLoginModel.getInstance().logOut();
			bindTypeName = "fb";
		}else if(bindType == 2){
			GoogleLoginModel.getInstance().signOut();
			bindTypeName = "google";
		}else if(bindType == 3){
			NaverLoginModel.getInstance().logout();
			bindTypeName = "naver";
		}
		return bindTypeName;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Exceptions from the login manager are caught and reported instead of propagating out
			// of this callback.
			LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data);
		} catch (Throwable t) {
			t.printStackTrace();
			StatisticsReporter.getInstance().uploadErrorInfo(t);
		}
	}

}
