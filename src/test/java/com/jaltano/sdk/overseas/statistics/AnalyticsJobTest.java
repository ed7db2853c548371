package com.jaltano.sdk.overseas.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * B2: the SDK's analytics events reach AppsFlyer, Firebase and Facebook under the names that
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

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(AppActivity game, String id) {
        Start.waitFor(() -> {
            try {
                return Start.view(game, id).isShown();
            } catch (AssertionError e) {
                return false;
            }
        });
        Start.click(game, id);
    }

    /** The player starts a guest account from the login screen ("Quick start"); returns the login's sid. */
    static String quickStart(AppActivity game) throws Exception {
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        UserSdk.login();
        Start.waitFor(() -> Start.screen(game).contains("SelectLoginFragment"));
        AdapterView<?> methods = (AdapterView<?>) Start.view(game, "bn_os_gv_login_list");
        View quick = find(methods, "Quick start");
        while (quick.getParent() != methods) {
            quick = (View) quick.getParent();
        }
        methods.performItemClick(quick, methods.indexOfChild(quick), 0);
        tap(game, "bn_os_btn_agree");
        tap(game, "bn_os_btn_start_game");
        Start.waitFor(() -> !Cocos2dxLuaJavaBridge.calls.isEmpty());
        return new JSONObject(Cocos2dxLuaJavaBridge.calls.get(0).value).getString("sid");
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
        String sid = quickStart(game);
        assertTrue(af().contains("af_login"));
        String way = firebase("login").getString("method");
        assertFalse(way.isEmpty());
        assertEquals(way, firebase("sign_up").getString("method"));
        assertEquals(way, facebook("fb_mobile_complete_registration").getString("fb_registration_method"));
        assertEquals(way, facebook("login").getString("login_in"));

        // The account was activated yesterday (as yesterday's session stored it): when the game
        // server has verified this login, it counts as a second-day retention, sent once.
        SdCardDataManager.getInstance().saveOnlineData("Activation", TimeUtil.getRetentedUserDay(-1));
        String rsp = TestBackend.start().verify(sid);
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
