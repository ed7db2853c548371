package com.jaltano.sdk.overseas.buy;

import static com.jaltano.sdk.overseas.buy.Game.LUA_PAY;
import static com.jaltano.sdk.overseas.buy.Game.lua;
import static com.jaltano.sdk.overseas.buy.Game.order;
import static com.jaltano.sdk.overseas.buy.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jaltano.sdk.overseas.buy.iapi.BuyInterface;
import com.lanvelor.AppActivity;
import com.lanvelor.userSdk.UserSdk;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;

/**
 * S12: the game's Lua pays through UserSdk.payGold; the server's store-or-web check sends the order
 * to the store of BN_SDK_PLAYMENT_TYPE, which answers unpaid as the program runs. Set to paid (the
 * stand-ins' test hook), the purchase is verified with the server and only then consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayGoldTest {
    static final String CANCELLED = "{\"status\":1,\"msg\":\"Purchase cancelled\"}";
    static final String PAID = "{\"status\":0,\"msg\":\"Purchase succeeded\"}";

    @Test
    public void googlePlay() throws Exception {
        AppActivity game = Game.start("1");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        UserSdk.payGold(order("cp-g1"));
        assertEquals(CANCELLED, lua(LUA_PAY));

        BillingClient.purchaseHandler = Purchase::new;
        UserSdk.payGold(order("cp-g2"));
        assertEquals(PAID, lua(LUA_PAY));
        waitFor("verified and consumed", () -> Game.googleHeld(game) == 0);
    }

    @Test
    public void oneStore() throws Exception {
        AppActivity game = Game.start("2");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        UserSdk.payGold(order("cp-o1"));
        assertEquals(CANCELLED, lua(LUA_PAY));

        PurchaseClient.purchaseHandler = PurchaseData::new;
        UserSdk.payGold(order("cp-o2"));
        assertEquals(PAID, lua(LUA_PAY));
        waitFor("verified and consumed", () -> Game.oneStoreHeld(game) == 0);
    }

    @Test
    public void samsung() throws Exception {
        AppActivity game = Game.start("3");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        UserSdk.payGold(order("cp-s1"));
        assertEquals(CANCELLED, lua(LUA_PAY));

        IapHelper.purchaseHandler = PurchaseVo::new;
        UserSdk.payGold(order("cp-s2"));
        assertEquals(PAID, lua(LUA_PAY));
        waitFor("verified and consumed", () -> Game.samsungHeld(game) == 0);
    }

    @Test
    public void webPaymentPageWhenTheServerSaysSo() throws Exception {
        AppActivity game = Game.start("1");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        Game.backend.set("web_pay", "1");
        try {
            UserSdk.payGold(order("cp-w1"));
            waitFor("payment page", () -> game.getFragmentManager().findFragmentByTag("buyView") != null);
            WebView page = Game.webView(game.getFragmentManager().findFragmentByTag("buyView").getView());
            ShadowWebView shadow = shadowOf(page);
            String url = shadow.getLastLoadedUrl();
            assertTrue(url, url.startsWith(Game.backend.url() + "/index/web?total_fee=1&currency=USD&server_id=1001&product=60 Gold"));

            // the page asks for the order through its JS bridge and gets it back in its callback
            ((BuyInterface) shadow.getJavascriptInterface(BuyInterface.INTERFACE_NAME))
                    .sendCpData("{\"action\":\"cpinfo\",\"callbackName\":\"payWith\",\"payType\":\"200\"}");
            waitFor("order to the page", () -> shadow.getLastLoadedUrl().startsWith("javascript:payWith({"));
            assertTrue(shadow.getLastLoadedUrl().contains("\"cp_trade_no\":\"cp-w1\""));
            assertTrue(shadow.getLastLoadedUrl().contains("\"pay_type\":\"200\""));

            // the player pays on the page (the browser loads it, the provider marks it paid) and taps Done
            try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
                in.readAllBytes();
            }
            assertEquals(1, Game.backend.markPaid("cp-w1"));
            shadow.getWebViewClient().shouldOverrideUrlLoading(page, "f23ed13e://pclose/1");
            assertEquals(PAID, lua(LUA_PAY));
        } finally {
            Game.backend.set("web_pay", "0");
        }
    }

    @Test
    public void aBuyWithAMissingFieldOrWhileOneRunsIsRefused() throws Exception {
        AppActivity game = Game.start("1");
        Game.quickStartLogin(game);
        Game.enterWithRole();
        int toasts = ShadowToast.shownToastCount();
        UserSdk.payGold(order("cp-r1").replace("\"goodNum\":\"1\",", ""));
        Game.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.functionId == LUA_PAY));

        UserSdk.payGold(order("cp-r2"));
        UserSdk.payGold(order("cp-r3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A purchase is in progress", ShadowToast.getTextOfLatestToast());
        assertEquals(CANCELLED, lua(LUA_PAY));
        Game.settle();
        assertFalse(Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.functionId == LUA_PAY));

        // once the first has its result, the next buy goes to the store
        UserSdk.payGold(order("cp-r4"));
        assertEquals(CANCELLED, lua(LUA_PAY));
    }
}
