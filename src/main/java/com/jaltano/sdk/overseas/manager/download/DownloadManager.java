/*
 * Keeps download tasks in a map keyed by URL and forwards start, pause, cancel and status queries
 * to the matching DownloadTask; keys that are not in the map are ignored. Adding a task builds a
 * FilePoint from the URL, a target directory and a file name. When these are not given, they
 * default to a folder on external storage and the URL's last path segment.
 */
package com.jaltano.sdk.overseas.manager.download;

import android.os.Environment;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.entity.FilePoint;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class DownloadManager {

    private static DownloadManager instance;

    /**
     * Adding the same URL again replaces the earlier task object in the map.
     */
    private Map<String, DownloadTask> taskMap = new HashMap<>();     //下载任务队列

    private String saveDirectory;   //文件保存路径

    private DownloadManager() {
    }

    private static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动全部任务
     */
    private void startAll() {
        if (taskMap.size() <= 0) {
            Log.d("[DownloadManager] No plugin to download");
        }
        // The outer loop repeats the whole sorted pass taskMap.size() times. A task that is
        // already downloading returns from startDownload at once, so the repeats do not send a
        // second request for it.
        for (int count = 0; count < taskMap.size(); ++count) {
            for (String key : new TreeSet<>(taskMap.keySet())) {
                if (taskMap.containsKey(key)) {
                    Log.d("[DownloadManager] Start Download Url : " + key);
                    DownloadTask task = taskMap.get(key);
                    task.startDownload();
                }
            }
        }
    }

    /**
     * 只启动指定任务
     */
    private void startTasks(String... args) {
        for (String key : args) {
            if (taskMap.containsKey(key)) {
                DownloadTask task = taskMap.get(key);
                task.startDownload();
            }
        }
    }

    private static String fileNameFromUrl(String url) {
        // Example: ".../files/game.apk" gives "game.apk". A string without "/" is returned whole,
        // because lastIndexOf gives -1 and the substring starts at 0.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private void pauseTasks(String... args) {
        for (String key : args) {
            if (taskMap.containsKey(key)) {
                DownloadTask task = taskMap.get(key);
                task.pause();
            }
        }
    }

    private void cancelTasks(String... args) {
        for (String key : args) {
            if (taskMap.containsKey(key)) {
                DownloadTask task = taskMap.get(key);
                task.cancel();
            }
        }
    }

    private void addTask(String url, DownloadListener listener) {
        addTaskFull(url, null, null, listener);
    }

    private void addTaskToPath(String url, String path, DownloadListener listener) {
        addTaskFull(url, path, null, listener);
    }

    private void addTaskFull(String url, String filePath, String fileName, DownloadListener listener) {
        if (TextUtils.isEmpty(filePath)) {
            filePath = defaultDirectory();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = fileNameFromUrl(url);
        }
        FilePoint point = new FilePoint(url, filePath, fileName);
        taskMap.put(url, new DownloadTask(point, listener));
    }

    private String defaultDirectory() {
        // Computed on the first call and cached: the external storage root followed by
        // "sampleuser" and a trailing separator.
        if (TextUtils.isEmpty(saveDirectory)) {
            saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sampleuser" + File.separator;
        }
        return saveDirectory;
    }

    private boolean isDownloading(String... args) {
        boolean isRun = false;
        for (String key : args) {
            if (taskMap.containsKey(key)) {
                DownloadTask task = taskMap.get(key);
                // True if any listed task is downloading. Unknown keys count as not downloading.
                isRun = isRun || task.isDownloading();
            }
        }
        return isRun;
    }
}
