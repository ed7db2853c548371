/*
 * Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer SDK; the real
 * com.appsflyer:af-android-sdk 6.9.0 does not run on this host, see AppsFlyerLib): the attribution
 * callbacks the app hands to AppsFlyerLib.init.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
