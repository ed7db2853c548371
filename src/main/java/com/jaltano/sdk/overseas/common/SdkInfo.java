/*
 * Reads SDK settings from the app's manifest meta-data and from JSON files in assets. Most
 * meta-data getters follow one path: return the static cache if set, otherwise fetch
 * ApplicationInfo with GET_META_DATA, call toString on the bundle entry, store it and return it. A
 * missing key or missing meta-data bundle throws inside the try and lands in the catch. The
 * getters differ in what that catch yields (null, "", or a default that is itself cached) and in
 * whether an empty cached value counts as unset. All state is static, so the singleton from
 * getInstance and any other instance see the same values.
 */
package com.jaltano.sdk.overseas.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SdkInfo {
	
	public static final String MY_SDK_VERSION = "my_sdk_version";
	public static final String SDK_VERSION = "sdk_version";
	/**
	 * Empty means not yet read; getSdkType keeps re-reading while it is empty.
	 */
	private static String SDK_TYPE = "";
	private static final String XML_BN_SDK_TYPE = "BN_SDK_TYPE";
	
	public static final int SENSOR = 4;
	public static final int LANDSCAPE = 6;//横屏
	public static final int PORTRAIT = 7;//竖屏
	
	//UI类型
	private static String SDK_UI_TYPE = "";
	private final static String XML_BN_SDK_UI_TYPE = "BN_SDK_UI_TYPE";

	//支付方式类型
	private static String SDK_PAYMENT_TYPE = "";
	/**
	 * The manifest key read is spelled exactly as this string, not as the field name.
	 */
	private final static String XML_BN_SDK_PAYMENT_TYPE = "BN_SDK_PLAYMENT_TYPE";

	//是否显示logo
	private static String SHOW_BN_LOGO = "";
	private final static String XML_BN_SHOW_BN_LOGO = "BN_SHOW_BN_LOGO";
	
	//游戏appId appkey gameId 从MetaData取得
	private static String bn_app_id;
	/**
	 * Null until the first successful read; the null check in getBnAppKey means even an empty
	 * manifest value is cached.
	 */
	private static String bn_app_key;
	private static String gameID;
	
	private static String appID;
	private static String channelID;
	private static String paySign;
	private static String bn_game_activity = "";
	
	private final static String XML_YH_DEBUG = "BN_DEBUG";

	private static final String XML_BN_GAME_ACTIVITY = "BN_GAME_ACTIVITY";
	
	private final static String XML_BN_APP_KEY = "BN_APPKEY";
	private final static String XML_BN_APP_ID = "BN_APP_ID";
	private final static String XML_BN_APPID = "BN_APPID";

	private final static String XML_BN_GAME_ID = "BN_GAME_ID";
	
	private final static String XML_BN_CHANNEL_ID = "BN_CHANNEL_ID";
	
	
	private final static String XML_BN_PAY_SIGN = "BN_PAY_SIGN";

	private final static String XML_JH_CHANNEL = "JUNHAI Channel";
	private static String jh_channel;

	// 游戏横竖屏动态配置 默认 横屏
	private static int SCREEN_ORIENTATION = LANDSCAPE;

	private static final SdkInfo instance = new SdkInfo();

	public static SdkInfo getInstance(){
		return instance;
	}
	
	/**
	 * Returns false regardless of the manifest; isDebugEnable is the method that reads BN_DEBUG.
	 */
	public static boolean getDebug(){
		return false;
	}
	
	/**
	 * 获取 Game Id
	 */
	public String getGameID(Context context){
		try {
			// An empty cached value counts as unset, so an empty manifest entry is fetched again
			// on each call.
			if (!TextUtils.isEmpty(gameID)) {
				return gameID;
			}
			// Only this getter checks for a null context before the lookup; the others rely on the
			// catch.
			if(context == null){
				Log.e("context is null");
				return null;
			}
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			// bundle.get returns whatever type the manifest entry has, so an integer 123 comes
			// back as "123".
			gameID = bundle.get(XML_BN_GAME_ID).toString();
			return gameID;
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Failures are not cached, so the next call tries the lookup again.
		return null;
	}

	/**
	 * logo显示控制
	 */
	public String getShowBnLogo(Context context){
		try {
			if (!TextUtils.isEmpty(SHOW_BN_LOGO)) {
				return SHOW_BN_LOGO;
			}
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			SHOW_BN_LOGO = bundle.get(XML_BN_SHOW_BN_LOGO).toString();
			return SHOW_BN_LOGO;
		} catch (Throwable e) {
			e.printStackTrace();
			// The fallback is cached, so later calls return "true" without another lookup.
			SHOW_BN_LOGO = "true";
			return "true";
		}
	}


	/** 作为bn game的入口activity */
	public String getBnGameActivity(Context ctx){
		try {
			if (!TextUtils.isEmpty(bn_game_activity)) {
				return bn_game_activity;
			}
			ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			bn_game_activity = bundle.get(XML_BN_GAME_ACTIVITY).toString();
			return bn_game_activity;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// On failure "" is returned and the field stays empty, so the next call retries.
		return "";
	}


	/**
	 * 支付方式类型
	 *
	 * @param context
	 * @return 默认 "1"
	 */
	public String getSdkPaymentType(Context context) {
		try {
			if (!TextUtils.isEmpty(SDK_PAYMENT_TYPE)) {
				return SDK_PAYMENT_TYPE;
			}
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			SDK_PAYMENT_TYPE = bundle.get(XML_BN_SDK_PAYMENT_TYPE).toString();
			return SDK_PAYMENT_TYPE;
		} catch (Throwable e) {
			e.printStackTrace();
			// The fallback "1" is cached like a real value.
			SDK_PAYMENT_TYPE = "1";
			return "1";
		}
	}



	public String getSdkUiType(Context context) {
		try {
			if (!TextUtils.isEmpty(SDK_UI_TYPE)) {
				return SDK_UI_TYPE;
			}
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			SDK_UI_TYPE = bundle.get(XML_BN_SDK_UI_TYPE).toString();
			return SDK_UI_TYPE;
		} catch (Throwable e) {
			e.printStackTrace();
			// The fallback "3" is cached like a real value.
			SDK_UI_TYPE = "3";
			return "3";
		}
	}



	/**
	 * get sdk type from xml
	 * @param context
	 * @return String
	 */
	public String getSdkType(Context context) {
		try {
			if (!TextUtils.isEmpty(SDK_TYPE)) {
				return SDK_TYPE;
			}
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			SDK_TYPE = bundle.get(XML_BN_SDK_TYPE).toString();
			return SDK_TYPE;
		} catch (Throwable e) {
			e.printStackTrace();
			// The fallback "Kr" is cached like a real value.
			SDK_TYPE = "Kr";
			return "Kr";
		}
	}
	
	/**
	 * get AppID from xml
	 * @param context
	 */
	public String getAppID(Context context) {
		String _data = "";
		try {
			// A null check rather than an empty check, so a successfully read empty value stays
			// cached.
			if (appID != null) {
				return appID;
			}
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String tmp = bundle.get(XML_BN_APP_ID).toString();
			appID = tmp;
			return tmp;
		} catch (Throwable e) {
			e.printStackTrace();
			// Failure returns null and leaves appID null for a retry.
			_data = null;
		}
		return _data;
	}
	
	/**
	 * get Channel ID from xml
	 * @param context
	 */
	public String getChannelId(Context context) {
		String _data = null;
		try {
			if (channelID != null) {
				return channelID;
			}
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String tmp = bundle.get(XML_BN_CHANNEL_ID).toString();
			channelID = tmp;
			return tmp;
		} catch (Throwable e) {
			e.printStackTrace();
			// Failure returns null and leaves channelID null for a retry.
			Log.d("new version getChannelFromXML, NameNotFoundException. "+ e.getMessage());
			_data = null;
		}
		return _data;
	}
	
	
	/**
	 * get PaySign from xml
	 * @param context
	 */
	public String getPaySign(Context context) {
		String _data = null;
		try {
			if (paySign != null) {
				return paySign;
			}
			
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String tmp = bundle.get(XML_BN_PAY_SIGN).toString();
			paySign = tmp;
			return tmp;
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("new version getPaySignXml, NameNotFoundException. "+ e.getMessage());
			// Failure returns null and leaves paySign null for a retry.
			_data = null;
		}
		return _data;
	}

	/**
	 * get app key from xml
	 * @param context
	 */
	public String getBnAppKey(Context context) {
		String _data = "";
		try {
			if (bn_app_key != null) {
				return bn_app_key;
			}
			
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String tmp = bundle.get(XML_BN_APP_KEY).toString();
			bn_app_key = tmp;
			return tmp;
		} catch (Throwable e) {
			Log.w("new version getBnAppKeyXML, NameNotFoundException. "+ e.getMessage());
			// Failure returns "" rather than null and leaves the cache null for a retry.
			_data = "";
		}
		return _data;
	}

	/**
	 * get app id from xml
	 * @param context
	 */
	public String getBnAppID(Context context) {
		String _data = "";
		try {
			if (bn_app_id != null) {
				return bn_app_id;
			}

			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String tmp = bundle.get(XML_BN_APPID).toString();
			bn_app_id = tmp;
			return tmp;
		} catch (Throwable e) {
			Log.w("new version getBnAppIdXML, NameNotFoundException. "+ e.getMessage());
			// Failure returns "" rather than null and leaves the cache null for a retry.
			_data = "";
		}
		return _data;
	}

	/**
	 * get channel from xml
	 * @param context
	 */
	public String getJHChannel(Context context) {
		String _data = "";
		try {
			if (jh_channel != null) {
				return jh_channel;
			}
			
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String tmp = bundle.get(XML_JH_CHANNEL).toString();
			jh_channel = tmp;
			return tmp;
		} catch (Throwable e) {
			Log.w("new version getChannelFromXML, NameNotFoundException. "+ e.getMessage());
			// Failure returns "" rather than null and leaves the cache null for a retry.
			_data = "";
		}
		return _data;
	}
	
	/**
	 * get channel from xml
	 * @param context
	 */
	public String getChannelXml(Context context, String channelName) {
		String keyChannel = null;
		try {
			// Nothing is cached here; each call reads the manifest entry named by channelName.
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			String tmp = bundle.get(channelName).toString();
			if (tmp.startsWith("BN_OS_")) {
				Log.d("获取渠道参数 带 BN_OS_");
				// Drops the six-character prefix, so "BN_OS_abc" becomes "abc"; other values pass
				// unchanged.
				tmp = tmp.substring(6, tmp.length());
			} else {
				Log.d("获取渠道参数 不带 BN_OS_");
			}
			return tmp;
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("new version getChannelFromXML, NameNotFoundException. "+ e.getMessage());
			// Any failure, including a missing key, returns "".
			return keyChannel = "";
		}
	}

	public static boolean isDebugEnable(Context context){
		boolean boo = false;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// getBoolean yields false for a missing or non-boolean entry; a null meta-data bundle
			// throws and also ends in false.
			boo = appInfo.metaData.getBoolean(XML_YH_DEBUG);
		} catch (Throwable e){
			e.printStackTrace();
		}
		return boo;
	}

	/**
	 * 设置横竖屏
	 * @param value
	 */
	public void setOrientation(int value){
		// The value is stored as given, with no check against the constants above.
		SCREEN_ORIENTATION = value;
	}

	public int getOrientation(){

		return SCREEN_ORIENTATION;
	}

	/**
	 * get config from assets/yhsdk/config/channel_config.json
	 * @param context
	 */
	public String getConfig(Context context) {

		// Both config getters read from assets through getJson, so an absent file gives "".
		String path = "yhsdk/config/channel_config.json";
		return getJson(context, path);
	}

	public String getSDKConfig(Context context) {

		String path = "yhsdk/config/yh_sdk_config.json";
		return getJson(context, path);
	}


	private String getJson(Context context, String path) {
		StringBuilder sb = new StringBuilder();
		InputStream inputStream = null;
		AssetManager assetManager = context.getAssets();
		try {
			inputStream = assetManager.open(path);
			BufferedReader resReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			// readLine strips line breaks, so lines are joined directly; whitespace between JSON
			// tokens is not needed, so the JSON still parses.
			while ((line = resReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			sb.delete(0, sb.length());

			// Any read failure discards partial content and returns "" rather than a truncated
			// file.
			return "";
		} finally {
			if (inputStream != null) {
				try {
					// Closing the asset stream releases the one the reader wraps.
					inputStream.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		// Leading and trailing whitespace is trimmed, so a file of only blank lines yields "".
		return sb.toString().trim();
	}
}
