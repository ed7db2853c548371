/*
 * Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer attribution SDK). The real
 * com.appsflyer:af-android-sdk 6.9.0 is on Maven Central but does not run on this host: its init
 * links the Xiaomi GetApps referrer API (com.miui.referrer), which is not served, and its core class
 * loads code at class initialisation that a JVM cannot load, so logEvent never answers; it also
 * sends to AppsFlyer's servers. This one keeps every event logged after start() in `events` (name,
 * values) and prints it, and the customer user id it is given, to the log (tag "AppsFlyerLib"); a
 * test reads or clears `events`. Answers come on the main looper (idle it): logEvent answers
 * onSuccess, or onError when start() has not run with a dev key; start() tells the conversion
 * listener onConversionDataFail, as there is no attribution server. getAppsFlyerUID answers an id made once per process.
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final int ERROR_NOT_STARTED = -1;

    /** One logged event. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? new HashMap<String, Object>() : new HashMap<>(values);
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    /** Every event logged in this process, in order. */
    public static final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
    private volatile String devKey;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile boolean started;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        if (TextUtils.isEmpty(devKey)) {
            Log.w(TAG, "start: no dev key, call init first");
            return;
        }
        started = true;
        Log.i(TAG, "started, uid " + uid);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConversionDataFail("no attribution server on this host");
                }
            });
        }
    }

    public void setDebugLog(boolean debugLog) {
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i(TAG, "customer user id " + customerUserId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        final boolean accepted = started;
        if (accepted) {
            LoggedEvent event = new LoggedEvent(eventName, eventValues);
            events.add(event);
            Log.i(TAG, "logEvent " + event);
        } else {
            Log.w(TAG, "logEvent " + eventName + " dropped: not started");
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (accepted) {
                        listener.onSuccess();
                    } else {
                        listener.onError(ERROR_NOT_STARTED, "AppsFlyer is not started");
                    }
                }
            });
        }
    }
}
