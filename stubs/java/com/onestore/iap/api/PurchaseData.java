/*
 * Stand-in for com.onestore.iap.api.PurchaseData (ONE store IAP SDK v17, not served here). Built
 * by the stand-in from what a purchase asked for: product id, product type and developer payload,
 * with the package name, a new order id and purchase id, the purchase time, and for the signature a
 * SHA-256 digest of those fields as JSON (the stand-in holds no ONE store signing key). Only a test
 * constructs one, in its PurchaseClient.purchaseHandler.
 */
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseData {
    private static final AtomicInteger ORDERS = new AtomicInteger(1000);

    final String productType;
    private final String orderId;
    private final String packageName;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseId;
    private final String developerPayload;
    private final String json;
    private final String signature;

    public PurchaseData(String packageName, String productId, String productType, String developerPayload) {
        this.productType = productType;
        this.orderId = String.format("ONESTORE7_0000000000000%05d", ORDERS.incrementAndGet());
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = System.currentTimeMillis();
        this.purchaseId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        this.developerPayload = developerPayload;
        try {
            JSONObject object = new JSONObject();
            object.put("orderId", orderId);
            object.put("packageName", packageName);
            object.put("productId", productId);
            object.put("purchaseTime", purchaseTime);
            object.put("purchaseId", purchaseId);
            object.put("developerPayload", developerPayload);
            this.json = object.toString();
            this.signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return json;
    }
}
