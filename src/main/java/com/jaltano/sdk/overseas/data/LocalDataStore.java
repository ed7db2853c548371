/*
 * Keeps a per-install device id and saved third-party account records, each mirrored between a
 * JSON file under the shared external storage directory and the app's SharedPreferences.
 * getDeviceId reads the external file first, falls back to preferences, creates a random UUID when
 * neither has one, and writes the value back to whichever store lacked it. Account records nest as
 * app id, then channel, then uid, then fields such as username, pwd, ts, rolename and servername.
 * The save and update methods write both stores, and getThirdAccount copies whichever store has
 * the channel into the other. Every method catches all Throwables, so a failure is only logged and
 * the method falls through to its default result.
 */
package com.jaltano.sdk.overseas.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.device.AndroidOSInfo;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 本地数据存储
 */
public final class LocalDataStore {

    /**
     * Eagerly built singleton, created when the class is first loaded; the class holds no instance
     * state, so all callers share only the static fields and the two persistent stores.
     */
    private static final LocalDataStore instance = new LocalDataStore();
    public static LocalDataStore getInstance() {
        return instance;
    }

    /**
     * Read once during class initialization and never refreshed, so the device-info methods keep
     * this value even if SDKManager's app id changes later; the third-account methods call
     * getAppID() on every use instead.
     */
    private static String appId = SDKManager.getInstance().getAppID();
    /**
     * Plain name that is passed through Cryptography.md5 to build the real file name, so the file
     * on disk is named by that hash, not by this text.
     */
    private static String deviceInfoFileName = "os_deviceInfo";//sd卡存储文件名
    /**
     * Used both as the SharedPreferences key in "device_info" and as the field name inside the
     * per-app JSON object in the external file, so the two stores stay in step.
     */
    private static String deviceIdKey = "device_id";//deviceId的存储键

