/*
 * Signs up a new e-mail account through Player.signUpByMail and checks that Lua receives a valid
 * login and that UserInfo holds the address with login type "email".
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.overseas.entity.UserInfo;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E-mail sign-up with the code sent by mail. */
@RunWith(RobolectricTestRunner.class)
public class MailSignUpTest {

    @Test
    public void mailSignUpWithItsCodeLogsIn() throws Exception {
        startGame();
        UserSdk.login();
        verified(signUpByMail("ann@example.com", "secret77"));
        assertEquals("ann@example.com", UserInfo.getInstance().getEmail());
        assertEquals("email", UserInfo.getInstance().getLoginType());
    }
}
