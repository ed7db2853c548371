/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging; Firebase is not
 * served on Maven Central in a form usable here). The real one registers the app instance with
 * Firebase Cloud Messaging and answers its registration token. This one makes a token on the first
 * getToken() and keeps it for the process (printed to the log, tag "FirebaseMessaging"); a test
 * reads it with FirebaseMessaging.getInstance().getToken().getResult(). Like the real one,
 * getInstance() needs FirebaseApp.initializeApp first.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            Log.i(TAG, "token made: " + token);
        }
        return Tasks.forResult(token);
    }
}
