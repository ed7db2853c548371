package com.jaltano.sdk.overseas.buy;

import static com.jaltano.sdk.overseas.buy.Game.LUA_PAY;
import static com.jaltano.sdk.overseas.buy.Game.lua;
import static com.jaltano.sdk.overseas.buy.Game.order;
import static com.jaltano.sdk.overseas.buy.Game.waitFor;
import static org.junit.Assert.assertEquals;

import com.lanvelor.AppActivity;
import com.lanvelor.userSdk.UserSdk;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S12 through Samsung IAP (payment type "3").
 */
@RunWith(RobolectricTestRunner.class)
public class PaySamsungTest {

    @Test
    public void samsungAnswersCancelThenAPaidPurchaseIsVerified() throws Exception {
        AppActivity game = Game.start("3");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        UserSdk.payGold(order("cp-s1"));
        assertEquals(Game.CANCELLED, lua(LUA_PAY));

        IapHelper.purchaseHandler = PurchaseVo::new;
        UserSdk.payGold(order("cp-s2"));
        assertEquals(Game.PAID, lua(LUA_PAY));
        waitFor("verified and consumed", () -> Game.samsungHeld(game) == 0);
    }
}
