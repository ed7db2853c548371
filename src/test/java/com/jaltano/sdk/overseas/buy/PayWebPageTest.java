package com.jaltano.sdk.overseas.buy;

import static com.jaltano.sdk.overseas.buy.Game.order;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jaltano.sdk.overseas.buy.iapi.BuyInterface;
import com.lanvelor.AppActivity;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;

/**
 * A buy when the server's store-or-web check answers web: the payment page (BuyFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class PayWebPageTest {

    @Test
    public void webPaymentPageWhenTheServerSaysSo() throws Exception {
        AppActivity game = Game.readyToBuy("1");
        backend.set("web_pay", "1");
        try {
            UserSdk.payGold(order("cp-w1"));
            waitFor("payment page", () -> game.getFragmentManager().findFragmentByTag("buyView") != null);
            WebView page = viewOfType(game.getFragmentManager().findFragmentByTag("buyView").getView(), WebView.class);
            ShadowWebView shadow = shadowOf(page);
            String url = shadow.getLastLoadedUrl();
            assertTrue(url, url.startsWith(backend.url() + "/index/web?total_fee=1&currency=USD&server_id=1001&product=60+Gold"));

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
            assertEquals(1, backend.markPaid("cp-w1"));
            shadow.getWebViewClient().shouldOverrideUrlLoading(page, "f23ed13e://pclose/1");
            assertEquals(Game.PAID, lua(LUA_PAY));
        } finally {
            backend.set("web_pay", "0");
        }
    }
}
