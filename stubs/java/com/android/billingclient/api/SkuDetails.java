/*
 * Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library 3.x, not served
 * here): one product of standin.StoreProducts as a SKU query answers it. See BillingClient.
 */
package com.android.billingclient.api;

import standin.StoreProducts;

public class SkuDetails {
    private final StoreProducts.Product product;
    private final String type;

    SkuDetails(StoreProducts.Product product, String type) {
        this.product = product;
        this.type = type;
    }

    public String getSku() {
        return product.id;
    }

    public String getTitle() {
        return product.title;
    }

    /** Formatted price, e.g. "$0.99". */
    public String getPrice() {
        return product.price();
    }

    public String getPriceCurrencyCode() {
        return product.currency;
    }

    String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + product.id + " " + product.price() + " " + product.currency;
    }
}
