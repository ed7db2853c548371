/*
 * Handles the user-info reply requested by BindThirdAccountFragment.fetchUserInfo. It caches the
 * reply's third_info list with SdCardDataManager and marks each listed provider's label on the
 * fragment as bound. A retCode other than 1, or a missing content object or list, leaves both the
 * cache and the labels unchanged.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserInfoCallback implements ICallback {
	
	private BindThirdAccountFragment fragment;
	
	UserInfoCallback(BindThirdAccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFinished(int retCode, JSONObject content) {
		try {
			if (retCode != 1) {
				Log.d(BindThirdAccountFragment.TAG + "getUserInfo not Success retCode:" + retCode);
				return ;
			}
			
			// content here is the whole reply, and the user data sits under its own "content" key.
			JSONObject dataJson = content.optJSONObject("content");
			if (dataJson == null) {
				Log.d(BindThirdAccountFragment.TAG + "getUserInfoApi data Json is null");
				return ;
			}
			
			JSONArray types = dataJson.optJSONArray("third_info");
			if (types == null) {
				return ;
			}
			
			// The list is cached before any label changes, so the next updateBindStatus reads it
			// even if a later entry throws.
			SdCardDataManager.getInstance().saveThirdTypes(types);
			for (int i = 0 ; i < types.length() ; i++) {
				JSONObject type = types.getJSONObject(i);
				if (type == null) {
					continue;
				}
				// Entries with no type string are skipped, and types other than the three below
				// leave the labels unchanged.
				String thirdType = type.optString("type", "");
				if (TextUtils.isEmpty(thirdType)) {
					continue;
				}
				if(thirdType.equals("google")) {
					fragment.googleText.setText(UIManager.getText("bn_os_tv_is_bind"));
				}
				if(thirdType.equals("facebook")) {
					fragment.fbText.setText(UIManager.getText("bn_os_tv_is_bind"));
				}
				if(thirdType.equals("naver")) {
					fragment.naverText.setText(UIManager.getText("bn_os_tv_is_bind"));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			StatisticsReporter.getInstance().uploadErrorInfo(t);
			ProtobufUploadData.getInstance().uploadCustomErrInfo(BindThirdAccountFragment.TAG + "getUserInfo 方法异常", t);
			// The dialog is closed only on this exception path; on the other paths BindCallback
			// has already closed it.
			fragment.closeDialog(); 
		}
		
	}

}
