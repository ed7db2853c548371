/*
 * Reports a payment region: country and currency code, or an error.
 */
package com.jaltano.sdk.overseas.iapi;

public interface PaymentRegionCallBack {

    void onSuccess(String country, String currencyCode);

    void onFail(int errCode, String errMsg);
}
