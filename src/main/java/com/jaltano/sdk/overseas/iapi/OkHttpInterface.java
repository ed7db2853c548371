/*
 * Adapts OkHttp's Callback into two abstract hooks that always carry a status code: onSuccess with
 * the body, onFailure with a localized message. onResponse turns non-2xx replies and any thrown
 * error into failures, while transport errors are turned into text and reported with code -1.
 */
package com.jaltano.sdk.overseas.iapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.view.res.UIManager;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 定义请求的回调方法onSuccess和onFailure
 * 本类实现了 okhttp3.Callback，并在其实现类的方法中加入自己的逻辑便于拓展
 */
public abstract class OkHttpInterface implements Callback {

    /**
     * "img" makes the body be decoded as a Bitmap; any other value, including the default "",
     * reads it as text. Must not be null: equals would throw inside the try and the request would
     * end in onFailure.
     */
    private String type = "";

    public void setType(String value) {
        this.type = value;
    }

    /**
     * okhttp请求成功的情况会走下面的onResponse方法
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // isSuccessful means codes 200 to 299; a 404, for example, reaches onFailure(404,
            // call, server-exception text + " , " + the reply message).
            if (!response.isSuccessful()) {
                String text = UIManager.getText("bn_os_server_exception") + " , " + response.message();
                onFailure(response.code(), call, text);
                return;
            }

            if (type.equals("img")) {
                InputStream inputStream = response.body().byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                onSuccess(response.code(), call, response, bitmap);
            } else {
                String json = response.body().string();
                onSuccess(response.code(), call, response, json);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // Also catches errors thrown by a subclass's onSuccess; they are wrapped as
            // IOException and end up in onFailure with code -1.
            onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
        } finally {
            // Runs on every path, after the body was read into the Bitmap or String, so the
            // response is released.
            response.close();
        }
    }

    /**
     * okhttp请求结果不是正常的结果，比如connect超时，本地没有网络，这时会走到下面的onFailure方法
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        try {
            String tipText = UIManager.getText("bn_os_no_network");
            // A message of exactly "timeout" appends the timeout text, any other non-empty message
            // appends the request-fail text; with no message only the no-network text is sent.
            if (!TextUtils.isEmpty(e.getMessage())){
                String bnmsg = "";
                if(e.getMessage().equals("timeout")){
                    bnmsg = UIManager.getText("bn_os_server_timeout");
                }else{
                    bnmsg = UIManager.getText("bn_os_request_fail");
                }
                tipText = tipText + " , "+bnmsg;
            }
            // -1 marks that no HTTP status was received.
            onFailure(-1, call, tipText);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 请求成功后的结果处理方法
     *
     * @param result
     */
    public abstract void onSuccess(int httpCode, Call call, Response response, Object result);

    /**
     * 请求结果不正常的处理方法
     * @param errMsg
     */
    public abstract void onFailure(int httpCode, Call call, String errMsg);

    public interface CallBack {
        void onSuccess(int httpCode, Call call, Response response, Object result);
        void onFailure(int httpCode, Call call, String errMsg);
    }

}
