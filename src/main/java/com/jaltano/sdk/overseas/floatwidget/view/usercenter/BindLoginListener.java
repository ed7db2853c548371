/*
 * Receives the outcome of the provider login that BindThirdAccountFragment started, and turns a
 * successful login into a bind request. On success it sends the current SDK account's user name
 * and token to OverseasApiClient.bindThirdParty, along with the provider type, nickname and
 * provider account. It passes a BindCallback, which finishes the flow. Cancel and failure end the
 * flow at once by clearing the fragment's isBinding flag and closing its dialog. Failure also
 * signs out of the provider and reports the message.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * 第三方登录回调，登录成功后发起绑定
 */
final class BindLoginListener implements LoginListener {
	
	/**
	 * BindCallback reaches the fragment's bindType, isBinding, dialog and activity through this
	 * field.
	 */
	final BindThirdAccountFragment fragment;
	
	BindLoginListener(BindThirdAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoginSuccess(String thirdAccount, String nickName, String tswUid, String msg) {
		Log.d(BindThirdAccountFragment.TAG + msg);
		
		//Facebook 类型的话，thirdAccount = tswUid + "," + thirdAccount
		if(fragment.bindType == 1){
			thirdAccount = tswUid + "," + thirdAccount;
		}

		// These are captured now and handed to BindCallback. It saves them locally only when the
		// bind succeeds and the password is non-empty.
		String password = UserInfo.getInstance().getNormalPass();
		String userName = UserInfo.getInstance().getUserName();
		String email = UserInfo.getInstance().getEmail();
		
		//绑定 (第三方账号，第三方类型  1：facebook，2：google,3:naver)
		OverseasApiClient.getInstance().bindThirdParty(UserInfo.getInstance().getUserName(),UserInfo.getInstance().getToken(), ""+fragment.bindType,
				nickName, thirdAccount, new BindCallback(this, password, userName));
		
	}

	@Override
	public void onLoginCancel() {
		// Cancel shows no message and does not sign out of the provider.
		fragment.isBinding = false;
		fragment.closeDialog();
	}

	@Override
	public void onLoginFail(String msg) {
		// Failure happens before any bind request is sent, so only the login side is undone here.
		fragment.isBinding = false;
		fragment.closeDialog();
		MyCommon.showText(fragment.activity, UIManager.getText("bn_os_bind_fail"));
		Log.d(BindThirdAccountFragment.TAG+msg);
		String bindTypeName = "";
		if(fragment.bindType == 1){
			FacebookLoginModel.getInstance().logOut();
			bindTypeName = "fb";
		}else if(fragment.bindType == 2){
			GoogleLoginModel.getInstance().signOut();
			bindTypeName = "google";
		} else if(fragment.bindType == 3) {
			NaverLoginModel.getInstance().logout();
			bindTypeName = "naver";
		}
		ProtobufUploadData.getInstance().uploadCustomErrInfo(BindThirdAccountFragment.TAG+bindTypeName+"绑定失败", msg);
	}
	
}
