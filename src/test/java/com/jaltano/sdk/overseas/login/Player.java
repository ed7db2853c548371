package com.jaltano.sdk.overseas.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.lanvelor.AppActivity;
import com.lanvelor.userSdk.UserSdk;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What a player does in the login tests: starts the game (Lua registers its functions, the privacy
 * prompt is accepted), taps the SDK's views by their id names and reads what reached Lua.
 */
final class Player {
    static final int LUA_LOGIN = 1, LUA_LOGOUT = 4;

    static Backend backend;
    static Activity game;

    private Player() {
    }

    /** Starts the game as after installation and waits until the SDK is initialised. */
    static Activity startGame() {
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UserSdk.registerLuaFunc(LUA_LOGIN, 2, 3, LUA_LOGOUT);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        tap("bn_os_btn_user_protocol");
        tap("bn_os_btn_start_game");
        waitFor("init", () -> !InitManager.getInstance().getLoginListRange(0, -1).isEmpty());
        return game;
    }

    /** From the first login screen: other login, Register tab, an e-mail address, its code, a password: Lua gets the login. */
    static JSONObject signUpByMail(String mail, String password) throws Exception {
        tap("bn_os_btn_other_login");
        tap("bn_os_btn_user_reg");
        awaitText("bn_os_btn_ok", "Sign up");
        type("bn_os_etx_user_name", mail);
        tap("bn_os_btn_send_code");
        waitFor("mail code", () -> backend.lastCode(mail) != null);
        type("bn_os_etx_code", backend.lastCode(mail));
        type("bn_os_etx_user_pass", password);
        tap("bn_os_btn_ok");
        return lua(LUA_LOGIN);
    }

    /** Runs the main looper (and its clock) until the condition holds; OkHttp answers come from other threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (game != null) {
                for (Fragment f : game.getFragmentManager().getFragments()) {
                    scroll(f.getView());
                }
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what + "; toast: " + ShadowToast.getTextOfLatestToast());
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

    /** The shown view with this id in the SDK's dialogs, or null. */
    static View view(String idName) {
        int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
        for (Fragment f : game.getFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : find(f.getView(), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        // a pager's other pages are laid out beside the shown one, outside its bounds
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View await(String idName) {
        waitFor(idName, () -> view(idName) != null);
        return view(idName);
    }

    /** Waits until the shown view with this id shows this text (e.g. a pager has turned to another page). */
    static void awaitText(String idName, String text) {
        waitFor(idName + " " + text, () -> view(idName) instanceof TextView
                && text.equals(((TextView) view(idName)).getText().toString()));
    }

    static void tap(String idName) {
        View v = await(idName);
        ShadowToast.reset();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(String idName, String text) {
        ((EditText) await(idName)).setText(text);
    }

    /** Taps the item of a list or grid whose text view shows this text. */
    static void tapItem(String listId, String text) {
        AdapterView<?> list = (AdapterView<?>) await(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + listId);
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the next call into this Lua function and returns its JSON. */
    static JSONObject lua(int function) throws Exception {
        waitFor("Lua function " + function, () -> Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.functionId == function));
        for (Cocos2dxLuaJavaBridge.LuaCall call : Cocos2dxLuaJavaBridge.calls) {
            if (call.functionId == function) {
                Cocos2dxLuaJavaBridge.calls.remove(call);
                return new JSONObject(call.value);
            }
        }
        throw new AssertionError();
    }

    static boolean luaCalled(int function) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.functionId == function);
    }

    /** A login reported to Lua: status 0 and a sid the game server accepts (Backend.verify plays it). */
    static String verifiedSid(JSONObject login) throws Exception {
        assertNotNull(login);
        if (login.getInt("status") != 0) {
            throw new AssertionError("login status " + login);
        }
        String answer = backend.verify(login.getString("sid"));
        if (!answer.contains("accessToken")) {
            throw new AssertionError("sid not accepted: " + answer);
        }
        return answer;
    }
}
