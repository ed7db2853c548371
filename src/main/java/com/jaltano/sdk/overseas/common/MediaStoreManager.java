/*
 * A single shared instance wraps MediaStoreUtils to write text, PNG and APK entries into shared
 * media storage, read text back, and list collection rows. init must run first: it stores the
 * Context and records whether legacy external storage is in use. Until then the storage methods
 * log "not init" and return false, an empty string or null. Writes first look up an entry by MIME
 * type, name and subfolder, and create one only when none is found. Listings query a MediaStore
 * collection and turn each row into a JSONObject keyed by column name with string values.
 */
package com.jaltano.sdk.overseas.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 媒体库管理器，针对存储管理类MediaStoreUtils的再封装
 */
public class MediaStoreManager {

    private static final String TAG = "[MediaStoreManager]:";

    /**
     * Created eagerly when the class loads, so all callers share this one instance, its context
     * and its legacy flag.
     */
    private static final MediaStoreManager instance = new MediaStoreManager();

    // 获取当前安卓系统版本的版本号
    public static final int MY_VERSION = Build.VERSION.SDK_INT;

    public static MediaStoreManager getInstance() {
        return instance;
    }


    public static class Type {
        public static final String TEXT = "text/plain";
        public static final String PNG = "image/png";
        public static final String APK = "application/vnd.android.package-archive";
    }

    /**
     * Stays false until init runs. True means legacy external storage is in use, which is assumed
     * on every release below API 29.
     */
    private Boolean isExternalStorageLegacy = false;

    /**
     * 初始化
     *
     * @param pContext
     */
    public void init(Context pContext) {
        // Environment.isExternalStorageLegacy exists only from API 29, so older releases set the
        // flag without calling it.
        if (MY_VERSION < 29) {
            isExternalStorageLegacy = true;
        } else {
            isExternalStorageLegacy = Environment.isExternalStorageLegacy();
        }
        // Storing the context is what marks the manager as initialised, because every storage
        // method checks it for null.
        setContext(pContext);
    }

    public boolean getIsExternalStorageLegacy() {
        // Before init this returns false, even on old releases where the flag would be true.
        if (context == null) {
            Log.d(TAG, "not init");
            return false;
        }
        return isExternalStorageLegacy;
    }

    /**
     * 应用内存空间引用
     */
    private Context context;

    /**
     * @param context
     */
    private void setContext(Context context) {
        this.context = context;
    }

    /**
     *
     * @return
     */
    public Context getContext() {
        return context;
    }


    /**
     * 自己封装的一个日志打印工具
     *
     * @param msg
     */
    public void showLog(String msg) {
        Log.d("MediaStoreManager", msg);
    }

    /**
     * 向本地存储媒体库写文本文件.txt格式和log一样
     * 实现原理请参照  saveFileText(String type,String fileName, String subDir, String dataIn, boolean isAppend)
     *
     * @param fileName 文件名称
     * @param subDir   文件保存的子目录
     * @param dataIn   文件写入内容
     * @param isAppend 是否追加写入
     * @see #saveFileText(String, String, String, String, boolean)
     */
    public void saveFileText(String fileName, String subDir, String dataIn, boolean isAppend) {
        this.saveFileText(MediaStoreManager.Type.TEXT, fileName, subDir, dataIn, isAppend);
    }

