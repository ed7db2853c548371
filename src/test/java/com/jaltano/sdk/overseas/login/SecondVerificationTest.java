/*
 * Runs the game server's second verification through UserSdk.initUserInfo. A valid answer keeps
 * the session, saves its access token for the account and shows the float widget. A non-JSON
 * answer or an empty access token each make the SDK call Lua's logout.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.jaltano.sdk.overseas.floatwidget.FloatWidgetView;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.lanvelor.userSdk.UserSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserSdk.initUserInfo: the game server's answer (7) keeps the session; bad JSON or an empty token log out. */
@RunWith(RobolectricTestRunner.class)
public class SecondVerificationTest {

    @Test
    public void gameServerAnswerKeepsTheSessionElseLuaLogsOut() throws Exception {
        startGame();
        UserSdk.login();
        String login = signUpByMail("dan@example.com", "secret77");
        // signUpByMail checked nothing of the sid: the game server does that here
        String answer = verify(new JSONObject(login).getString("sid"));
        UserSdk.initUserInfo(answer);
        // The pause gives a logout triggered by initUserInfo time to arrive before asserting none
        // came.
        settle(500);
        assertFalse(called(LUA_LOGOUT));
        // The token is read from content.data.accessToken, the same path the empty-token case
        // below uses.
        String token = new JSONObject(answer).getJSONObject("content").getJSONObject("data").getString("accessToken");
        // The first saved row for this user name must now hold the token from the answer.
        assertEquals(token, AccountLoginHelper.getInstance().queryUsers("userName", "dan@example.com").get(0).get("token"));
        assertNotNull(FloatWidgetView.getInstance());

        UserSdk.initUserInfo("not json");
        // lua(LUA_LOGOUT) takes the logout that the bad answer caused, so the next case starts
        // clean.
        lua(LUA_LOGOUT);
        UserSdk.initUserInfo("{\"content\":{\"data\":{\"accessToken\":\"\"}}}");
        lua(LUA_LOGOUT);
    }
}
