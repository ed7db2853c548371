/*
 * Singleton adapter that meets IFacebookAppEvens by delegating init and customEvent to
 * FacebookEventsSdk; its lifecycle hooks do nothing.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Activity;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.iapi.IFacebookAppEvens;

import java.util.HashMap;

/**
 * Describe: facebook 数据统计管理类。
 */
public final class FacebookAppEvents implements IFacebookAppEvens {
    /**
     * BN_AnalyticsSDK reaches this object through getInstance from both its init and its
     * customEvent.
     */
    private static FacebookAppEvents instance = new FacebookAppEvents();

    public static FacebookAppEvents getInstance() {
        return instance;
    }

    @Override
    public final void init(Activity activity) {
        Log.d("[BN_FacebookAppEvens] Init Start");
        FacebookEventsSdk.getInstance().init(activity);
    }

    @Override
    public final void onCreate(Activity activity) {

    }

    @Override
    public final void onStart(Activity activity) {

    }

    @Override
    public final void onResume(Activity activity) {

    }

    @Override
    public final void onPause(Activity activity) {

    }

    @Override
    public final void onStop(Activity activity) {

    }

    @Override
    public final void onDestroy(Activity activity) {

    }

    @Override
    public final void customEvent(String eventName, HashMap<String, Object> map) {
        Log.d("[BN_FacebookAppEvens] customEvent Start");
        // The event name and map are forwarded as given. No def_event.json lookup happens on this
        // path.
        FacebookEventsSdk.getInstance().uploadCustomEvent(eventName,map);
    }
}
