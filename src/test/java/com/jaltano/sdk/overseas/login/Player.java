package com.jaltano.sdk.overseas.login;

import static com.lanvelor.Start.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What a player does in the login tests, beyond com.lanvelor.Start (the start and the shared
 * driver): a build for another market, the area-code picker, and the login screens' flows.
 */
final class Player {

    private Player() {
    }

    /** Starts the game as after installation (com.lanvelor.Start) and registers Lua's functions; time passes while the player waits. */
    static Activity startGame() {
        Activity game = Start.launch();
        Start.tick = Duration.ofMillis(50);
        UserSdk.registerLuaFunc(LUA_LOGIN, LUA_SWITCH, LUA_PAY, LUA_LOGOUT);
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
            if (withText(list.getAdapter().getView(i, null, list), row) != null) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no area " + row);
    }

    /** From the first login screen of a non-Kr build: other login, Phone, area and number, the code by SMS: the login Lua gets. */
    static String phoneLogin(String area, String areaCode, String phone) {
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

    /** From the first login screen: other login, Register tab, an e-mail address, its code, a password: the login Lua gets. */
    static String signUpByMail(String mail, String password) {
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

    /**
     * On the forgot-password screen: the account (to: where its code goes), the code sent, a new
     * password; the change is confirmed, and the saved account then logs in with it.
     */
    static void resetPassword(String account, String to) throws Exception {
        type("bn_os_etx_user_name", account);
        String before = backend.lastCode(to);
        tap("bn_os_btn_send_code");
        type("bn_os_etx_code", newCode(to, before));
        type("bn_os_etx_user_pass", "newpass88");
        tap("bn_os_btn_ok");
        waitFor("reset", () -> toast().equals("The password was changed"));
        tap("bn_os_btn_login");
        verified(lua(LUA_LOGIN));
    }
}
