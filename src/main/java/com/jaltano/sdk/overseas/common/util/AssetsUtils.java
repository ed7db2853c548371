/*
 * Reads text and a font from the app's assets through one shared instance, which must receive a
 * Context through init before any read. getAssetsJsonFile reads a whole asset as trimmed UTF-8
 * text and turns every failure into an empty string. getAppointment builds on it to pull
 * config.google_appointment from game_config.json. getGoogleLoginFonts loads its font once and
 * caches it.
 */
package com.jaltano.sdk.overseas.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;

import org.json.JSONObject;

import okio.BufferedSource;
import okio.Okio;

/**
 * assets 目录下的配置文件读取（game_config.json、def_event.json 等放在 assets 根目录）
 */
public class AssetsUtils {

    private static final AssetsUtils instance = new AssetsUtils();

    //Google 登录按钮字体
    private static final String GOOGLE_LOGIN_FONT = "fonts/Roboto-Medium.ttf";

    private Context context;
    private Typeface googleLoginFonts;

    public static AssetsUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is stored, so a static instance holding it does not keep a
        // passed-in Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 读取 assets 下的文件内容; "" when not initialised or the file is missing.
     */
    public String getAssetsJsonFile(String fileName) {
        if (context == null) {
            Log.d("AssetsUtils not init");
            return "";
        }
        // try-with-resources closes the Okio source and the asset stream even when reading throws.
        try (BufferedSource in = Okio.buffer(Okio.source(context.getAssets().open(fileName)))) {
            return in.readUtf8().trim();
        } catch (Throwable e) {
            Log.d("AssetsUtils read " + fileName + " fail : " + e.getMessage());
            return "";
        }
    }

    /**
     * Google 预约商品id: game_config.json 中 config.google_appointment，未配置时为 ""
     */
    public String getAppointment() {
        try {
            String json = getAssetsJsonFile("game_config.json");
            if (TextUtils.isEmpty(json)) {
                return "";
            }
            // A missing or non-object "config" gives null and so "" below; malformed JSON throws
            // and is caught as "".
            JSONObject config = new JSONObject(json).optJSONObject("config");
            return config == null ? "" : config.optString("google_appointment", "");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Google 登录按钮字体 (assets/fonts/Roboto-Medium.ttf); null when the font is not shipped.
     */
    public Typeface getGoogleLoginFonts() {
        // A failed load leaves the field null, so the next call tries again. Before init it
        // returns null without trying.
        if (googleLoginFonts == null && context != null) {
            try {
                googleLoginFonts = Typeface.createFromAsset(context.getAssets(), GOOGLE_LOGIN_FONT);
            } catch (Throwable e) {
                Log.d("AssetsUtils google login font not found");
            }
        }
        return googleLoginFonts;
    }
}
