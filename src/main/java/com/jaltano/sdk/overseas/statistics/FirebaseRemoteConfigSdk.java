/*
 * Fetches Firebase Remote Config once at init and, when the fetch activates new values, turns
 * three boolean flags into prediction events. init sets a one-hour minimum fetch interval, calls
 * fetchAndActivate, and handles the result in a completion listener tied to the Activity. For each
 * will_pay key that reads true, the listener sends the matching prediction_payer event through
 * BN_AnalyticsSDK.uploadDefEvent.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jaltano.sdk.overseas.common.Log;

/**
 * firebase remoteConfig
 */
public final class FirebaseRemoteConfigSdk {
    /**
     * Each of these keys, when it reads true, sends the prediction_payer event with the same
     * number.
     */
    private static final String PAY_25_KEY = "will_pay_25";
    private static final String PAY_50_KEY = "will_pay_50";
    private static final String PAY_75_KEY = "will_pay_75";

    private static FirebaseRemoteConfigSdk instance = new FirebaseRemoteConfigSdk();

    private FirebaseRemoteConfig remoteConfig;

    /**
     * 是否已初始化
     */
    private boolean initialized = false;

    private String logPrefix = "[OsFirebaseRemoteConfig]:";

    public static FirebaseRemoteConfigSdk getInstance() {
        return instance;
    }

    public final void init(Activity activity) {
        if (activity == null) {
            Log.d(logPrefix + "OsFirebaseRemoteConfig init fail , activity is null");
            return;
        }
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // A fetch within 3600 seconds of the last successful one is served from the cached
            // values instead of the network.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);

            final FirebaseRemoteConfigSdk self = this;
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                if (task.isSuccessful()) {
                                    Log.d(self.logPrefix + "mFirebaseRemoteConfig task isSuccessful");
                                    // The result is true only when this call activated newly
                                    // fetched values. If the fetched config was already active, it
                                    // is false and no prediction events are sent, so a later
                                    // launch with unchanged config sends none.
                                    Boolean updated = task.getResult();
                                    Log.d(self.logPrefix + "result = " + updated);
                                    if (updated != null && updated) {
                                        Log.d(self.logPrefix + "task.getResult is true");
                                        // The three flags are checked independently, so zero to
                                        // three events can be sent in one callback. getBoolean
                                        // returns false for a key that is not in the config.
                                        if (self.remoteConfig.getBoolean(PAY_25_KEY)) {
                                            Log.d(self.logPrefix + "start prediction_payer evens");
                                            BN_AnalyticsSDK.getInstance().uploadDefEvent("", "prediction_payer_25", null);
                                            Log.d(self.logPrefix + "finish prediction_payer_25 evens");
                                        }
                                        if (self.remoteConfig.getBoolean(PAY_50_KEY)) {
                                            Log.d(self.logPrefix + "start prediction_payer evens");
                                            BN_AnalyticsSDK.getInstance().uploadDefEvent("", "prediction_payer_50", null);
                                            Log.d(self.logPrefix + "finish prediction_payer_50 evens");
                                        }
                                        if (self.remoteConfig.getBoolean(PAY_75_KEY)) {
                                            Log.d(self.logPrefix + "start prediction_payer evens");
                                            BN_AnalyticsSDK.getInstance().uploadDefEvent("", "prediction_payer_75", null);
                                            Log.d(self.logPrefix + "finish prediction_payer_75 evens");
                                        }
                                    } else {
                                        Log.d(self.logPrefix + "task.getResult is false");
                                    }
                                } else {
                                    Log.d(self.logPrefix + "mFirebaseRemoteConfig task not Successful");
                                }
                            } catch (Throwable e) {
                                // 回调中的异常忽略
                            }
                        }
                    });
        } catch (Throwable e) {
            // This catch covers only the synchronous setup calls; the listener runs later and
            // handles its own errors silently.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
