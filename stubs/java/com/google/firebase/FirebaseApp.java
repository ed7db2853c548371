/*
 * Stand-in for com.google.firebase.FirebaseApp (firebase-common; Firebase is not served on Maven
 * Central in a form usable here). The real one reads the project's google-services values from
 * resources and starts the Firebase components. This one only marks the default app as made:
 * FirebaseMessaging.getInstance() and FirebaseRemoteConfig.getInstance() throw
 * IllegalStateException, as the real ones do, until initializeApp has run in the process.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
            Log.i(TAG, "default app initialized for " + context.getPackageName());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process;"
                    + " call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }
}
