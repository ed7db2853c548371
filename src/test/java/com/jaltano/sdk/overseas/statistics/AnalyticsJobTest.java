package com.jaltano.sdk.overseas.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.lanvelor.AppActivity;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's analytics events reach AppsFlyer, Firebase and Facebook under the names that
 * def_event.json gives each of them: at the first start, for Firebase remote config's payer
 * prediction, at sign-up and login, and on the second day after activation (once).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static List<String> af() {
        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent e : new ArrayList<>(AppsFlyerLib.events)) {
            names.add(e.name);
        }
        return names;
    }

    private static List<String> firebase() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : new ArrayList<>(FirebaseAnalytics.events)) {
            names.add(e.name);
        }
        return names;
    }

    private static Bundle firebase(String name) {
        for (FirebaseAnalytics.LoggedEvent e : new ArrayList<>(FirebaseAnalytics.events)) {
            if (e.name.equals(name)) {
                return e.parameters;
            }
        }
        throw new AssertionError("no Firebase event " + name + " in " + firebase());
    }

    private static Bundle facebook(String name) {
        for (AppEventsLogger.LoggedEvent e : new ArrayList<>(AppEventsLogger.events)) {
            if (e.name.equals(name)) {
                return e.parameters;
            }
        }
        throw new AssertionError("no Facebook event " + name + " in " + AppEventsLogger.events);
    }

    @Test
    public void eventsMappedPerChannelRemoteConfigAndSecondDay() throws Exception {
        // A device whose shared storage is mounted (the SDK keeps its counters there too).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Firebase console predicts this player pays with 50 %.
        FirebaseRemoteConfig.serverValues.put("will_pay_50", "true");
        AppActivity game = Start.launch();

        // First start: first_open under each channel's name.
        Start.waitFor(() -> firebase().contains("prediction_payer_50"));
        assertTrue(af().contains("first_open"));
        assertTrue(firebase().contains("bn_first_open"));
        facebook("first_open");
        // Remote config: only the prediction the console set.
        assertTrue(af().contains("prediction_payer_50"));
        facebook("prediction_payer_50");
        assertFalse(firebase().contains("prediction_payer_25"));
        assertFalse(firebase().contains("prediction_payer_75"));

        // A player signs up as a guest and logs in.
        UserSdk.registerLuaFunc(Start.LUA_LOGIN, Start.LUA_SWITCH, Start.LUA_PAY, Start.LUA_LOGOUT);
        String login = Start.quickStart();
        assertTrue(af().contains("af_login"));
        String way = firebase("login").getString("method");
        assertFalse(way.isEmpty());
        assertEquals(way, firebase("sign_up").getString("method"));
        assertEquals(way, facebook("fb_mobile_complete_registration").getString("fb_registration_method"));
        assertEquals(way, facebook("login").getString("login_in"));

        // The account was activated yesterday (as yesterday's session stored it): when the game
        // server has verified this login, it counts as a second-day retention, sent once.
        SdCardDataManager.getInstance().saveOnlineData("Activation", TimeUtil.getRetentedUserDay(-1));
        String rsp = Start.verified(login);
        UserSdk.initUserInfo(rsp);
        Start.waitFor(() -> firebase().contains("retented_user_2nd_day"));
        UserSdk.initUserInfo(rsp);
        Start.idle();
        assertEquals(1, firebase().stream().filter("retented_user_2nd_day"::equals).count());
        assertEquals(1, af().stream().filter("retented_user_2nd_day"::equals).count());
        facebook("retented_user_2nd_day");
        assertFalse(firebase().contains("retented_user_3rd_day"));
    }
}
