/*
 * Handles the server reply to a third-party bind request sent by BindLoginListener, and finishes
 * the bind that the owning BindThirdAccountFragment started. When "ret" is "1" it saves the SDK
 * user name and password under the provider's name if a password was captured. It then asks the
 * fragment to refetch user info so the bound labels refresh, and shows a success toast. A reply
 * other than "1", a parse error or a transport failure signs out of the provider selected by the
 * fragment's bindType, shows a message and reports the error. Each path clears the fragment's
 * isBinding flag and closes its loading dialog.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.data.LocalDataStore;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

final class BindCallback implements OkHttpInterface.CallBack {
	
	/**
	 * The listener that sent the request. Its fragment field supplies bindType, the activity, the
	 * dialog and the isBinding flag used below.
	 */
	private BindLoginListener listener;
	/**
	 * A snapshot of the SDK account's password and user name, taken when the bind request was
	 * sent. An empty password skips the local save on success.
	 */
	private String password, userName;
	
	BindCallback(BindLoginListener listener, String password, String userName) {
		this.listener = listener;
		this.password = password;
		this.userName = userName;
	}

	@Override
	public void onSuccess(int statusCode, Call call, Response response, Object object) {
		// This is cleared before parsing, so a new bind can start even if the code below throws.
		// The dialog is closed after the try block.
		listener.fragment.isBinding = false;
		
		try {
			
			// The body arrives as an Object, and String.valueOf turns it into text so a reply like
			// {"ret":"1","msg":"...","content":{...}} can be parsed. A body that is not JSON
			// throws and is handled in the catch as a failed bind.
			JSONObject json = new JSONObject(String.valueOf(object));
			String ret = json.optString("ret");
			String msg = json.optString("msg");
			JSONObject content = json.optJSONObject("content");
			// ret is compared as a string, so only the exact value "1" counts as success.
			// optString gives an empty string when the key is absent, which falls into the
			// rejection branch.
			if (ret.equals("1")) {
				
				if(listener.fragment.bindType == 1){
					Log.d(listener.fragment.TAG+":绑定Facebook成功");
					
					json.put("bindType", "facebook");
					
					if(!TextUtils.isEmpty(password)) {
						LocalDataStore.getInstance().saveThirdAccount("facebook",userName, password);
					}
				}else if(listener.fragment.bindType == 2){
					Log.d(listener.fragment.TAG+":绑定Google成功");
					
					json.put("bindType", "google");
					
					if(!TextUtils.isEmpty(password)) {
						LocalDataStore.getInstance().saveThirdAccount("google",userName, password);
					}
				}else if(listener.fragment.bindType == 3) {
					String email = content.optString("email");
					String uid = content.optString("uid");
					
					if(!TextUtils.isEmpty(password)) {
						LocalDataStore.getInstance().saveThirdAccount("naver",userName, password);
					}
					
					json.put("bindType", "naver");
				}
				
				// This refreshes the bound list from the server. UserInfoCallback updates the
				// cached third types and the labels, so the provider just bound shows as bound.
				listener.fragment.fetchUserInfo();
				MyCommon.showText(listener.fragment.activity, UIManager.getText("bn_os_bind_success"));
			} else {
				// bindTypeName only feeds the log line. The sign-out drops the provider session
				// that was opened for this bind.
				String bindTypeName = "";
				if(listener.fragment.bindType == 1){
					//绑定失败退出登录facebook
					FacebookLoginModel.getInstance().logOut();
					bindTypeName = "fb";
				}else if(listener.fragment.bindType == 2) {
					GoogleLoginModel.getInstance().signOut();
					bindTypeName = "google";
				} else if(listener.fragment.bindType == 3) {
					NaverLoginModel.getInstance().logout();
					bindTypeName = "naver";
				}
				Log.d(listener.fragment.TAG+"绑定类型为："+bindTypeName+"绑定失败msg:"+msg);
				MyCommon.showText(listener.fragment.activity, msg);
			}
		} catch (Throwable t) {
			// Any exception from parsing or from the success branch lands here. It is handled like
			// a rejected bind, and is also reported to both statistics channels.
			t.printStackTrace();
			
			String bindTypeName = "";
			if(listener.fragment.bindType == 1){
				//绑定失败退出登录facebook
				FacebookLoginModel.getInstance().logOut();
				bindTypeName = "fb";
			}else if(listener.fragment.bindType == 2) {
				GoogleLoginModel.getInstance().signOut();
				bindTypeName = "google";
			} else if(listener.fragment.bindType == 3) {
				NaverLoginModel.getInstance().logout();
				bindTypeName = "naver";
			}
			StatisticsReporter.getInstance().uploadErrorInfo(t);
			ProtobufUploadData.getInstance().uploadCustomErrInfo(listener.fragment.TAG+bindTypeName+"绑定"+bindTypeName+"异常", t);
			Log.d(listener.fragment.TAG + ":绑定失败");
		}
		
		// This runs after success, rejection or exception, so the loading dialog shown by the
		// fragment's onClick is dismissed on each of these paths.
		listener.fragment.closeDialog();
	}

	@Override
	public void onFailure(int statusCode, Call call, String err) {
		listener.fragment.isBinding = false;
		listener.fragment.closeDialog();
		MyCommon.showText(listener.fragment.activity, err);
		
		String bindTypeName = "";
		if(listener.fragment.bindType == 1){
			FacebookLoginModel.getInstance().logOut();
			bindTypeName = "fb";
		}else if(listener.fragment.bindType == 2) {
			GoogleLoginModel.getInstance().signOut();
			bindTypeName = "google";
		} else if(listener.fragment.bindType == 3) {
			NaverLoginModel.getInstance().logout();
			bindTypeName = "naver";
		}
		ProtobufUploadData.getInstance().uploadCustomErrInfo(listener.fragment.TAG+bindTypeName+"绑定"+bindTypeName+"返回失败", err);
	}

}
