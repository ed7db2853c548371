/*
 * Declares the Firebase Analytics hooks an SDK module implements: init with an Activity, one
 * method per Activity lifecycle step, and customEvent, which sends an event named by tag with a
 * map of parameters.
 */
package com.jaltano.sdk.overseas.iapi;

import android.app.Activity;

import java.util.HashMap;

/**
 * Firebase Analytics 接入事件
 */
public interface IFirebaseAnalyticeSDK {

	/**
	 * 初始化
	 * @param act
	 */
	public void init(Activity act);

	public void onResume(Activity activity);

	public void onPause(Activity activity);

	public void onCreate(Activity activity);

	public void onStart(Activity activity);

	public void onStop(Activity activity);

	public void onDestroy(Activity activity);

	/**
	 * 自定义事件
	 */
	public void customEvent(String tag, HashMap<String, Object> userData);

}
