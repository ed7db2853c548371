/*
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, facebook-core).
 * The real SDK is served on Maven Central, but it needs an app id and client token registered with
 * Facebook and talks to Facebook's Graph servers from its first call, and its GraphRequest must be
 * replaced here (see README), so the whole com.facebook package is a stand-in. This one only
 * remembers that the SDK was initialised and with which context.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static volatile boolean initialized = false;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new FacebookException("Context must not be null");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
        Log.d(TAG, "sdkInitialize (stand-in): " + applicationContext.getPackageName());
    }
}
