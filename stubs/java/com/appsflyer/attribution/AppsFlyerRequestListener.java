/*
 * Stand-in for com.appsflyer.attribution.AppsFlyerRequestListener (AppsFlyer SDK; the real
 * com.appsflyer:af-android-sdk 6.9.0 does not run on this host, see com.appsflyer.AppsFlyerLib):
 * the answer to one AppsFlyerLib.logEvent.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
