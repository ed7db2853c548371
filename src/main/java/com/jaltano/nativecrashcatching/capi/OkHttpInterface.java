package com.jaltano.nativecrashcatching.capi;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Turns OkHttp callbacks into a status code plus message. Transport errors report code -1; non-2xx
 * responses report the HTTP code.
 */
public abstract class OkHttpInterface implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            String msg = "网络异常";
            if (!TextUtils.isEmpty(e.getMessage())) {
                // Only the exact message "timeout" maps to the timeout text; any other non-empty
                // message maps to the generic request-failure text.
                msg += " , " + (e.getMessage().equals("timeout") ? "连接超时" : "请求服务器失败");
            }
            onFailure(-1, call, msg);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A failed body read goes to onFailure; other exceptions, including from onSuccess, are
        // printed and swallowed.
        try {
            if (response.isSuccessful()) {
                String data;
                try {
                    data = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                onSuccess(response.code(), call, response, data);
            } else {
                String msg = "服务器异常 , " + response.message();
                response.close();
                onFailure(response.code(), call, msg);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public abstract void onSuccess(int code, Call call, Response response, String data);

    public abstract void onFailure(int code, Call call, String msg);

    public interface CallBack {
        void onSuccess(int code, Call call, Response response, String data);

        void onFailure(int code, Call call, String msg);
    }
}
