/*
 * Checks a cancelled and then a paid ONE store buy end to end.
 */
package com.jaltano.sdk.overseas.buy;

import com.lanvelor.AppActivity;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A buy through ONE store (payment type "2").
 */
@RunWith(RobolectricTestRunner.class)
public class PayOneStoreTest {

    @Test
    public void oneStoreAnswersCancelThenAPaidPurchaseIsVerified() throws Exception {
        AppActivity game = Game.readyToBuy("2");
        Game.cancelledThenPaid(game, "cp-o", () -> PurchaseClient.purchaseHandler = PurchaseData::new, Game::oneStoreHeld);
    }
}
