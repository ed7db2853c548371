/*
 * Static helpers that show or hide the soft keyboard through the activity's InputMethodManager,
 * and return quietly when that service is missing. The Activity-only versions act at once on
 * whatever view has focus. The EditText versions post their work 100 ms later through a new
 * Handler, so they must be called on a thread with a Looper, normally the UI thread.
 */
package com.jaltano.sdk.overseas.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtils {
	/**
	 * 弹出输入法
	 * 
	 * @param activity
	 */
	public static void showSoftInput(final Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// 显示输入法
		View view = activity.getCurrentFocus();
		// With nothing focused, no view can take the request, so the keyboard is toggled instead.
		if (view == null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			return;
		}
		// SHOW_FORCED keeps the keyboard open until it is explicitly hidden, unlike the
		// SHOW_IMPLICIT request used by the EditText version below.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 弹出输入法
	 * 
	 * @param activity
	 * @param editText
	 */
	public static void showSoftInput(final Activity activity, final EditText editText) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Focus is requested first because the input method only serves the view that
				// holds focus.
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager == null) {
					return;
				}
				inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}

	/**
	 * 收起输入法
	 * 
	 * @param activity
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View currentFocus = activity.getCurrentFocus();
		if (currentFocus == null) {
			// This View is never attached to a window, so it has no window token, and with nothing
			// focused the hide call receives a null token.
			currentFocus = new View(activity);
		}
		// 隐藏输入法
		imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideSoftInput(final Activity activity, final EditText editText) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm == null) {
					return;
				}
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}, 100L);
	}
}
