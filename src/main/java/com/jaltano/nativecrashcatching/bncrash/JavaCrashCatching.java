/*
 * Records uncaught Java exceptions as text records appended to a per-app log file and reads them
 * back for upload. init installs the single instance as the default handler and remembers the
 * handler it replaced. On a crash, uncaughtException writes one record and then hands the
 * exception on. getJavaCrashArray later splits the file back into records using the same start and
 * end markers the writer emits. Other callers read, rewrite or delete the file through the
 * remaining public methods.
 */
package com.jaltano.nativecrashcatching.bncrash;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.manager.CrashCatchingSDK;
import com.jaltano.nativecrashcatching.utils.LogUtil;
import com.jaltano.nativecrashcatching.utils.SDCardUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton that catches uncaught Java exceptions and keeps them in "java_<appid>.log", in the same
 * directory and record format as the native log that NativeCrashCatching reads:
 * "@#$---\nTime:yyyy-MM-dd HH:mm:ss\n@#--\n{ch,bis,appId,sdkv}\n--@#\n<stack trace>---@#$\n".
 * The previous default handler is called afterwards, so the app still ends as it would have.
 */
public class JavaCrashCatching implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "[JavaCrashCatching]:";

    private static final JavaCrashCatching instance = new JavaCrashCatching();//单例

    public static JavaCrashCatching getInstance() {
        return instance;
    }

    private Context context;
    private String appId;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 设置初始化: installs this handler as the default uncaught exception handler.
     */
    public void init(Context context, String appid) {
        // context and appId are kept for the crash path, which reads them later on whichever
        // thread crashes; init must run before any crash for the record to get a valid file name.
        this.context = context;
        this.appId = appid;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init a second time would otherwise store this object as defaultHandler, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing is swallowed here so that the previous handler still receives
        // the exception.
        try {
            writerJavaCrashRecord(ex);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // With no previous handler the method simply returns once the record has been written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    //追加一条 java crash 记录
    private synchronized void writerJavaCrashRecord(Throwable ex) throws Exception {
        StringWriter stack = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stack);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        StringBuilder record = new StringBuilder("@#$---\n");
        // A new SimpleDateFormat is made for each record; the time is in the device's default time
        // zone.
        record.append("Time:").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\n");
        // The channel, business, app id and SDK version at crash time travel with the record.
        CrashInitData initData = CrashCatchingSDK.getInstance().getInitData();
        // When no init data is available, the JSON block is left out and the record goes straight
        // from the Time line to the stack trace.
        if (initData != null) {
            JSONObject json = new JSONObject();
            json.put("ch", initData.getCh());
            json.put("bis", initData.getBis());
            json.put("appId", initData.getAppId());
            json.put("sdkv", initData.getSdkv());
            record.append("@#--\n").append(json.toString()).append("\n--@#\n");
        }
        String stackStr = stack.toString();
        record.append(stackStr);
        // Keeps the end marker on its own line, so a stack trace without a trailing newline still
        // produces the "\n---@#$\n" layout.
        if (!stackStr.endsWith("\n")) {
            record.append("\n");
        }
        record.append("---@#$\n");
        SDCardUtil.getInstance().writerCrashContent(context, getJavaFileName(appId), record.toString(), true);
        LogUtil.d(TAG + "java crash recorded");
    }

    private String getJavaFileName(String appid) {
        return "java_" + appid + ".log";
    }

    private File getJavaCrashFile(String appid) {
        // Built from the same directory and name scheme as the write path, e.g. appid "123" gives
        // "<app path>/java_123.log".
        return new File(SDCardUtil.getInstance().getAppPath(context) + "/" + getJavaFileName(appid));
    }

    //本地Crash文件删除(仅删除空文件)
    public void delJavaCrashFile(String appid) {
        SDCardUtil.getInstance().delSDCard(getJavaCrashFile(appid));
    }

    public String getJavaCrashFileContent(String appid) {
        // Returns "" when the read fails, so callers see a missing or unreadable file the same way
        // as an empty one.
        String fileConetent = "";
        try {
            fileConetent = SDCardUtil.getInstance().getCrashContent(getJavaCrashFile(appid));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fileConetent;
    }

    public void writerJavaCrashContent(String appid, String content, boolean cover) {
        File javaCrashFile = getJavaCrashFile(appid);
        // Only an existing file is rewritten; when it is missing the content is dropped after
        // logging.
        if (!javaCrashFile.exists()) {
            LogUtil.d(TAG + "writerJavaCrashToSDCard ," + javaCrashFile + " is not exists");
            return;
        }
        try {
            SDCardUtil.getInstance().writerCrashContent(javaCrashFile, content, cover);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //获取本地的 Java crash 记录
    public ArrayList<String> getJavaCrashArray(String appid) {
        ArrayList<String> errList = new ArrayList<>();
        String fileContent = getJavaCrashFileContent(appid);
        if (TextUtils.isEmpty(fileContent)) {
            return errList;
        }
        // Non-greedy, so each match stops at the first end marker; for a file holding two complete
        // records it returns two strings. A trailing record with no end marker is not returned.
        Matcher matcher = Pattern.compile("@#\\$---\n[\\s\\S]*?---@#\\$\n").matcher(fileContent);
        while (matcher.find()) {
            errList.add(matcher.group());
        }
        return errList;
    }
}
