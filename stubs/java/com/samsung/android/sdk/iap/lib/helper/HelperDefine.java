/*
 * Stand-in for com.samsung.android.sdk.iap.lib.helper.HelperDefine (Samsung IAP SDK 6.x, not served
 * here): the operation modes. See IapHelper.
 */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST
    }
}
