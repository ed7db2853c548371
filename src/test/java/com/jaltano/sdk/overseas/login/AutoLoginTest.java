package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.overseas.entity.UserInfo;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto login: on the next start the last account logs in without a screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void lastAccountLogsInOnTheNextStart() throws Exception {
        startGame();
        UserSdk.login();
        signUpByMail("cat@example.com", "secret77");
        Start.controller.pause().stop().destroy();

        Start.launch();
        UserSdk.login();
        verified(lua(LUA_LOGIN));
        assertEquals("cat@example.com", UserInfo.getInstance().getEmail());
    }
}