    /**
     * 获取APK文件的Uri，不存在则新建
     *
     * @param fileName
     * @param subDir
     * @return
     */
    public Uri getApkUrI(String fileName, String subDir) {
        Uri uri = null;
        if (context == null) {
            Log.d(TAG, "not init");
            return uri;
        }
        try {
            // An existing entry with this name and subfolder is reused, and a new one is inserted
            // only when the lookup finds none.
            uri = MediaStoreUtils.getInstance().isExistsFile(context, Type.APK, fileName, subDir);
            if (uri == null) {
                uri = MediaStoreUtils.getInstance().insert(context, Type.APK, subDir, fileName);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any failure during lookup or insert yields null, the same result as calling before
            // init.
            uri = null;
        }
        return uri;
    }
    /**

     *
     * 将图片文件保存到媒体库
     * @param fileName
     * @param subDir
     * @param bitmap
     */
    public boolean saveFileImg(String fileName, String subDir, Bitmap bitmap) {
        if (context == null) {
            Log.d(TAG, "not init");
            return false;
        }
        try {
            // Both branches call saveImage with the same arguments except the last one: the found
            // Uri, or null when no entry matched. The boolean from saveImage is returned
            // unchanged.
            Uri uri = MediaStoreUtils.getInstance().isExistsFile(context, Type.PNG, fileName, subDir);
            if (uri == null) {
                return MediaStoreUtils.getInstance().saveImage(context, Type.PNG, subDir, fileName, bitmap, null);
            }else{
                return MediaStoreUtils.getInstance().saveImage(context, Type.PNG, subDir, fileName, bitmap, uri);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }

    }


    /**
     * 向文件中写入文本
     *
     * @param mimeType
     * @param fileName
     * @param subDir
     * @param dataIn
     * @param isAppend
     * @return
     */
    public boolean saveFileText(String mimeType, String fileName, String subDir, String dataIn, boolean isAppend) {
        if (context == null) {
            Log.d(TAG, "not init");
            return false;
        }
        try {
            Uri uri = MediaStoreUtils.getInstance().isExistsFile(context, mimeType, fileName, subDir);
            // There are three cases. With no entry yet, one is created. If an entry exists and
            // isAppend is false, it is deleted and inserted again before writing. If an entry
            // exists and isAppend is true, it is kept and the text is written in append mode.
            if (uri == null) {
                uri = MediaStoreUtils.getInstance().insert(context, mimeType, subDir, fileName);
            } else if (uri != null && !isAppend) {
                MediaStoreUtils.getInstance().delete(context, uri);
                uri = MediaStoreUtils.getInstance().insert(context, mimeType, subDir, fileName);
            }
            // Any exception from the lookup, delete, insert or write ends in false.
            return MediaStoreUtils.getInstance().writeText(context, uri, dataIn, isAppend);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    /**
     * 获取沙盒文本文件内容
     *
     * @param fileName
     * @param subDir
     * @return
     */
    public String getFileText(String fileName, String subDir) {
        if (context == null) {
            Log.d(TAG, "not init");
            return "";
        }
        String readText = "";
        try {
            readText = MediaStoreUtils.getInstance().readText(context, Type.TEXT, fileName, subDir);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            readText = "";
        }
        // A null result from readText and a failed read both come out as an empty string, so
        // callers never get null here.
        if (TextUtils.isEmpty(readText)) {
            readText = "";
        }
        return readText;
    }


    /**
     * 文件列表查询，按文件类型查询
     *
     * @param fileType
     * @param subDir
     */
    public List<JSONObject> getFileListInfo(String fileType, String subDir) {
        // An uninitialised manager returns null here. The listing itself returns an empty or
        // partial list on failure instead.
        if (context == null) {
            Log.d(TAG, "not init");
            return null;
        }
        List<JSONObject> fileList = getFileList(fileType, subDir);
        return fileList;
    }


    /**
     * 获取文件列表
     *
     * @param fileType
     * @param subDir
     * @return
     */
    private List<JSONObject> getFileList(String fileType, String subDir) {
        List<JSONObject> list = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        // Only PNG maps to the Images collection, and APK or text map to the Downloads Uri from
        // MediaStoreUtils. Any other type leaves uri null.
        if (fileType.equals(Type.PNG)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (fileType.equals(Type.APK) || fileType.equals(Type.TEXT)) {
            uri = MediaStoreUtils.getInstance().getDownloadsUri();
        }
        String selection = "";
        // RELATIVE_PATH is available only from API 29, so older releases and an empty subDir list
        // the whole collection. For example, PNG with subDir "shots" builds " and
        // relative_path='DCIM/shots/'".
        if (!TextUtils.isEmpty(subDir) && MY_VERSION > 28) {
            if (fileType.equals(Type.PNG)) {
                selection = " and " + MediaStore.Images.Media.RELATIVE_PATH + "='" + Environment.DIRECTORY_DCIM + File.separator + subDir + File.separator + "'";
            } else if (fileType.equals(Type.TEXT) || fileType.equals(Type.APK)) {
                selection = " and " + MediaStore.Images.Media.RELATIVE_PATH + "='" + Environment.DIRECTORY_DOWNLOADS + File.separator + subDir + File.separator + "'";
            }

        }

        String str[] = new String[2];
        str[0] = BaseColumns._ID;
        str[1] = MediaStore.Images.Media.DISPLAY_NAME;
        try {
            // 去掉开头的 " and "，无筛选条件时查询全部
            cursor = contentResolver.query(uri, null, selection.isEmpty() ? null : selection.substring(4), null, null);
            if (cursor == null) {
            } else {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    for (String columnName : cursor.getColumnNames()) {
                        // Each column is read as a string whatever its type and stored under its
                        // own name, so an _id of 42 becomes "42".
                        jsonObject.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));

                    }
                    list.add(jsonObject);
                }
            }

        } catch (Throwable throwable) {
            // A failure stops the loop, and the rows collected so far are still returned.
            throwable.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both the normal path and the failure
            // path.
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }


    /**
     * 查询下载目录下的文件列表
     *
     * @return
     */
    public List<JSONObject> getFileList() {
        if (context == null) {
            Log.d(TAG, "not init");
            return null;
        }
        List<JSONObject> list = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();

        // MediaStore.Downloads was added in API 29, so earlier releases fall back to the Uri that
        // MediaStoreUtils provides.
        Uri downloads = MY_VERSION > 28 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : MediaStoreUtils.getInstance().getDownloadsUri();
        String str[] = new String[2];
        str[0] = BaseColumns._ID;
        str[1] = MediaStore.Files.FileColumns.TITLE;
        String[] selectionArgs = new String[]{"DCIM"};

        try {
            // No projection, selection or sort order is given, so every row and column of the
            // Downloads collection is returned. Each row is mapped to JSON the same way as in the
            // filtered listing above.
            cursor = contentResolver.query(downloads,
                    null,
                    null,
                    null,
                    null);
            cursor.getCount();

            if (cursor == null) {
            } else {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    for (String columnName : cursor.getColumnNames()) {
                        jsonObject.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));

                    }
                    list.add(jsonObject);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally, as in the filtered listing, so a failed read still releases
                // the cursor.
                cursor.close();
            }

        }
        return list;
    }
}
