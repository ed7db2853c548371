/*
 * Stand-in for com.onestore.iap.api.PurchaseClient (ONE store IAP SDK v17, which is not served by
 * any registry reached here; the real one binds to the ONE store app and opens its payment screen).
 * A billing service: it answers unpaid. Every answer comes on the main looper: connect answers
 * onConnected and billing support onSuccess; product queries answer the asked in-app ids found in
 * standin.StoreProducts; a launched purchase answers onError(RESULT_USER_CANCELED) (no payment
 * screen is opened, so handlePurchaseData never has data); queryPurchasesAsync answers the purchases
 * it holds and consumeAsync answers onSuccess for one of them (and forgets it). Calls made after
 * terminate() answer onErrorRemoteException.
 * Test hook: purchaseHandler decides how a launched purchase ends. Its default (USER_CANCELS)
 * answers null, i.e. cancelled; only a test sets a handler that answers a PurchaseData (built with
 * new PurchaseData(packageName, productId, productType, developerPayload)), which is then delivered
 * through onSuccess as paid and held until consumed. reset() puts back the default and forgets held
 * purchases.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StoreProducts;

public class PurchaseClient {
    private static final String TAG = "PurchaseClient";

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryProductsListener {
        void onSuccess(List<ProductDetail> productDetails);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    /** Test hook: answers the purchase to deliver as paid for what was asked, or null (cancelled). */
    public interface PurchaseHandler {
        PurchaseData onPurchase(String packageName, String productId, String productType, String developerPayload);
    }

    public static final PurchaseHandler USER_CANCELS = (packageName, productId, productType, developerPayload) -> null;

    public static volatile PurchaseHandler purchaseHandler = USER_CANCELS;

    /** Purchases paid and not yet consumed (the ONE store account's, shared by every client). */
    private static final List<PurchaseData> OWNED = new CopyOnWriteArrayList<>();

    public static void reset() {
        purchaseHandler = USER_CANCELS;
        OWNED.clear();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private volatile boolean connected = false;

    public PurchaseClient(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    public void connect(final ServiceConnectionListener listener) {
        main.post(() -> {
            connected = true;
            listener.onConnected();
        });
    }

    public void terminate() {
        connected = false;
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        main.post(() -> {
            if (!connected) {
                listener.onErrorRemoteException();
                return;
            }
            listener.onSuccess();
        });
    }

    public void queryProductsAsync(int apiVersion, final ArrayList<String> productIdList, final String productType,
                                   final QueryProductsListener listener) {
        main.post(() -> {
            if (!connected) {
                listener.onErrorRemoteException();
                return;
            }
            List<ProductDetail> details = new ArrayList<>();
            // Every product of the table is an in-app product.
            if (IapEnum.ProductType.IN_APP.getType().equals(productType)) {
                for (String productId : productIdList) {
                    StoreProducts.Product product = StoreProducts.find(productId);
                    if (product != null) {
                        details.add(new ProductDetail(product, productType));
                    }
                }
            }
            listener.onSuccess(details);
        });
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, final String productId,
                                        String productName, final String productType, final String developerPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        final PurchaseFlowListener listener) {
        main.post(() -> {
            if (!connected) {
                listener.onErrorRemoteException();
                return;
            }
            PurchaseHandler handler = purchaseHandler;
            PurchaseData purchase = handler == null ? null
                    : handler.onPurchase(packageName, productId, productType, developerPayload);
            if (purchase == null) {
                listener.onError(IapResult.RESULT_USER_CANCELED);
            } else {
                OWNED.add(purchase);
                listener.onSuccess(purchase);
            }
        });
    }

    /** No payment screen is ever opened, so there is no purchase data to take from a result. */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        main.post(() -> {
            if (!connected) {
                listener.onErrorRemoteException();
                return;
            }
            for (PurchaseData owned : OWNED) {
                if (owned.getPurchaseId().equals(purchaseData.getPurchaseId())) {
                    OWNED.remove(owned);
                    listener.onSuccess(owned);
                    return;
                }
            }
            listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
        });
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        main.post(() -> {
            if (!connected) {
                listener.onErrorRemoteException();
                return;
            }
            List<PurchaseData> purchases = new ArrayList<>();
            for (PurchaseData owned : OWNED) {
                if (owned.productType.equals(productType)) {
                    purchases.add(owned);
                }
            }
            listener.onSuccess(purchases, productType);
        });
    }

    /** There is no ONE store app to update or install here. */
    public static void launchUpdateOrInstallFlow(Activity activity) {
        Log.d(TAG, "launchUpdateOrInstallFlow: no ONE store app in this host");
    }
}
