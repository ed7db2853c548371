package com.jaltano.sdk.overseas.iapi;

import org.json.JSONObject;

/**
 * SDK result callback: a result code and its data (may be null).
 */
public interface ICallback {

    void onFinished(int code, JSONObject data);
}
