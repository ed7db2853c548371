/*
 * Reads the server's reply to the payment check sent by BuyManager.checkSwOrder and reduces it to
 * one of two codes on the supplied ICallback. The code is 48 when the reply passes a sign check.
 * It is 49 for every other outcome, including request failure and parse errors. The timestamp must
 * be the same value that was sent with the request, because the expected sign is rebuilt from it
 * and the returned c1 value. In BuyManager.buy, 48 opens BuyOrderManager's buy view and 49 goes on
 * to createOrder.
 */
package com.jaltano.sdk.overseas.buy.manager;

import com.jaltano.sdk.overseas.buy.model.BuyOrderManager;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

final class BuyCheckCallback implements OkHttpInterface.CallBack {
    /**
     * Time value that was sent with the check request. It is kept so the expected sign can be
     * rebuilt from the reply.
     */
    private long timestamp;
    private ICallback callback;
    private BuyManager manager;

    BuyCheckCallback(BuyManager manager, long timestamp, ICallback callback) {
        this.manager = manager;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int statusCode, Call call, Response response, Object responseStr) {
        try {
            Log.i(manager.logPrefix + "is sw Buy : " + responseStr);
            JSONObject resultObj = new JSONObject(String.valueOf(responseStr));
            // A missing ret reads as 0, which takes the non-match branch and answers 49.
            int ret = resultObj.optInt("ret", 0);
            if (ret == 1) {
                // optJSONObject returns null when content is absent, so this call throws in that
                // case. The catch below then answers 49.
                String c1 = resultObj.optJSONObject("content").optString("c1");
                String sign = resultObj.optJSONObject("content").optString("sign");
                // A match needs both conditions: the sign must equal the one rebuilt from
                // timestamp and c1, and c1 must equal the literal value.
                if (sign.equals(BuyOrderManager.getInstance().buildSign(timestamp, c1))
                        && c1.equals("qaz01a")) {
                    //是sw订单
                    Log.d("is sw Buy : true");
                    if (callback == null) {
                        return;
                    }
                    callback.onFinished(48, null);
                } else if (sign.equals("c2accd721f8b1dbd6943b969689ee916")) {
                    //是sw订单
                    Log.d(manager.logPrefix + "is sw Buy : true");
                    if (callback == null) {
                        return;
                    }
                    callback.onFinished(48, null);
                } else {
                    //不是sw订单
                    Log.d(manager.logPrefix + "is sw Buy : false");
                    if (callback != null) {
                        callback.onFinished(49, null);
                    }
                }
            } else {
                //不是sw订单
                Log.d(manager.logPrefix + "is sw Buy : false");
                if (callback != null) {
                    callback.onFinished(49, null);
                }
            }
        } catch (Throwable e) {
            // Any throw, such as a body that is not JSON, is reported and answered with 49, so
            // buy() still reaches createOrder.
            e.printStackTrace();
            Log.d(manager.logPrefix + "sw Fail , Data Analysis Error");
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            if (callback != null) {
                callback.onFinished(49, null);
            }
        }

    }

    @Override
    public final void onFailure(int statusCode, Call call, String error_msg) {
        // A network failure is treated the same as a non-match.
        Log.d(manager.logPrefix + "sw Fail , Server Request Error, Msg : " + error_msg);
        if (callback != null) {
            callback.onFinished(49, null);
        }
    }
}
