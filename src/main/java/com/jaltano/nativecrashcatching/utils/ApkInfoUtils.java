/*
 * Static helpers that read package and system values for reports: the package name, the SDK level,
 * the app's versionCode as a string, and the default locale's language.
 */
package com.jaltano.nativecrashcatching.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

/**
 * 应用与系统信息
 */
public class ApkInfoUtils {

    //包名
    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    //Android SDK 版本
    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    //应用的 versionCode, 上报为游戏版本 gv; 取不到时为 ""
    public static String getVersionCodeToSDK(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int versionCode is turned into text, e.g. 42 becomes "42"; any lookup failure
            // falls through to "".
            return info.versionCode + "";
        } catch (Throwable t) {
            LogUtil.d("[ApkInfoUtils]:getVersionCodeToSDK " + t);
        }
        return "";
    }

    //系统语言, 用于 Accept-Language
    public static String getLanguage() {
        // Language code only, with no country, e.g. "en" for en_US.
        return Locale.getDefault().getLanguage();
    }
}
