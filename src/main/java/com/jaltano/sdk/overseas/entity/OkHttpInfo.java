/*
 * Mutable holder of settings for one HTTP call: a timeout value, a retry count, the expected
 * response type, optional header entries and a ret code. Values are read and written through plain
 * getters and setters, and the defaults below apply until a setter is called.
 */
package com.jaltano.sdk.overseas.entity;

import java.util.HashMap;

/**
 * OkHttp配置信息
 */

public class OkHttpInfo {
    //超时时间
    private long time = 15;
    //重试次数
    private int retryNum = 0;
    //返回的数据类型
    private String type = "text";
    //请求头的信息
    private HashMap<String, Object> headerData = null;
    private int ret = -999;
    public long getTime() {
        return time;
    }

    public int getRetryNum() {
        return retryNum;
    }

    /**
     * Stays null until setHeaderData is called, so callers must check it before use.
     */
    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setHeaderData(HashMap<String, Object> headerData) {
        this.headerData = headerData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
