/*
 * Static screen helpers: real display size, status bar height, orientation, bitmap rotation and
 * conversion, and one shared progress dialog. Size queries go through getRealMetrics, which
 * includes the system bars. showDialog and closeDialog share the single static progressDialog, so
 * only the most recently shown dialog is tracked and closed.
 */
package com.jaltano.sdk.overseas.common.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    //加载框 (showDialog / closeDialog)
    private static ProgressDialog progressDialog;

    //屏幕宽度(像素, 含系统栏)
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    //屏幕高度(像素, 含系统栏)
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    //屏幕尺寸, e.g. "1080*2400"
    public static String getScreen(Context context) {
        DisplayMetrics dm = getRealMetrics(context);
        // Example: a 1080x2400 display gives "1080*2400"; the order follows the current rotation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Uses the display's real size; without a WindowManager it falls back to the resource metrics,
     * which may leave out the system bars.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    //状态栏高度(像素)
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform has no such resource, the height is 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    //是否横屏
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 旋转图片: rotates the given bitmap, or the drawable resId when bitmap is null, by degrees.
     */
    public static Drawable getRotationImage(Context context, int resId, Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            // resId is read only when no bitmap is given.
            bitmap = toBitmap(context.getResources().getDrawable(resId, context.getTheme()));
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels; a 90-degree turn of a 100x50 bitmap gives 50x100.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), rotated);
    }

    //图片的位图 (a BitmapDrawable's own, else drawn at its intrinsic size)
    static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Some drawables, such as colour drawables, report -1 as their intrinsic size, and
        // createBitmap rejects sizes below 1, so the size is raised to at least 1x1.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    //显示加载框
    public static void showDialog(Activity activity, String msg) {
        try {
            // Any dialog already showing is closed first, so that replacing the static field does
            // not leave it on screen.
            closeDialog();
            // Indeterminate and not cancelable, so the user cannot close it with Back; only
            // closeDialog removes it.
            progressDialog = ProgressDialog.show(activity, null, msg, true, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //关闭加载框
    public static void closeDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss throws, so the next showDialog starts fresh.
        progressDialog = null;
    }
}
