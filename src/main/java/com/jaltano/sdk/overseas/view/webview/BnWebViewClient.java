/*
 * Decides for each link the WebView is about to open whether it loads. The SDK's own scheme is
 * split into parts for BnWebIntercept and never loaded. http and https load unless
 * BnWebHttpIntercept claims them. Every other scheme goes to BnWebExternalIntercept and is
 * blocked. Page start, finish and main-frame errors reach BnOnProgressListener after the
 * base-class call. Each listener is optional and checked for null before use.
 */
package com.jaltano.sdk.overseas.view.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.view.webview.iapi.BnOnProgressListener;
import com.jaltano.sdk.overseas.view.webview.iapi.BnWebExternalIntercept;
import com.jaltano.sdk.overseas.view.webview.iapi.BnWebHttpIntercept;
import com.jaltano.sdk.overseas.view.webview.iapi.BnWebIntercept;

/**
 * @Description 链接分发: f23ed13e://action/参数... 交给 BnWebIntercept, http(s) 交给 BnWebHttpIntercept,
 * 其他协议(微信、其他App) 交给 BnWebExternalIntercept; 页面加载状态交给 BnOnProgressListener
 */
public class BnWebViewClient extends WebViewClient {

    private Activity activity;
    private BnWebIntercept bnWebIntercept;
    private BnWebHttpIntercept bnWebHttpIntercept;
    private BnWebExternalIntercept bnWebExternalIntercept;
    private BnOnProgressListener bnOnProgressListener;

    public BnWebViewClient(Activity activity) {
        this.activity = activity;
    }

    public void setBnWebIntercept(BnWebIntercept bnWebIntercept) {
        this.bnWebIntercept = bnWebIntercept;
    }

    public void setBnWebHttpIntercept(BnWebHttpIntercept bnWebHttpIntercept) {
        this.bnWebHttpIntercept = bnWebHttpIntercept;
    }

    public void setBnWebExternalIntercept(BnWebExternalIntercept bnWebExternalIntercept) {
        this.bnWebExternalIntercept = bnWebExternalIntercept;
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener) {
        this.bnOnProgressListener = bnOnProgressListener;
    }

    /**
     * Both overloads route through interceptUrl, so links behave the same whichever one the
     * WebView version calls.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return interceptUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return interceptUrl(url);
    }

    /**
     * @return true 已拦截, WebView 不加载该链接
     */
    private boolean interceptUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        // A link with no scheme, such as a relative path, is left to the WebView to load.
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        // Lowercasing makes "HTTP" and "http" take the same branch.
        scheme = scheme.toLowerCase();
        Log.d("BnWebViewClient url:" + url);
        if (scheme.equals(BnConstant.INTERCEPT)) {
            //f23ed13e://itext/abc → [f23ed13e, itext, abc]
            String[] result = (scheme + "/" + url.substring(url.indexOf(":") + 1).replaceFirst("^/+", "")).split("/");
            if (result.length >= 2 && bnWebIntercept != null) {
                bnWebIntercept.interceptResult(result);
            }
            return true;
        }
        if (scheme.equals(BnConstant.HTTP) || scheme.equals(BnConstant.HTTPS)) {
            // Loaded by the WebView unless a listener is set and returns true.
            return bnWebHttpIntercept != null && bnWebHttpIntercept.httpInterceptResult(url);
        }
        // Every other scheme is blocked even when no external listener is set. Only
        // BnConstant.WEIXIN is named; the rest arrive as UNKNOWN with the full url.
        if (bnWebExternalIntercept != null) {
            bnWebExternalIntercept.externalInterceptResult(scheme.equals(BnConstant.WEIXIN) ? BnConstant.WEIXIN : BnConstant.UNKNOWN, url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        //图片等子资源的错误不回调
        if (bnOnProgressListener != null && request != null && request.isForMainFrame()) {
            bnOnProgressListener.onReceivedError(view, request, error);
        }
    }
}
