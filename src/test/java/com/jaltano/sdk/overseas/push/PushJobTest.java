/*
 * Drives the push service the way the platform would, by starting it with a MESSAGING_EVENT intent
 * whose extras carry the notification fields, then reading back what the notification manager's
 * shadow recorded. The single test runs in order: a complete push, then two incomplete pushes that
 * must add nothing, then a token handed straight to a newly created service instance.
 */
package com.jaltano.sdk.overseas.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * Firebase Cloud Messaging hands a push to BN_FirebaseMessagingService (the manifest's
 * MESSAGING_EVENT service); it becomes a notification on channel bn_game that opens the launcher
 * activity. A new token reaches the service and is kept for the statistics events.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Builds the intent Firebase would deliver. A null title or body leaves that extra out
     * entirely instead of setting an empty string, which is how the incomplete-push cases are
     * made.
     */
    private static void deliver(String title, String body) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(RuntimeEnvironment.getApplication(), BN_FirebaseMessagingService.class);
        if (title != null) {
            push.putExtra("gcm.n.title", title);
        }
        if (body != null) {
            push.putExtra("gcm.n.body", body);
        }
        // create() followed by startCommand(0, 1) runs the service's start handling on this
        // intent; each call builds a new service instance.
        Robolectric.buildService(BN_FirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void pushBecomesNotificationAndTokenIsKept() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver("Event", "Double rewards today");
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double rewards today", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationUtils.CHANNEL_ID, n.getChannelId());
        // The small icon must be the app's own icon, and the next check rules out the case where
        // both sides are zero.
        assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
        assertNotEquals(0, n.getSmallIcon().getResId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(NotificationUtils.CHANNEL_ID).getImportance());
        // getSavedIntent exposes the intent wrapped in the PendingIntent, so the target activity
        // is checked without firing it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.lanvelor.AppActivity", open.getComponent().getClassName());

        // Without a title or a body nothing is shown.
        deliver("Event", null);
        deliver(null, null);
        // Still one: the first complete push is the only notification shown.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Created without startCommand, only so that onNewToken can be called directly.
        ServiceController<BN_FirebaseMessagingService> service = Robolectric.buildService(BN_FirebaseMessagingService.class).create();
        service.get().onNewToken("token-2");
        // The token is read back through the manager singleton, so the service must store it
        // there.
        assertEquals("token-2", FirebaseMessagManager.getInstance().getToken());
    }
}
