/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config; Firebase is
 * not served on Maven Central in a form usable here). The real one fetches the values published on
 * the Firebase console and activates them. Here the console is `serverValues` (empty: nothing is
 * published; only tests put values in it). fetchAndActivate copies it into the active values and
 * answers, through a completed Task, true when that changed them. The minimum fetch interval of the
 * settings is kept but not applied (there is no server to spare). getBoolean reads the active value
 * ("true" or "1" is true) and is false for a key with none, the real static default, since the code
 * sets no defaults. Each fetch is printed to the log (tag "FirebaseRemoteConfig").
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    /** The values published on the console, as strings. Only tests put values here. */
    public static final Map<String, String> serverValues = new ConcurrentHashMap<>();

    private static FirebaseRemoteConfig instance;
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>(serverValues);
        boolean activated = !fetched.equals(active);
        active = fetched;
        Log.i(TAG, "fetchAndActivate " + fetched + " activated=" + activated);
        return Tasks.forResult(activated);
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }
}
