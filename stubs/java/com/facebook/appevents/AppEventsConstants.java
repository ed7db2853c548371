/*
 * Stand-in for com.facebook.appevents.AppEventsConstants (Facebook Android SDK, facebook-core): the
 * event and parameter names the code uses, with the SDK's published values. See
 * com.facebook.FacebookSdk for why the SDK is replaced.
 */
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_ORDER_ID = "fb_order_id";

    private AppEventsConstants() {
    }
}
