/*
 * Receives page start, finish and main-frame error events that BnWebViewClient forwards after its
 * own base-class calls; load percentage arrives separately through BaseWebView.OnProgressListener.
 */
package com.jaltano.sdk.overseas.view.webview.iapi;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * BnWebViewClient 页面加载状态回调（进度由 BnWebChromeClient 回调）
 */
public interface BnOnProgressListener {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    //只回调主页面的加载错误
    void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);
}
