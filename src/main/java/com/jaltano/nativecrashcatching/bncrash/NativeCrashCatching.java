package com.jaltano.nativecrashcatching.bncrash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.utils.LogUtil;
import com.jaltano.nativecrashcatching.utils.SDCardUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton that reads, rewrites and deletes the per-app native crash log "native_<appid>.log" in
 * the directory SDCardUtil gives for the app.
 */
public class NativeCrashCatching {
    private static final String TAG = "[NativeCrashCatching]:";

    private static NativeCrashCatching instance = new NativeCrashCatching();//单例

    public static NativeCrashCatching getInstance() {
        return instance;
    }

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private Context context;
    private String crashPath = Environment.getExternalStorageDirectory() + "/samplevendor/crashlog/native_crash/";

    /**
     * 设置初始化
     */
    public void init(Context context, String sdcardPath, String appid) {
        // The file methods below build their path from this context, so init must run before any
        // of them.
        this.context = context;
        CrashCatching.init(sdcardPath, appid);
    }

    public void die() {
        CrashCatching.die();
    }

    //本地Crash文件删除
    public void delNativeCrashFile(String appid) {
        String entire = formatter.format(new Date());//今天
        String nativeFileName = "native_" + appid + ".log";
        // Example: appid "a1" gives "<appPath>/native_a1.log".
        File nativeCrashFile = new File(SDCardUtil.getInstance().getAppPath(context) + "/" + nativeFileName);
        SDCardUtil.getInstance().delSDCard(nativeCrashFile);
    }

    public String getNativeCrashFileContent(String appid) {
        String entire = formatter.format(new Date());//今天
        String nativeFileName = "native_" + appid + ".log";
        File nativeCrashFile = new File(SDCardUtil.getInstance().getAppPath(context) + "/" + nativeFileName);
        String fileConetent = "";
        try {
            // Any read failure leaves the result as "", the same as an empty file.
            fileConetent = SDCardUtil.getInstance().getCrashContent(nativeCrashFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fileConetent;
    }

    public void writerNativeCrashContent(String appid, String content, boolean cover) {
        String entire = formatter.format(new Date());//今天
        String nativeFileName = "native_" + appid + ".log";
        File nativeCrashFile = new File(SDCardUtil.getInstance().getAppPath(context) + "/" + nativeFileName);
        // Writes only to a file that already exists; this class never creates the log.
        if (!nativeCrashFile.exists()) {
            LogUtil.d(TAG + "writerNativeCrashToSDCard ," + nativeCrashFile + " is not exists");
            return;
        }
        try {
            SDCardUtil.getInstance().writerCrashContent(nativeCrashFile, content, cover);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //获取本地的Native 的Array
    public ArrayList<String> getNativeCrashArray(String appid) {
        ArrayList<String> errList = new ArrayList<>();
        String entire = formatter.format(new Date());//今天
        String nativeFileName = "native_" + appid + ".log";
        File nativeCrashFile = new File(SDCardUtil.getInstance().getAppPath(context) + "/" + nativeFileName);
        if (!nativeCrashFile.exists()) {
            LogUtil.d(TAG + "nativeCrashFile " + nativeCrashFile + " not exits");
            return errList;
        }
        try {
            String fileContent = SDCardUtil.getInstance().getCrashContent(nativeCrashFile);
            if (TextUtils.isEmpty(fileContent)) {
                LogUtil.d(TAG + "getSDCardNativeCrashArray  fileContent is Empty");
                return errList;
            }
            // Each record runs from a line "@#$---" to a line "---@#$". The lazy [\s\S]*? crosses
            // newlines but stops at the first closing marker, so adjacent records come out
            // separately. Markers stay in each record, and the upload later removes that exact
            // text from the file.
            String regEx = "@#\\$---\n[\\s\\S]*?---@#\\$\n";
            Pattern p = Pattern.compile(regEx);
            Matcher matcher = p.matcher(fileContent);
            while (matcher.find()) {
                String crashStr = matcher.group();
                errList.add(crashStr);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return errList;
    }
}
