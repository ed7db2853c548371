package com.jaltano.sdk.overseas.common.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * 系统信息
 */
public class AndroidOSInfo {

    /**
     * 当前语言, e.g. "ko-KR", "en-US" (language only when there is no country). A null context
     * uses the JVM default locale.
     */
    public static String getLanguage(Context context) {
        Locale locale = null;
        try {
            if (context != null) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * 是否小米(MIUI)系统
     */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
