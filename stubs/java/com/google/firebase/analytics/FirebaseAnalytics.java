/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics; Firebase is not
 * served on Maven Central in a form usable here). The real one sends events to Google Analytics for
 * Firebase. This one keeps every event it accepts in `events` (name and parameters) and prints it
 * to the log (tag "FirebaseAnalytics"); a test reads or clears `events`. As the real one, it drops
 * (with a warning) an event whose name is not 1-40 letters, digits and '_' starting with a letter,
 * or starts with a reserved prefix ("firebase_", "google_", "ga_"). getAppInstanceId answers an id
 * made once per process.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static final class Event {
        public static final String LEVEL_UP = "level_up";

        private Event() {
        }
    }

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

    private static FirebaseAnalytics instance;
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            Log.w(TAG, "invalid event name, event dropped: " + name);
            return;
        }
        LoggedEvent event = new LoggedEvent(name, params);
        events.add(event);
        Log.i(TAG, "logEvent " + event);
    }
}
