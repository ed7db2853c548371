/*
 * Static helpers that read one package's launcher activity name and the current app's icon (as a
 * resource id or a bitmap) and its label.
 */
package com.jaltano.sdk.overseas.common.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 应用(APK)信息
 */
public class ApkInfo {

    /**
     * 包的启动 Activity 类名, "" when the package has none.
     */
    public static String getLauncherActivityNameByPackageName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        // A package with no launcher activity, or one hidden from this app, gives "".
        if (list == null || list.isEmpty()) {
            return "";
        }
        // When several launcher activities match, the first in the returned list is used.
        return list.get(0).activityInfo.name;
    }

    //应用图标资源id
    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    //应用图标位图
    public static Bitmap getAppIconBitmap(Context context) {
        try {
            // toBitmap also draws icons that are not BitmapDrawables, such as adaptive icons; any
            // failure gives null.
            return ScreenUtils.toBitmap(context.getPackageManager().getApplicationIcon(context.getApplicationInfo()));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    //应用名称
    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when the app has no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
