package com.jaltano.sdk.overseas.buy.manager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

class BillingFlowLauncher implements Runnable {
        /**
         * Supplies the product id, SDK order id, activity and callback, plus the manager whose
         * billing client performs the launch.
         */
        private BuySkuDetailsListener parent;
        private SkuDetails details;

        BillingFlowLauncher(BuySkuDetailsListener parent, SkuDetails details) {
            this.parent = parent;
            this.details = details;
        }

        /**
         * Posted to the UI thread by BuySkuDetailsListener, because launchBillingFlow must be called
         * from the main thread.
         */
        @Override
        public void run() {
            try {
                Log.d("[Google Play] : Buy Start , skuId : " + parent.skuId + ", bnOrderId:"+parent.bnOrderId);
                // The profile id set here is the key onPurchasesUpdated uses to save the purchase
                // and confirm it with the server.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .setObfuscatedAccountId(UserInfo.getInstance().getUid())
                        .setObfuscatedProfileId(parent.bnOrderId)
                        .build();
                BillingResult rest = parent.manager.billingClient.launchBillingFlow(parent.activity, flowParams);
                int responseCode = rest.getResponseCode();
                Log.d(GooglePlayManager.logTag + "launchBillingFlow responseCode :" + responseCode);
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    ProtobufUploadData.getInstance().uploadPaymentErrInfo("启动谷歌支付返回码非 ok","返回码为 :" + responseCode);
                    BuyManager.getInstance().uploadBuyInfo(parent.bnOrderId, "launchBillingFlow responseCode :" + responseCode);
                    if (parent.callback != null) {
                        parent.callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
                    }
                }
                // Set after any launch call that returned without throwing.
                // GooglePlayManager.onPause reads and clears this flag to report the time since
                // the purchase started.
                BuyManager.getInstance().setPendingFlag(true);
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
                if (parent.callback != null) {
                    parent.callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
                }
            }
        }
    }
