package com.jaltano.sdk.overseas.common.device;

import android.content.Context;
import android.provider.Settings;

import com.jaltano.sdk.overseas.common.Log;

/**
 * 设备广告id (ADID)
 * The advertising id is read from the system setting "advertising_id" where the system provides
 * it; where it does not (no Google Play services in this build), the id is "". It is read once
 * and kept for the process.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final Context context;
    private String adId;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public synchronized String getADID() {
        if (adId == null) {
            String id = null;
            try {
                id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            adId = id == null ? "" : id;
            Log.d("ADID : " + adId);
        }
        return adId;
    }

    //同 getADID
    public String getAD_ID() {
        return getADID();
    }
}
