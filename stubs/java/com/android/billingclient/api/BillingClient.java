/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 3.x, which
 * is not served by any registry reached here; the real one talks to the Play Store app). A billing
 * service: it answers unpaid. Connecting answers OK on the main looper; SKU queries answer the
 * asked in-app ids found in standin.StoreProducts; a launched purchase answers USER_CANCELED;
 * queryPurchases answers the purchases it holds and consumeAsync answers OK for one of them (and
 * forgets it).
 * Test hook: purchaseHandler decides how a launched purchase ends. Its default (USER_CANCELS)
 * answers null, i.e. cancelled; only a test sets a handler that answers a Purchase (built with
 * new Purchase(packageName, asked)), which is then delivered as paid and held until consumed.
 * reset() puts back the default and forgets held purchases.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StoreProducts;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    /** Test hook: answers the purchase to deliver as paid for what was asked, or null (cancelled). */
    public interface PurchaseHandler {
        Purchase onPurchase(String packageName, BillingFlowParams asked);
    }

    public static final PurchaseHandler USER_CANCELS = (packageName, asked) -> null;

    public static volatile PurchaseHandler purchaseHandler = USER_CANCELS;

    /** Purchases paid and not yet consumed (the Play account's, shared by every client). */
    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();

    public static void reset() {
        purchaseHandler = USER_CANCELS;
        OWNED.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("context and listener are required");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // A phone, not a VR headset.
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        main.post(() -> {
            if (!connected) {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            // Every product of the table is an in-app product; there are no subscriptions.
            if (SkuType.INAPP.equals(params.getSkuType())) {
                for (String sku : params.getSkusList()) {
                    StoreProducts.Product product = StoreProducts.find(sku);
                    if (product != null) {
                        details.add(new SkuDetails(product, params.getSkuType()));
                    }
                }
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.getSkuDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        final String packageName = activity.getPackageName();
        main.post(() -> {
            PurchaseHandler handler = purchaseHandler;
            Purchase purchase = handler == null ? null : handler.onPurchase(packageName, params);
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                OWNED.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        main.post(() -> {
            String token = params.getPurchaseToken();
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            if (!connected) {
                code = BillingResponseCode.SERVICE_DISCONNECTED;
            } else {
                for (Purchase purchase : OWNED) {
                    if (purchase.getPurchaseToken().equals(token)) {
                        OWNED.remove(purchase);
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
            consumeListener.onConsumeResponse(new BillingResult(code), token);
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if (purchase.skuType.equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }
}
