/*
 * Filters messages to Android's Log under one shared tag by comparing a single static threshold
 * with each method's fixed level. A message prints when the threshold is at or below that method's
 * level.
 */
package com.jaltano.nativecrashcatching.utils;

import android.util.Log;

public class LogUtil {
    private static final int LEVEL_INFO = 0;
    private static final int LEVEL_DEBUG = 16;
    private static final int LEVEL_WARNING = 32;
    private static final int LEVEL_ERROR = 48;
    private static final int LEVEL_DISABLE = 255;
    /**
     * With the threshold at -255 every level passes. disableLog raises it to 255, above the
     * highest level 48, so nothing prints after that call.
     */
    private static final int LEVEL_ENABLE = -255;

    //统一日志tag
    private static final String TAG = "SAMPLE_CRASH_OS";

    //日志级别
    private static int LOG_LEVEL = LEVEL_ENABLE;

    //关闭日志
    public static void disableLog() {
        LOG_LEVEL = LEVEL_DISABLE;
    }

    //打印info日志
    public static void i(String msg) {
        if (LOG_LEVEL <= LEVEL_INFO) {
            Log.i(TAG, msg);
        }
    }

    //打印debug日志
    public static void d(String msg) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    //打印warn日志
    public static void w(String msg) {
        if (LOG_LEVEL <= LEVEL_WARNING) {
            Log.w(TAG, msg);
        }
    }

    //打印error日志
    public static void e(String msg) {
        if (LOG_LEVEL <= LEVEL_ERROR) {
            Log.e(TAG, msg);
        }
    }
}
