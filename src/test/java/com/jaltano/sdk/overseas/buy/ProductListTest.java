/*
 * Checks two BN_Platform queries a game makes after init on the Google Play setup ("1"): the
 * product list and the payment region. Both report through one Answer recorder, which turns each
 * callback into a string. A test can then wait until something arrives and compare the whole list,
 * so a second or failing callback also shows up.
 */
package com.jaltano.sdk.overseas.buy;

import static com.lanvelor.Start.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.iapi.PaymentRegionCallBack;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The product list and the payment region, as a game asks BN_Platform after init (Google Play). */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /** What a product or region callback reported: "ok symbol code [items]" or "fail code". */
    static final class Answer implements ProductCallBack, PaymentRegionCallBack {
        /**
         * Holds one entry per callback call, in call order. Tests wait for it to become non-empty,
         * then compare it whole.
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess(String symbol, String code, JSONArray products) {
            // The products are rendered with JSONArray.toString, so the expected text must match
            // its compact form, quotes and commas included.
            got.add("ok " + symbol + " " + code + " " + products);
        }

        @Override
        public void onSuccess(String symbol, String code) {
            got.add("ok " + symbol + " " + code);
        }

        @Override
        public void onFail(int code, String msg) {
            // The message is dropped, so only the code can be compared.
            got.add("fail " + code);
        }
    }

    @Test
    public void productListAndRegionComeFromTheServerListAndGooglePlay() throws Exception {
        Activity game = Game.start("1");
        Answer products = new Answer();
        BN_Platform.getInstance().getProductList(game, products);
        waitFor("product list", () -> !products.got.isEmpty());
        // Three products, each pairing the game's cp_pid with a Google Play ga_pid and a price;
        // the symbol "$" and code "USD" come first.
        assertEquals(List.of("ok $ USD [{\"cp_pid\":\"gold_60\",\"ga_pid\":\"com.synevia.jzzx.gold60\",\"price\":\"0.99\"},"
                + "{\"cp_pid\":\"gold_300\",\"ga_pid\":\"com.synevia.jzzx.gold300\",\"price\":\"4.99\"},"
                + "{\"cp_pid\":\"gold_980\",\"ga_pid\":\"com.synevia.jzzx.gold980\",\"price\":\"14.99\"}]"), products.got);

        Answer region = new Answer();
        BN_Platform.getInstance().getPaymentRegion(game, region);
        waitFor("payment region", () -> !region.got.isEmpty());
        // The region callback reports the same symbol and code as the product list, with no items.
        assertEquals(List.of("ok $ USD"), region.got);
    }
}
