package com.jaltano.sdk.overseas.view.webview.iapi;

/**
 * 拦截 http/https 链接
 */
public interface BnWebHttpIntercept {

    /**
     * @return true 已处理, WebView 不再加载
     */
    boolean httpInterceptResult(String url);
}
