package com.jaltano.sdk.overseas.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.lanvelor.AppActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Test helper of the float area: starts the game (AppActivity under Robolectric, whose engine stand-in
 * runs UserSdk.onGLCreated → permissions → BN_Platform.init) against the backend stand-in, logs a new
 * player in through BN_Platform.login (INIT auto_reg "1": quick registration) and onLoginRsp, and
 * finds and taps views in every window the way a player would.
 */
public final class FloatGame {

    public final Backend backend;
    public final Activity activity;
    /** Results of the login callback (BN_Platform.login), "code json". */
    public final List<String> loginResults = new ArrayList<>();

    private FloatGame(Backend backend, Activity activity) {
        this.backend = backend;
        this.activity = activity;
    }

    /** Starts the game (till the INIT answer is read); the player agreed to the privacy terms on an earlier start. */
    public static FloatGame start() {
        Backend backend = TestBackend.start();
        backend.setInit("auto_reg", "1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences("gameInfo", 0).edit().putBoolean("agreeProtocol", true).commit();
        FloatGame game = new FloatGame(backend, Robolectric.buildActivity(AppActivity.class).setup().get());
        try {
            game.waitFor("init answer", () -> BN_Platform.getInstance().isShowGameSpiritButton());
        } finally {
            // back to the data file's value for the other tests of this JVM
            backend.setInit("auto_reg", "0");
        }
        return game;
    }

    /** Logs a new player in (quick registration), then the game's server check: onLoginRsp reports 7. */
    public FloatGame login() {
        BN_Platform.getInstance().login(activity, (code, data) -> loginResults.add(code + " " + data));
        waitFor("privacy prompt", () -> view("bn_os_btn_agree") != null);
        click("bn_os_btn_agree");
        waitFor("login", () -> !loginResults.isEmpty());
        assertEquals('0', loginResults.get(0).charAt(0));
        String sid = loginResults.get(0).substring(2);
        final int[] rsp = {0};
        try {
            sid = new JSONObject(sid).getString("sid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        BN_Platform.getInstance().onLoginRsp(backend.verify(sid), (code, data) -> rsp[0] = code);
        waitFor("onLoginRsp", () -> rsp[0] != 0);
        assertEquals(7, rsp[0]);
        return this;
    }

    /** Runs the main looper (and the time it waits for) until the condition holds, OkHttp answers included. */
    public void waitFor(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs what the main looper has to do now (and after the given time). */
    public void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        waitFor("idle", () -> true);
    }

    /** The shown view with this id name, searched in the topmost window first; null if none. */
    public View view(String idName) {
        int id = UIManager.getID(activity, idName);
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The shown view with this text, topmost window first; null if none. */
    public View viewWithText(String text) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = withText(roots.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The topmost shown view of this class; null if none. */
    public <T extends View> T viewOfType(Class<T> type) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            T v = ofType(roots.get(i), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static <T extends View> T ofType(View v, Class<T> type) {
        if (!v.isShown()) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = ofType(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(String idName) {
        View v = view(idName);
        assertNotNull(idName + " is not shown", v);
        v.performClick();
        settle(0);
    }

    public void type(String idName, String text) {
        View v = view(idName);
        assertNotNull(idName + " is not shown", v);
        ((TextView) v).setText(text);
    }

    public String text(String idName) {
        View v = view(idName);
        assertNotNull(idName + " is not shown", v);
        return ((TextView) v).getText().toString();
    }
}
