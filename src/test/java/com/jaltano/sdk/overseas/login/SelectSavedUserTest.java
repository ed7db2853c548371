/*
 * Registers a guest, logs out through switchAccount, and checks that the next login shows the
 * saved guest and logs it in with a single tap.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Select saved user: after a logout the saved account is offered and logs in with one tap. */
@RunWith(RobolectricTestRunner.class)
public class SelectSavedUserTest {

    @Test
    public void savedAccountLogsInAgain() throws Exception {
        startGame();
        UserSdk.login();
        tapItem("bn_os_gv_login_list", "Quick start");
        tap("bn_os_btn_agree");
        // The quick-start screen prefixes "Account : ", while the saved-user screen shows the bare
        // name, so the prefix is stripped before comparing.
        String guest = ((TextView) await("bn_os_tv_user_name")).getText().toString().replace("Account : ", "");
        tap("bn_os_btn_start_game");
        // This login is only taken from Lua here; the check that counts is on the second login.
        lua(LUA_LOGIN);
        UserSdk.switchAccount();
        lua(LUA_LOGOUT);

        UserSdk.login();
        // No auto login happens after a switch, so the saved-user screen shows the guest name
        // instead.
        assertEquals(guest, ((TextView) await("bn_os_tv_user_name")).getText().toString());
        tap("bn_os_btn_login");
        verified(lua(LUA_LOGIN));
    }
}
