/*
 * Adapts the IFirebaseAnalyticeSDK interface to FirebaseEventsSdk: init and customEvent write a
 * debug line and forward to its shared instance, and each lifecycle callback is empty. Events sent
 * before that instance's init succeeds are dropped by its initialized check.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Activity;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.iapi.IFirebaseAnalyticeSDK;

import java.util.HashMap;

public final class FirebaseAnalyticsSdk implements IFirebaseAnalyticeSDK {
    private static FirebaseAnalyticsSdk instance = new FirebaseAnalyticsSdk();

    public static FirebaseAnalyticsSdk getInstance() {
        return instance;
    }


    @Override
    public final void init(Activity activity) {
        Log.d("[BN_FirebaseAnalytics] Init Start");
        FirebaseEventsSdk.getInstance().init(activity);
    }

    @Override
    public final void customEvent(String event, HashMap<String, Object> attributes) {
        Log.d("[BN_FirebaseAnalytics] customEvent Start");
        // Attribute values are sent as strings, and a null value drops the whole event.
        FirebaseEventsSdk.getInstance().uploadCustomEvent(event,attributes);
    }

    @Override
    public final void onCreate(Activity activity) {
        // do nothing
    }

    @Override
    public final void onStart(Activity activity) {
        // do nothing
    }

    @Override
    public final void onResume(Activity activity) {
        // do nothing
    }

    @Override
    public final void onPause(Activity activity) {
        // do nothing
    }

    @Override
    public final void onStop(Activity activity) {
        // do nothing
    }

    @Override
    public final void onDestroy(Activity activity) {
        // do nothing
    }
}
