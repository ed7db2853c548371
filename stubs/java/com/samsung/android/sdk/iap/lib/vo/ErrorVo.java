/*
 * Stand-in for com.samsung.android.sdk.iap.lib.vo.ErrorVo (Samsung IAP SDK 6.x, not served here):
 * the result code of an IapHelper call. See helper.IapHelper.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    /** The stand-in's own code: a purchase id to consume that it does not hold. */
    public static final int IAP_ERROR_NOT_OWNED = -1;

    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getErrorDetailsString() {
        return "";
    }
}
