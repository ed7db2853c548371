/*
 * Reads, writes and deletes crash-content files in the app-specific external files directory
 * through one eagerly created shared instance. The read, write and delete methods catch failures
 * in their file work and print the stack trace. They then fall back to an empty string, to false,
 * or to doing nothing, so a failed file operation does not reach the caller as an exception.
 */
package com.jaltano.nativecrashcatching.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

public class SDCardUtil {
    private static final String TAG = "[SDCardUtil]:";
    private static final SDCardUtil instance = new SDCardUtil();

    public static SDCardUtil getInstance() {
        return instance;
    }

    /**
     * 获取SDCard中存放数据的文件地址
     *
     * @return 返回SDCard中存放数据的文件地址
     */
    public String getAppPath(Context context) {
        // Passing an empty type gives the root of the app-specific external files directory.
        // writerCrashContent(Context, ...) builds its file path by appending "/" and the file name
        // to this string.
        return context.getExternalFilesDir("").toString();
    }


    /**
     * 读取SDCard中的文件内容
     *
     * @param file 要读取的文件
     * @return 返回文件内容
     */
    public String getCrashContent(File file) {
        if (!file.exists()) {
            LogUtil.d(TAG + "getSDCardCrashContent " + file + " not exists");
            return "";
        }
        try (FileInputStream fin = new FileInputStream(file)) {
            // The buffer is sized from available(), the byte count the stream reports as readable
            // without blocking. A single read then fills it, and the bytes are decoded as UTF-8.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    /**
     * 写入SDCard文件
     *
     * @param context      上下文
     * @param crashContent 写入的内容
     * @param append       是否追加， true：写在文件末尾  false：覆盖文件
     */
    public void writerCrashContent(Context context, String fileName, String crashContent, boolean append) {
        try {
            File file = new File(getAppPath(context) + "/" + fileName);
            LogUtil.d(TAG + "writerVrashContent:" + getAppPath(context) + "/" + fileName);
            // Try-with-resources closes the writer even when write fails. With append false the
            // file is truncated first, and FileWriter creates a missing file.
            try (FileWriter fileWriter = new FileWriter(file, append)) {
                fileWriter.write(crashContent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 写入SDCard文件
     *
     * @param file         写入的文件路径
     * @param crashContent 写入的文件内容
     * @param append       是否追加， true：写在文件末尾  false：覆盖文件
     */
    public void writerCrashContent(File file, String crashContent, boolean append) {
        if (!file.exists()) {
            // A missing file is only logged; the FileWriter below still creates it.
            LogUtil.d(TAG + "writerCrashContent,file not exists");
        }
        try (FileWriter fileWriter = new FileWriter(file, append)) {
            fileWriter.write(crashContent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 删除SDCard文件，仅删除空文件
     *
     * @param file 要删除的文件
     * @return 是否成功删除文件 true:成功删除文件 false:删除失败
     */
    public boolean delSDCard(File file) {
        if (!file.exists()) {
            LogUtil.d(TAG + "delSDCard," + file + " not exists");
            return false;
        }
        try {
            // Only zero-length files are deleted, and a file with content returns false. For
            // example, a file first written with "" and append false has length 0 and can be
            // deleted here.
            if (file.length() == 0L) {
                boolean delType = file.delete();
                LogUtil.d(TAG + "delSDCard,delType:" + delType);
                return delType;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
