package com.jaltano.sdk.overseas.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltano.sdk.overseas.TestBackend;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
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
    /** The sid of the last login that reached Lua. */
    static String lastSid;
    static Activity game;

    private Player() {
    }

    /** Starts the game as after installation (com.lanvelor.Start) and registers Lua's functions. */
    static Activity startGame() {
        backend = TestBackend.start();
        game = Start.launch();
        UserSdk.registerLuaFunc(LUA_LOGIN, 2, 3, LUA_LOGOUT);
        return game;
    }

    /** A build for another market (manifest meta-data BN_SDK_TYPE), set before the game starts. */
    static void sdkType(String type) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString("BN_SDK_TYPE", type);
    }

    /** Opens the area-code list under the selector and picks the row showing this text. */
    static void pickArea(String row) {
        tap("bn_os_tv_tel_area_code");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> list = (AdapterView<?>) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), row)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no area " + row);
    }

    /** The next code sent by mail or SMS to this address (or "area_code,phone"). */
    static String newCode(String to, String before) {
        waitFor("code to " + to, () -> backend.lastCode(to) != null && !backend.lastCode(to).equals(before));
        return backend.lastCode(to);
    }

    /** From the first login screen of a non-Kr build: other login, Phone, area and number, the code by SMS. */
    static JSONObject phoneLogin(String area, String areaCode, String phone) throws Exception {
        tap("bn_os_btn_other_login");
        tapItem("bn_os_gv_login_list", "Phone");
        pickArea(area);
        type("bn_os_etx_tel_num", phone);
        String to = areaCode + "," + phone;
        String before = backend.lastCode(to);
        tap("bn_os_btn_next");
        String code = newCode(to, before);
        ViewGroup boxes = (ViewGroup) await("bn_os_verify_view");
        ((EditText) boxes.getChildAt(1)).setText(code);
        tap("bn_os_btn_login");
        return lua(LUA_LOGIN);
    }

    /** From the first login screen: other login, Register tab, an e-mail address, its code, a password: Lua gets the login. */
    static JSONObject signUpByMail(String mail, String password) throws Exception {
        tap("bn_os_btn_other_login");
        tap("bn_os_btn_user_reg");
        awaitText("bn_os_btn_ok", "Sign up");
        type("bn_os_etx_user_name", mail);
        tap("bn_os_btn_send_code");
        type("bn_os_etx_code", newCode(mail, null));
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
        ShadowToast.reset();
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
                JSONObject value = new JSONObject(call.value);
                lastSid = value.optString("sid", lastSid);
                return value;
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
