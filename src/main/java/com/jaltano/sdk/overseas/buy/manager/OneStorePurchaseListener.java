/*
 * Handles the outcome of one ONE store purchase flow started by OneStoreManager.launchPurchase,
 * holding that order's outTradeNo, product JSON and the caller's callback. On success it records
 * analytics events, saves a local order row, starts server verification through the manager's
 * sendNotifyUrl, reports the pay time and answers 32 at once. Each failure path reports the order
 * to BuyManager, reports pay time with result 0 for a cancel or 2 otherwise, and answers 34 or 33.
 * An exception inside a handler is reported and turned into 33 with a generic payment error text.
 */
package com.jaltano.sdk.overseas.buy.manager;

import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.AssetsUtils;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.buy.model.BuyOrderManager;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.statistics.FacebookEventsSdk;
import com.jaltano.sdk.overseas.statistics.FirebaseEventsSdk;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.HashMap;

import org.json.JSONObject;

final class OneStorePurchaseListener implements PurchaseClient.PurchaseFlowListener {
    private OneStoreManager manager;
    private JSONObject productJson;
    /**
     * outTradeNo given at launch. It keys the saved row, the verification and every report, rather
     * than the developer payload the store returns.
     */
    private String payload;
    private ICallback callback;

    OneStorePurchaseListener(OneStoreManager manager, JSONObject productJson, String payload,
                             ICallback callback) {
        this.manager = manager;
        this.productJson = productJson;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onSuccess(PurchaseData purchaseData) {
        try {
            Log.d(OneStoreManager.TAG + ":buy onSuccess, " + purchaseData.toString());
            String orderId = purchaseData.getOrderId();
            String packageName = purchaseData.getPackageName();
            String purchaseId = purchaseData.getPurchaseId();
            String productId = purchaseData.getProductId();
            String signature = purchaseData.getSignature();
            String developerPayload = purchaseData.getDeveloperPayload();

            // An empty developer payload is only reported. Processing goes on because the row and
            // the verification use payload.
            if (TextUtils.isEmpty(developerPayload)) {
                BuyManager.getInstance().uploadBuyInfo(
                        orderId, OneStoreManager.TAG + "支付成功后，返回的devPayload是空");
            }

            // The configured event gets the product id and the role's "rid" from the current role
            // info.
            String assetsJsonFile = AssetsUtils.getInstance().getAssetsJsonFile("game_config.json");
            HashMap role_info = SDKManager.getInstance().getRole_info();
            OverseasSDK.getInstance().configEvent(productId, new HashMap<String, Object>(), 0,
                    assetsJsonFile, role_info.get("rid").toString());

            // Amount and currency come from productJson; a missing key gives "".
            FirebaseEventsSdk.getInstance().uploadPurchase(productJson.optString("currency"),
                    productJson.optString("amount"), developerPayload);

            FacebookEventsSdk.getInstance().uploadPurchase(productJson.optString("currency"),
                    productJson.optString("amount"), developerPayload);

            // The row must exist before sendNotifyUrl runs, because that method reads its retry
            // count from the row stored under payload.
            BuyOrderManager.getInstance().saveOnestoreOrder(1,
                    payload, ApiUrls.ApiEndpoints.RESPONSE_104, productId,
                    purchaseId, orderId, signature, packageName, developerPayload);

            // 请求订单回调
            manager.sendNotifyUrl(purchaseData, payload, ApiUrls.ApiEndpoints.RESPONSE_104, null);

            //支付耗时上报
            manager.reportPayTime(true, payload, 1, "");
            // 32 is sent without waiting for verification. A failed verification keeps the row so
            // a later restorePurchases pass can retry it.
            if (this.callback != null) {
                this.callback.onFinished(32, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_success")));
            }

        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("OneStore支付异常", e);
            if (callback != null) {
                callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_payment_exception")));
            }
        }
    }

    @Override
    public void onError(IapResult iapResult) {
        try {
            Log.d(OneStoreManager.TAG + ": buy onError, " + iapResult.toString());

            int code = iapResult.getCode();
            // Code 1 is treated as a cancel: pay time result 0, a dialog with the restore message
            // and code 34. Code 7 is treated as an already-owned product, and every other code as
            // a failure. Both answer 33, with the store's description in the dialog.
            if (code == 1) {
                BuyManager.getInstance().uploadBuyInfo(payload, "One Store 支付 取消");
                //支付耗时上报
                manager.reportPayTime(true, payload, 0, "One Store 支付 取消");
                AccountLoginHelper.getInstance().showErrorDialog(manager.activity, UIManager.getText("bn_os_restore_purchase_dialog_msg"));
                if (this.callback != null) {
                    this.callback.onFinished(34, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_cancel")));
                }
            } else if (code == 7) {
                //支付耗时上报
                manager.reportPayTime(true, payload, 2, UIManager.getText("bn_os_google_buy_fail_product_already_owned"));
                BuyManager.getInstance().uploadBuyInfo(payload, "One Store 有没被消耗的产品");
                AccountLoginHelper.getInstance().showErrorDialog(manager.activity, iapResult.getDescription());
                if (this.callback != null) {
                    this.callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_product_already_owned")));
                }
            } else {
                //支付耗时上报
                manager.reportPayTime(true, payload, 2, iapResult.toString());
                BuyManager.getInstance().uploadBuyInfo(payload, "One Store 支付失败 失败原因:" + iapResult.toString());
                AccountLoginHelper.getInstance().showErrorDialog(manager.activity, iapResult.getDescription());
                ProtobufUploadData.getInstance().uploadCustomErrInfo("One Store 支付失败", iapResult.toString());
                if (this.callback != null) {
                    this.callback.onFinished(33, MyCommon.jsonMsg(iapResult.toString()));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("OneStore支付异常", e);
            if (callback != null) {
                callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_payment_exception")));
            }
        }
    }

    @Override
    public void onErrorRemoteException() {
        try {
            Log.d(OneStoreManager.TAG + ": buy onError, 无法连接ONE store服务");
            BuyManager.getInstance().uploadBuyInfo(payload, "One Store 支付失败 无法连接ONE store服务");
            //支付耗时上报
            manager.reportPayTime(true, payload, 2, "One Store 支付失败 无法连接ONE store服务");
            if (this.callback != null) {
                this.callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_play_store_conn_fail")));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("OneStore支付异常", e);
            if (callback != null) {
                callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_payment_exception")));
            }
        }
    }

    @Override
    public void onErrorSecurityException() {
        try {
            Log.d(OneStoreManager.TAG + ": buy onError, 应用状态异常下请求支付");
            BuyManager.getInstance().uploadBuyInfo(payload, "One Store 支付失败 应用状态异常下请求支付");
            //支付耗时上报
            manager.reportPayTime(true, payload, 2, UIManager.getText("bn_os_one_store_buy_fail_playment_exceptions"));
            if (this.callback != null) {
                this.callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_playment_exceptions")));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("OneStore支付异常", e);
            if (callback != null) {
                callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_payment_exception")));
            }
        }
    }

    @Override
    public void onErrorNeedUpdateException() {
        try {
            Log.d(OneStoreManager.TAG + ": buy onError, 需要更新ONE store客户端 ");
            BuyManager.getInstance().uploadBuyInfo(payload, "One Store 支付失败 需要更新ONE store客户端");
            // Opens the store's update or install flow from manager.activity, which buy sets
            // before any launch.
            PurchaseClient.launchUpdateOrInstallFlow(manager.activity);
            //支付耗时上报
            manager.reportPayTime(true, payload, 2, UIManager.getText("bn_os_one_store_buy_fail_need_to_update"));
            if (this.callback != null) {
                this.callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_need_to_update")));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("OneStore支付异常", e);
            if (callback != null) {
                callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_payment_exception")));
            }
        }
    }
}
