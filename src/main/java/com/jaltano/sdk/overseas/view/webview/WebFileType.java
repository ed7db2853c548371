/*
 * Keeps a shared set of extensions that count as downloads, filled on first lookup when init was
 * never called; repeated init calls add no duplicates.
 */
package com.jaltano.sdk.overseas.view.webview;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * @Description 需要交给外部浏览器下载的文件类型（链接最后一个 "." 之后的后缀）
 */
public class WebFileType {

    private static final WebFileType instance = new WebFileType();

    private final Set<String> fileTypes = new HashSet<>();

    public static WebFileType getInstance() {
        return instance;
    }

    public void init() {
        fileTypes.addAll(Arrays.asList("apk", "zip", "rar", "7z", "tar", "gz", "pdf", "doc", "docx",
                "xls", "xlsx", "ppt", "pptx", "exe", "ipa", "mp3", "mp4", "avi", "mkv"));
    }

    /**
     * @param suffix 链接最后一个 "." 之后的部分，可带路径或参数，如 "apk?v=2"、"com/page"
     */
    public boolean isWebFileType(String suffix) {
        if (suffix == null) {
            return false;
        }
        if (fileTypes.isEmpty()) {
            init();
        }
        // Only the text before the first /, ?, # or & counts, lowercased. "PDF#p" gives "pdf" and
        // matches, "com/page" gives "com" and does not, and an empty suffix never matches.
        String type = suffix.split("[/?#&]", 2)[0].toLowerCase(Locale.ROOT);
        return fileTypes.contains(type);
    }
}
