/*
 * Guesses whether the app runs on an emulator by matching build fields against known emulator
 * patterns and checking for emulator device files. It returns the verdict together with the raw
 * fields it looked at.
 */
package com.jaltano.sdk.overseas.common;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

/**
 * 模拟器检测，结果作为统计上报的 einfo
 */
public class EmulatorManager {

    private static final EmulatorManager instance = new EmulatorManager();

    public static EmulatorManager getInstance() {
        return instance;
    }

    /**
     * 模拟器特征: "is_emulator" ("1"/"0") and the build fields the check looked at.
     */
    public HashMap<String, String> getEmulatorInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        // String.valueOf turns a null build field into "null", so the string checks below never
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        boolean qemuFiles = new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists();
        // One match is enough: hardware "ranchu" alone, with every other field normal, gives "1".
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || product.contains("sdk") || qemuFiles;
        info.put("is_emulator", emulator ? "1" : "0");
        info.put("fingerprint", fingerprint);
        info.put("model", model);
        info.put("hardware", hardware);
        info.put("product", product);
        return info;
    }
}
