/*
 * Checks that after a logged-in session the next launch logs the last account in with no screen,
 * both normally and when the next process's INIT reports a switched channel with nothing to move.
 * The game is torn down through Start.controller, and InitJobTest.freshSdk resets the SDK
 * singleton so the relaunch behaves like a new process.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.InitJobTest;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Auto login: on the next start the last account logs in without a screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void lastAccountLogsInOnTheNextStart() throws Exception {
        startGame();
        UserSdk.login();
        signUpByMail("cat@example.com", "secret77");
        // Ending the activity before Start.launch makes the second launch a real restart of the
        // game screen.
        Start.controller.pause().stop().destroy();

        Start.launch();
        // No tap follows the login call: the auto login alone must produce Lua's login.
        UserSdk.login();
        verified(lua(LUA_LOGIN));
        assertEquals("cat@example.com", UserInfo.getInstance().getEmail());
    }

    @Test
    public void aSwitchedChannelWithNoSavedAccountsKeepsTheAutoLogin() throws Exception {
        startGame();
        UserSdk.login();
        signUpByMail("dog@example.com", "secret88");
        Start.controller.pause().stop().destroy();

        // The next start is a new process, and its INIT lists a switched channel with no
        // third-party account to move.
        TestBackend.start().setInit("sw_channel", "[\"facebook\"]");
        // Without this the singleton would keep initActivity and initialized from the first start
        // and skip the INIT that carries the switched channel.
        InitJobTest.freshSdk();
        ShadowLog.clear();
        try {
            Start.launch();
            UserSdk.login();
            verified(lua(LUA_LOGIN));
            assertEquals("dog@example.com", UserInfo.getInstance().getEmail());
            // Tearing down inside the try keeps this session from outliving the test even though
            // the backend setting is restored afterwards.
            Start.controller.pause().stop().destroy();
        } finally {
            // Runs even when an assertion fails, so later starts against the same backend see an
            // empty channel list again.
            TestBackend.start().setInit("sw_channel", "[]");
        }
    }
}
