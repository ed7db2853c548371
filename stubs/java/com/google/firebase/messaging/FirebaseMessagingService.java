/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging; Firebase
 * is not served on Maven Central in a form usable here). The real service receives pushes from
 * Firebase Cloud Messaging. This one is the base class the app's service extends: the callbacks do
 * nothing, and an intent with action "com.google.firebase.MESSAGING_EVENT" started on the service
 * (e.g. Robolectric.buildService(cls, intent).create().startCommand(0, 1)) is turned into a
 * RemoteMessage from the intent's extras and handed to onMessageReceived. No token is pushed to
 * onNewToken: a test calls it on the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
