/*
 * Keeps small JSON records for the current app id in two mirrored stores: files in the external
 * storage directory's examplesdk/data folder, each named by the MD5 of a fixed seed ("OnlineTime",
 * "customEvenMark", "startLogIsAppointment", "thirdType"), and SharedPreferences opened from the
 * activity that OverseasSDK's getInitActivity returns. Each record nests first by SDKManager's app
 * id and then by user id, user name or a caller-supplied key. Most writers read the whole stored
 * document, merge one value in, and rewrite the whole file or preference entry. The public getters
 * read the card copy first and fall back to preferences. They then try to write the copy they
 * found into the other store so the two stay in step. Storage and JSON errors are caught inside
 * the class and become an empty string, zero, null or false, and the single shared instance also
 * carries a flag saying whether the last online-time lookup fell back to the clock.
 */
package com.jaltano.sdk.overseas.data;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SdCardDataManager {

    /**
     * Seeds the online-time file name through its MD5 and is also the field name that
     * loadOnlineTime looks for. readSdCardOnlineTimeJson and readSdCardOnlineTimeField always open
     * the file derived from this value, whatever key they are given.
     */
    private static String onlineTimeKey = "OnlineTime";
    /**
     * Seeds the custom-event file name through its MD5. Several methods spell the literal
     * "customEvenMark" instead, so changing this text alone would split readers and writers across
     * two files.
     */
    private static String customEvenMarkKey = "customEvenMark";
    private static String thirdTypeKey = "thirdType";
    private static String startLogIsAppointmentKey = "startLogIsAppointment";

    /**
     * Field name read from the per-app object of the online-time file. getGdtBuyNum passes it to
     * readSdCardOnlineTimeJson, which uses it only in its log line, so this count lives in the
     * same file as the online time.
     */
    private static String gdtBuyNumKey = "gdtBuyNum";//广点通付费次数

    /**
     * Eagerly built single instance. getInstance hands the same object to every caller, so
     * usingCurrentTime is shared by all of them.
     */
    private static final SdCardDataManager instance = new SdCardDataManager();

    public static SdCardDataManager getInstance(){
        return instance;
    }

    /**
     * Starts true. loadOnlineTime clears it once the card file has an entry for the app id and
     * sets it again whenever it falls back to the clock, so it reflects only the most recent
     * lookup.
     */
    private boolean usingCurrentTime = true;

    private boolean getUsingCurrentTime(){
        return usingCurrentTime;
    }

    /**
     * Returns the stored online time for this app, or stamps and persists the current Unix time
     * when none is found. Only the card file is checked here; the preferences copy is not
     * consulted.
     */
    private String loadOnlineTime(){
        String cacheTime = "";
        try {
            JSONObject onlineTimeJson = readSdCardOnlineTimeJson(onlineTimeKey);
            // A missing file or unparsable content makes readSdCardOnlineTimeJson return null,
            // which sends control straight to the clock fallback.
            if (onlineTimeJson != null && onlineTimeJson.has(SDKManager.getInstance().getAppID())){
                // Cleared before the value is known to be non-empty. If the field turns out empty,
                // execution continues below and the flag is set back to true.
                usingCurrentTime = false;
                // optString returns a nested object as its JSON text, so this parse works whether
                // the entry was saved as a string or as an object.
                JSONObject data = new JSONObject(onlineTimeJson.optString(SDKManager.getInstance().getAppID(),""));
                // Reads the field from the per-app object itself, one level above the per-user
                // objects that saveOnlineData writes under the user id.
                String onlineTime = data.optString(onlineTimeKey);

                if (!TextUtils.isEmpty(onlineTime)){
                    Log.d("[SD Card] : SD Card Data , OnlineTime : " + onlineTime);

                    return onlineTime;
                }
            }
            // Reached when the file, the app entry or the field is missing or empty.
            String onlineTime = TimeUtil.unixTimeString();
            usingCurrentTime = true;
            cacheTime = onlineTime;
            Log.d("[SD Card] : OnlineTime , Current Time : " + onlineTime);
            // Persists the fallback time in both stores under the current user id. saveOnlineData
            // swallows its own failures, so the time is returned even when nothing was written.
            saveOnlineData(onlineTimeKey,onlineTime);
        }catch (Throwable e){
            e.printStackTrace();
        }
        // Still empty only when an exception fired before cacheTime was assigned, such as a failed
        // parse of the per-app entry. In that case usingCurrentTime also stays false.
        return cacheTime;
    }

    /**
     * Reads the integer stored under gdtBuyNumKey in the per-app object of the online-time file.
     * It defaults to 0 when the file, the app entry or the field is missing.
     */
    private int getGdtBuyNum(){
        int gdtBuyNum = 0;
        try {
            JSONObject gdtJson = readSdCardOnlineTimeJson(gdtBuyNumKey);
            if (gdtJson != null && gdtJson.has(SDKManager.getInstance().getAppID())){

                JSONObject data = new JSONObject(gdtJson.optString(SDKManager.getInstance().getAppID(),""));
                // optInt also yields 0 when the value cannot be read as a number.
                gdtBuyNum = data.optInt(gdtBuyNumKey);

                Log.d("[SD Card] : SD Card Data , "+gdtBuyNumKey+ " : " + gdtBuyNum);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return gdtBuyNum;
    }

    /**
     * Looks up one custom-event value stored under app id, then key, then group, then id,
     * preferring the card file and falling back to preferences. Whichever store supplied the value
     * has its whole custom-event document copied over the other store. An empty string is returned
     * when neither holds a non-empty value.
     */
    public final String getCustomEvent(String group, String id, String key){
        try {
            //先检擦SD卡
            String customEvent = readCustomEventFromSdCard(group,id,key);
            // An empty value means the card file is missing, unparsable or lacks this path, and
            // any of these, not only a missing file, triggers the preferences lookup.
            if (!TextUtils.isEmpty(customEvent)){
                //sd卡存在 用sd卡数据更新sp
                JSONObject customeSdObj = readSdCardJson(customEvenMarkKey);
                // The whole card document, not just the found value, replaces the preferences
                // entry. Preferences data for other apps or keys is therefore overwritten by
                // whatever the card holds.
                if (customeSdObj != null){
                    String customEventSd = customeSdObj.toString();
                    if (!TextUtils.isEmpty(customEventSd)) {
                        // Mode 0 is Context.MODE_PRIVATE. The preferences file and the entry
                        // inside it are both named "custom_event", matching
                        // readCustomEventFromPrefs and saveCustomEventToPrefs.
                        SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("custom_event", 0);
                        SharedPreferences.Editor spEditor = spText.edit();
                        spEditor.putString("custom_event",customEventSd);
                        spEditor.apply();
                    }
                }

                return customEvent;
            }else {
                customEvent = readCustomEventFromPrefs(group,id,key);//sd卡读取失败 才去读取sp
                // Reached only when the card lookup gave an empty string, whether the file was
                // missing or merely lacked this path.
                if (!TextUtils.isEmpty(customEvent)){
                    //sd卡不存在 拿sp一份往sd卡保存一份
                    try {
                        // Its own try block keeps a failed card write from hiding the value that
                        // was already found.
                        SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("custom_event", 0);
                        String custom_event = spText.getString("custom_event", "");

                        // Unlike the save methods, no mount check is made here; a write failure
                        // lands in the catch below.
                        String sdCardDir = Environment.getExternalStorageDirectory() + "/examplesdk/data";
                        File path = new File(sdCardDir);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        File roleFile = new File(sdCardDir + "/" + Cryptography.md5(customEvenMarkKey));
                        // Opened without append, so the card file is replaced by the full
                        // preferences text.
                        FileWriter fileWriter = new FileWriter(roleFile);
                        try {
                            fileWriter.flush();
                            fileWriter.write(custom_event);
                        } finally {
                            fileWriter.close();
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                        Log.d("getCustomEvenMarkData 保存一份到sd卡 异常msg:"+e.getMessage());
                    }

                    // Returned even when the copy to the card failed.
                    return customEvent;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.w("getCustomEvenMarkData err msg:"+e.getMessage());
        }
        // Reached when neither store has a non-empty value, or when an error escapes the inner
        // blocks.
        return "";
    }

    //读取sp
    private static String readCustomEventFromPrefs(String group, String id, String key){
        // Walks the preferences JSON by app id, key, group and id, returning an empty string at
        // the first missing level. A missing app id makes optString return an empty string, whose
        // parse throws and is caught, with the same empty result.
        String customEvent = "";
        try {
            SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("custom_event", 0);
            String custom_event = spText.getString("custom_event", "");
            if (TextUtils.isEmpty(custom_event)){
                return customEvent;
            }
            JSONObject sp = new JSONObject(custom_event);
            JSONObject jaInfo = new JSONObject(sp.optString(SDKManager.getInstance().getAppID()));
            if (jaInfo.has(key)) {
                JSONObject groupObj = new JSONObject(jaInfo.optString(key));
                // The group level must be a real nested object. A group stored as JSON text makes
                // optJSONObject return null here, even though the outer levels accept text.
                JSONObject infoObj = groupObj.optJSONObject(group);
                if (infoObj == null) {
                    return customEvent;
                }
                // optString gives an empty string when the id is absent, and a non-string value
                // comes back in its text form.
                customEvent = infoObj.optString(id);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return customEvent;
    }

    //读取 SD 卡信息中的appid信息
    private static String readCustomEventFromSdCard(String group, String id, String key){
        // Same lookup as readCustomEventFromPrefs but against the card file. A missing file makes
        // the FileReader throw, which yields an empty string.
        String res = "";
        try {
            File file;
            FileReader fileReader;
            String line;
            BufferedReader bufferedReader;
            StringBuilder builder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            file = new File(path + "/" + Cryptography.md5("customEvenMark"));
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            try {
                // Lines are joined without separators, which JSON parsing tolerates because line
                // breaks only appear as whitespace between tokens.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }
            // Logged once the file is read but before parsing, so it appears even when the lookup
            // then finds nothing.
            Log.d("[SD Card] : get "+id+" Data Success");
            JSONObject data = new JSONObject(builder.toString());

            JSONObject jaInfo = new JSONObject(data.optString(SDKManager.getInstance().getAppID()));
            if (jaInfo.has(key)) {
                JSONObject groupObj = new JSONObject(jaInfo.optString(key));
                JSONObject infoObj = groupObj.optJSONObject(group);
                if (infoObj == null) {
                    return res;
                }
                res = infoObj.optString(id);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads one field from the custom-event card file at app id, then group, then key, returning
     * an empty string on any failure.
     */
    private static String readSdCardValue(String key, String group){
        File file;
        FileReader fileReader;
        String line;
        BufferedReader bufferedReader;
        StringBuilder builder = new StringBuilder();
        String res = "";
        try {
            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            file = new File(path + "/" + Cryptography.md5("customEvenMark"));
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }
            Log.d("[SD Card] : get "+key+" Data Success");
            JSONObject data = new JSONObject(builder.toString());

            JSONObject jaInfo = new JSONObject(data.optString(SDKManager.getInstance().getAppID()));
            if (jaInfo.has(group)) {
                JSONObject info = new JSONObject(jaInfo.optString(group));
                // All three branches give an empty string when the field is absent; isFirstDay and
                // isSecondDay are only named explicitly.
                if (key.equals("isFirstDay")){
                    res = info.optString("isFirstDay","");
                }else if (key.equals("isSecondDay")){
                    res = info.optString("isSecondDay","");
                }else {
                    res = info.optString(key);
                }
            }

        }catch (Throwable e){
            e.printStackTrace();
            Log.d("[SD Card] : get SD Card : " + key + " File Fail , Data Exception");
        }
        return res;
    }

    /**
     * Loads a JSON object stored in the preferences file named key, under an entry of the same
     * name. Returns null when the entry is empty or the text is not a JSON object.
     */
    private static JSONObject readPrefsJson(String key){
        try {
            SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences(key, 0);

            String strSp = sp.getString(key, "");//读取sp
            if (TextUtils.isEmpty(strSp)) {
                return null;
            }

            JSONObject spJsonObject = new JSONObject(strSp);
            return spJsonObject;

        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads and parses the card file whose name is the MD5 of key. A missing file, a read error or
     * non-object content all yield null, which callers treat as no data.
     */
    private static JSONObject readSdCardJson(String key){
        File file;
        FileReader fileReader;
        String line;
        BufferedReader bufferedReader;
        StringBuilder builder = new StringBuilder();
        JSONObject ao_info = null;
        try {
            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            Log.d("[SD Card] :getSdCardDatatofileName file path:" + path);
            // The file name is the MD5 text of the seed, so the same key always maps to the same
            // file.
            file = new File(path + "/" + Cryptography.md5(key));
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }
            Log.d("[SD Card] : get  Data Success");
            ao_info = new JSONObject(builder.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : get SD Card :  File Fail , Data Exception");
        }
        return ao_info;
    }

    //读取预约状态
    public final Boolean isAppointment() {
        //先读sd卡 再读sp
        JSONObject sdCardObj = readSdCardJson("startLogIsAppointment");
        // Reports whether this app id is marked as appointed, taking the card copy first and the
        // preferences copy second, then writes the found value back into both stores.
        JSONObject spJsonObject = readPrefsJson("google_appointment");


        // With both stores empty it returns false without writing anything, so asking does not
        // create a record.
        if (sdCardObj == null && spJsonObject == null) return false;

        boolean isAppointment = false;
        try {

            JSONObject jsonObj = null;
            // The card entry wins whenever it exists as a nested object, even if preferences hold
            // a different value.
            jsonObj = sdCardObj == null ? null : sdCardObj.optJSONObject(SDKManager.getInstance().getAppID());
            if (jsonObj == null) {

                // If the card object exists but lacks the app entry while preferences returned
                // null, this dereference throws. The catch logs it and false is returned without
                // writing back.
                jsonObj = spJsonObject.optJSONObject(SDKManager.getInstance().getAppID());
                if (jsonObj == null) {
                    return false;
                }
            }


            // A missing field counts as false.
            isAppointment = jsonObj.optBoolean("isAppointment", false);

            // Re-saving copies a card value into preferences, or a preferences value onto the
            // card, so the next read finds both stores agreeing.
            saveAppointment(isAppointment);//保存一份在sd卡 与 sp

        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("getSdCardStartLogData err msg:" + e.getMessage());
        }
        return isAppointment;
    }

    /**
     * Writes the flag to the card first and preferences second. Each half catches its own errors,
     * so a card failure does not stop the preferences write.
     */
    public final void saveAppointment(boolean isAppointment) {
        //保存一份在sd卡 与 sp
        saveAppointmentToSdCard(isAppointment);
        saveAppointmentToPrefs(isAppointment);
    }

    /**
     * Merges isAppointment into the per-app object of the "google_appointment" preferences entry,
     * keeping other fields in that object and other apps' entries.
     */
    private void saveAppointmentToPrefs(boolean isAppointment) {
        try {
            JSONObject data = new JSONObject();
            JSONObject spJsonObject = readPrefsJson("google_appointment");

            if (spJsonObject == null) {
                spJsonObject = new JSONObject();
            } else {
                if (spJsonObject.has(SDKManager.getInstance().getAppID())) {
                    // Parsing the optString text keeps existing fields whether the app entry was
                    // stored as an object or as text.
                    data = new JSONObject(spJsonObject.optString(SDKManager.getInstance().getAppID()));
                }
            }
            data.put("isAppointment", isAppointment);
            // Stored as a nested object, the form isAppointment reads with optJSONObject.
            spJsonObject.put(SDKManager.getInstance().getAppID(), data);

            SharedPreferences.Editor spEditor = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("google_appointment", 0).edit();
            spEditor.putString("google_appointment", spJsonObject.toString());
            spEditor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w("saveAppointmentToSp err msg:" + e.getMessage());
        }
    }

    /**
     * Merges isAppointment into the card file seeded by "startLogIsAppointment", keeping other
     * apps' entries and any other fields under this app id.
     */
    private void saveAppointmentToSdCard(boolean isAppointment) {
        File file;
        FileWriter fileWriter;
        try {
            Log.d("[SD Card]: start saveSdCardStartLogData");
            JSONObject data = new JSONObject();

            String sd_state = Environment.getExternalStorageState();
            // Leaves the card untouched when external storage is not mounted; saveAppointment
            // still goes on to the preferences write.
            if (!sd_state.equals(Environment.MEDIA_MOUNTED)) {///判断SD Card是否挂载
                Log.d("[SD Card] : No Permission Read SD Card , saveSdCardStartLogData Fail");
                return;
            }

            // Null here covers both a first write and an unreadable file. In the second case the
            // old content is discarded and replaced by a new object.
            JSONObject old = readSdCardJson("startLogIsAppointment");

            if (old == null) {
                old = new JSONObject();
            } else {
                if (old.has(SDKManager.getInstance().getAppID())) {
                    data = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));
                }
            }

            data.put("isAppointment", isAppointment);
            old.put(SDKManager.getInstance().getAppID(), data);

            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            File dir = new File(path);
            // The result of mkdirs is not checked, so a failure to create the folder surfaces as
            // an exception from the FileWriter.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            file = new File(path + "/" + Cryptography.md5("startLogIsAppointment"));
            fileWriter = new FileWriter(file);
            try {
                fileWriter.flush();
                fileWriter.write(old.toString());
            } finally {
                fileWriter.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : saveSdCardStartLogData 异常 ：" + e.getMessage());
        }
    }

    /**
     * Sets one value at app id, then key, then eventName in the custom-event card file, keeping
     * sibling entries. Storage must be mounted or nothing is written.
     */
    private void saveSdCardValue(String eventName, Object object, String key) {
        File file;
        FileWriter fileWriter;
        try {
            JSONObject data = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            Log.d("[SD Card] : start Sava "+eventName+" Data");
            String sd_state = Environment.getExternalStorageState();
            if (!sd_state.equals(Environment.MEDIA_MOUNTED)) {///判断SD Card是否挂载
                Log.d("[SD Card] : No Permission Read SD Card , "+eventName+" Sava Data Fail");
                return;
            }
            // The argument only appears in the log line; the file read is always the custom-event
            // file.
            JSONObject old = readSdCardCustomEventJson(eventName);
            if (old == null){
                old = new JSONObject();
            }else {
                if (old.has(SDKManager.getInstance().getAppID())){
                    data = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));
                    if (data.has(key)){
                        jsonObject = new JSONObject(data.optString(key));
                    }
                }
            }
            // Replaces any previous value for eventName under this key.
            jsonObject.put(eventName,object);
            // Both nested levels are stored as JSON text strings rather than objects. Readers
            // accept this because they re-parse optString output.
            data.put(key,jsonObject.toString());
            old.put(SDKManager.getInstance().getAppID(),data.toString());

            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(path + "/" + Cryptography.md5("customEvenMark"));
            fileWriter = new FileWriter(file);
            try {
                fileWriter.flush();
                fileWriter.write(old.toString());
            } finally {
                fileWriter.close();
            }

            Log.d("[SD Card] : "+eventName+" Data Sava SD Card Success");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : Sava SD Card Fail , "+eventName+" Data Exception");
        }
    }

    /**
     * Stores a map of attributes as the eventName entry under app id and roleId. It writes the
     * custom-event card file first, when storage is mounted, and then the preferences copy in
     * every case.
     */
    public final void saveCustomEvent(String roleId,String eventName, HashMap<String, Object> customInfoMap){
        try {
            JSONObject data = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            JSONObject customEvenObject = new JSONObject();
            String sd_state = Environment.getExternalStorageState();
            if (sd_state.equals(Environment.MEDIA_MOUNTED)) {///判断SD Card是否挂载
                // A missing or unparsable file gives null, and the write starts from an empty
                // document, so an unparsable file is replaced rather than repaired.
                JSONObject old = readSdCardCustomEventJson(eventName);
                if (old == null){
                    old = new JSONObject();
                }else {
                    if (old.has(SDKManager.getInstance().getAppID())){
                        data = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));
                        if (data.has(roleId)){
                            jsonObject = new JSONObject(data.optString(roleId));
                        }
                    }
                }

                // Copying the keys into a TreeSet walks them in sorted order. A null key makes the
                // copy throw, which skips the card write; the preferences write then fails the
                // same way.
                Set<String> keySet = new TreeSet<>(customInfoMap.keySet());
                for (String key : keySet) {
                    // String.valueOf turns a null value into the text "null". Only values whose
                    // text is empty take the second branch, so both branches store the text form.
                    String temp = String.valueOf(customInfoMap.get(key));
                    if (!TextUtils.isEmpty(temp)){
                        customEvenObject.put(key, temp);
                    }else {
                        customEvenObject.put(key,"");
                    }
                }

                // The whole attribute object for eventName is replaced, so attributes from an
                // earlier call that are absent from this map are lost.
                jsonObject.put(eventName,customEvenObject);

                // Nested levels are stored as objects here, so the optJSONObject lookup of the
                // event in readCustomEventFromSdCard finds them.
                data.put(roleId,jsonObject);
                old.put(SDKManager.getInstance().getAppID(),data);

                String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(path + "/" + Cryptography.md5("customEvenMark"));
                FileWriter fileWriter = new FileWriter(file);
                try {
                    fileWriter.flush();
                    fileWriter.write(old.toString());
                } finally {
                    fileWriter.close();
                }
            } else {
                Log.d("[SD Card] : No Permission Read SD Card Sava eventName:"+eventName + " Data Fail");
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // Runs after the card attempt whatever its outcome, including an unmounted card or a
        // caught exception.
        saveCustomEventToPrefs(roleId, eventName, customInfoMap);
    }

    /**
     * Mirrors the card branch of saveCustomEvent against the "custom_event" preferences entry,
     * merging into the existing document for other apps and roles.
     */
    private void saveCustomEventToPrefs(String roleId, String eventName, HashMap<String, Object> customInfoMap) {
        try {
            JSONObject data = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            JSONObject customEvenObject = new JSONObject();
            // A null result starts a new document, which also covers stored text that is not valid
            // JSON.
            JSONObject old = readPrefsCustomEventJson();
            if (old == null){
                old = new JSONObject();
            }else {
                if (old.has(SDKManager.getInstance().getAppID())){
                    data = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));
                    if (data.has(roleId)){
                        jsonObject = new JSONObject(data.optString(roleId));
                    }
                }
            }

            Set<String> keySet = new TreeSet<>(customInfoMap.keySet());
            for (String key : keySet) {
                String temp = String.valueOf(customInfoMap.get(key));
                if (!TextUtils.isEmpty(temp)){
                    customEvenObject.put(key, temp);
                }else {
                    customEvenObject.put(key,"");
                }
            }

            jsonObject.put(eventName,customEvenObject);

            data.put(roleId,jsonObject);
            old.put(SDKManager.getInstance().getAppID(),data);

            SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("custom_event", 0);
            SharedPreferences.Editor spEditor = spText.edit();
            spEditor.putString("custom_event",old.toString());
            spEditor.apply();
        }catch (Throwable e){
            e.printStackTrace();
            Log.w("saveSpCustomEvent err msg:"+e.getMessage());
        }

    }

    /**
     * Same merge and write as the card half of saveCustomEvent. It returns early when storage is
     * not mounted and never touches preferences.
     */
    private void saveCustomEventToSdCard(String roleId, String eventName, HashMap<String, Object> customInfoMap) {
        File file;
        FileWriter fileWriter;
        try {
            JSONObject data = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            JSONObject customEvenObject = new JSONObject();
            String sd_state = Environment.getExternalStorageState();
            if (!sd_state.equals(Environment.MEDIA_MOUNTED)) {///判断SD Card是否挂载
                Log.d("[SD Card] : No Permission Read SD Card Sava eventName:"+eventName + " Data Fail");
                return;
            }
            JSONObject old = readSdCardCustomEventJson(eventName);
            if (old == null){
                old = new JSONObject();
            }else {
                if (old.has(SDKManager.getInstance().getAppID())){
                    data = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));
                    if (data.has(roleId)){
                        jsonObject = new JSONObject(data.optString(roleId));
                    }
                }
            }

            Set<String> keySet = new TreeSet<>(customInfoMap.keySet());
            for (String key : keySet) {
                String temp = String.valueOf(customInfoMap.get(key));
                if (!TextUtils.isEmpty(temp)){
                    customEvenObject.put(key, temp);
                }else {
                    customEvenObject.put(key,"");
                }
            }

            jsonObject.put(eventName,customEvenObject);

            data.put(roleId,jsonObject);
            old.put(SDKManager.getInstance().getAppID(),data);

            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(path + "/" + Cryptography.md5("customEvenMark"));
            fileWriter = new FileWriter(file);
            try {
                fileWriter.flush();
                fileWriter.write(old.toString());
            } finally {
                fileWriter.close();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns one field of the current user's online-time record, preferring the card file over
     * preferences, or an empty string when both are empty. A card value refreshes the preferences
     * copy. A value found only in preferences is copied to the card when the app may still write
     * external storage.
     */
    public final String getOnlineTimeData(String key){
        //是否有SD卡数据
        String sdCardData = readSdCardOnlineTimeField(key);
        // Both reads look under app id, then the current user id, then key.
        String spOnlineTime = readPrefsOnlineTime(key);
        try {
            if (TextUtils.isEmpty(sdCardData) && TextUtils.isEmpty(spOnlineTime)) {
                return "";
            } else {
                //用sd卡数据更新sp
                SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("start_game_time", 0);
                SharedPreferences.Editor spEditor = spText.edit();

                // Any non-empty card value makes the full card document replace the
                // "start_game_time" entry, discarding preference-only data for other users or
                // apps.
                if (!TextUtils.isEmpty(sdCardData)) {
                    // The argument only reaches the log line; this always rereads the online-time
                    // file. If the reread fails, the null result throws here into the outer catch,
                    // which reports it.
                    JSONObject sdCardJson = readSdCardOnlineTimeJson("getSdCardTimeData");
                    String onlineTimeString = sdCardJson.toString();
                    spEditor.putString("start_game_time",onlineTimeString);
                    spEditor.apply();
                }

                //保存一份到sd卡
                if (!TextUtils.isEmpty(spOnlineTime) && TextUtils.isEmpty(sdCardData)){  //只在读取不到sd卡才保存
                    // Build.VERSION_CODES.R is API level 30; apps targeting it or later skip the
                    // copy entirely.
                    if (OverseasSDK.getInstance().getInitActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                        //targetSdk 30  不让存
                    }else {
                        // The copy also needs WRITE_EXTERNAL_STORAGE to be granted at runtime.
                        // Without it nothing is written and no error is raised.
                        if (ContextCompat.checkSelfPermission(OverseasSDK.getInstance().getInitActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            //无权限 不让存
                        }else {
                            //可以写存储卡 保存一份到sd卡
                            String custom_event = spText.getString("start_game_time", "");
                            // Copies the whole preferences document, so the card receives every
                            // app and user stored there, not only the requested field.
                            if (!TextUtils.isEmpty(custom_event)){
                                try {
                                    String sdCardDir = Environment.getExternalStorageDirectory() + "/examplesdk/data";
                                    File path = new File(sdCardDir);
                                    if (!path.exists()) {
                                        path.mkdirs();
                                    }
                                    // Written to the file seeded by onlineTimeKey, the same file
                                    // readSdCardOnlineTimeField reads.
                                    File roleFile = new File(sdCardDir + "/" + Cryptography.md5(onlineTimeKey));
                                    FileWriter fileWriter = new FileWriter(roleFile);
                                    try {
                                        fileWriter.flush();
                                        fileWriter.write(custom_event);
                                    } finally {
                                        fileWriter.close();
                                    }
                                }catch (Throwable e){
                                    e.printStackTrace();
                                    Log.d("getOnlineTimeData 保存到sd卡异常 msg："+e.getMessage());
                                    // Failures of the card write are sent through
                                    // ProtobufUploadData as well as to the local log.
                                    ProtobufUploadData.getInstance().uploadCustomErrInfo("getOnlineTimeData 保存到sd卡异常",e);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Throwable tr){
            tr.printStackTrace();
            // Errors in the syncing block do not change the answer; the value computation below
            // still runs.
            ProtobufUploadData.getInstance().uploadCustomErrInfo("getOnlineTimeData异常",tr);
        }
        //保存在本地的时间戳
        String saveTime = "";

        //优先级 sd卡保存的在线时间 > sharepreference保存的 在线时间
        if (TextUtils.isEmpty(sdCardData)){
            // For example, card "200" and preferences "100" return "200", while an empty card
            // value returns "100".
            saveTime = spOnlineTime;
        }else {
            saveTime = sdCardData;
        }

        return saveTime;
    }

    /**
     * Reads one field of the current user's record in the "start_game_time" preferences entry. It
     * is empty when any level is missing, since a missing app id makes the parse of an empty
     * string throw.
     */
    private static String readPrefsOnlineTime(String eventName){
        String datas = "";
        try {
            SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("start_game_time", 0);
            String getStartGameTime = spText.getString("start_game_time", "");
            if (TextUtils.isEmpty(getStartGameTime)) {
                return datas;
            }
            JSONObject roleJson = new JSONObject(getStartGameTime);
            JSONObject jaInfo = new JSONObject(roleJson.optString(SDKManager.getInstance().getAppID()));
            // The record is keyed by UserInfo's current uid, so a different signed-in user sees a
            // different record.
            if (jaInfo.has(UserInfo.getInstance().getUid())){
                JSONObject role = new JSONObject(jaInfo.optString(UserInfo.getInstance().getUid()));
                datas = role.optString(eventName);
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.w("getSpOnlineTime err msg:"+e.getMessage());
        }
        return datas;
    }

    /**
     * Card counterpart of readPrefsOnlineTime, reading app id, then current uid, then key from the
     * online-time file.
     */
    private static String readSdCardOnlineTimeField(String key){
        String res = "";
        try {
            File file;
            String line;
            FileReader fileReader;
            BufferedReader bufferedReader;
            StringBuilder builder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            file = new File(path + "/" + Cryptography.md5(onlineTimeKey));
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }
            Log.d("[SD Card] : get "+key+" Data Success");
            JSONObject data = new JSONObject(builder.toString());
            JSONObject jaInfo = new JSONObject(data.optString(SDKManager.getInstance().getAppID()));
            if (jaInfo.has(UserInfo.getInstance().getUid())) {
                JSONObject info = new JSONObject(jaInfo.optString(UserInfo.getInstance().getUid()));
                // Each branch returns an empty string when the field is absent.
                if (key.equals("isFirstDay")){
                    res = info.optString("isFirstDay","");
                }else if (key.equals("isSecondDay")){
                    res = info.optString("isSecondDay","");
                }else {
                    res = info.optString(key);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

            Log.d("[SD Card] : get SD Card : " + key + " File Fail , Data Exception");
        }
        return res;
    }

    /**
     * Parses the whole online-time card file and returns it, or null when the file is missing or
     * not a JSON object.
     */
    private static JSONObject readSdCardOnlineTimeJson(String key){
        JSONObject res = null;
        try {
            File file;
            String line;
            FileReader fileReader;
            BufferedReader bufferedReader;
            StringBuilder builder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            // The file is always the one seeded by onlineTimeKey, and key is used only for the
            // failure log. Callers passing gdtBuyNumKey or "getSdCardTimeData" still get this
            // file.
            file = new File(path + "/" + Cryptography.md5(onlineTimeKey));
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }

            res = new JSONObject(builder.toString());

        }catch (Throwable e){
            e.printStackTrace();
            Log.d("[SD Card] : get SD Card : " + key + " File Fail , Data Exception");
        }
        return res;
    }

    /**
     * Returns the whole "custom_event" preferences document, or null when the entry is empty or
     * not valid JSON.
     */
    private static JSONObject readPrefsCustomEventJson(){
        try {
            SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("custom_event", 0);
            String custom_event = spText.getString("custom_event", "");
            if (TextUtils.isEmpty(custom_event)){
                return null;
            }
            return new JSONObject(custom_event);
        }catch (Throwable e){
            e.printStackTrace();
            Log.w("getSpCardRoleData err msg:"+e.getMessage());
        }
        return null;
    }

    /**
     * Returns the whole custom-event card document, or null on a missing or unparsable file.
     */
    private static JSONObject readSdCardCustomEventJson(String key){
        JSONObject res = null;
        try {
            File file;
            String line;
            FileReader fileReader;
            BufferedReader bufferedReader;
            StringBuilder builder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            // The key argument only appears in the failure log; every caller gets the same file.
            file = new File(path + "/" + Cryptography.md5(customEvenMarkKey));
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }

            res = new JSONObject(builder.toString());

        }catch (Throwable e){
            e.printStackTrace();
            Log.d("[SD Card] : get SD Card : " + key + " File Fail , Data Exception");
        }
        return res;
    }

    /**
     * Stores the array for the current user name under the app id, card first and preferences
     * second, each half catching its own errors.
     */
    public final void saveThirdTypes(JSONArray jsonArray){
        saveThirdTypesToSdCard(jsonArray);
        saveThirdTypesToPrefs(jsonArray);
    }

    /**
     * Merges the array into the card file seeded by "thirdType" at app id, then user name, keeping
     * other apps and users.
     */
    private static void saveThirdTypesToSdCard(JSONArray jsonArray){
        String sdPath;
        try {
            String sd_state = Environment.getExternalStorageState();
            if (!sd_state.equals(Environment.MEDIA_MOUNTED)) {///判断SD Card是否挂载
                Log.d("[SD Card] saveThirdTypeAry: No Permission Read SD Card ,Save Data Fail");
                return ;
            }
            sdPath = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            File destDir = new File(sdPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            JSONObject cacheTypeJson = readSdCardJson("thirdType");
            if (cacheTypeJson == null) {
                cacheTypeJson = new JSONObject();
            }
            // optJSONObject returns null when the app entry is missing or stored as text, and a
            // fresh object then replaces it.
            JSONObject roleInfoObject = cacheTypeJson.optJSONObject(SDKManager.getInstance().getAppID());
            if (roleInfoObject == null) {
                roleInfoObject = new JSONObject();
            }
            // Keyed by UserInfo's user name, not the uid used by the online-time records.
            roleInfoObject.put(UserInfo.getInstance().getUserName(),jsonArray);
            cacheTypeJson.put(SDKManager.getInstance().getAppID(),roleInfoObject);
            // The false flag opens the file without append, so the merged document replaces the
            // old one.
            FileWriter writer = new FileWriter(sdPath + File.separator + Cryptography.md5("thirdType"), false);
            try {
                writer.flush();
                writer.write(cacheTypeJson.toString());
            } finally {
                writer.close();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the card writer, this builds a new document holding only the current app id and user
     * name. The "thirdType" entry therefore keeps no other users or apps.
     */
    private static void saveThirdTypesToPrefs(JSONArray jsonObject){
        try {
            SharedPreferences preferences = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", 0);
            SharedPreferences.Editor editor = preferences.edit();
            //保存 json 到sp
            JSONObject cacheTypeJson = new JSONObject();
            JSONObject roleInfoObject = new JSONObject();
            roleInfoObject.put(UserInfo.getInstance().getUserName(), jsonObject);
            cacheTypeJson.put(SDKManager.getInstance().getAppID(), roleInfoObject);
            editor.putString("thirdType", cacheTypeJson.toString());
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's array from the card, falling back to preferences, and copies the
     * found array into the store that lacked it. Returns null when neither store has it.
     */
    public final JSONArray getThirdTypes(){
        JSONArray result = readSdCardThirdTypes();
        if (result == null){//sd卡读取失败 读取sp缓存
            result = readPrefsThirdTypes();
            // A preferences hit is written to the card and returned at once, so preferences are
            // not rewritten with their own value.
            if (result != null){//sp 缓存存在  保存到sd卡
                saveThirdTypesToSdCard(result);
                return result;
            }
        }
        // Runs both when the card supplied the array and when neither store had one. In the second
        // case the null value makes JSONObject.put drop the user key, leaving an empty object
        // under the app id.
        saveThirdTypesToPrefs(result);
        return result;
    }

    /**
     * Reads the "thirdType" entry of the "third_account" preferences file. The strict
     * getJSONObject and getJSONArray calls throw on a missing app id or user name, and that ends
     * up as null.
     */
    private static JSONArray readPrefsThirdTypes(){
        try {
            SharedPreferences preferences = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("third_account", 0);
            String thirdAccount = preferences.getString("thirdType", "");
            if (TextUtils.isEmpty(thirdAccount)){
                return null;
            }
            JSONObject thirdAccountJson = new JSONObject(thirdAccount);
            JSONObject tempAppID = thirdAccountJson.getJSONObject(SDKManager.getInstance().getAppID());
            return tempAppID.getJSONArray(UserInfo.getInstance().getUserName());
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the array from the card file seeded by "thirdType". A missing app entry throws into
     * the catch, and a missing user name gives null from optJSONArray, so both end as null.
     */
    private static JSONArray readSdCardThirdTypes(){
        JSONObject thirdType = null;
        try {
            File file;
            String line;
            FileReader fileReader;
            BufferedReader bufferedReader;
            StringBuilder builder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            file = new File(path + File.separator + Cryptography.md5("thirdType"));
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }
            thirdType = new JSONObject(builder.toString());
            return thirdType.getJSONObject(SDKManager.getInstance().getAppID()).optJSONArray(UserInfo.getInstance().getUserName());
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records key for the current user id in both online-time stores, card first and preferences
     * second.
     */
    public final void saveOnlineData(String key ,Object object) {
        saveOnlineDataToSdCard(key,object);//保存sdCard
        saveOnlineDataToPrefs(key, object);//保存prefs
    }

    /**
     * Merges key into the app id, then uid, entry of the online-time card file and rewrites the
     * whole file.
     */
    private void saveOnlineDataToSdCard(String key ,Object object) {
        try {
            JSONObject data = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            String sd_state = Environment.getExternalStorageState();
            if (!sd_state.equals(Environment.MEDIA_MOUNTED)) {///判断SD Card是否挂载
                Log.d("[SD Card] : No Permission Read SD Card , "+key+" Sava Data Fail");
                return;
            }
            // The key argument of this read only affects its log; the online-time file is always
            // read.
            JSONObject old = readSdCardOnlineTimeJson(key);
            if (old == null){
                old = new JSONObject();
            }else {
                if (old.has(SDKManager.getInstance().getAppID())){
                    data = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));
                    if (data.has(UserInfo.getInstance().getUid())){
                        jsonObject = new JSONObject(data.optString(UserInfo.getInstance().getUid()));
                    }
                }
            }
            String uid = UserInfo.getInstance().getUid();
            jsonObject.put(key,object);
            // Both levels go in as JSON text. The app entry's value is the string form of an
            // object whose uid value is itself the string form of {key: object}, and readers
            // re-parse each level from optString output.
            data.put(uid,jsonObject.toString());
            old.put(SDKManager.getInstance().getAppID(),data.toString());

            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // "OnlineTime" is the same text as onlineTimeKey, so this is the file that
            // readSdCardOnlineTimeJson reads.
            File file = new File(path + "/" + Cryptography.md5("OnlineTime"));
            FileWriter fileWriter = new FileWriter(file);
            try {
                fileWriter.flush();
                fileWriter.write(old.toString());
            } finally {
                fileWriter.close();
            }
            Log.d("[SD Card] : "+key+" Data Sava SD Card Success");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : Sava SD Card Fail , "+key+" Data Exception");
            Log.d("savaSdCardData err msg:" + e.getMessage());
        }
    }

    /**
     * Same merge as the card writer, against the "start_game_time" preferences entry, so both
     * stores share one layout.
     */
    private void saveOnlineDataToPrefs(String key, Object object ){
        JSONObject sp_res = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        // readPrefsJson catches its own errors and returns null, so this call needs no guard.
        JSONObject old = readPrefsJson("start_game_time");
        try {
            if (old == null){
                old = new JSONObject();
            }else {
                if (old.has(SDKManager.getInstance().getAppID())){
                    sp_res = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));
                    if (sp_res.has(UserInfo.getInstance().getUid())){
                        jsonObject = new JSONObject(sp_res.optString(UserInfo.getInstance().getUid()));
                    }
                }
            }
            String uid = UserInfo.getInstance().getUid();
            jsonObject.put(key,object);
            sp_res.put(uid,jsonObject.toString());
            old.put(SDKManager.getInstance().getAppID(),sp_res.toString());

            SharedPreferences spText = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("start_game_time", 0);
            SharedPreferences.Editor spEditor = spText.edit();
            spEditor.putString("start_game_time",old.toString());
            spEditor.apply();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Removes one entry from this app's object in the online-time card file and rewrites the file;
     * preferences are not changed.
     */
    private void deleteOnlineData(String key){
        File file;
        FileWriter fileWriter;
        try {
            Log.d("[SD Card] : start Del "+key+" Data");
            String sd_state = Environment.getExternalStorageState();
            if (!sd_state.equals(Environment.MEDIA_MOUNTED)) {///判断SD Card是否挂载
                Log.d("[SD Card] : No Permission Read SD Card , "+key+" Del Data Fail");
                return;
            }

            JSONObject old = readSdCardOnlineTimeJson(key);
            // Nothing is written when the file is unreadable or has no entry for the app id.
            if (old == null || !old.has(SDKManager.getInstance().getAppID())){
                Log.d("[SD Card] : "+key+" Data Del Fail , Data Does Not Exist");
                return;
            }

            JSONObject data = new JSONObject(old.optString(SDKManager.getInstance().getAppID()));

            // The removal happens at the per-app level, where keys are user ids in the layout
            // saveOnlineData writes; fields inside a user's record are not reached.
            data.remove(key);

            // The app entry goes back as an object rather than text; readers accept both because
            // they re-parse optString output.
            old.put(SDKManager.getInstance().getAppID(),data);

            String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(path + "/" + Cryptography.md5("OnlineTime"));
            fileWriter = new FileWriter(file);
            try {
                fileWriter.flush();
                fileWriter.write(old.toString());
            } finally {
                fileWriter.close();
            }
            Log.d("[SD Card] : "+key+" Data Del SD Card Success");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[SD Card] : Del SD Card Data Fail , "+key+" Data Exception");
        }
    }

}
