/*
 * Stand-in for com.onestore.iap.api.ProductDetail (ONE store IAP SDK v17, not served here): one
 * product of standin.StoreProducts as a product query answers it. See PurchaseClient.
 */
package com.onestore.iap.api;

import standin.StoreProducts;

public class ProductDetail {
    private final StoreProducts.Product product;
    private final String type;

    ProductDetail(StoreProducts.Product product, String type) {
        this.product = product;
        this.type = type;
    }

    public String getProductId() {
        return product.id;
    }

    public String getTitle() {
        return product.title;
    }

    /** The amount without a currency symbol, e.g. "0.99". */
    public String getPrice() {
        return product.amount();
    }

    @Override
    public String toString() {
        return "ProductDetail{productId=" + product.id + ", type=" + type + ", title=" + product.title
                + ", price=" + product.amount() + "}";
    }
}
