/*
 * Signs up a plain user name, then checks that password login refuses a wrong password and an
 * empty name with the screen's message, and that the right pair still logs in. Refusals are
 * detected by polling the toast text, and called(LUA_LOGIN) after a pause proves no refusal
 * reached Lua.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login by account and password: a wrong password and an empty field are refused, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void accountLoginRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        startGame();
        UserSdk.login();
        // A plain user name takes no mail code, unlike signUpByMail: the Register tab goes
        // straight from name and password to its OK button.
        tap("bn_os_btn_other_login");
        tap("bn_os_btn_user_reg");
        awaitText("bn_os_btn_ok", "Sign up");
        type("bn_os_etx_user_name", "player7");
        type("bn_os_etx_user_name", "player7");
        type("bn_os_etx_user_pass", "secret77");
        tap("bn_os_btn_ok");
        verified(lua(LUA_LOGIN));

        // Switching account makes the SDK call Lua's logout, and lua(LUA_LOGOUT) takes that call
        // so the later checks start from a logged-out game.
        UserSdk.switchAccount();
        lua(LUA_LOGOUT);
        UserSdk.login();
        // After a logout the saved account is offered first, so select user leads on to the
        // other-login screen.
        tap("bn_os_btn_select_user");
        tap("bn_os_btn_other_login");
        type("bn_os_etx_user_name", "player7");
        type("bn_os_etx_user_pass", "secret78");
        tap("bn_os_btn_ok");
        waitFor("refusal", () -> toast().equals("Login failed , Wrong password."));
        // Clearing the name, with the wrong password still typed, must give the "does not exist"
        // refusal rather than the wrong-password one.
        type("bn_os_etx_user_name", "");
        tap("bn_os_btn_ok");
        waitFor("refusal", () -> toast().equals("Login failed , The account  does not exist."));
        // The pause lets any late login callback arrive before asserting none did.
        settle(500);
        assertFalse(called(LUA_LOGIN));
        type("bn_os_etx_user_name", "player7");
        type("bn_os_etx_user_pass", "secret77");
        tap("bn_os_btn_ok");
        verified(lua(LUA_LOGIN));
    }
}
