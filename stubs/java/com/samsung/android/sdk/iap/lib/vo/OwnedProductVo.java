/*
 * Stand-in for com.samsung.android.sdk.iap.lib.vo.OwnedProductVo (Samsung IAP SDK 6.x, not served
 * here): a held, not yet consumed purchase as getOwnedList answers it. See helper.IapHelper.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class OwnedProductVo {
    private final PurchaseVo purchase;

    public OwnedProductVo(PurchaseVo purchase) {
        this.purchase = purchase;
    }

    public String getItemId() {
        return purchase.getItemId();
    }

    public String getPaymentId() {
        return purchase.getPaymentId();
    }

    public String getPurchaseId() {
        return purchase.getPurchaseId();
    }

    public String getPassThroughParam() {
        return purchase.getPassThroughParam();
    }

    public String getJsonString() {
        return purchase.getJsonString();
    }
}
