package com.jaltano.nativecrashcatching.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class DevicesUtils {
    private static final DevicesUtils instance = new DevicesUtils();

    // The device name needs no context; the parameter is the callers' form.
    public static DevicesUtils getInstance(Context context) {
        return instance;
    }

    //设备型号
    public String getDeviceName() {
        return Build.MODEL;
    }
}
