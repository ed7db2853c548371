/*
 * Wraps one shared OkHttpClient with a 15 s connect and 30 s read timeout for downloads. Both
 * methods build a GET request and enqueue it, so they return at once and the callback runs later
 * on OkHttp's thread. The second method adds a Range header to ask for part of the file.
 */
package com.jaltano.sdk.overseas.manager.download;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 下载用的 OkHttp 客户端：整文件请求和分段(Range)请求
 */
public final class DownloadHttpClient {

    private static final DownloadHttpClient instance = new DownloadHttpClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static DownloadHttpClient getInstance() {
        return instance;
    }

    private DownloadHttpClient() {
    }

    /**
     * 请求整个文件(GET)
     */
    public void download(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * 分段下载，请求 [start, end] 字节区间，服务器应返回 206
     */
    public void download(String url, long start, long end, Callback callback) {
        // Both ends are inclusive: start 0 and end 1023 give "bytes=0-1023", which asks for 1024
        // bytes.
        Request request = new Request.Builder().url(url)
                .header("Range", "bytes=" + start + "-" + end)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
