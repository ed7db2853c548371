/*
 * Stand-in for com.onestore.iap.api.IapResult (ONE store IAP SDK v17, not served here): the error
 * results the PurchaseClient stand-in answers. See PurchaseClient.
 */
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED(1, "The payment was canceled by the user."),
    RESULT_ITEM_NOT_OWNED(8, "The purchase is not owned.");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name() + "(" + code + "): " + description;
    }
}
