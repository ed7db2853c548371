/*
 * Declares what login pages call on their host: switch to the page named by tag, finish with a
 * result code and data, and show or hide a loading box.
 */
package com.jaltano.sdk.overseas.login.iapi;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 登录表单间的通信接口 (LoginFragmentManager): 切换页面、回调结果、加载框
 */
public interface LoginFragmentInterface {

    void showFragment(Activity activity, String tag, Bundle bundle);//切换页面

    void onCallback(int code, JSONObject data);//结束并回调结果

    void showDialog(String msg);//显示加载框

    void closeDialog();//关闭加载框

}
