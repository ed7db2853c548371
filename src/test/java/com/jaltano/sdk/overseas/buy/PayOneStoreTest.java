package com.jaltano.sdk.overseas.buy;

import static com.jaltano.sdk.overseas.buy.Game.LUA_PAY;
import static com.jaltano.sdk.overseas.buy.Game.lua;
import static com.jaltano.sdk.overseas.buy.Game.order;
import static com.jaltano.sdk.overseas.buy.Game.waitFor;
import static org.junit.Assert.assertEquals;

import com.lanvelor.AppActivity;
import com.lanvelor.userSdk.UserSdk;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S12 through ONE store (payment type "2").
 */
@RunWith(RobolectricTestRunner.class)
public class PayOneStoreTest {

    @Test
    public void oneStoreAnswersCancelThenAPaidPurchaseIsVerified() throws Exception {
        AppActivity game = Game.start("2");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        UserSdk.payGold(order("cp-o1"));
        assertEquals(Game.CANCELLED, lua(LUA_PAY));

        PurchaseClient.purchaseHandler = PurchaseData::new;
        UserSdk.payGold(order("cp-o2"));
        assertEquals(Game.PAID, lua(LUA_PAY));
        waitFor("verified and consumed", () -> Game.oneStoreHeld(game) == 0);
    }
}
