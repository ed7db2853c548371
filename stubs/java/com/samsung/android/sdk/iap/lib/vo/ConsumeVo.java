/*
 * Stand-in for com.samsung.android.sdk.iap.lib.vo.ConsumeVo (Samsung IAP SDK 6.x, not served here):
 * one consumed purchase. See helper.IapHelper.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
    private final String purchaseId;

    public ConsumeVo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
