/*
 * Declares the SDK facade a game drives: Activity lifecycle forwarding, login and logout,
 * purchase, product and region queries, sharing, and assorted dialogs. Every method returns void,
 * so results come back only through the ICallback, ProductCallBack or PaymentRegionCallBack
 * argument. The nested interfaces keep data-upload hooks, Max rewarded ads, runtime permissions
 * and game identifiers apart from the main contract, so a class can implement any of them on its
 * own.
 */
package com.jaltano.sdk.overseas.iapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltano.sdk.overseas.entity.ShareEntity;

import java.util.HashMap;
import java.util.List;

public interface IAppStatus {

	/**
	 * Besides the Activity, setup takes a screen orientation value, a debug switch and the
	 * callback that receives the init result.
	 */
	void init(Activity activity, int orientation, boolean debug, ICallback callback);
	void onResume(Activity activity);
	void onStart(Activity activity);
	void onStop(Activity activity);
	void onPause(Activity activity);
	void onRestart(Activity activity);
	void onDestroy(Activity activity);
	void onNewIntent(Activity activity, Intent intent);
	void onWindowFocusChanged(Activity activity,boolean hasFocus);
	void onCreate(Activity activity);

	void logout(Activity act, ICallback callback);
	void login(Activity act, ICallback callback);

	interface OS_Update{
		void onUploadLoginRsp(Activity activity, HashMap<String,Object> userData);

		void onUploadGameStart(Activity activity, HashMap<String,Object> userData);

		void onPayFail(Activity activity, HashMap<String,Object> userData);
	}

	interface Update{
		void onUploadCreateRole(Activity activity, HashMap<String,Object> userData);
		void onLoginRoleInfo(Activity activity, HashMap<String,Object> userData);
		void onUpdateRoleInfo(Activity activity, HashMap<String,Object> userData);
		void onBuyItem(Activity activity, HashMap<String, Object> payParams, HashMap<String,Object> userData);
		void onCustomEvent(Activity activity, String eventName, HashMap<String,Object> userData);
		/**
		 * Overload of the custom event upload with an extra apptype integer; the three-argument
		 * form above omits it.
		 */
		void onCustomEvent(Activity activity, String eventName, HashMap<String,Object> userData,int apptype);
	}

	/**
	 * Takes the login result as a raw string, paired with the callback to report to.
	 */
	void onLoginRsp(String result, ICallback callback);

	void exit(Activity act, ICallback callback);
	void buy(Activity activity,HashMap<String, Object> pay_params, ICallback callback);
	void getProductList(Activity activity, ProductCallBack callBack);

	/**
	 * Unlike its neighbours this takes a Context rather than an Activity, and reports through
	 * PaymentRegionCallBack with a country and a currency code.
	 */
	void getPaymentRegion(Context activity, PaymentRegionCallBack callBack);

	void showCafePlug();

	void jumpApp(Activity activity, String appName);

	void showGameSpirit(Activity act);

	void showGameActDialog(Activity act);

	void isBindEmail(Activity activity, boolean isForce, ICallback callback);

	void getCafeMemberCount(ICallback callback);

	void onBnShareApi(Activity activity, ShareEntity sentity, ICallback callback);

	/**
	 * Two share overloads: this one adds an int type and the next omits it; both take share data
	 * as lists of strings keyed by string.
	 */
	void onFacebookShareApi(Activity activity, int type, HashMap<String, List<String>> shareData, ICallback callback);

	void onFacebookShareApi(Activity activity, HashMap<String, List<String>> shareData, ICallback callback);

	void onFacebookShare(Activity activity, ICallback callback);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	/** Max 激励广告 */
	interface MaxAd {
		void preLoadRewardAd(Activity activity);
		void preLoadRewardAd(Activity activity, String keyNamePrefix);
		void showRewardAd(Activity activity, HashMap<String, String> extra, ICallback callback);
		void showRewardAd(Activity activity, String keyNamePrefix, HashMap<String, String> extra, ICallback callback);
	}

	/** 应用权限 */
	interface Permission{

		/** 申请权限返回结果   activity maincontext*/
		void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

		/** 申请权限    activity maincontext*/
		void onRequestRunPermission(Activity activity, List<String> needPermissionList,  ICallback callback);
	}

	interface GameInfo{

		String getAppID();

		String getGameID();

		String getChannelID();

		boolean isShowGameSpiritButton();
	}
}
