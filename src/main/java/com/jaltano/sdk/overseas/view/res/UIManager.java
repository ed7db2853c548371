/*
 * Static helpers that find resource IDs by name at runtime through Resources.getIdentifier against
 * the context's own package, convert between dp, sp and pixels, load images from assets, save a
 * snapshot of a view, and fetch localized text. getText joins these pieces: it resolves a string
 * ID with getString against the activity that OverseasSDK holds from init, and falls back to the
 * context from BN_Application. The name lookups return 0 when no resource of that name and type
 * exists.
 */
package com.jaltano.sdk.overseas.view.res;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;

import com.jaltano.sdk.overseas.BN_Application;
import com.jaltano.sdk.overseas.common.MediaStoreManager;
import com.jaltano.sdk.overseas.manager.OverseasSDK;

/**
 * 获取控件，获取自定义属性资源集合
 */

public class UIManager {

    /**
     * 获取控件；使用方法：UIManager.getID(context, "btn_xxx")
     *
     * @param mResName 控件名
     */
    public static int getID(Context mContext, String mResName) {
        // getIdentifier returns 0 for an unknown name, so a caller should check for 0 before using
        // the ID; the same holds for every lookup below.
        return mContext.getResources().getIdentifier(mResName, "id", mContext.getPackageName());
    }

    /**
     * 获取布局；使用方法：UIManager.getLayout(context, "yhsdk_showLoading")
     *
     * @param mResName 布局名
     */
    public static int getLayout(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "layout", mContext.getPackageName());
    }

    /**
     * 获取属性资源集合（如果自定义属性）；使用方法：UIManager.getAttr(context, "yhsdk_showLoading")
     *
     * @param mResName 属性名
     */
    public static int getAttr(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "attr", mContext.getPackageName());
    }

    /**
     * 获取颜色资源文件；使用方法：UIManager.getColor(context, "xxx")
     *
     * @param mResName 资源文件名
     */
    public static int getColor(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "color", mContext.getPackageName());
    }

    /**
     * 获取dimen尺寸资源文件（在dimen.xml下，使用前需要定义尺寸(单位 dp)），用法：UIManager.getDimen(context, "xxx")
     *
     * @param mResName 资源文件名
     */
    public static int getDimen(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "dimen", mContext.getPackageName());
    }

    /**
     * 获取drawable目录下的资源文件；使用方法：UIManager.getDrawable(context, "xxx")
     *
     * @param mResName 资源文件名
     */
    public static int getDrawable(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "drawable", mContext.getPackageName());
    }

    /**
     * 获取menu目录下菜单栏资源文件；使用方法：UIManager.getMenu(context, "xxx")
     *
     * @param mResName 菜单栏资源名
     */
    public static int getMenu(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "menu", mContext.getPackageName());
    }

    /**
     * 获取字符串信息资源文件（strings）；使用方法：UIManager.getString(context, "xxx")
     *
     * @param mResName 字符串资源名
     */
    public static int getString(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "string", mContext.getPackageName());
    }

    /**
     * 获取样式资源集合；使用方法：UIManager.getStyle(context, "xxx")
     *
     * @param mResName 样式名
     */
    public static int getStyle(Context mContext, String mResName) {
        return mContext.getResources().getIdentifier(mResName, "style", mContext.getPackageName());
    }

//=================================尺寸单位的相互转换=======================================

    /**
     * 根据手机的分辨率从dp转成px（像素）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative input: 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从px（像素）的单位转成dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The reverse rounding: 28 px at density 2.75 gives 10.18 + 0.5, cast to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * px转sp
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity also includes the user's font size setting, so sp results follow that
        // setting where dp results do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取 assets目录下，yhsdk/config/img路径下的图片
     *
     * @param imgName 图片名
     */
    public static Drawable getDrawableImg(Context context, String imgName) {
        // try-with-resources closes the stream. Any failure, such as a missing asset, is printed
        // and the method returns null.
        try (InputStream in = context.getAssets().open("yhsdk/config/img/" + imgName)) {
            return Drawable.createFromStream(in, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将View截图保存到相册
     */
    public static boolean saveViewImage(Activity context, View actView, String imgName) {
        // The view must already be laid out. Bitmap.createBitmap rejects a width or height of 0,
        // and that exception is not caught here.
        Bitmap bitmap = Bitmap.createBitmap(actView.getWidth(), actView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        actView.draw(canvas);
        // Saved as imgName plus ".png" under "Camera". The result is whatever saveFileImg reports.
        return MediaStoreManager.getInstance().saveFileImg("Camera", imgName + ".png", bitmap);
    }

    /**
     * 根据key，可获取当前activity的语言文字
     */
    public static String getText(String key) {
        try {
            // The activity from SDK init is preferred, so its own resources and configuration
            // supply the text.
            Activity currAct = OverseasSDK.getInstance().getInitActivity();
            if (currAct != null) {
                // An unknown key resolves to ID 0, and getString(0) throws
                // Resources.NotFoundException. The outer catch turns that into the empty string.
                return currAct.getResources().getString(getString(currAct, key));
            } else {//没有activity时，使用应用全局的上下文获取Resources中的文字
                try {
                    Context tempContext = BN_Application.getContext();
                    return tempContext.getResources().getString(getString(tempContext, key));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
        }
        // The empty string is the result on every failure path, including when neither context is
        // available.
        return "";
    }

}
