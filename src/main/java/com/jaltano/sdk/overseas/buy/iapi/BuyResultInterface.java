/*
 * Callbacks a web payment page implements: data pushed into the page's script, and how the
 * purchase ended.
 */
package com.jaltano.sdk.overseas.buy.iapi;

/**
 * 网页支付结果：BuyManager把网页要的订单参数交回支付页，支付页关闭时给出成功/失败/取消
 */
public interface BuyResultInterface {

    /**
     * 在网页中执行 jsFunctionName(jsonArg)
     */
    void sendCpData(String jsFunctionName, String jsonArg);

    void onBuySuccess();

    void onBuyFail(String msg);

    void onBuyCancel();
}
