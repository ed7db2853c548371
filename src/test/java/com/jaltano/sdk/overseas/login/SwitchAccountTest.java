/*
 * Checks that switchAccount logs the signed-up account out: Lua's logout receives status 0, the
 * user name and auto-login type are cleared, and the next login call shows the saved-user screen
 * instead of logging in.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.lanvelor.userSdk.UserSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserSdk.switchAccount: the SDK logs out (21) and Lua's logout function is called; no auto login follows. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    @Test
    public void switchAccountLogsOutToLua() throws Exception {
        startGame();
        UserSdk.login();
        signUpByMail("eve@example.com", "secret77");
        UserSdk.switchAccount();
        // lua(LUA_LOGOUT) both waits for the logout call and returns its JSON, whose status must
        // be 0.
        assertEquals(0, new JSONObject(lua(LUA_LOGOUT)).getInt("status"));
        assertEquals("", UserInfo.getInstance().getUserName());
        // Clearing the auto-login type is what stops the next login from signing the account back
        // in.
        assertEquals("", AccountLoginHelper.getAutoLoginInfo("type"));
        UserSdk.login();
        // The saved-user screen appearing, rather than a login reaching Lua, confirms that no auto
        // login followed.
        await("bn_os_btn_select_user");
    }
}
