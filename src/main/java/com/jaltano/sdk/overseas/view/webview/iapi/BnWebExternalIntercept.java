package com.jaltano.sdk.overseas.view.webview.iapi;

/**
 * 拦截 web 以外的链接（微信或其他App）
 */
public interface BnWebExternalIntercept {

    /**
     * @param type BnConstant.WEIXIN 或 BnConstant.UNKNOWN
     */
    void externalInterceptResult(String type, String url);
}
