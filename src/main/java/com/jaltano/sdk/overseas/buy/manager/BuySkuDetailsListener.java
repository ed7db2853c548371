/*
 * Receives the product lookup that GooglePlayManager.buy starts for a single product id. It keeps
 * that purchase's context in final fields so BillingFlowLauncher can read them. On an OK result
 * with a list, the first entry whose id equals skuId is handed to a BillingFlowLauncher posted to
 * the activity's UI thread. Any other result, including OK with a null list, is logged, reported
 * and answered with callback code 33.
 */
package com.jaltano.sdk.overseas.buy.manager;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.List;

class BuySkuDetailsListener implements SkuDetailsResponseListener {
            /**
             * BillingFlowLauncher launches the purchase through this manager's billingClient.
             */
            final GooglePlayManager manager;
            final String skuId;
            final Activity activity;
            final String bnOrderId;
            final ICallback callback;

            BuySkuDetailsListener(GooglePlayManager manager, String skuId, Activity activity, String bnOrderId, ICallback callback) {
                this.manager = manager;
                this.skuId = skuId;
                this.activity = activity;
                this.bnOrderId = bnOrderId;
                this.callback = callback;
            }

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                final int BillingResponseCode = billingResult.getResponseCode();
                // If the list is non-null but holds no entry equal to skuId, the loop ends with no
                // launch and no callback.
                if (BillingResponseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // launch the billing flow only for the first matching product
                    for (final SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(skuId)) {
                            activity.runOnUiThread(new BillingFlowLauncher(this, skuDetails));
                            return;
                        }
                    }
                } else {
                    Log.d(GooglePlayManager.logTag + "buy querySkuDetailsAsync BillingResponseCode:" + BillingResponseCode);
                    ProtobufUploadData.getInstance().uploadPaymentErrInfo("启动谷歌支付查询返回码非 ok","返回码为 :" + BillingResponseCode);
                    if (callback != null) {
                        callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
                    }
                }
            }
        }