    /***
     * 获取DeviceId
     * @param context 上下文
     * @return DeviceId
     */
    public final String getDeviceId(Context context) {
        // Starts empty so that if an exception is thrown before any lookup succeeds, the caller
        // gets an empty string rather than null.
        String deviceId = "";
        try {

            // External storage is consulted first because it can still hold the id after the app's
            // private preferences are cleared; an empty result means no file, no matching entry,
            // or a read error.
            String sdCardDeviceId = readDeviceIdFromSdCard(context);
            deviceId = sdCardDeviceId;
            Log.d("[SD Card] sdCard device_id:" + sdCardDeviceId);

            // Private "device_info" preferences act as the second source; the editor is opened up
            // front because both branches below write through it.
            SharedPreferences sharePref = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sharePref.edit();
            //sd卡里没deviceId
            if (TextUtils.isEmpty(sdCardDeviceId)) {
                // Reached only when the external file gave nothing; the preference value, if any,
                // becomes the id that is later pushed out to external storage.
                deviceId = sharePref.getString(deviceIdKey, "");
                //sp里没有deviceId
                if (TextUtils.isEmpty(deviceId)) {
                    // Neither store had an id, so a random UUID (36 characters with hyphens) is
                    // made and kept in preferences right away; apply() commits it asynchronously.
                    deviceId = UUID.randomUUID().toString();
                    ed.putString(deviceIdKey, deviceId);
                    ed.apply();
                }
                // From here the id, whether read from preferences or just generated, is copied to
                // external storage, but only when WRITE_EXTERNAL_STORAGE has been granted; without
                // it the id lives only in preferences.
                Log.d("[SD Card] sp里有deviceId 准备保存到sdCard里");
                //sp里有deviceId 准备保存到sdCard里
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("[SD Card] 有读取权限 准备保存到sdCard里");
                    // saveDeviceInfo merges into any existing file content, so entries stored for
                    // other app ids or signatures in the same file are kept.
                    saveDeviceInfo(context, deviceIdKey, deviceId);
                }
                Log.d("[SD Card] Random DeviceID Success , DeviceID : " + deviceId);
            } else {
                // The external file had an id, so it overwrites whatever preferences held; for
                // example, a preference id "A" and a file id "B" end with both stores holding "B".
                ed.putString(deviceIdKey, deviceId);
                ed.apply();
            }
            return deviceId;
        } catch (Throwable e) {
            // On any exception the method still returns whatever deviceId held at that moment: the
            // file value, the preference value, a new UUID, or the empty string.
            e.printStackTrace();
        }
        return deviceId;
    }

    /***
     * 从sd卡读取deviceId
     * @param context 上下文
     * @return DeviceId
     */
    private String readDeviceIdFromSdCard(Context context) {
        String deviceId = "";
        try {
            // Returns null when the file is missing or is not valid JSON, and in that case the id
            // stays empty.
            JSONObject sdCardObj = readDeviceInfoFile(deviceIdKey);
            if (sdCardObj != null) {
                // The key depends on the ROM: on MIUI the entry is looked up under the hex MD5 of
                // the app's signing certificate, elsewhere under appId. The stored value is itself
                // a JSON string, so it is parsed a second time to reach device_id. On MIUI there
                // is no fallback to the appId key.
                if (AndroidOSInfo.isMIUI() && sdCardObj.has(getAppSignatureMd5(context))) {
                    Log.d("[SD Card] : isMIUI = tue , md5 : " + getAppSignatureMd5(context));
                    deviceId = new JSONObject(sdCardObj.optString(getAppSignatureMd5(context), "")).optString(deviceIdKey);
                } else if (!AndroidOSInfo.isMIUI() && sdCardObj.has(appId)) {
                    // Non-MIUI path; the value under appId is parsed as a JSON object and its
                    // device_id field is read, which gives an empty string if the field is absent.
                    deviceId = new JSONObject(sdCardObj.optString(appId, "")).optString(deviceIdKey);
                }
                Log.d("[SD Card] : SD Card Data , " + deviceIdKey + " : " + deviceId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /***
     * 读取sdCard数据
     * @param type deviceInfo 类型
     * @return JSONObject
     */
    private static JSONObject readDeviceInfoFile(String type) {
        try {
            BufferedReader bufferedReader;
            String line;
            StringBuilder result = new StringBuilder();

            // Both the read and the write paths build the same folder and file name, so any change
            // here must also be made in saveDeviceInfo and deleteDeviceInfo.
            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            // The file name is the MD5 of deviceInfoFileName; the type argument is used only in
            // log messages and does not pick the file.
            File file = new File(path + "/" + Cryptography.md5(deviceInfoFileName));
            bufferedReader = new BufferedReader(new FileReader(file));
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // are only whitespace there.
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            bufferedReader.close();
            Log.d("[SD Card] : get " + type + " Data Success");
            // Any failure, including a missing file, a read error, or text that does not parse,
            // drops to the catch below and yields null.
            return new JSONObject(result.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : get SD Card : " + type + " File Fail , Data Exception");
        }
        // Callers treat null as "no stored data"; saveDeviceInfo then starts a fresh top-level
        // object.
        return null;
    }

    /***
     * 保存数据到sdCard
     * @param context 上下文
     * @param key deviceInfo 类型
     * @param val 写入的值
     */
    private void saveDeviceInfo(Context context, String key, Object val) {
        try {
            JSONObject saveObj = new JSONObject();
            JSONObject object;
            Log.d("[SD Card] : start Sava " + key + " Data");
            // Writing is skipped when external storage is not mounted; the failure is only logged,
            // so the id remains only in preferences.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.d("[SD Card] : No Permission Read SD Card , " + key + " Sava Data Fail");
                return;
            }
            // The existing file is read first so the write below replaces only this app's entry
            // and keeps the others in the same file.
            JSONObject readObject = readDeviceInfoFile(key);
            if (readObject == null) {
                object = new JSONObject();
            } else {
                object = readObject;
                // Picks the inner object for this app using the same MIUI-signature or appId rule
                // as readDeviceIdFromSdCard. If there is no matching entry, saveObj stays a new
                // empty object.
                if (AndroidOSInfo.isMIUI() && object.has(getAppSignatureMd5(context))) {
                    Log.d("[SD Card] : isMIUI = tue , md5 : " + getAppSignatureMd5(context));
                    saveObj = new JSONObject(object.optString(getAppSignatureMd5(context)));
                } else if (!AndroidOSInfo.isMIUI() && object.has(appId)) {
                    saveObj = new JSONObject(object.optString(appId));
                }
            }
            // Adds or replaces only the given key inside the app's inner object, so other fields
            // already stored there survive.
            saveObj.put(key, val);
            // The inner object is stored as a JSON string, not a nested object, which is why
            // readDeviceIdFromSdCard parses the value again.
            if (AndroidOSInfo.isMIUI()) {
                object.put(getAppSignatureMd5(context), saveObj.toString());
            } else {
                object.put(appId, saveObj.toString());
            }
            // mkdirs creates the whole folder path on first use; its boolean result is not
            // checked, and a failed create shows up as an exception from FileWriter.
            String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // FileWriter without the append flag truncates the file, so the merged top-level
            // object fully replaces the earlier content.
            FileWriter mWriter = new FileWriter(path + "/" + Cryptography.md5(deviceInfoFileName));
            mWriter.flush();
            mWriter.write(object.toString());
            mWriter.close();
            Log.d("[SD Card] : " + key + " Data Sava SD Card Success");

        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : Sava SD Card Fail , " + key + " Data Exception");
        }

    }

    /***
     * 删除本地存储数据
     * @param activity 上下文
     * @param type 类型
     */
    private void deleteDeviceInfo(Activity activity, String type) {
        try {
            Log.d("[SD Card] : start Del " + type + " Data");
            // Like saveDeviceInfo, this does nothing but log when external storage is not mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdCardObj = readDeviceInfoFile(type);
                if (sdCardObj == null) {
                    Log.d("[SD Card] : " + type + " Data Del Fail , Data Does Not Exist");
                    return;
                }
                // Starts from the appId entry. On MIUI, when a signature-keyed entry exists, that
                // entry replaces it on the next step.
                JSONObject saveObj = new JSONObject(sdCardObj.optString(appId));

                // Same MIUI rule as the read path: the signature MD5 key wins when the device is
                // MIUI and the entry is present.
                if (AndroidOSInfo.isMIUI() && sdCardObj.has(getAppSignatureMd5(activity))) {
                    Log.d("[SD Card] : isMIUI = tue , md5 : " + getAppSignatureMd5(activity));
                    saveObj = new JSONObject(sdCardObj.optString(getAppSignatureMd5(activity)));
                }

                // Removing a field that is absent is skipped, but the file is still rewritten
                // below.
                if (saveObj.has(type)) {
                    Log.d("[SD Card] : Del " + type + " Success");
                    saveObj.remove(type);
                }
                // Unlike saveDeviceInfo, the inner object is put back as a nested JSON object, not
                // a string; readers still work because optString turns a nested object back into
                // its JSON text.
                if (AndroidOSInfo.isMIUI()) {
                    sdCardObj.put(getAppSignatureMd5(activity), saveObj);
                } else {
                    sdCardObj.put(appId, saveObj);
                }
                String path = Environment.getExternalStorageDirectory() + "/jaltano/data";
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Truncating write again, so the file then holds exactly sdCardObj with the one
                // field removed.
                FileWriter mWriter = new FileWriter(path + "/" + Cryptography.md5(deviceInfoFileName));
                mWriter.flush();
                mWriter.write(sdCardObj.toString());
                mWriter.close();
                Log.d("[SD Card] : " + type + " Data Del SD Card Success");
            } else {
                Log.d("[SD Card] : No Permission Read SD Card , " + type + " Del Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : Del SD Card Data Fail , " + type + " Data Exception");
        }
    }

    /**
     * Hashes the first signing certificate of this package with md5Hex. Any failure, such as a
     * missing package entry or an empty signature array, returns "", which the callers then use as
     * a lookup key.
     */
    private String getAppSignatureMd5(Context context) {
        try {
            return md5Hex(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns an MD5 digest into lowercase hex, two characters per byte; a 16-byte digest gives a
     * 32-character string.
     */
    private static String md5Hex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        try {
            // If the MD5 algorithm cannot be obtained, the catch leaves the buffer empty and an
            // empty string is returned.
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(bytes);
            byte[] digested = mDigest.digest();
            for (byte aDigested : digested) {
                // Pads single-digit bytes: 0x0A masks to 10, toHexString gives "a", and it is
                // written as "0a"; the byte -1 masks to 255 and gives "ff". Without the padding,
                // the hex text would be shorter and no longer match earlier keys.
                if (Integer.toHexString(0xFF & aDigested).length() == 1) {
                    buffer.append("0").append(Integer.toHexString(0xFF & aDigested));
                } else {
                    buffer.append(Integer.toHexString(0xFF & aDigested));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Each byte adds exactly two characters, so the fixed width keeps signature keys stable
        // across runs.
        return buffer.toString();
    }

    //更新切换账号数据
    private void updateSwitchAccountData(String channel, String type, Object data) {
        // Only updates an existing record: the file must exist and hold this app id, the channel
        // and the current uid, or the method returns without writing.
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The account file sits in the "os" folder under a hashed "switchAccount" name,
                // separate from the device-info file.
                JSONObject sdCardObj = readSdCardThirdAccountFile();
                if (sdCardObj == null) {
                    object = new JSONObject();
                } else {
                    // Reading through optString and re-parsing accepts the app entry whether it
                    // was stored as a nested object or as a JSON string; a missing or unparsable
                    // entry throws into the catch.
                    switchData = new JSONObject(sdCardObj.optString(SDKManager.getInstance().getAppID()));
                    // A missing channel or uid means there is no saved login to annotate, so
                    // nothing is created.
                    if (!switchData.has(channel)) {
                        return;
                    }
                    object = new JSONObject(switchData.optString(channel));
                    if (!object.has(UserInfo.getInstance().getUid())){
                        Log.d("没有第三方登录");
                        return;
                    }
                    // Only the given field is set or replaced; username, pwd and ts already in the
                    // uid record are kept.
                    temp = new JSONObject(object.optString(UserInfo.getInstance().getUid()));
                    temp.put(type, data);
                    object.put(UserInfo.getInstance().getUid(), temp);
                    switchData.put(channel, object);
                    sdCardObj.put(SDKManager.getInstance().getAppID(), switchData);
                    String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // Truncating write of the whole merged document, so other app ids and channels
                    // in the file are rewritten unchanged.
                    FileWriter mWriter = new FileWriter(path + "/" + Cryptography.md5("switchAccount"));
                    mWriter.flush();
                    mWriter.write(sdCardObj.toString());
                    mWriter.close();
                    Log.d("[SD Card] :  Data Save SD Card Success");
                }
            } else {
                Log.d("[SD Card] : No Permission Read SD Card , update Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void updateSwitchAccountRoleInfo(String channel, HashMap<String, Object> extra){
        // Objects.toString maps a missing map entry to "", so absent "sn" or "rn" keys count as
        // empty.
        final String serverName = Objects.toString(extra.get("sn"), "");
        final String roleName = Objects.toString(extra.get("rn"), "");
        // Both the server and the role name must be non-empty; if either is empty, no store is
        // touched.
        if (TextUtils.isEmpty(serverName) || TextUtils.isEmpty(roleName)){
            Log.d("serverName and roleName is empty");
            return;
        }
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdCardObj = readSdCardThirdAccountFile();
                if (sdCardObj == null) {
                    object = new JSONObject();
                } else {
                    // Same lookup chain as updateSwitchAccountData, but it writes the fixed fields
                    // rolename and servername instead of a caller-chosen field.
                    switchData = new JSONObject(sdCardObj.optString(SDKManager.getInstance().getAppID()));
                    if (!switchData.has(channel)) {
                        return;
                    }
                    object = new JSONObject(switchData.optString(channel));
                    if (!object.has(UserInfo.getInstance().getUid())){
                        Log.d("没有第三方登录");
                        return;
                    }
                    temp = new JSONObject(object.optString(UserInfo.getInstance().getUid()));
                    temp.put("rolename", roleName);
                    temp.put("servername", serverName);
                    object.put(UserInfo.getInstance().getUid(), temp);
                    switchData.put(channel, object);
                    sdCardObj.put(SDKManager.getInstance().getAppID(), switchData);
                    String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    FileWriter mWriter = new FileWriter(path + "/" + Cryptography.md5("switchAccount"));
                    mWriter.flush();
                    mWriter.write(sdCardObj.toString());
                    mWriter.close();
                    Log.d("[SD Card] :  Data Save SD Card Success");
                }
            } else {
                Log.d("[SD Card] : No Permission Read SD Card , update Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("更新第三方账号异常");
        }
    }

    /**
     * Writes role details into the current uid's record in both stores: the external file first,
     * then preferences. Each phase has its own try, so a failure in the first does not stop the
     * second.
     */
    public final void saveRoleInfo(String channel, HashMap<String, Object> extra){
        try{
            //更新sd卡里的角色信息
            final String serverName = Objects.toString(extra.get("sn"), "");
            // Missing map entries become "", so the check below treats them as empty.
            final String roleName = Objects.toString(extra.get("rn"), "");
            // Empty names skip only the external-file phase here; the preferences phase repeats
            // the check and returns on its own.
            if (TextUtils.isEmpty(serverName) || TextUtils.isEmpty(roleName)){
                Log.d("serverName and roleName is empty");
            } else {
                try {
                    JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // A null result (no file or bad JSON) means nothing is written to the
                        // file; this phase never creates a record.
                        JSONObject sdCardObj = readSdCardThirdAccountFile();
                        if (sdCardObj == null) {
                            object = new JSONObject();
                        } else {
                            switchData = new JSONObject(sdCardObj.optString(SDKManager.getInstance().getAppID()));
                            // Nested checks instead of early returns, so a missing channel or uid
                            // ends only this phase and the preferences update still runs.
                            if (switchData.has(channel)) {
                                object = new JSONObject(switchData.optString(channel));
                                // Only an existing uid record is changed, and only its rolename
                                // and servername fields.
                                if (object.has(UserInfo.getInstance().getUid())){
                                    temp = new JSONObject(object.optString(UserInfo.getInstance().getUid()));
                                    temp.put("rolename", roleName);
                                    temp.put("servername", serverName);
                                    object.put(UserInfo.getInstance().getUid(), temp);
                                    switchData.put(channel, object);
                                    sdCardObj.put(SDKManager.getInstance().getAppID(), switchData);
                                    String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
                                    File folder = new File(path);
                                    if (!folder.exists()) {
                                        folder.mkdirs();
                                    }
                                    FileWriter mWriter = new FileWriter(path + "/" + Cryptography.md5("switchAccount"));
                                    mWriter.flush();
                                    mWriter.write(sdCardObj.toString());
                                    mWriter.close();
                                    Log.d("[SD Card] :  Data Save SD Card Success");
                                } else {
                                    Log.d("没有第三方登录");
                                }
                            }
                        }
                    } else {
                        Log.d("[SD Card] : No Permission Read SD Card , update Data Fail");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.d("更新第三方账号异常");
                }
            }

            //更新SharePreferences里的角色信息
            final String prefsServerName = Objects.toString(extra.get("sn"), "");
            // Same values as above, read again for the preferences phase.
            final String prefsRoleName = Objects.toString(extra.get("rn"), "");
            // This return ends the whole method; when the names are empty the external phase was
            // already skipped as well.
            if (TextUtils.isEmpty(prefsServerName) || TextUtils.isEmpty(prefsRoleName)){
                Log.d("serverName and roleName is empty");
                return;
            }
            try {
                JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
                // readThirdAccountPrefs returns null when nothing is stored or the stored text is
                // not JSON; in that case nothing is written.
                JSONObject prefsObj = readThirdAccountPrefs();
                if (prefsObj == null) {
                    object = new JSONObject();
                } else {
                    // The returns below leave only this method; the external-file phase above has
                    // already run by then.
                    switchData = new JSONObject(prefsObj.optString(SDKManager.getInstance().getAppID()));
                    if (!switchData.has(channel)) {
                        return;
                    }
                    object = new JSONObject(switchData.optString(channel));
                    if (!object.has(UserInfo.getInstance().getUid())){
                        Log.d("没有第三方登录");
                        return;
                    }

                    temp = new JSONObject(object.optString(UserInfo.getInstance().getUid()));
                    temp.put("rolename", prefsRoleName);
                    temp.put("servername", prefsServerName);
                    object.put(UserInfo.getInstance().getUid(), temp);
                    switchData.put(channel, object);
                    prefsObj.put(SDKManager.getInstance().getAppID(), switchData);
                    // The whole merged document is stored as one string under the "third_account"
                    // key of the preferences file of the same name, via the Activity from
                    // OverseasSDK.
                    SharedPreferences.Editor ed = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE).edit();
                    ed.putString("third_account", prefsObj.toString());
                    ed.apply();
                    Log.d("[SD Card] :  Data Save SD Card Success");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.w("updateThirdAccountToSp 异常 msg:" + e.getMessage());
            }

        } catch (Throwable e){
            e.printStackTrace();
        }
    }



    //更新参数
    public final void updateThirdAccountData(String channel, String type, Object data){

        //更新SharePreferences
        try {
            // Updates the same uid record in both stores, preferences first, then the external
            // file, and never creates missing levels.
            JSONObject temp = new JSONObject(), switchData = new JSONObject(),userInfo = new JSONObject();
            // With no stored preference data the first phase does nothing and control moves to the
            // external-file phase.
            JSONObject prefsObj = readThirdAccountPrefs();
            if (prefsObj == null) {
                switchData = new JSONObject();
            } else {
                temp = new JSONObject(prefsObj.optString(SDKManager.getInstance().getAppID()));
                // A missing channel or uid skips only the preferences write; the file update below
                // still runs.
                if (temp.has(channel)) {
                    userInfo = new JSONObject(temp.optString(channel));
                    // Same lookup and update as updateThirdAccountPrefs.
                    if (userInfo.has(UserInfo.getInstance().getUid())){
                        JSONObject data2 = new JSONObject(userInfo.optString(UserInfo.getInstance().getUid()));
                        data2.put(type, data);
                        userInfo.put(UserInfo.getInstance().getUid(), data2);
                        temp.put(channel, userInfo);
                        prefsObj.put(SDKManager.getInstance().getAppID(), temp);
                        // apply() writes asynchronously, so a reader right after this call sees
                        // the new value through the in-memory preferences.
                        SharedPreferences.Editor ed = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE).edit();
                        ed.putString("third_account", prefsObj.toString());
                        ed.apply();
                        Log.d("[SD Card] :  Data Save SD Card Success");
                    } else {
                        Log.d("没有第三方登录");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("updateThirdAccountToSp 异常 msg:" + e.getMessage());
        }

        //更新Sd卡
        try {
            // Second phase: the same field update on the external file, matching
            // updateSwitchAccountData.
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdCardObj = readSdCardThirdAccountFile();
                if (sdCardObj == null) {
                    object = new JSONObject();
                } else {
                    switchData = new JSONObject(sdCardObj.optString(SDKManager.getInstance().getAppID()));
                    // These returns end the method after the preferences phase has already been
                    // written, so the two stores can differ when only one of them holds the
                    // record.
                    if (!switchData.has(channel)) {
                        return;
                    }
                    object = new JSONObject(switchData.optString(channel));
                    if (!object.has(UserInfo.getInstance().getUid())){
                        Log.d("没有第三方登录");
                        return;
                    }
                    temp = new JSONObject(object.optString(UserInfo.getInstance().getUid()));
                    temp.put(type, data);
                    object.put(UserInfo.getInstance().getUid(), temp);
                    switchData.put(channel, object);
                    sdCardObj.put(SDKManager.getInstance().getAppID(), switchData);
                    String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    FileWriter mWriter = new FileWriter(path + "/" + Cryptography.md5("switchAccount"));
                    mWriter.flush();
                    mWriter.write(sdCardObj.toString());
                    mWriter.close();
                    Log.d("[SD Card] :  Data Save SD Card Success");
                }
            } else {
                Log.d("[SD Card] : No Permission Read SD Card , update Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    //更新参数
    private void updateThirdAccountPrefs(String channel, String type, Object data) {
        // Preferences-only version of the field update: it needs an existing app, channel and uid
        // entry and changes a single field.
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            JSONObject prefsObj = readThirdAccountPrefs();
            // With no stored preference data the method does nothing; the else branch below only
            // resets a local.
            if (prefsObj != null) {
                object = new JSONObject(prefsObj.optString(SDKManager.getInstance().getAppID()));
                if (!object.has(channel)) {
                    return;
                }
                temp = new JSONObject(object.optString(channel));
                if (!temp.has(UserInfo.getInstance().getUid())){
                    Log.d("没有第三方登录");
                    return;
                }

                JSONObject data2 = new JSONObject(temp.optString(UserInfo.getInstance().getUid()));
                data2.put(type, data);
                temp.put(UserInfo.getInstance().getUid(), data2);
                object.put(channel, temp);
                prefsObj.put(SDKManager.getInstance().getAppID(), object);
                // Rewrites the whole "third_account" string, including the entries of other apps
                // and channels.
                SharedPreferences.Editor ed = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE).edit();
                ed.putString("third_account", prefsObj.toString());
                ed.apply();
                Log.d("[SD Card] :  Data Save SD Card Success");
            } else {
                object = new JSONObject();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("updateThirdAccountToSp 异常 msg:" + e.getMessage());
        }
    }

    //存角色信息到prefs
    private void saveRoleInfoToPrefs(String channel, HashMap<String, Object> extra){
        // Preferences-only role update; same empty-name rule and same need for an existing channel
        // and uid as saveRoleInfo.
        final String serverName = Objects.toString(extra.get("sn"), "");
        final String roleName = Objects.toString(extra.get("rn"), "");
        if (TextUtils.isEmpty(serverName) || TextUtils.isEmpty(roleName)){
            Log.d("serverName and roleName is empty");
            return;
        }
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            JSONObject prefsObj = readThirdAccountPrefs();
            if (prefsObj == null) {
                object = new JSONObject();
            } else {
                // The chain is app id, then channel, then uid, and a missing level ends the method
                // without writing.
                object = new JSONObject(prefsObj.optString(SDKManager.getInstance().getAppID()));
                if (!object.has(channel)) {
                    return;
                }
                temp = new JSONObject(object.optString(channel));
                if (!temp.has(UserInfo.getInstance().getUid())){
                    Log.d("没有第三方登录");
                    return;
                }

                JSONObject userInfo = new JSONObject(temp.optString(UserInfo.getInstance().getUid()));
                userInfo.put("rolename", roleName);
                userInfo.put("servername", serverName);
                temp.put(UserInfo.getInstance().getUid(), userInfo);
                object.put(channel, temp);
                prefsObj.put(SDKManager.getInstance().getAppID(), object);
                SharedPreferences.Editor ed = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE).edit();
                ed.putString("third_account", prefsObj.toString());
                ed.apply();
                Log.d("[SD Card] :  Data Save SD Card Success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("updateThirdAccountToSp 异常 msg:" + e.getMessage());
        }
    }

    //保存第三方账号
    public final void saveThirdAccount(String channel, String userName, String userPwd) {
        // Saves the username, password and a timestamp for the current uid under a channel,
        // creating any missing levels, first in the external file and then in preferences. The two
        // phases are independent, so a failure in one still lets the other run.
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            // When storage is not mounted, the file phase is skipped and only preferences receive
            // the account.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdCardObj = readSdCardThirdAccountFile();
                // A missing or unreadable file is replaced by a new document, so any earlier
                // content that did not parse is lost at the next write.
                if (sdCardObj == null) {
                    sdCardObj = new JSONObject();
                } else {
                    // Each level is reused only if present. Starting from the stored uid record
                    // keeps fields such as rolename and servername, and starting from the stored
                    // channel keeps other uids' records.
                    if (sdCardObj.has(SDKManager.getInstance().getAppID())) {
                        switchData = new JSONObject(sdCardObj.optString(SDKManager.getInstance().getAppID()));
                        if (switchData.has(channel)) {
                            temp = new JSONObject(switchData.optString(channel));
                            if (temp.has(UserInfo.getInstance().getUid())){
                                object = new JSONObject(temp.optString(UserInfo.getInstance().getUid()));
                            }
                        }
                    }
                }
                // These three fields are always overwritten, so saving again replaces the previous
                // credentials and refreshes ts.
                object.put("username", userName);
                object.put("pwd", userPwd);
                // ts comes from TimeUtil.unixTime() at save time.
                object.put("ts", TimeUtil.unixTime());
                // The levels are put back as nested JSON objects, while the device-info file
                // stores strings; readers here use optString and re-parse, so both forms are
                // accepted.
                temp.put(UserInfo.getInstance().getUid(), object);
                switchData.put(channel, temp);
                sdCardObj.put(SDKManager.getInstance().getAppID(), switchData);
                String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Truncating write of the full document, including the entries for other app ids.
                FileWriter writer = new FileWriter(path + "/" + Cryptography.md5("switchAccount"));
                writer.flush();
                writer.write(sdCardObj.toString());
                writer.close();
                Log.d("[SD Card] :  Data Save SD Card Success");
            } else {
                Log.d("[SD Card] : No Permission Read SD Card , Sava Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("保存第三方账号异常");
        }

        // Preferences phase with the same create-or-merge logic, so after a fully successful call
        // both stores hold matching records for this uid.
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            // A null result (nothing stored, or text that is not JSON) starts a new top-level
            // object.
            JSONObject prefsObj = readThirdAccountPrefs();
            if (prefsObj == null) {
                prefsObj = new JSONObject();
            } else {
                if (prefsObj.has(SDKManager.getInstance().getAppID())) {
                    switchData = new JSONObject(prefsObj.optString(SDKManager.getInstance().getAppID()));
                    if (switchData.has(channel)) {
                        temp = new JSONObject(switchData.optString(channel));
                        if (temp.has(UserInfo.getInstance().getUid())){
                            object = new JSONObject(temp.optString(UserInfo.getInstance().getUid()));
                        }
                    }
                }
            }

            // Same field overwrite as in the file phase.
            object.put("username", userName);
            object.put("pwd", userPwd);
            object.put("ts", TimeUtil.unixTime());
            temp.put(UserInfo.getInstance().getUid(), object);
            switchData.put(channel, temp);
            prefsObj.put(SDKManager.getInstance().getAppID(), switchData);
            // The preferences come from OverseasSDK's init Activity; if that call fails, the catch
            // logs it and the file phase's result stands alone.
            SharedPreferences.Editor ed = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE).edit();
            ed.putString("third_account", prefsObj.toString());
            ed.apply();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("saveThirdAccountToSp 异常 msg:" + e.getMessage());
        }
    }

    //保存第三方账号到SharePreferences
    private void saveThirdAccountToPrefs(String channel, String userName, String userPwd) {
        // Preferences-only copy of the second phase of saveThirdAccount, with the same
        // create-missing-levels behaviour.
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            JSONObject prefsObj = readThirdAccountPrefs();
            if (prefsObj == null) {
                prefsObj = new JSONObject();
            } else {
                if (prefsObj.has(SDKManager.getInstance().getAppID())) {
                    switchData = new JSONObject(prefsObj.optString(SDKManager.getInstance().getAppID()));
                    if (switchData.has(channel)) {
                        temp = new JSONObject(switchData.optString(channel));
                        if (temp.has(UserInfo.getInstance().getUid())){
                            object = new JSONObject(temp.optString(UserInfo.getInstance().getUid()));
                        }
                    }
                }
            }

            object.put("username", userName);
            object.put("pwd", userPwd);
            object.put("ts", TimeUtil.unixTime());
            temp.put(UserInfo.getInstance().getUid(), object);
            switchData.put(channel, temp);
            prefsObj.put(SDKManager.getInstance().getAppID(), switchData);
            SharedPreferences.Editor ed = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE).edit();
            ed.putString("third_account", prefsObj.toString());
            ed.apply();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("saveThirdAccountToSp 异常 msg:" + e.getMessage());
        }
    }

    //保存第三方账号
    private void saveThirdAccountToSdCard(String channel, String userName, String userPwd) {
        // External-file-only copy of the first phase of saveThirdAccount; it writes nothing when
        // storage is not mounted.
        try {
            JSONObject object = new JSONObject(), temp = new JSONObject(), switchData = new JSONObject();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdCardObj = readSdCardThirdAccountFile();
                if (sdCardObj == null) {
                    sdCardObj = new JSONObject();
                } else {
                    if (sdCardObj.has(SDKManager.getInstance().getAppID())) {
                        switchData = new JSONObject(sdCardObj.optString(SDKManager.getInstance().getAppID()));
                        if (switchData.has(channel)) {
                            temp = new JSONObject(switchData.optString(channel));
                            if (temp.has(UserInfo.getInstance().getUid())){
                                object = new JSONObject(temp.optString(UserInfo.getInstance().getUid()));
                            }
                        }
                    }
                }
                object.put("username", userName);
                object.put("pwd", userPwd);
                object.put("ts", TimeUtil.unixTime());
                temp.put(UserInfo.getInstance().getUid(), object);
                switchData.put(channel, temp);
                sdCardObj.put(SDKManager.getInstance().getAppID(), switchData);
                String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                FileWriter writer = new FileWriter(path + "/" + Cryptography.md5("switchAccount"));
                writer.flush();
                writer.write(sdCardObj.toString());
                writer.close();
                Log.d("[SD Card] :  Data Save SD Card Success");
            } else {
                Log.d("[SD Card] : No Permission Read SD Card , Sava Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("保存第三方账号异常");
        }
    }

    /**
     * Returns the whole stored account document, or null when the key is missing, empty or not
     * valid JSON, so callers cannot tell "none" from "corrupt".
     */
    private static JSONObject readThirdAccountPrefs(){
        try {
            SharedPreferences sharePref = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE);
            // An empty default lets the isEmpty test below cover both a never-written key and an
            // empty stored value.
            String jsData = sharePref.getString("third_account", "");
            if (TextUtils.isEmpty(jsData)) {
                return null;
            }
            return new JSONObject(jsData);
        } catch (Throwable e){
            e.printStackTrace();
            Log.w("[SD Card] : getSpDataToSwAccount :Fail , Data Exception msg:" + e.getMessage());
        }
        return null;
    }

    /**
     * Reads and parses the whole external account file; a missing file or bad JSON returns null.
     */
    private static JSONObject readSdCardThirdAccountFile(){
        try {
            StringBuilder result = new StringBuilder();
            String line;
            BufferedReader bufferedReader;
            // Must match the folder and hashed name used by every writer in this class.
            String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
            File file = new File(path + "/" + Cryptography.md5("switchAccount"));
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            bufferedReader.close();
            Log.d("[SD Card] : get " + " Data Success");
            // Returns the top-level document holding all app ids, not just the current one.
            return new JSONObject(result.toString());

        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : getSdCardDataToSWAccount : File Fail , Data Exception");
        }
        return null;
    }

    /**
     * Returns the current app's record for a channel, a map from uid to account fields. The
     * external file is preferred; each call also syncs the two stores in the direction of
     * whichever one answered.
     */
    public final JSONObject getThirdAccount(String channel){
        try {

            // Returns null when the file is missing, unreadable, or lacks this app id or channel,
            // or when the channel value is not a JSON object.
            JSONObject sdCardSwitchAccount = getSwitchAccountFromSdCard(channel);
            // Read up front because it is needed both to copy data out to the file and, in the
            // fallback path, to know whether preferences have anything.
            String jsPrefsData = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE).getString("third_account", "");
            // The file has no entry for this channel, so preferences become the source: their data
            // is written to the file, and then the answer comes from preferences.
            if (sdCardSwitchAccount == null) {
                String jsData = jsPrefsData;
                if (!TextUtils.isEmpty(jsData)) {
                    try {
                        // If a file already exists, only this app id's entry is replaced with the
                        // preference copy, keeping other apps' data. If there is no file, the
                        // preference text is written as the whole file.
                        JSONObject sdCardObj = readSdCardThirdAccountFile();
                        if (sdCardObj != null) {
                            String appKey = SDKManager.getInstance().getAppID();
                            // putOpt with a null value removes the key, so if preferences lack
                            // this app id, the app's entry is dropped from the file.
                            sdCardObj.putOpt(appKey, new JSONObject(jsData).opt(appKey));
                            jsData = sdCardObj.toString();
                        }
                        String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
                        File folder = new File(path);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // Truncating write; a failure here is logged and does not stop the
                        // preference lookup that follows.
                        FileWriter writer = new FileWriter(path + "/" + Cryptography.md5("switchAccount"));
                        writer.flush();
                        writer.write(jsData);
                        writer.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.d("getSwChannel 保存一份到sd卡时 异常 msg:" + e.getMessage());
                    }
                }
                // The fallback result comes only from preferences, whether or not the copy to the
                // file worked.
                return getThirdAccountFromPrefs(channel);
            }
            // The file answered, so its whole document is copied into preferences, replacing what
            // was stored there for every app id.
            JSONObject dataJs = readSdCardThirdAccountFile();
            if (dataJs != null) {
                String jsData = dataJs.toString();
                if (!TextUtils.isEmpty(jsData)) {
                    SharedPreferences sharePref = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sharePref.edit();
                    // The stored text is the re-serialized file content, so fields stored as
                    // nested objects or as strings stay in that form.
                    ed.putString("third_account", jsData);
                    ed.apply();
                }
            }
            // Only the external file's entry is returned in this path, even if preferences held
            // different data before the overwrite above.
            return sdCardSwitchAccount;
        } catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the external account file and returns the current app's entry for the given channel as
     * a JSON object, or null on any failure or absence.
     */
    private static JSONObject getSwitchAccountFromSdCard(String type){
        try {
            StringBuilder result = new StringBuilder();
            String line;
            BufferedReader bufferedReader;
            String path = Environment.getExternalStorageDirectory() + "/jaltano/os";
            File file = new File(path + "/" + Cryptography.md5("switchAccount"));
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            bufferedReader.close();
            Log.d("[SD Card] : get " + type + " Data Success");
            JSONObject sdCardObj = new JSONObject(result.toString());
            // Re-parsing the optString result accepts the app entry stored either as a nested
            // object or as a JSON string.
            JSONObject temp = new JSONObject(sdCardObj.optString(SDKManager.getInstance().getAppID()));
            // optJSONObject returns null when the channel value is a string and not a nested
            // object, so the caller then treats the file as having no entry.
            if (temp.has(type)) {
                return temp.optJSONObject(type);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : getSdkCardSwChannel : File Fail , Data Exception");
        }
        return null;
    }

    /**
     * Preference counterpart of getSwitchAccountFromSdCard; returns null when nothing is stored or
     * any lookup or parse fails.
     */
    private static JSONObject getThirdAccountFromPrefs(String channel) {
        try {
            SharedPreferences sharePref = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", Context.MODE_PRIVATE);
            String jsData = sharePref.getString("third_account", "");
            if (TextUtils.isEmpty(jsData)) {
                return null;
            }
            JSONObject dataJs = new JSONObject(jsData);
            // Same app-id lookup as on the file side; the channel value must be a nested JSON
            // object, or the result is null.
            JSONObject temp = new JSONObject(dataJs.optString(SDKManager.getInstance().getAppID()));
            if (temp.has(channel)) {
                return temp.optJSONObject(channel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("getSpSwChannel 异常 msg:" + e);
        }
        return null;
    }

}
