package com.jaltano.nativecrashcatching.manager;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

/**
 * Singleton wrapper around the shared HTTP client.
 */
public class SDKApi {
    private static final SDKApi instance = new SDKApi();

    public static SDKApi getInstance() {
        return instance;
    }

    public void upLoadErrMsg(String url, OkHttpInterface.CallBack callBack) {
        // GET with null params, so all data travels in the URL.
        OkHttpClientInstance.getInstance().get(url, null, callBack);
    }
}
