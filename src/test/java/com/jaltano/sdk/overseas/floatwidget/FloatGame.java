package com.jaltano.sdk.overseas.floatwidget;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.TestBackend;
import com.lanvelor.Start;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper of the float area, beyond com.lanvelor.Start (the start and the shared driver): starts
 * the game with INIT's auto_reg "1" (quick registration) and logs a new player in through
 * BN_Platform.login and onLoginRsp, keeping what the login callback reports.
 */
public final class FloatGame {

    public final Activity activity;
    /** Results of the login callback (BN_Platform.login), "code json". */
    public final List<String> loginResults = new ArrayList<>();

    private FloatGame(Activity activity) {
        this.activity = activity;
    }

    /** Starts the game as a player does (com.lanvelor.Start.launch: permission screen and privacy prompt accepted). */
    public static FloatGame start() {
        TestBackend.start().setInit("auto_reg", "1");
        try {
            return new FloatGame(Start.launch());
        } finally {
            // back to the data file's value for the other tests of this JVM
            backend.setInit("auto_reg", "0");
        }
    }

    /** Logs a new player in (quick registration), then the game's server check: onLoginRsp reports 7. */
    public FloatGame login() {
        BN_Platform.getInstance().login(activity, (code, data) -> loginResults.add(code + " " + data));
        waitFor("privacy prompt", () -> view("bn_os_btn_agree") != null);
        click("bn_os_btn_agree");
        waitFor("login", () -> !loginResults.isEmpty());
        assertEquals('0', loginResults.get(0).charAt(0));
        String sid;
        try {
            sid = new JSONObject(loginResults.get(0).substring(2)).getString("sid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        final int[] rsp = {0};
        BN_Platform.getInstance().onLoginRsp(verify(sid), (code, data) -> rsp[0] = code);
        waitFor("onLoginRsp", () -> rsp[0] != 0);
        assertEquals(7, rsp[0]);
        return this;
    }
}
