/*
 * Stand-in for com.samsung.android.sdk.iap.lib.helper.IapHelper (Samsung IAP SDK 6.x, which is not
 * served by any registry reached here; the real one binds to the Galaxy Store app and opens its
 * payment screen). A billing service: it answers unpaid, in every operation mode (the real test
 * mode's always-successful payments are not copied: only a test may make a purchase paid). Every
 * answer comes on the main looper: product details answer the asked ids found in
 * standin.StoreProducts ("" asks for all); a payment answers ErrorVo code 1 (cancelled);
 * getOwnedList answers the purchases it holds and consumePurchasedItems answers code 0 for those it
 * holds (and forgets them).
 * Test hook: purchaseHandler decides how a payment ends. Its default (USER_CANCELS) answers null,
 * i.e. cancelled; only a test sets a handler that answers a PurchaseVo (built with
 * new PurchaseVo(itemId, passThroughParam)), which is then delivered as paid (code 0) and held until
 * consumed. reset() puts back the default and forgets held purchases.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StoreProducts;

public class IapHelper {

    /** Test hook: answers the purchase to deliver as paid for what was asked, or null (cancelled). */
    public interface PurchaseHandler {
        PurchaseVo onPayment(String itemId, String passThroughParam);
    }

    public static final PurchaseHandler USER_CANCELS = (itemId, passThroughParam) -> null;

    public static volatile PurchaseHandler purchaseHandler = USER_CANCELS;

    /** Purchases paid and not yet consumed (the Samsung account's). */
    private static final List<PurchaseVo> OWNED = new CopyOnWriteArrayList<>();

    public static void reset() {
        purchaseHandler = USER_CANCELS;
        OWNED.clear();
    }

    private static IapHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    public boolean getProductsDetails(final String productIds, final OnGetProductsDetailsListener listener) {
        main.post(() -> {
            ArrayList<ProductVo> products = new ArrayList<>();
            if (productIds == null || productIds.trim().isEmpty()) {
                for (StoreProducts.Product product : StoreProducts.ALL) {
                    products.add(new ProductVo(product));
                }
            } else {
                for (String id : productIds.split(",")) {
                    StoreProducts.Product product = StoreProducts.find(id.trim());
                    if (product != null) {
                        products.add(new ProductVo(product));
                    }
                }
            }
            listener.onGetProducts(new ErrorVo(ErrorVo.IAP_ERROR_NONE, ""), products);
        });
        return true;
    }

    public boolean startPayment(final String itemId, final String passThroughParam, final OnPaymentListener listener) {
        main.post(() -> {
            PurchaseHandler handler = purchaseHandler;
            PurchaseVo purchase = handler == null ? null : handler.onPayment(itemId, passThroughParam);
            if (purchase == null) {
                listener.onPayment(new ErrorVo(ErrorVo.IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null);
            } else {
                OWNED.add(purchase);
                listener.onPayment(new ErrorVo(ErrorVo.IAP_ERROR_NONE, ""), purchase);
            }
        });
        return true;
    }

    /** productType "item" (consumable and non-consumable items) or "all"; subscriptions are never held. */
    public boolean getOwnedList(final String productType, final OnGetOwnedListListener listener) {
        main.post(() -> {
            ArrayList<OwnedProductVo> owned = new ArrayList<>();
            if ("item".equals(productType) || "all".equals(productType)) {
                for (PurchaseVo purchase : OWNED) {
                    owned.add(new OwnedProductVo(purchase));
                }
            }
            listener.onGetOwnedProducts(new ErrorVo(ErrorVo.IAP_ERROR_NONE, ""), owned);
        });
        return true;
    }

    /** purchaseIds: one id or several separated by commas. */
    public boolean consumePurchasedItems(final String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        main.post(() -> {
            ArrayList<ConsumeVo> consumed = new ArrayList<>();
            List<String> notOwned = new ArrayList<>();
            for (String id : purchaseIds.split(",")) {
                PurchaseVo found = null;
                for (PurchaseVo purchase : OWNED) {
                    if (purchase.getPurchaseId().equals(id.trim())) {
                        found = purchase;
                        break;
                    }
                }
                if (found == null) {
                    notOwned.add(id.trim());
                } else {
                    OWNED.remove(found);
                    consumed.add(new ConsumeVo(found.getPurchaseId()));
                }
            }
            ErrorVo error = notOwned.isEmpty() ? new ErrorVo(ErrorVo.IAP_ERROR_NONE, "")
                    : new ErrorVo(ErrorVo.IAP_ERROR_NOT_OWNED, "Purchase not owned: " + notOwned);
            listener.onConsumePurchasedItems(error, consumed);
        });
        return true;
    }
}
