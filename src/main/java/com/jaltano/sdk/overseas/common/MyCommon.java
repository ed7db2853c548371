/*
 * Static helpers shared across the SDK: main-thread toasts, request signing and percent-encoding,
 * sorted map-to-JSON and map-to-string conversion, app-state and install checks, intent launches
 * for browsers, apps and the store, and one-time storage of the first activation time. Most
 * methods catch Throwable and return an empty or false value instead of propagating, so callers
 * must read "", false, an empty JSON object or 0 as the failure signal. The two activation-time
 * methods share the "activationTimeInfo" preferences of the activity held by OverseasSDK, so that
 * activity must be set before either is called.
 */
package com.jaltano.sdk.overseas.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public class MyCommon {

	private static String TAG = "[MyCommon]:";
	/**
	 * Held across calls so that each new message cancels the one still on screen instead of
	 * queueing behind it.
	 */
	private static Toast toast;

	public static void showText(final Context context, final String text){
		// Posting to the main looper lets any thread call this, because the toast is only created
		// and shown inside the posted Runnable.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(context == null){
						Log.d(TAG + "context is null");
						return;
					}
					// The previous toast is cancelled before the text check, so calling with empty
					// text just dismisses whatever is showing.
					if(toast != null){
						Log.d(TAG + "toast is null");
						toast.cancel();
					}
					if(TextUtils.isEmpty(text)){
						Log.d(TAG + "text is empty");
						return;
					}
					toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
					toast.show();
				} catch (Throwable e) {
					e.printStackTrace();
					// Failures are both printed and sent to StatisticsReporter.
					StatisticsReporter.getInstance().uploadErrorInfo(e);
				}
			}
		});
	}

	/**
	 * If the put fails the caller still gets an object, just without the "msg" key.
	 */
	public static JSONObject jsonMsg(String msg){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msg", msg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return jsonObject;
	}


	/**
	 * Keys are sorted, each becomes key=value with no separator, the secret is appended and the
	 * whole string is MD5-hashed; for {b=2, a=1} and secret k the hashed input is "a=1b=2k". A
	 * null value is appended as "null".
	 */
	public static String getSign(HashMap<String, Object> params, String secretKey) {

		String signString = "";
		try {
			// The TreeSet fixes the key order so the signature does not depend on HashMap
			// iteration order; a null key makes the TreeSet throw, and the catch then returns "".
			TreeSet<String> keys = new TreeSet<String>(params.keySet());

			for (String key : keys) {
				signString += key + "=" + params.get(key);
			}

			signString += secretKey;
			signString = Cryptography.md5(signString);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return signString;
	}

	/**
	 * Starts from URLEncoder's form encoding and rewrites it to plain percent-encoding: "a b*~"
	 * encodes to "a+b*%7E" and leaves as "a%20b%2A~". Null or empty input gives "".
	 */
	public static String percentEncode(String value) {
		if(TextUtils.isEmpty(value)){
			return "";
		}

		try {
			return URLEncoder.encode(value,"UTF-8")
					.replace("+", "%20")
					.replace("*", "%2A")
					.replace("%7E", "~");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return  "";
	}

	public static JSONObject getJSONForMap(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		try {
			TreeSet<String> keys = new TreeSet<String>(map.keySet());

			for (String key : keys) {
				// JSONObject.put with a null value removes the key, so null entries are absent
				// from the result.
				json.put(key, map.get(key));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return json;
	}

	public static Map<String, String> getMapString(Map<String, Object> map) {
		// The keys are visited in sorted order, but the result is a HashMap, so that order is not
		// kept in what is returned.
		Map<String, String> mapString = new HashMap<>();
		try {
			TreeSet<String> keys = new TreeSet<String>(map.keySet());
			for (String key : keys) {
				// String.valueOf turns a null value into the text "null".
				mapString.put(key, String.valueOf(map.get(key)));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mapString;
	}

	/**
	 * s must be non-null and non-empty, because charAt(0) runs first; "abc" becomes "Abc" and
	 * "Abc" is returned unchanged.
	 */
	public static String toUpperCaseFirstOne(String s){
		if(Character.isUpperCase(s.charAt(0)))
			return s;
		else
			return (new StringBuilder()).append(Character.toUpperCase(s.charAt(0))).append(s.substring(1)).toString();
	}

	/**
	 * Same precondition as toUpperCaseFirstOne; "Abc" becomes "abc".
	 */
	public static String toLowerCaseFirstOne(String s){
		if(Character.isLowerCase(s.charAt(0)))
			return s;
		else
			return (new StringBuilder()).append(Character.toLowerCase(s.charAt(0))).append(s.substring(1)).toString();
	}

	/**
	 * 字符串 按大小排序 拼接成json
	 * @param map  value 会被转换为 String
	 */
	public static String mapJsonString(HashMap<String, Object> map) {
		JSONObject json = new JSONObject();
		try {
			TreeSet<String> keys = new TreeSet<String>(map.keySet());
			for (String key : keys) {
				// Unlike getJSONForMap, every value is stored as a string, so {n=1, x=null} yields
				// {"n":"1","x":"null"} and null entries are kept.
				json.put(key, String.valueOf(map.get(key)));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 判断app是否在前台运行
	 */
	public static boolean isAppOnForeground(Activity ctx) {
		// Returns a list of application processes that are running on the
		// device
		try {
			// Both the service and the package name come from the application context.
			ActivityManager activityManager = (ActivityManager) ctx.getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = ctx.getApplicationContext().getPackageName();
			if(activityManager != null){
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager == null ? null : activityManager
						.getRunningAppProcesses();
				if (appProcesses == null) {
					return false;
				}
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					//The name of the process that this object is associated with.
					if (appProcess.processName.equals(packageName)
							&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isAppTaskOnTop(Activity context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the single top task is fetched, and the result is true only when its top
			// activity belongs to this package; any exception yields false without logging.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
			if (!taskList.isEmpty()) {
				ComponentName cn = taskList.get(0).topActivity;
				if (cn.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Throwable e) {}

		return false;
	}

	/** 判断该app是否已经安装 */
	public static boolean isInstalledApp(Context context, String packageName){
		PackageInfo packageInfo = null;
		try {
			// For a missing package this call throws, packageInfo stays null and the method
			// returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	public static boolean checkFacebookInstalled(Context context){
		boolean installed = true;
		String fbProtocal = "facebook://login";
		Uri fbUri = Uri.parse(fbProtocal);
		Intent fbIntent = new Intent(Intent.ACTION_VIEW, fbUri);
		PackageManager packageManager = context.getPackageManager();

		if(fbIntent.resolveActivity(packageManager) == null){
			installed = false;
		}
		return installed;
	}

	public static void openBrowser(Activity activity, String url){
		try {
			Log.d("openBrowser url: "+ url);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// The chooser title comes from UIManager; any failure, including no handler for the
			// URL, is ignored without a log.
			activity.startActivity(Intent.createChooser(intent, UIManager.getText("bn_os_select_browser")));
		} catch (Throwable e) {

		}
	}

	public static boolean openApp(Activity activity, String openUrl){
		try {
			Log.d("openApp url: "+ openUrl);

			Intent _AppIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(openUrl));
			// True only means startActivity did not throw; it says nothing about what the opened
			// activity did.
			activity.startActivity(_AppIntent);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}


	/**
	 * Unlike the other helpers this is an instance method, so it needs a MyCommon object.
	 */
	public void openGooglePlay(Activity activity){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
			// Pinning the package limits the market URI to the store app; if that fails to
			// resolve, the https store page is tried, and if neither resolves nothing is launched.
			intent.setPackage("com.android.vending");//Verify that the intent will resolve to an activity
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				// Google Play not installed on the device
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
				if (intent2.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(intent2);
				}
			}else{
				activity.startActivity(intent);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** 记录激活时间与时间戳 */
	public static void saveActivationTimeInfo(){
		try {

			Object timeObj = getActivationTime("long", "time");

			// Only the first successful call writes; later calls keep the original activation
			// time.
			if(timeObj != null && (long) timeObj > 0){

				Log.d("saveActivationTimeInfo Fail , Data existed");

				return;
			}

			long time = System.currentTimeMillis();
			String dateTemp = TimeUtil.formatTime(time);

			Activity activity = OverseasSDK.getInstance().getInitActivity();
			SharedPreferences preferences = activity.getSharedPreferences("activationTimeInfo", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("date", dateTemp);
			editor.putLong("time", time);
			//上报状态 ， af-上报
			editor.putBoolean("isAfUpload",false);
			// apply writes to disk asynchronously, though reads through the same preferences
			// object see the new values at once.
			editor.apply();

			Log.d("saveActivationTimeInfo Success , date : "+ dateTemp + " , time : "+ time);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/** 获取激活时间与时间戳 */
	public static Object getActivationTime(String type, String key){
		// The type strings are case-sensitive; an unknown type reads a String. Defaults are "",
		// false and 0L.
		Object value;
		try {
			Activity activity = OverseasSDK.getInstance().getInitActivity();
			SharedPreferences preferences = activity.getSharedPreferences("activationTimeInfo", Context.MODE_PRIVATE);
			if("String".equals(type)){
				value = preferences.getString(key, "");
			}else if("boolean".equals(type)){
				value = preferences.getBoolean(key, false);
			}else if("long".equals(type)){
				value = preferences.getLong(key, 0);
			}else{
				value = preferences.getString(key, "");
			}

		} catch (Throwable e) {
			// On failure "" is returned whatever type was asked for, so callers casting the result
			// to a long or boolean must expect a String here.
			value = "";
		}

		return value;

	}

	/**
	 * 获取url参数标记
	 * @param openUrl
	 * @return "?"或"&"
	 */
	public static String getUrlMark(String openUrl) {
		// "a?b=1" splits into two parts and gets "&"; "a?" splits into one part because trailing
		// empty strings are dropped and gets ""; "a" gets "?". openUrl must not be null.
		String urlMark = "";
		if (openUrl.contains("?")) {
			if (openUrl.split("\\?").length >= 2) {
				urlMark = "&";
			} else {
				urlMark = "";
			}
		} else {
			urlMark = "?";
		}
		return urlMark;
	}
}
