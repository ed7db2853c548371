package com.jaltano.sdk.overseas.iapi;

import org.json.JSONArray;

/**
 * Result of a product list query.
 */
public interface ProductCallBack {

    void onSuccess(String code, String msg, JSONArray data);

    void onFail(int code, String msg);
}
