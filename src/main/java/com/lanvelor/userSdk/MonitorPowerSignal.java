/*
 * Tracks cellular signal strength and battery charge in static fields, fed by a telephony listener
 * and a battery broadcast receiver that onCreate installs, and turns them into simple readings on
 * demand. onCreate must run before onResume or onPause, because those reuse the telephony manager
 * and listener it creates. onDestroy unregisters the battery receiver, and regTag keeps
 * registration and unregistration paired. getSignal prefers the Wi-Fi level when the active
 * network is Wi-Fi and otherwise buckets the last cellular reading into 0, 1 or 2; getPower
 * returns the last battery percentage.
 */
package com.lanvelor.userSdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MonitorPowerSignal {
    private static TelephonyManager telephoneManager;
    private static PhoneStateListener phoneStateListener;
    /**
     * Last reading on the GSM scale 0..31, written by the listener; it stays 0 until the first
     * callback arrives.
     */
    public static int signalStrength = 0;
    /**
     * Last battery percentage from the receiver, or -1 when the broadcast lacked a usable level or
     * scale.
     */
    public static float powerRate = 0;

	private static BroadcastReceiver batteryLevelRcvr = null;
    private static IntentFilter batteryLevelFilter = null;
    /**
     * True while batteryLevelRcvr is registered; it stops monitorPower from registering twice and
     * onDestroy from unregistering a receiver that is not registered.
     */
    private static boolean regTag=false;
	/*对外接口部分*/
    public static void onCreate(Bundle bundle)
    {
        monitorSignal();
        monitorPower();
    }

    public static void onStart()
    {

    }

    public static void onRestart()
    {

    }

    public static void onResume()
    {
        // Requires onCreate to have run first, since telephoneManager and phoneStateListener are
        // only set in monitorSignal.
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static void onPause()
    {
        // Stops signal callbacks while paused, so signalStrength keeps its last value until
        // onResume subscribes again.
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public static void onStop()
    {
        
    }

    public static void onDestroy()
    {
        if(regTag)
		{
			 Activity activity = Cocos2dxHelper.getActivity();
			 activity.unregisterReceiver(batteryLevelRcvr);
			 // Cleared so a later onCreate can register a fresh receiver.
			 regTag=false;
			
		}
    }

    /*手机信号*/
    private static void monitorSignal()
    {
        telephoneManager = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                int gsmStrength = signalStrength.getGsmSignalStrength();
                // 99 means the GSM strength is unknown (for example on LTE or CDMA). The overall
                // level (0..4) then stands in, scaled to the same 0..31 range.
                if (gsmStrength == 99) {
                    // For example level 3 gives 3*31/4 = 23 with integer division; before M the
                    // reading falls back to 0.
                    gsmStrength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? signalStrength.getLevel() * 31 / 4 : 0;
                }
                MonitorPowerSignal.signalStrength = gsmStrength;
            }
        };
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private static void monitorPower()
    {
    	if(regTag)
		{
			return;
		}
        Activity activity = Cocos2dxHelper.getActivity();

        batteryLevelRcvr=new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                // context 接收到intent
                int rawLevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int powerRate = -1;
                if (rawLevel >= 0 && scale > 0) {
                    // Integer percentage: level 57 of scale 100 gives 57, and level 3 of scale 7
                    // gives 300/7 = 42.
                    powerRate = (rawLevel * 100) / scale;
                }
                MonitorPowerSignal.powerRate = powerRate;
            }
        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current
        // battery state at once.
        batteryLevelFilter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        activity.registerReceiver(batteryLevelRcvr,batteryLevelFilter);
        regTag=true;
	}

    private static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 判断NetworkInfo
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network this is null and the method returns false, so getSignal then uses
        // the cellular reading.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private static int getWifiLevel() {

        WifiManager wifiManager = (WifiManager) Cocos2dxHelper.getActivity().getSystemService(Context.WIFI_SERVICE);
        int signalLevel = 0;
        WifiInfo info = wifiManager.getConnectionInfo();
        // A null BSSID means no access point is associated, which leaves the level at 0.
        if (info.getBSSID() != null) {
            // Three levels give 0, 1 or 2, the same range getSignal returns for cellular.
            int strength = WifiManager.calculateSignalLevel(info.getRssi(), 3);
            Log.d("jyjh","-------------signalLevel: "+strength);
            signalLevel = strength;
        }
        return signalLevel;
    }

    public static int getSignal()
    {
        if(isWifi()) {
            int wifi_level = getWifiLevel();
            Log.d("jyjh","-------------WifiLevel: "+wifi_level);
            return wifi_level;
        }else{
            Log.d("jyjh","-------------signalStrength: "+signalStrength);
            // Buckets the 0..31 reading: for example 31 gives 2, 23 gives 1 and 7 gives 0.
            if(signalStrength>= 24)
            {
                return 2;
            }
            else if(signalStrength>= 12)
            {
                return 1;
            }
                return 0;
        }
    }

    public static float getPower()
    {
        // Returns 0 before any battery broadcast arrives, and -1 when the last one lacked level or
        // scale.
        return powerRate;
    }

}
