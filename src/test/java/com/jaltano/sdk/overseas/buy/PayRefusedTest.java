package com.jaltano.sdk.overseas.buy;

import static com.jaltano.sdk.overseas.buy.Game.order;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Refused buys: a payGold with a missing field, and a second buy while one runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRefusedTest {

    @Test
    public void aBuyWithAMissingFieldOrWhileOneRunsIsRefused() throws Exception {
        Game.readyToBuy("1");
        int toasts = ShadowToast.shownToastCount();
        UserSdk.payGold(order("cp-r1").replace("\"goodNum\":\"1\",", ""));
        assertEquals("{\"status\":1}", lua(LUA_PAY));
        Game.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        UserSdk.payGold(order("cp-r2"));
        UserSdk.payGold(order("cp-r3"));
        idle();
        assertTrue(ShadowToast.showedToast("A purchase is in progress"));
        assertEquals(Game.CANCELLED, lua(LUA_PAY));
        Game.settle();
        assertFalse(called(LUA_PAY));

        // once the first has its result, the next buy goes to the store
        UserSdk.payGold(order("cp-r4"));
        assertEquals(Game.CANCELLED, lua(LUA_PAY));
    }
}
