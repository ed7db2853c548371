/*
 * Holds the app's FCM token and turns push content into a local notification. init asks Firebase
 * for the current token asynchronously, and the messaging service passes refreshed tokens in
 * through setToken, so token stays empty until one of them completes. sendNotification builds a
 * tap intent that opens the app's launcher activity. It hands that intent to a lazily created
 * NotificationUtils, which keeps its channel and manager across calls. Each public operation
 * catches every Throwable and reports it to StatisticsReporter.
 */
package com.jaltano.sdk.overseas.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.device.ApkInfo;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public class FirebaseMessagManager {

    public static final FirebaseMessagManager instance = new FirebaseMessagManager();
    private NotificationUtils notificationUtils;

    public static FirebaseMessagManager getInstance() {
        return instance;
    }

    /**
     * Holds an empty string, not null, until a token arrives from either source.
     */
    private String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // google 自身推送
    public void init(Context context) {
        try {
            Log.d("[FirebaseMessagManager] init start");
            // The token arrives later on the task's listener, so init returns before it is known.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.d("[FirebaseMessagManager] getToken failed : " + task.getException());
                                return;
                            }
                            token = task.getResult();
                            Log.d("[FirebaseMessagManager] Token : " + token);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("[FirebaseMessagManager] init Fail , " + e.getMessage());
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void goGooglePlayServices(Activity activity) {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            // Prompts the user to install, update or enable Google Play services when the device
            // needs it.
            googleApiAvailability.makeGooglePlayServicesAvailable(activity);

        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void sendNotification(Context context, String title, String text) {
        try {
            // The id falls in 0 to 999 and is also the PendingIntent request code, so a repeated
            // id updates the earlier intent and replaces that notification.
            int notificationId = (int) (Math.random() * 1000);
            String packageName = context.getApplicationContext().getPackageName();
            String className = ApkInfo.getLauncherActivityNameByPackageName(context, packageName);
            Intent intent = new Intent();
            intent.setClassName(context, className);
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Created once, with the first context passed in; later calls reuse it and the channel
            // it registered.
            if (notificationUtils == null) {
                notificationUtils = new NotificationUtils(context);
            }
            notificationUtils.sendNotification(notificationId, title, text, contentIntent);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
