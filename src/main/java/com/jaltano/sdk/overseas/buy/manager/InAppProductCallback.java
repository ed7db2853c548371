/*
 * Receives the Google Play in-app price query started by ProductQueryCallback and chains the
 * subscription query. It hands the in-app array to SubsProductCallback, so both sets reach the
 * caller's ProductCallBack in one onSuccess. The BuyManager and caller callback are taken from the
 * parent ProductQueryCallback. If the store query fails, it answers instead from the server's
 * default product list, building cp_pid, ga_pid and price entries itself. If that list is empty
 * too, the caller gets onFail with code 1005.
 */
package com.jaltano.sdk.overseas.buy.manager;

import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.entity.ProductInfo;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class InAppProductCallback implements ProductCallBack {
    private ProductQueryCallback parent;

    InAppProductCallback(ProductQueryCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess(String currencyCode, String currencyCode_cp, JSONArray result) {
        try {
            Log.d("[Google Play] : queryProduct Success , Type : inApp(普通)");
            // An empty store currency falls back to the second value. For example, ("", "USD")
            // yields "USD".
            String finalCode = TextUtils.isEmpty(currencyCode) ? currencyCode_cp : currencyCode;
            String finalCode_cp = currencyCode_cp;
            JSONArray finalResultArray = result;

            BuyManager manager = parent.manager;
            ProductCallBack callback = parent.callback;

            // 查询订阅商品
            List<ProductInfo.list> lists = ProductInfo.getInstance().getContent().getList();
            // Rebuilds the index-aligned id lists from the product list that ProductQueryCallback
            // stored in ProductInfo.
            List<String> productIds = new ArrayList<>();
            List<String> cpProductIds = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                productIds.add(lists.get(i).getGa_pid());
                cpProductIds.add(lists.get(i).getCp_pid());
            }
            // 无商品时先返回已查到的数据
            if (productIds.size() <= 0) {
                // With no products, the in-app results are reported here.
                callback.onSuccess(finalCode, finalCode_cp, finalResultArray);
            }
            // 拿到普通商品的数据后在去查找订阅的数据
            GooglePlayManager.getInstance().queryProduct("subs", productIds, cpProductIds, new SubsProductCallback(manager, finalResultArray, callback, finalCode, finalCode_cp));

        } catch (Throwable e) {
            // A throw here, such as one caused by a missing product list, reports parse error 1005
            // to the caller.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            if (parent.callback != null) {
                parent.callback.onFail(1005, UIManager.getText("bn_os_data_parsing_error"));
            }
        }
    }

    @Override
    public final void onFail(int errorCode, String retMessage) {
        Log.d("[Google Play] : queryProduct Fail , Type : inApp(普通) , Msg : " + retMessage);
        //谷歌查询失败时，把默认货币数据返回出去
        List<ProductInfo.list> lists = ProductInfo.getInstance().getContent().getmDefault().getList();

        // A null or empty default list leaves nothing to return, so the caller gets 1005.
        if (lists != null && lists.size() > 0) {
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < lists.size(); i++) {
                    // Each entry carries only cp_pid, ga_pid and price, read from the server
                    // defaults rather than from the store.
                    JSONObject object = new JSONObject();
                    object.put("cp_pid", lists.get(i).getCp_pid());
                    object.put("ga_pid", lists.get(i).getGa_pid());
                    object.put("price", lists.get(i).getPrice());
                    array.put(object);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d(parent.manager.logPrefix + "Request Fail , Data Analysis Error");
                if (parent.callback != null) {
                    parent.callback.onFail(1005, UIManager.getText("bn_os_data_parsing_error"));
                }
                return;
            }
            // An empty symbol falls back to the currency. For example, currency "USD" with symbol
            // "" gives onSuccess("USD", "USD", array).
            String code = ProductInfo.getInstance().getContent().getmDefault().getCurrency();
            String code_cp = ProductInfo.getInstance().getContent().getmDefault().getSymbol();
            if (TextUtils.isEmpty(code_cp)) {
                code_cp = code;
            }
            if (parent.callback != null) {
                // Note the order: the symbol goes first and the currency second.
                parent.callback.onSuccess(code_cp, code, array);
            }
        } else {
            Log.d(parent.manager.logPrefix + "getCurrency Request Fail , Default Data is Null");
            if (parent.callback != null) {
                parent.callback.onFail(1005, UIManager.getText("bn_os_data_parsing_error"));
            }
        }

    }
}
