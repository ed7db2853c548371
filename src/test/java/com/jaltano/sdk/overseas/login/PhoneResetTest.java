package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;

import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password by phone (a build outside Kr): the area code picker, a code by SMS, then the saved account logs in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneResetTest {

    @Test
    public void smsCodeResetsThePassword() throws Exception {
        sdkType("HK");
        startGame();
        UserSdk.login();
        phoneLogin("+81 , Japan", "81", "9012345678");
        UserSdk.switchAccount();
        lua(LUA_LOGOUT);

        UserSdk.login();
        tap("bn_os_btn_select_user");
        tap("bn_os_btn_other_login");
        tapItem("bn_os_gv_login_list", "Account");
        tap("bn_os_btn_forgetpwd");
        pickArea("+81 , Japan");
        resetPassword("9012345678", "81,9012345678");
    }
}
