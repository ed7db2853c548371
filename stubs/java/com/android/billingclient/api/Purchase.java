/*
 * Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 3.x, not served
 * here). Built by the stand-in from what a purchase asked for: the SKU and the obfuscated ids of the
 * BillingFlowParams, a new order id and purchase token, the purchase time, the original JSON of
 * those fields and, for the signature, a SHA-256 digest of that JSON (the stand-in holds no Play
 * signing key). Only a test constructs one, in its BillingClient.purchaseHandler.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private static final AtomicInteger ORDERS = new AtomicInteger(1000);

    final String skuType;
    private final String sku;
    private final String orderId;
    private final String packageName;
    private final long purchaseTime;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;
    private final String originalJson;
    private final String signature;

    /**
     * The library's public constructor takes a JSON string and a signature and parses them; this
     * one writes its own JSON from the asked params and throws NullPointerException if no
     * SkuDetails was set.
     */
    public Purchase(String packageName, BillingFlowParams asked) {
        this.skuType = asked.getSkuDetails().getType();
        this.sku = asked.getSkuDetails().getSku();
        this.orderId = String.format("GPA.3300-0000-0000-%05d", ORDERS.incrementAndGet());
        this.packageName = packageName;
        this.purchaseTime = System.currentTimeMillis();
        this.purchaseToken = UUID.randomUUID().toString().replace("-", "");
        this.accountIdentifiers = asked.getObfuscatedAccountId() == null && asked.getObfuscatedProfileId() == null
                ? null : new AccountIdentifiers(asked.getObfuscatedAccountId(), asked.getObfuscatedProfileId());
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", 0);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", asked.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", asked.getObfuscatedProfileId());
            json.put("acknowledged", false);
            this.originalJson = json.toString();
            this.signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Fixed at PURCHASED, where the library reads purchaseState from the JSON; so no purchase here
     * is ever PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
