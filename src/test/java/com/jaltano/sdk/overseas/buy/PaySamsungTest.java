/*
 * Drives one Samsung IAP buy through the shared Game helper. The game is made ready to buy with
 * payment type "3", and the helper then plays a cancelled answer followed by a paid one.
 */
package com.jaltano.sdk.overseas.buy;

import com.lanvelor.AppActivity;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A buy through Samsung IAP (payment type "3").
 */
@RunWith(RobolectricTestRunner.class)
public class PaySamsungTest {

    @Test
    public void samsungAnswersCancelThenAPaidPurchaseIsVerified() throws Exception {
        AppActivity game = Game.readyToBuy("3");
        // The lambda sets IapHelper's purchase handler to build PurchaseVo answers, and
        // Game::samsungHeld gives the helper a way to read what Samsung still holds.
        Game.cancelledThenPaid(game, "cp-s", () -> IapHelper.purchaseHandler = PurchaseVo::new, Game::samsungHeld);
    }
}
