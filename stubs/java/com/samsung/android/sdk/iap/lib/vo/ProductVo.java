/*
 * Stand-in for com.samsung.android.sdk.iap.lib.vo.ProductVo (Samsung IAP SDK 6.x, not served here):
 * one product of standin.StoreProducts as getProductsDetails answers it. See helper.IapHelper.
 */
package com.samsung.android.sdk.iap.lib.vo;

import standin.StoreProducts;

public class ProductVo {
    private final StoreProducts.Product product;

    public ProductVo(StoreProducts.Product product) {
        this.product = product;
    }

    /** The currency symbol, e.g. "$". */
    public String getCurrencyUnit() {
        return product.symbol;
    }

    public String getCurrencyCode() {
        return product.currency;
    }

    @Override
    public String toString() {
        return "ProductVo{" + product.id + ", " + product.price() + " " + product.currency + "}";
    }
}
