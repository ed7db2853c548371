/*
 * Starts the game with ONE store as the payment type and checks that the payment-region request
 * gets exactly one answer, "ok ₩ KRW".
 */
package com.jaltano.sdk.overseas.buy;

import static com.lanvelor.Start.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltano.sdk.overseas.BN_Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The payment region with ONE store (payment type "2"): fixed to the Korean won. */
@RunWith(RobolectricTestRunner.class)
public class OneStoreRegionTest {

    @Test
    public void oneStoreRegionIsKoreanWon() throws Exception {
        Activity game = Game.start("2");
        ProductListTest.Answer region = new ProductListTest.Answer();
        BN_Platform.getInstance().getPaymentRegion(game, region);
        // The answer arrives asynchronously, so the test waits for the first entry. The exact-list
        // check below would also fail if two answers had arrived by then.
        waitFor("payment region", () -> !region.got.isEmpty());
        assertEquals(List.of("ok ₩ KRW"), region.got);
    }
}
