/*
 * Sends asynchronous HTTP requests through one shared OkHttp client and hands the results back on
 * the Android main thread. Each public request method builds an okhttp Request: a form POST, a
 * JSON POST, a GET with a query string, or an image GET. It then takes the lazily built client,
 * whose TLS is set by setSSL, and enqueues the call with a RetryCallback. RetryCallback re-sends a
 * fresh copy of the same request after a transport failure or a JSON "ret" mismatch, up to the
 * count in OkHttpInfo. It then posts the final outcome to the caller through a main-looper
 * Handler.
 */
package com.jaltano.sdk.overseas.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.device.AndroidOSInfo;
import com.jaltano.sdk.overseas.entity.OkHttpInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface.CallBack;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientInstance {
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();
    /**
     * Static, so once built it serves every request and every retry.
     */
    private static OkHttpClient mOkHttpClient;

    public static OkHttpClientInstance getInstance() {
        return instance;
    }


    /**
     * Returns the cached client when one exists, so UsageTime only counts on the very first call.
     * If the first request passes 30, every later request gets a 30-second read timeout whatever
     * its own OkHttpInfo says. The connect timeout is always 10 seconds.
     */
    private OkHttpClient getOkHttpClient(long UsageTime) {
        if (mOkHttpClient != null) {
            return mOkHttpClient;
        }
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // If SSL setup throws, the builder keeps OkHttp's default socket factory and the timeouts
        // are still applied.
        setSSL(clientBuilder);
        mOkHttpClient = clientBuilder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(UsageTime, TimeUnit.SECONDS)
                .build();

        return mOkHttpClient;
    }

    /**
     * Every form POST and GET starts with an Accept-Language header taken from the SDK's init
     * activity, followed by the caller's headers. Values go through String.valueOf, so a null
     * value is sent as the text "null". addHeader keeps duplicate names rather than replacing
     * them.
     */
    private Request.Builder addHeaders(HashMap<String, Object> headerData) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Accept-Language", AndroidOSInfo.getLanguage(OverseasSDK.getInstance().getInitActivity()));
        if (headerData != null) {
            for (String key : headerData.keySet()) {
                builder.addHeader(key, String.valueOf(headerData.get(key)));
            }
        }
        return builder;
    }

    public Call post(String url, HashMap<String, Object> params, CallBack callBack) {
        return post(url, params, new OkHttpInfo(), callBack);
    }

    /**
     * Sends the JSON string as the body without calling addHeaders, so no Accept-Language header
     * goes out. Timeout and retries come from a default OkHttpInfo. A build error reports code -1
     * with a null Call, synchronously on the calling thread, and the method returns null.
     */
    public Call postString(String url, String json, CallBack callBack) {
        try {
            OkHttpInfo info = new OkHttpInfo();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new RetryCallback(callBack, info));
            return call;
        } catch (Throwable e) {
            e.printStackTrace();
            callBack.onFailure(-1, null, UIManager.getText("bn_os_network_request_error"));
        }
        return null;
    }

    /**
     * Form-encodes each value through String.valueOf, so an Integer 5 is sent as "5" and null as
     * "null". Headers, type, timeout and retry limits come from info.
     */
    public Call post(String url, HashMap<String, Object> params, OkHttpInfo info, CallBack callBack) {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    formBuilder.add(key, String.valueOf(params.get(key)));
                }
            }
            FormBody body = formBuilder.build();
            Request request = addHeaders(info.getHeaderData())
                    .url(url)
                    .post(body)
                    .build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new RetryCallback(callBack, info));
            return call;
        } catch (Throwable e) {
            e.printStackTrace();
            // This error path calls the callback directly on the caller's thread, not through the
            // main looper.
            callBack.onFailure(-1, null, UIManager.getText("bn_os_network_request_error"));
        }
        return null;
    }

    public Call get(String url, HashMap<String, Object> params, CallBack callBack) {
        return get(url, params, new OkHttpInfo(), callBack);
    }

    /**
     * Builds the query string by hand: keys are appended as given and only values are URL-encoded
     * as UTF-8. For example, {q: "a b", n: 2} gives url + "?q=a+b&n=2", in HashMap iteration
     * order. A null or empty map leaves the URL unchanged.
     */
    public Call get(String url, HashMap<String, Object> params, OkHttpInfo info, CallBack callBack) {
        StringBuilder tempParams = new StringBuilder();
        try {

            //处理参数
            if (params != null) {
                for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (tempParams.length() > 0) {
                        tempParams.append("&");
                    }
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(params.get(key)), "utf-8")));
                }
            }
            // "?" is prefixed only when at least one parameter was written.
            String requestUrl = String.format("%s%s", url, TextUtils.isEmpty(tempParams) ? tempParams.toString() : ("?" + tempParams.toString()));
            Request request = addHeaders(info.getHeaderData())
                    .url(requestUrl)
                    .build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new RetryCallback(callBack, info));
            return call;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tags the request as "img", so RetryCallback skips JSON parsing and passes the response
     * straight to the main thread. A build error reports code 0 with the exception message.
     */
    public Call getImge(String url, final CallBack callBack) {
        try {
            OkHttpInfo info = new OkHttpInfo();
            info.setType("img");
            new OkHttpClient();
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new RetryCallback(callBack, info));
            return call;
        } catch (Throwable e) {
            e.printStackTrace();
            callBack.onFailure(0, null, e.getMessage());
        }
        return null;
    }

    /**
     * Builds a TLS context around the platform's default trust manager. Initializing the factory
     * with a null KeyStore loads the system trust store, and its first manager is given both to
     * the socket factory and to OkHttp. Any exception is swallowed, leaving the builder untouched.
     */
    public void setSSL(OkHttpClient.Builder builder) {
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslCtx = SSLContext.getInstance("TLS");
            sslCtx.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslCtx.getSocketFactory(), trustManager);
        } catch (Throwable e) {
        }
    }

    /**
     * Wraps the caller's CallBack for one logical request. retryCount carries over between
     * attempts because each re-created Call is enqueued with this same instance.
     */
    final class RetryCallback extends OkHttpInterface {
        private CallBack callback;
        private OkHttpInfo requestInfo;
        private int retryCount = 0;

        RetryCallback(CallBack callBack, OkHttpInfo requestInfo) {
            this.callback = callBack;
            this.requestInfo = requestInfo;
            setType(requestInfo.getType());
        }

        @Override
        public final void onSuccess(final int code, final Call call, final Response response, final Object object) {
            try {
                if (requestInfo.getType().equals("img")) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.onSuccess(code, call, response, object);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                StatisticsReporter.getInstance().uploadErrorInfo(e);
                            }
                        }
                    });
                } else {
                    boolean resultError = false;
                    // String.valueOf turns a null object into "null", which is not empty, so it
                    // still reaches the parser. A body that is not a JSON object throws, and the
                    // outer catch sends it to postFailure.
                    if (!TextUtils.isEmpty(String.valueOf(object))) {
                        JSONObject json = new JSONObject(String.valueOf(object));
                        // A missing "ret" reads as -1.
                        int ret = json.optInt("ret", -1);
                        // An expected ret of -999 turns result checking off, so any parsable body
                        // is delivered. Otherwise the request is retried while retries remain and
                        // ret differs from the expected value. Example: expected 0 and retryNum 2
                        // with responses whose ret is 1, 1, 1 gives two retries, and the third
                        // response is still delivered to onSuccess.
                        if (requestInfo.getRet() != -999) {
                            if (retryCount < requestInfo.getRetryNum() && ret != requestInfo.getRet()) {
                                resultError = true;
                            }
                        }
                    }
                    if (resultError) {
                        retryCount++;
                        // An OkHttp Call runs only once, so a new Call is made from the original
                        // Request.
                        Call mCall = getOkHttpClient(requestInfo.getTime()).newCall(call.request());
                        mCall.enqueue(this);
                    } else {
                        // Exceptions thrown by the caller's handler are printed and uploaded
                        // through StatisticsReporter instead of propagating.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (callback != null) {
                                        callback.onSuccess(code, call, response, object);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                                }
                            }
                        });

                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                postFailure(code, call, UIManager.getText("bn_os_network_request_error"));
            }
        }

        @Override
        public final void onFailure(final int code, final Call call, final String msg) {
            // Transport failures and ret mismatches share one retryCount, so retryNum caps both
            // together.
            if (retryCount < requestInfo.getRetryNum()) {
                retryCount++;
                Call mCall = getOkHttpClient(requestInfo.getTime()).newCall(call.request());
                mCall.enqueue(this);
            } else {
                postFailure(code, call, msg);
            }
        }

        /** Hands a failure to the caller on the main thread. */
        private void postFailure(final int code, final Call call, final String msg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onFailure(code, call, msg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StatisticsReporter.getInstance().uploadErrorInfo(e);
                    }
                }
            });
        }
    }
}
