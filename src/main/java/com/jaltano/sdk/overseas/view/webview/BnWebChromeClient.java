/*
 * Bridges WebView's chrome callbacks to the host. Load progress goes to an optional
 * BaseWebView.OnProgressListener, and a page's file request opens the system chooser through the
 * fragment if one was set, otherwise through the activity. Only one pending page callback is kept,
 * and the host must forward its onActivityResult here so the chosen files reach the page.
 */
package com.jaltano.sdk.overseas.view.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * @Description 加载进度交给 BaseWebView.OnProgressListener; 网页选择文件时由 fragment(无则 activity) 打开选择器,
 * 结果经 onActivityResult 交回网页
 */
public class BnWebChromeClient extends WebChromeClient {

    /**
     * Matched in onActivityResult; results with any other request code are ignored.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x5101;

    private Activity activity;
    private Fragment fragment;
    private BaseWebView.OnProgressListener onProgressListener;
    private ValueCallback<Uri[]> filePathCallback;

    public BnWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setOnProgressListener(BaseWebView.OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (onProgressListener != null) {
            onProgressListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        //上一次未返回的选择先结束
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            // createIntent builds the chooser intent from the page's accept types and
            // multiple-selection flag. Whichever component starts it receives the result, so that
            // component must forward it.
            Intent intent = fileChooserParams.createIntent();
            if (fragment != null) {
                fragment.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the callback is dropped and false tells WebView no chooser was shown, so
            // this callback is never answered later.
            this.filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // parseResult yields null when the chooser was cancelled or returned nothing, which tells
        // the page no file was picked. Clearing the field lets the next request start without
        // cancelling this one.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
