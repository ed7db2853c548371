package com.jaltano.sdk.overseas.buy;

import static com.jaltano.sdk.overseas.buy.Game.LUA_PAY;
import static com.jaltano.sdk.overseas.buy.Game.lua;
import static com.jaltano.sdk.overseas.buy.Game.order;
import static com.jaltano.sdk.overseas.buy.Game.waitFor;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanvelor.AppActivity;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S12 through Google Play (BN_SDK_PLAYMENT_TYPE "1").
 * The game's Lua pays through UserSdk.payGold; the server's store-or-web check sends the order to
 * the store of the payment type, which answers unpaid as the program runs. Set to paid (the
 * stand-ins' test hook), the purchase is verified with the server and only then consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayGoogleTest {

    @Test
    public void googlePlayAnswersCancelThenAPaidPurchaseIsVerified() throws Exception {
        AppActivity game = Game.start("1");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        UserSdk.payGold(order("cp-g1"));
        assertEquals(Game.CANCELLED, lua(LUA_PAY));

        BillingClient.purchaseHandler = Purchase::new;
        UserSdk.payGold(order("cp-g2"));
        assertEquals(Game.PAID, lua(LUA_PAY));
        waitFor("verified and consumed", () -> Game.googleHeld(game) == 0);
    }
}
