package com.jaltano.sdk.overseas.buy;

import static com.jaltano.sdk.overseas.buy.Game.order;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanvelor.AppActivity;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A purchase paid at the store but not verified with the server is kept and verified on the next login. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Test
    public void aPaidPurchaseLeftUnverifiedIsVerifiedOnTheNextLogin() throws Exception {
        AppActivity game = Game.start("1");
        Game.quickStartLogin();
        // Paid before the game reported its role: the result handler's purchase event reads the
        // role and stops there, after keeping the order and before the server check.
        BillingClient.purchaseHandler = Purchase::new;
        UserSdk.payGold(order("cp-b1"));
        assertEquals("{\"status\":1,\"msg\":\"Purchase failed\"}", lua(LUA_PAY));
        Game.settle();
        assertEquals(1, Game.googleHeld(game));

        UserSdk.switchAccount();
        lua(LUA_LOGOUT);
        UserSdk.login();
        tap("bn_os_btn_login");
        Game.checkedLogin(lua(LUA_LOGIN));
        waitFor("verified and consumed", () -> Game.googleHeld(game) == 0);
    }
}
