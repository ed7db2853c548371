package com.lanvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.view.PermissionActivity;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.lanvelor.userSdk.UserSdk;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The start: the game's launcher activity AppActivity on Robolectric (the Android host here), with
 * BN_Application from the manifest, against the SDK's backend stand-in on 127.0.0.1 (TestBackend
 * sets ApiUrls.baseUrl and trackUrl). A player accepts the permission screen and the privacy
 * prompt; the game's Lua then registers its callbacks and asks for the login. It prints init's
 * result code, the SDK screen on show and the calls that reached Lua.
 * Run: mvn -q -B test-compile exec:exec   (README).
 * It is also the tests' driver: they start the game through launch() and do what a player does
 * with the methods below (wait, find and tap views, type, read what reached Lua).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The ids the game's Lua registers its login, switch, pay and logout functions under (UserSdk.registerLuaFunc). */
    public static final int LUA_LOGIN = 1, LUA_SWITCH = 2, LUA_PAY = 3, LUA_LOGOUT = 4;

    /** The last game launched. */
    public static ActivityController<AppActivity> controller;
    /** The backend stand-in the game talks to (launch() starts it). */
    public static Backend backend;
    /**
     * How far the looper's clock moves on in each round of waitFor(what, condition), as time passes
     * while a player waits (pagers scroll, delayed steps come). Zero: only what is due now runs, and
     * a test moves time on itself (settle); the login and payment tests let it pass.
     */
    public static Duration tick = Duration.ZERO;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void backendStandIn() {
        System.out.println("backend stand-in: " + TestBackend.start().url());
    }

    @Test
    public void run() {
        AppActivity game = launch();
        System.out.println("init result code: " + initCode());
        UserSdk.registerLuaFunc(LUA_LOGIN, LUA_SWITCH, LUA_PAY, LUA_LOGOUT);
        System.out.println("Lua getInfo: " + UserSdk.getInfo());
        UserSdk.login();
        waitFor(() -> !screen(game).isEmpty());
        System.out.println("SDK screen on show: " + screen(game));
        System.out.println("calls that reached Lua: " + Cocos2dxLuaJavaBridge.calls);
    }

    /**
     * Launches AppActivity as a player does, on a phone whose shared storage is mounted: the
     * permission screen (when permissions are missing) is accepted, and so is the privacy prompt
     * when the SDK shows it. Returns once init has reported its code, or shows the bulletin that
     * holds init until the player closes it.
     */
    public static AppActivity launch() {
        backend = TestBackend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next != null && next.getComponent() != null && PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
            screen.findViewById(id("bn_os_next_text")).performClick();
            String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            shadowOf(screen.getApplication()).grantPermissions(asked);
            screen.onRequestPermissionsResult(1, asked, new int[asked.length]);
        }
        waitFor(() -> initCode() != null || screen(game).contains("ProtocolView"));
        if (initCode() == null) {
            click("bn_os_btn_user_protocol");
            if (view("bn_os_btn_privacy_protocol") != null) {
                // a row for each agreement in landscape; in portrait the first row ticks both
                click("bn_os_btn_privacy_protocol");
            }
            click("bn_os_btn_start_game");
            String bulletin = UIManager.getText("bn_os_tv_bulletin_title_text");
            waitFor(() -> initCode() != null || viewWithText(bulletin) != null);
        }
        return game;
    }

    /** The code UserSdk's init callback logged, or null before init has answered. */
    public static String initCode() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("User")) {
            if (item.msg.startsWith("init onFinished========")) {
                return item.msg.substring("init onFinished========".length()).split(" ")[0];
            }
        }
        return null;
    }

    /** The SDK's dialogs on show over the game, with the page each one shows. */
    public static String screen(Activity game) {
        StringBuilder shown = new StringBuilder();
        for (Fragment dialog : game.getFragmentManager().getFragments()) {
            if (!(dialog instanceof DialogFragment)) {
                continue;
            }
            shown.append(dialog.getTag()).append('[');
            for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
                if (page.isVisible()) {
                    shown.append(' ').append(page.getTag() != null ? page.getTag() : page.getClass().getSimpleName());
                }
            }
            shown.append(" ] ");
        }
        return shown.toString().trim();
    }

    // ---- waiting: the main looper is paused, and OkHttp's threads post their answers to it

    /** Runs the main looper until the condition holds (15 s at the most; then it says so in the log and goes on). */
    public static void waitFor(BooleanSupplier condition) {
        if (!run(condition, Duration.ZERO, 15000)) {
            Log.w("Start", "gave up waiting");
        }
    }

    /** Runs the main looper, its clock moving on by tick a round, until the condition holds; fails after 5 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        if (!run(condition, tick, 5000)) {
            throw new AssertionError("timed out waiting for " + what + "; toast: " + toast());
        }
    }

    private static boolean run(BooleanSupplier condition, Duration step, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (!step.isZero()) {
                for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                    scroll(root);
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** No frames are drawn here: move pagers on as drawing would (ViewPager scrolls in computeScroll). */
    private static void scroll(View v) {
        if (v instanceof ViewPager) {
            v.computeScroll();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Runs what the main looper has to do now and in the given time (its clock moves on by it). */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- views: what the SDK's dialogs and windows show, topmost window first

    public static int id(String name) {
        return UIManager.getID(RuntimeEnvironment.getApplication(), name);
    }

    /** The shown view with this id name, or null (a pager's other pages lie beside the shown one, outside its bounds). */
    public static View view(String idName) {
        int id = id(idName);
        return inWindows(v -> v.getId() == id && v.getGlobalVisibleRect(new Rect()));
    }

    /** The shown view that shows this text, or null. */
    public static View viewWithText(String text) {
        return inWindows(v -> shows(v, text));
    }

    /** The shown view of this class, or null. */
    public static <T extends View> T viewOfType(Class<T> type) {
        return type.cast(inWindows(type::isInstance));
    }

    /** The view under root (root too) that shows this text, or null. */
    public static View withText(View root, String text) {
        return find(root, v -> shows(v, text));
    }

    /** The view of this class under root (root too), or null. */
    public static <T extends View> T viewOfType(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    private static boolean shows(View v, String text) {
        return v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    private static View inWindows(Predicate<View> wanted) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible view under v (v too) that is wanted; hidden views and what they hold are passed over. */
    private static View find(View v, Predicate<View> wanted) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the view with this id name is shown. */
    public static View await(String idName) {
        waitFor(idName, () -> view(idName) != null);
        return view(idName);
    }

    /** Waits until the shown view with this id shows this text (e.g. a pager has turned to another page). */
    public static void awaitText(String idName, String text) {
        waitFor(idName + " " + text, () -> view(idName) instanceof TextView && shows(view(idName), text));
    }

    /** Taps the view with this id name that is shown now. */
    public static void click(String idName) {
        View v = view(idName);
        if (v == null) {
            throw new AssertionError(idName + " is not shown");
        }
        v.performClick();
        idle();
    }

    /** Waits until the view with this id name is shown and taps it; toast() then tells what the tap brought. */
    public static void tap(String idName) {
        View v = await(idName);
        ShadowToast.reset();
        v.performClick();
        idle();
    }

    /** Taps the item of a list or grid that shows this text. */
    public static void tapItem(String listId, String text) {
        AdapterView<?> list = (AdapterView<?>) await(listId);
        ShadowToast.reset();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + listId);
    }

    /** Types into the field with this id name, once it is shown. */
    public static void type(String idName, String text) {
        ((EditText) await(idName)).setText(text);
    }

    /** The text the view with this id name shows now. */
    public static String text(String idName) {
        View v = view(idName);
        if (v == null) {
            throw new AssertionError(idName + " is not shown");
        }
        return ((TextView) v).getText().toString();
    }

    /** The latest toast's text ("null" if none). */
    public static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    // ---- what reaches Lua, and the game server's check

    /** Waits for the next call into this Lua function and returns its string. */
    public static String lua(int function) {
        waitFor("Lua function " + function, () -> called(function));
        for (Cocos2dxLuaJavaBridge.LuaCall call : Cocos2dxLuaJavaBridge.calls) {
            if (call.functionId == function) {
                Cocos2dxLuaJavaBridge.calls.remove(call);
                return call.value;
            }
        }
        throw new AssertionError();
    }

    /** Whether a call into this Lua function is there, not yet read by lua(). */
    public static boolean called(int function) {
        return Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.functionId == function);
    }

    /** A player starts a guest account from the login screen (Quick start, agree, start game): the login Lua gets. */
    public static String quickStart() {
        UserSdk.login();
        tapItem("bn_os_gv_login_list", "Quick start");
        tap("bn_os_btn_agree");
        tap("bn_os_btn_start_game");
        return lua(LUA_LOGIN);
    }

    /** A login reported to Lua: status 0 and a sid the game server accepts; the server's answer. */
    public static String verified(String login) throws Exception {
        JSONObject value = new JSONObject(login);
        if (value.getInt("status") != 0) {
            throw new AssertionError("login status " + login);
        }
        return verify(value.getString("sid"));
    }

    /** The game server's check of a login's sid (Backend.verify plays it): its answer, which must hold the access token. */
    public static String verify(String sid) {
        String answer = backend.verify(sid);
        if (!answer.contains("accessToken")) {
            throw new AssertionError("sid not accepted: " + answer);
        }
        return answer;
    }

    /** The next code the backend sends by mail or SMS to this address (or "area_code,phone"), other than before. */
    public static String newCode(String to, String before) {
        waitFor("code to " + to, () -> backend.lastCode(to) != null && !backend.lastCode(to).equals(before));
        return backend.lastCode(to);
    }
}
