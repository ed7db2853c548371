package com.jaltano.sdk.overseas.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okio.Okio;

/**
 * 媒体库存储工具：图片存到 DCIM/<subDir>/，文本和APK存到 Download/<subDir>/。
 * From API 29 the entries are placed with RELATIVE_PATH; below it with the absolute path (DATA).
 */
public class MediaStoreUtils {

    private static final MediaStoreUtils instance = new MediaStoreUtils();

    public static MediaStoreUtils getInstance() {
        return instance;
    }

    private static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * The MIME type chooses both the collection here and the root folder in relativePath, so the
     * two always agree.
     */
    private static Uri collection(String mimeType) {
        return isImage(mimeType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : getInstance().getDownloadsUri();
    }

    //相对目录, e.g. "DCIM/shots/" or "Download/logs/"
    private static String relativePath(String mimeType, String subDir) {
        // Example: "image/png" with subDir "shots" gives "DCIM/shots/"; "text/plain" with subDir
        // "logs" gives "Download/logs/".
        String root = isImage(mimeType) ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_DOWNLOADS;
        return root + File.separator + subDir + File.separator;
    }

    //下载目录的媒体库Uri
    public Uri getDownloadsUri() {
        // MediaStore.Downloads exists from API 29; below that, downloads are looked up in the
        // general external files table.
        if (Build.VERSION.SDK_INT >= 29) {
            return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * 查询文件是否存在, 存在时返回其Uri, 否则 null
     */
    public Uri isExistsFile(Context context, String mimeType, String fileName, String subDir) {
        Uri uri = collection(mimeType);
        String selection;
        String[] args;
        // From API 29 an entry is matched by display name plus relative path; below that, by its
        // full absolute path in DATA.
        if (Build.VERSION.SDK_INT >= 29) {
            selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? and " + MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            args = new String[]{fileName, relativePath(mimeType, subDir)};
        } else {
            selection = MediaStore.MediaColumns.DATA + "=?";
            // Example: "log.txt" in subDir "logs" becomes "<external
            // storage>/Download/logs/log.txt".
            args = new String[]{new File(Environment.getExternalStorageDirectory(), relativePath(mimeType, subDir) + fileName).getPath()};
        }
        // try-with-resources closes the cursor; a null cursor, like an empty one, means not found.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is used, and its id is appended to the collection
                // Uri.
                return ContentUris.withAppendedId(uri, cursor.getLong(0));
            }
        }
        return null;
    }

    /**
     * 新建媒体库条目
     */
    public Uri insert(Context context, String mimeType, String subDir, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(mimeType, subDir));
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), relativePath(mimeType, subDir) + fileName);
            // Below API 29 the folder for the DATA path is created here, as the media store does
            // not create it.
            file.getParentFile().mkdirs();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        // The resolver may return null when the insert fails, and callers check for that.
        return context.getContentResolver().insert(collection(mimeType), values);
    }

    /**
     * 保存图片(PNG), 写入已有的 uri 或新建条目
     */
    public boolean saveImage(Context context, String mimeType, String subDir, String fileName, Bitmap bitmap, Uri uri) {
        if (uri == null) {
            // Without a Uri a new entry is created, so a caller that drops the result of
            // isExistsFile gets a second entry.
            uri = insert(context, mimeType, subDir, fileName);
        }
        if (uri == null || bitmap == null) {
            return false;
        }
        // "wt" truncates, so an existing image is replaced rather than appended to; the quality
        // 100 does not change lossless PNG output.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri, "wt")) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    //删除媒体库条目
    public boolean delete(Context context, Uri uri) {
        // True only when at least one row was removed.
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    /**
     * 写入文本, isAppend 为 true 时追加
     */
    public boolean writeText(Context context, Uri uri, String text, boolean isAppend) {
        if (uri == null) {
            return false;
        }
        // "wa" appends to the entry and "wt" replaces its content.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri, isAppend ? "wa" : "wt")) {
            if (out == null) {
                return false;
            }
            // A null text is written as the four characters "null".
            out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取文本, 文件不存在时返回 ""
     */
    public String readText(Context context, String mimeType, String fileName, String subDir) {
        // Uses the same lookup as isExistsFile, so a missing file or a failed read both return "".
        Uri uri = isExistsFile(context, mimeType, fileName, subDir);
        if (uri == null) {
            return "";
        }
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return "";
            }
            return Okio.buffer(Okio.source(in)).readUtf8();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
