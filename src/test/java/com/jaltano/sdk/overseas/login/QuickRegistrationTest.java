/*
 * Runs the guest quick start: the privacy prompt is agreed, the generated account name is shown,
 * and starting the game hands Lua a login whose JSON carries the expected extra and game ID.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanvelor.userSdk.UserSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quick (guest) registration: the new account is shown, the privacy prompt agreed, and Lua gets the login. */
@RunWith(RobolectricTestRunner.class)
public class QuickRegistrationTest {

    @Test
    public void quickStartRegistersAGuestAndLogsIn() throws Exception {
        startGame();
        UserSdk.login();
        tapItem("bn_os_gv_login_list", "Quick start");
        tap("bn_os_btn_agree");
        String account = ((TextView) await("bn_os_tv_user_name")).getText().toString();
        // The label must be "Account : guest" followed by one or more digits, for example "Account
        // : guest42".
        assertTrue(account, account.matches("Account : guest\\d+"));
        tap("bn_os_btn_start_game");
        String login = lua(LUA_LOGIN);
        JSONObject value = new JSONObject(login);
        // "bn" and "2001" are what this setup expects the SDK to put into the login JSON for the
        // game.
        assertEquals("bn", value.getString("extra"));
        assertEquals("2001", value.getString("gameID"));
        verified(login);
    }
}
