/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook Android SDK, facebook-core). The
 * real logger sends the events to Facebook's servers for an app registered with Facebook (see
 * com.facebook.FacebookSdk). This one keeps every event in `events` (name, parameters) and prints
 * it to the log (tag "AppEventsLogger"); a test reads or clears `events`.
 * logPurchase logs the amount and the SDK's purchase event: EVENT_NAME_PURCHASED with the currency
 * code as EVENT_PARAM_CURRENCY.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** One logged event. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle parameters;

        LoggedEvent(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        }

        @Override
        public String toString() {
            return name + " " + parameters;
        }
    }

    /** Every event logged in this process, in order. */
    public static final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(new LoggedEvent(eventName, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(new LoggedEvent(eventName, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        if (purchaseAmount == null || currency == null) {
            Log.w(TAG, "logPurchase: purchaseAmount and currency cannot be null");
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        Log.i(TAG, "logPurchase (stand-in): " + purchaseAmount);
        log(new LoggedEvent(AppEventsConstants.EVENT_NAME_PURCHASED, parameters));
    }

    private static void log(LoggedEvent event) {
        events.add(event);
        Log.i(TAG, "logEvent (stand-in): " + event);
    }
}
