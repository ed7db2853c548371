/*
 * Holds one app-wide SDK state object. It stores the application Context given to init, along with
 * session values such as game version, role info, the phone-login flag and the DeepLink parts.
 * Most config getters read manifest values through SdkInfo with that Context and turn null into
 * "". Device getters read Build, Settings, TelephonyManager, DeviceInfo and LocalDataStore, and
 * the device id is fetched once and cached. The string setters store "" in place of null.
 */
package com.jaltano.sdk.overseas.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.device.DeviceInfo;
import com.jaltano.sdk.overseas.data.LocalDataStore;
import com.jaltano.sdk.overseas.sdk.BuildConfig;

import java.util.HashMap;

/**
 * SDK 配置与设备信息：持有应用 Context，读取 SdkInfo 的 manifest 配置和设备信息，并保存会话状态
 * (游戏版本、角色信息、DeepLink 参数)。
 * Until init has run, the getters that need a Context return "" (getSdkUiType returns 3).
 */
public class SDKManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SDKManager instance = new SDKManager();

    private Context context;
    private String gameVersion = "";
    private String deviceId;
    /**
     * Starts empty; setRole_info keeps this non-null.
     */
    private HashMap<String, Object> role_info = new HashMap<>();
    private boolean phoneView = false;

    //DeepLink 参数
    private boolean deeplinkLogin = false;
    private boolean deeplinkGame = false;
    private String bnDpScheme = "";
    private String bnDpHost = "";
    private String bnDpPath = "";
    private String bnDpParam = "";

    public static SDKManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application Context is kept instead of the caller's, so an Activity passed in is not
        // held after it ends; it is set before the log line so the logged values can be read.
        this.context = context.getApplicationContext();
        Log.d("SDKManager init , appId : " + getAppID() + " , channel : " + getJHChannel() + " , sdkVersion : " + getSDKVersion());
    }

    /**
     * null becomes ""; any other value is returned as is.
     */
    private static String str(String value) {
        return value == null ? "" : value;
    }

    /**
     * manifest meta-data 的值, 去掉 "BN_OS_" 前缀 (same as SdkInfo.getChannelXml)
     */
    public String getChannelXml(Context context, String key) {
        return SdkInfo.getInstance().getChannelXml(context, key);
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = str(gameVersion);
    }

    public String getGameID() {
        return context == null ? "" : str(SdkInfo.getInstance().getGameID(context));
    }

    public String getChannelID() {
        return context == null ? "" : str(SdkInfo.getInstance().getChannelId(context));
    }

    public String getAppID() {
        return context == null ? "" : str(SdkInfo.getInstance().getAppID(context));
    }

    public String getPaySign() {
        return context == null ? "" : str(SdkInfo.getInstance().getPaySign(context));
    }

    public String getJHChannel() {
        return context == null ? "" : str(SdkInfo.getInstance().getJHChannel(context));
    }

    /**
     * UI类型 1-4 (meta BN_SDK_UI_TYPE, default 3)
     */
    public int getSdkUiType() {
        if (context == null) {
            return 3;
        }
        try {
            // The manifest value is trimmed and then parsed, so " 2 " gives 2; a missing or
            // non-numeric value throws, is caught and gives 3.
            return Integer.parseInt(SdkInfo.getInstance().getSdkUiType(context).trim());
        } catch (Throwable e) {
            e.printStackTrace();
            return 3;
        }
    }

    public String getSDKVersion() {
        // Comes from the SDK build rather than the manifest, so it is known before init.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 设备id: LocalDataStore.getDeviceId (a random UUID kept in SharedPreferences "device_info" and
     * in a copy on the SD card).
     */
    public synchronized String getDeviceId() {
        // Once a non-empty id is cached it is returned without reading the store; without a
        // Context the cached value or "" is returned and nothing is stored. Synchronized so two
        // threads don't both read the store.
        if (!TextUtils.isEmpty(deviceId) || context == null) {
            return str(deviceId);
        }
        deviceId = LocalDataStore.getInstance().getDeviceId(context);
        return deviceId;
    }

    /**
     * IMEI, "" when the permission is missing or the system does not give it (API 29+).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            // Any failure, such as init not yet run, a missing permission or a refusal by the
            // system, ends in "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return str(tm.getDeviceId());
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidID() {
        try {
            // As with the IMEI, a missing Context or any failure gives "".
            return str(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    public String getADID() {
        return context == null ? "" : DeviceInfo.getInstance(context).getADID();
    }

    //系统版本, e.g. "14"
    public String getAndroidVersion() {
        return str(Build.VERSION.RELEASE);
    }

    //系统API级别, e.g. "34"
    public String getAndroidSDKLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    //设备型号
    public String getDeviceName() {
        return str(Build.MODEL);
    }

    public String getApkPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    public HashMap<String, Object> getRole_info() {
        return role_info;
    }

    public void setRole_info(HashMap<String, Object> role_info) {
        // null is replaced by a new empty map, so getRole_info never returns null; a given map is
        // kept, not copied, so later changes by the caller show here.
        this.role_info = role_info == null ? new HashMap<String, Object>() : role_info;
    }

    //登录列表中是否有手机登录
    public boolean isPhoneView() {
        return phoneView;
    }

    public void setPhoneView(boolean phoneView) {
        this.phoneView = phoneView;
    }

    public boolean isDeeplinkLogin() {
        return deeplinkLogin;
    }

    public void setDeeplinkLogin(boolean deeplinkLogin) {
        this.deeplinkLogin = deeplinkLogin;
    }

    public boolean isDeeplinkGame() {
        return deeplinkGame;
    }

    public void setDeeplinkGame(boolean deeplinkGame) {
        this.deeplinkGame = deeplinkGame;
    }

    public String getBnDpScheme() {
        return bnDpScheme;
    }

    public void setBnDpScheme(String bnDpScheme) {
        this.bnDpScheme = str(bnDpScheme);
    }

    public String getBnDpHost() {
        return bnDpHost;
    }

    public void setBnDpHost(String bnDpHost) {
        this.bnDpHost = str(bnDpHost);
    }

    public String getBnDpPath() {
        return bnDpPath;
    }

    public void setBnDpPath(String bnDpPath) {
        this.bnDpPath = str(bnDpPath);
    }

    public String getBnDpParam() {
        return bnDpParam;
    }

    public void setBnDpParam(String bnDpParam) {
        this.bnDpParam = str(bnDpParam);
    }
}
