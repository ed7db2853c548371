package com.jaltano.sdk.overseas.manager.download;

/**
 * 下载回调，由 DownloadTask 调用
 */
public interface DownloadListener {

    //下载进度 0-100
    void onProgress(float progress);

    //下载完成
    void onComplete();

    //下载暂停
    void onPause();

    //下载取消
    void onCancel();

    //下载失败
    void onError(String errorMessage);
}
