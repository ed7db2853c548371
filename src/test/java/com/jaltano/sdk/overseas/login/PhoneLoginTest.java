package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.overseas.entity.UserInfo;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone code login with the area code picker (a build outside Kr, which leaves phone out): a new
 * number is registered by its SMS code, a known one logs in by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void smsCodeRegistersThenLogsInTheNumber() throws Exception {
        sdkType("HK");
        startGame();
        UserSdk.login();
        verified(phoneLogin("+81 , Japan", "81", "9012345678"));
        UserSdk.switchAccount();
        lua(LUA_LOGOUT);

        UserSdk.login();
        tap("bn_os_btn_select_user");
        verified(phoneLogin("+81 , Japan", "81", "9012345678"));
        assertEquals("phone", UserInfo.getInstance().getLoginType());
    }
}
