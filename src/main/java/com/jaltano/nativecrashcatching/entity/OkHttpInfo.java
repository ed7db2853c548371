package com.jaltano.nativecrashcatching.entity;

import java.util.HashMap;

/**
 * OkHttp配置信息 (the same defaults as the overseas SDK's OkHttpInfo)
 */
public class OkHttpInfo {
    //超时时间(秒)
    private long time = 15;
    //重试次数
    private int retryNum = 0;
    //请求头的信息
    private HashMap<String, Object> headerData = null;
    //期望的 ret, -999 表示不检查
    private int ret = -999;

    public long getTime() {
        return time;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public int getRet() {
        return ret;
    }
}
