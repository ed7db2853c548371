/*
 * Parses the server's product-list reply into the shared ProductInfo singleton and starts the
 * store price query for the current payment channel. Google Play ("1") goes through
 * InAppProductCallback, which then chains subscriptions. OneStore ("2") answers the caller
 * directly. Any other type starts no query, and the caller is not notified. Server errors, parse
 * errors and request failures reach the caller as onFail with code 1005. manager and callback are
 * package-visible so InAppProductCallback can reuse them.
 */
package com.jaltano.sdk.overseas.buy.manager;

import com.google.gson.Gson;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.entity.ProductInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

final class ProductQueryCallback implements OkHttpInterface.CallBack {
    final BuyManager manager;
    final ProductCallBack callback;

    ProductQueryCallback(BuyManager manager, ProductCallBack callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int statusCode, Call call, Response response, Object responseStr) {
        try {
            Gson gson = new Gson();
            // The singleton is replaced before ret is checked. Later readers therefore see this
            // reply's data even when ret is not 1.
            ProductInfo.getInstance().setProductInfo(gson.fromJson(String.valueOf(responseStr), ProductInfo.class));
            if (ProductInfo.getInstance().getRet() == 1) {
                // 1. 获取商品消息
                //服务器返回的数据
                List<ProductInfo.list> serverList = ProductInfo.getInstance().getContent().getList();
                // A missing list is treated as empty, so the store is queried with no ids.
                if (serverList == null) {
                    serverList = new ArrayList<ProductInfo.list>();
                }
                List<String> productIds = new ArrayList<String>();
                List<String> serverProductIds = new ArrayList<String>();
                // Store ids and server ids are added in the same loop, so index i refers to the
                // same product in both lists.
                for (int i = 0; i < serverList.size(); i++) {
                    productIds.add(serverList.get(i).getGa_pid());
                    serverProductIds.add(serverList.get(i).getCp_pid());
                }

                // 2. 请求商品
                if (SdkInfo.getInstance().getSdkPaymentType(manager.activity).equals("1")) {
                    //谷歌sdk
                    GooglePlayManager.getInstance().queryProduct("inapp", productIds, serverProductIds, new InAppProductCallback(this));
                } else if (SdkInfo.getInstance().getSdkPaymentType(manager.activity).equals("2")) {
                    // OneStore reports straight to the caller's callback. No subscription step
                    // follows.
                    OneStoreManager.getInstance().queryProducts(productIds, serverProductIds, callback);
                }
            } else {
                // With a null callback, a server error passes silently.
                if (callback != null) {
                    Log.d(manager.logPrefix + "getCurrency Request Fail , Server Error");
                    callback.onFail(1005, UIManager.getText("bn_os_server_exception"));
                }
            }
        } catch (Throwable e) {
            // Any throw, such as a body Gson cannot parse, is reported and answered with 1005.
            e.printStackTrace();
            Log.d(manager.logPrefix + "Request Fail , Data Analysis Error");
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            if (callback != null) {
                callback.onFail(1005, UIManager.getText("bn_os_data_parsing_error"));
            }
        }
    }

    @Override
    public final void onFailure(int statusCode, Call call, String error_msg) {
        // The network error text becomes the failure message, with code 1005.
        if (callback != null) {
            Log.d(manager.logPrefix + "getCurrency Request Fail , Server Request Error, Msg : " + error_msg);
            callback.onFail(1005, error_msg);
        }
    }
}
