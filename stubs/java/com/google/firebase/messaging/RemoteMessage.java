/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging; Firebase is not
 * served on Maven Central in a form usable here). A push message built, as the real one, from the
 * extras of the messaging intent: the notification part is read from the keys "gcm.n.title",
 * "gcm.n.body" and "gcm.n.android_channel_id"; with none of them the message is data-only and
 * getNotification() is null.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Notification getNotification() {
        if (bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body")
                || bundle.containsKey("gcm.n.android_channel_id")) {
            return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String channelId;

        private Notification(Bundle bundle) {
            title = bundle.getString("gcm.n.title");
            body = bundle.getString("gcm.n.body");
            channelId = bundle.getString("gcm.n.android_channel_id");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
