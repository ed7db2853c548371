/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base). The real
 * one checks the installed Google Play services app and, when it is missing or old, shows a dialog
 * built from play-services-base's own resources, which an AAR's classes cannot reach here (tried:
 * it stops on the missing com.google.android.gms.version meta-data). The host stands in for a
 * device with Google Play services up to date, so the task answers success at once.
 */
package com.google.android.gms.common;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return Tasks.forResult(null);
    }
}
