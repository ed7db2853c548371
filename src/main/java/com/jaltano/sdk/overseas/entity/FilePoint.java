/*
 * Holds one download task's three values, set only by the constructor and never changed
 * afterwards. Nothing checks them for null or format.
 */
package com.jaltano.sdk.overseas.entity;

/**
 * 下载任务信息：下载地址、保存目录、文件名
 */
public class FilePoint {

    private String url;         //下载地址
    private String filePath;    //保存目录
    private String fileName;    //文件名

    public FilePoint(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
