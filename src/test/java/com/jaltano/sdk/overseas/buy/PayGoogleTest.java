package com.jaltano.sdk.overseas.buy;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanvelor.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A buy through Google Play (BN_SDK_PLAYMENT_TYPE "1").
 * The game's Lua pays through UserSdk.payGold; the server's store-or-web check sends the order to
 * the store of the payment type, which answers unpaid as the program runs. Set to paid (the
 * stand-ins' test hook), the purchase is verified with the server and only then consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayGoogleTest {

    @Test
    public void googlePlayAnswersCancelThenAPaidPurchaseIsVerified() throws Exception {
        AppActivity game = Game.readyToBuy("1");
        Game.cancelledThenPaid(game, "cp-g", () -> BillingClient.purchaseHandler = Purchase::new, Game::googleHeld);
    }
}
