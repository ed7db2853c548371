package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;

import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password by e-mail: a code by mail sets a new password, then the saved account logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void mailCodeResetsThePassword() throws Exception {
        startGame();
        UserSdk.login();
        signUpByMail("bob@example.com", "secret77");
        UserSdk.switchAccount();
        lua(LUA_LOGOUT);

        UserSdk.login();
        tap("bn_os_btn_select_user");
        tap("bn_os_btn_other_login");
        tap("bn_os_btn_forgetpwd");
        resetPassword("bob@example.com", "bob@example.com");
    }
}
