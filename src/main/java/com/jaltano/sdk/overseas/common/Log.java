/*
 * Static logging front that passes each level straight to LogUtil, so SDK and crash library
 * messages come out through the same logger.
 */
package com.jaltano.sdk.overseas.common;

import com.jaltano.nativecrashcatching.utils.LogUtil;

/**
 * SDK日志工具，与崩溃库共用 LogUtil（同一日志级别与tag）
 */
public class Log {

    //打印debug日志
    public static void d(String msg) {
        LogUtil.d(msg);
    }

    //打印info日志
    public static void i(String msg) {
        LogUtil.i(msg);
    }

    //打印warn日志
    public static void w(String msg) {
        LogUtil.w(msg);
    }

    //打印error日志
    public static void e(String msg) {
        LogUtil.e(msg);
    }
}
