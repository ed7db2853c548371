/*
 * Merges subscription results into the array already collected and reports the combined list in
 * one onSuccess. The two strings given at construction come back unchanged as the first two
 * arguments. The currency values in the subscription reply itself are ignored. A failed
 * subscription query still reports success with the earlier data.
 */
package com.jaltano.sdk.overseas.buy.manager;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;

import org.json.JSONArray;

final class SubsProductCallback implements ProductCallBack {
    private BuyManager manager;
    /**
     * This array is the caller's own. Entries are appended to it in place.
     */
    private JSONArray resultArray;
    private ProductCallBack callback;
    private String productName;
    private String productId;

    SubsProductCallback(BuyManager manager, JSONArray resultArray, ProductCallBack callback, String productName, String productId) {
        this.manager = manager;
        this.resultArray = resultArray;
        this.callback = callback;
        this.productName = productName;
        this.productId = productId;
    }

    @Override
    public final void onSuccess(String currencyCode, String currencyCode_cp, JSONArray result) {
        Log.d("[Google Play] : queryProduct Success , Type : subs(订阅)");
        // A null or empty result leaves the array as it was. For example, 3 in-app items plus 2
        // subscriptions report 5.
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                resultArray.put(result.opt(i));
            }
        }
        if (callback != null) {
            callback.onSuccess(productName, productId, resultArray);
        }
    }

    @Override
    public final void onFail(int errorCode, String retMessage) {
        if (callback != null) {
            // 订阅商品查询失败时仍返回已有数据
            Log.d("[Google Play] : queryProduct Fail , Type : subs(订阅) , Msg : " + retMessage);
            // A subscription failure is logged, and the earlier data is still reported as a
            // success.
            callback.onSuccess(productName, productId, resultArray);
        }
    }
}
