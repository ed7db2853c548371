package com.jaltano.sdk.overseas.view.webview.iapi;

/**
 * 拦截 BnConstant.INTERCEPT 协议的链接：f23ed13e://action/arg1/arg2...
 */
public interface BnWebIntercept {

    /**
     * @param result [0] 协议, [1] 操作(BnConstant), [2..] 参数(URL编码)
     */
    void interceptResult(String[] result);
}
