/*
 * Logs in with Google through its own button, then with Facebook and Naver from the grid, logging
 * out between providers. Each sign-in is followed by the privacy prompt and a verified login, and
 * UserInfo records the provider as the login type.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.sdk.overseas.entity.UserInfo;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Third-party login: Google (its own button), Facebook and Naver (grid) sign in, the server logs the account in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Test
    public void googleFacebookAndNaverLogIn() throws Exception {
        Activity game = startGame();
        UserSdk.login();
        tap("bn_os_btn_google_login_square");
        // Google sign-in starts an activity for a result; answering it with RESULT_OK completes
        // the sign-in.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // The privacy prompt appears after the provider answers and must be agreed before the
        // login reaches Lua.
        tap("bn_os_btn_agree");
        verified(lua(LUA_LOGIN));
        assertEquals("google", UserInfo.getInstance().getLoginType());

        for (String provider : new String[]{"Facebook", "Naver"}) {
            // The previous provider's session is logged out first and its logout taken from Lua,
            // so each round starts at the login screen.
            UserSdk.switchAccount();
            lua(LUA_LOGOUT);
            UserSdk.login();
            tapItem("bn_os_gv_login_list", provider);
            tap("bn_os_btn_agree");
            verified(lua(LUA_LOGIN));
            // The login type is the grid label in lower case, for example "Facebook" gives
            // "facebook".
            assertEquals(provider.toLowerCase(), UserInfo.getInstance().getLoginType());
        }
    }
}
