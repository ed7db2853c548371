/*
 * Stand-in for com.samsung.android.sdk.iap.lib.vo.PurchaseVo (Samsung IAP SDK 6.x, not served
 * here). Built by the stand-in from what a payment asked for: item id and pass-through parameter,
 * with a new order id, purchase id and payment id and the purchase time. Only a test constructs one,
 * in its IapHelper.purchaseHandler.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseVo {
    private static final AtomicInteger ORDERS = new AtomicInteger(1000);

    private final String itemId;
    private final String passThroughParam;
    private final String orderId;
    private final String purchaseId;
    private final String paymentId;
    private final long purchaseTime;

    public PurchaseVo(String itemId, String passThroughParam) {
        this.itemId = itemId;
        this.passThroughParam = passThroughParam;
        this.orderId = String.format("S20240101KR0%05d", ORDERS.incrementAndGet());
        this.purchaseId = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        this.paymentId = "TPMT" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        this.purchaseTime = System.currentTimeMillis();
    }

    public String getItemId() {
        return itemId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("mItemId", itemId);
            json.put("mPaymentId", paymentId);
            json.put("mOrderId", orderId);
            json.put("mPurchaseId", purchaseId);
            json.put("mPurchaseDate", purchaseTime);
            json.put("mPassThroughParam", passThroughParam);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
