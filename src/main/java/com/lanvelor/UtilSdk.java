/*
 * Static helpers that work on the current Cocos2d-x activity or context: device and app info as
 * JSON, the clipboard, opening URLs, process memory, Wi-Fi state, network status, and signal and
 * power read from MonitorPowerSignal. The class also holds the flag marking Lua as initialized.
 * getDeviceInfo sets that flag as a side effect, and AppActivity reads it before calling into Lua.
 */
package com.lanvelor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.lanvelor.userSdk.MonitorPowerSignal;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class UtilSdk
{
    private static final String TAG = "[Utils]";

    /**
     * Only getDeviceInfo sets this flag, and nothing here resets it.
     */
    private static boolean bLuaInit = false;
    public static boolean isLuaInit()
    {
        return bLuaInit;
    }
    public static String getDeviceInfo()
    {
        final String[] deviceId = {""};
        // The flag is set before the try block, so it is true even when collecting info fails and
        // null is returned.
        bLuaInit = true;

        try
        {
            JSONObject json = new JSONObject();

            Activity activity = Cocos2dxHelper.getActivity();
            int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            // ANDROID_ID is tried first. Only if it is empty are the phone device id (needs
            // READ_PHONE_STATE), the Wi-Fi MAC address and then ANDROID_ID again tried in turn.
            deviceId[0] = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
            if(TextUtils.isEmpty(deviceId[0]) || deviceId[0].equals(""))
            {
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    deviceId[0] = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
                if (TextUtils.isEmpty(deviceId[0])) {
                    WifiManager cm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                    deviceId[0] = cm.getConnectionInfo().getMacAddress();
                }
                if(TextUtils.isEmpty(deviceId[0])) {
                    deviceId[0] = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }

            Log.d(TAG, "getDeviceInfo:" + deviceId[0]);

            json.put("deviceId", deviceId[0]);
            json.put("versionRelease", android.os.Build.VERSION.RELEASE);
            json.put("model", android.os.Build.MODEL);
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            json.put("versionCode", info.versionCode);
            json.put("versionName", info.versionName);
            // A fixed 1 tells the caller to show signal and power, which getOtherInfo supplies.
            json.put("isShowOtherInfo", 1);//是否显示信号和电量

            return json.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception, such as the package lookup failing, returns null rather than a JSON
            // string.
            return null;
        }
    }

    public static void setClipboard(final String text)
    {
        Log.d(TAG, "setClipboard:" +  text);
        // Posted to the UI thread; the text is used both as the clip label and as its content.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
            }
        });
    }

    public static void openUrl(final String uri)
    {
        Log.d(TAG, "openUrl:" + uri);
        // Opens the link with ACTION_VIEW on the UI thread, letting the system choose the handling
        // app.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable(){
            public void run()
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                Cocos2dxHelper.getActivity().startActivity(intent);
            }
        });
    }

    public static float getMemeryInfo()
    {
        ActivityManager activityManager = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int geshu =0;
        // Only one pid is requested, so index 0 holds this process's info. getTotalPrivateDirty
        // reports kilobytes, returned as a float.
        android.os.Debug.MemoryInfo[] memoryInfo=activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        int memSize = memoryInfo[geshu].getTotalPrivateDirty();
        return memSize;
    }

    //注意与系统返回的wifi状态对应
    public static int getWifiState()
    {
        WifiManager wifiManager = (WifiManager) Cocos2dxActivity.getContext().getSystemService(Context.WIFI_SERVICE);
        // Returns a WifiManager WIFI_STATE_* constant, or 0 if the service is unavailable.
        return wifiManager != null ? wifiManager.getWifiState() : 0;
    }

    //获取信号和电量
    public static String getOtherInfo()
    {
        try
        {
            JSONObject json = new JSONObject();
            //获取信号
            json.put("signal", MonitorPowerSignal.getSignal());
            //获取电量
            json.put("power", MonitorPowerSignal.getPower());
            return json.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Failure returns an empty string, unlike getDeviceInfo, which returns null.
            return "";
        }
    }

    public static boolean isNetworkAvailable()
    {
        // Returns true only with a manager, an active network that reports isConnected, and state
        // CONNECTED; any missing piece gives false.
        ConnectivityManager manager = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected())
            return false;
        if (networkinfo.getState() == NetworkInfo.State.CONNECTED)
        {
            return true;
        }
        return false;
    }

    /**
     * Casts the current activity to AppActivity, so this only works when that class is the host,
     * and switches it to low-profile mode.
     */
    public static void hideKingKong()
    {
        ((AppActivity)Cocos2dxHelper.getActivity()).setFullScreen();
    }
}
