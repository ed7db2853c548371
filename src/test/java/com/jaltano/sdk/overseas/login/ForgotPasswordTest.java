package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;

import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S9 forgot password by e-mail: a code by mail sets a new password, then the saved account logs in with it. */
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
        type("bn_os_etx_user_name", "bob@example.com");
        String before = backend.lastCode("bob@example.com");
        tap("bn_os_btn_send_code");
        type("bn_os_etx_code", newCode("bob@example.com", before));
        type("bn_os_etx_user_pass", "newpass88");
        tap("bn_os_btn_ok");
        waitFor("reset", () -> toast().equals("The password was changed"));
        tap("bn_os_btn_login");
        verifiedSid(lua(LUA_LOGIN));
    }
}
