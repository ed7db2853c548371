/*
 * Singleton entry point for in-app purchases across three store channels, chosen by
 * SdkInfo.getSdkPaymentType: "1" Google Play, "2" OneStore, "3" Samsung. buy() stores the
 * activity, params and callback in shared fields, reports an order start, then runs checkSwOrder.
 * The BuyCheckCallback answer either opens BuyOrderManager's buy view (48) or calls createOrder
 * (49). createOrder posts the channel-specific order request and hands the returned order number
 * to the matching store manager. queryProducts and querySubscriptions fetch prices through
 * ProductQueryCallback, InAppProductCallback and SubsProductCallback. Because each buy call
 * overwrites params, callback and activity, createOrder and sendCpData act on the latest purchase.
 */
package com.jaltano.sdk.overseas.buy.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.buy.iapi.BuyInterface;
import com.jaltano.sdk.overseas.buy.iapi.BuyResultInterface;
import com.jaltano.sdk.overseas.buy.model.BuyOrderManager;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.entity.AnalyticsInfo;
import com.jaltano.sdk.overseas.entity.ProductInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.iapi.PaymentRegionCallBack;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BuyManager implements BuyInterface.BuyApiInterface {
    /**
     * Package-visible so the callback classes in this package can tag their logs with it.
     */
    String logPrefix = "[BuyManager]:";
    /**
     * Set only by buy(). ProductQueryCallback also reads it to look up the payment type.
     */
    Activity activity;
    private static final BuyManager instance = new BuyManager();
    /**
     * Parameters of the latest buy call. checkSwOrder, createOrder and sendCpData read them with
     * optString, so missing keys come back as empty strings.
     */
    private JSONObject params;
    /**
     * Receives every outcome of the current order. It is replaced on each buy call.
     */
    private ICallback callback;
    private boolean initFlag = false;
    private BuyResultInterface resultInterface;


    /**
     * Purchase start time and two status flags. Each buy call resets them, and other classes
     * update them through the accessors below.
     */
    private long startTime = 0;
    private boolean pendingFlag = false;
    private boolean completedFlag = false;

    // 单例
    public static BuyManager getInstance() {
        return instance;
    }

    /**
     * 返回支付结果
     */
    public final void setResultInterface(BuyResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    /**
     * The flow is: null check, reset state, analytics start, then checkSwOrder. The store purchase
     * is reached only through the check callback.
     */
    public final void buy(Activity activity, HashMap<String, Object> paramMap, ICallback callback) {

        if (activity == null) {
            Log.d(logPrefix + "activity is null,buy fail");
            // The callback is used without a null check here, so callers must pass one. Code 33 is
            // the failure code used throughout the order path.
            callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
            return;
        }

        // Resets the flags and then stores the start time in whole seconds. For example, 12345678
        // ms becomes 12345.
        startTime = 0;
        pendingFlag = false;
        completedFlag = false;
        startTime = (System.currentTimeMillis() / 1000);

        this.activity = activity;
        // Copies the map into JSON. Later lookups use optString, so a missing key reads as an
        // empty string rather than throwing.
        this.params = new JSONObject(paramMap);
        this.callback = callback;
        Log.d("Buy Start");


        String currency = params.optString("currency");//货币
        String productName = params.optString("product_name");//商品名字
        String productId = params.optString("product_id");//商品id
        String amount = params.optString("amount");//价格
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        analyticsInfo.buy.currency = currency;
        analyticsInfo.buy.productName = productName;
        analyticsInfo.buy.productID = productId;
        analyticsInfo.buy.amount = amount;
        BN_AnalyticsSDK.getInstance().orderStrat(analyticsInfo);

        /* 查询sw订单 */
        BuyManager manager = this;
        // Only codes 48 and 49 lead anywhere. Any other code ends the flow without notifying the
        // caller.
        checkSwOrder(new ICallback() {
            @Override
            public void onFinished(int code, JSONObject msg) {
                if (48 == code) {
                    Bundle buyDate = new Bundle();
                    // Passes the raw parameters as a JSON string under orderInfo. The outer
                    // caller's callback, not this inner one, receives the purchase result.
                    buyDate.putString("orderInfo", new JSONObject(paramMap).toString());
                    BuyOrderManager.getInstance().showBuyView(manager.activity, buyDate, callback);
                } else if (49 == code) {
                    // 通知创建订单
                    manager.createOrder();
                }
            }
        });
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final boolean isPendingFlag() {
        return pendingFlag;
    }

    public final void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public final boolean isCompletedFlag() {
        return completedFlag;
    }

    public final void setCompletedFlag(boolean completedFlag) {
        this.completedFlag = completedFlag;
    }


    /* sw订单查询 */
    private void checkSwOrder(ICallback callback) {
        // Reads amount, product_id and role_level from the stored params, so buy() must have set
        // params before this runs.
        String money = params.optString("amount");
        String productId = params.optString("product_id");
        String roleLevel = params.optString("role_level");
        long time = TimeUtil.unixTime();

        // 参数校验
        if (TextUtils.isEmpty(money)) {
            // An empty amount skips the request and answers 49, which sends buy() straight to
            // createOrder.
            callback.onFinished(49, MyCommon.jsonMsg(UIManager.getText("bn_os_missing_parameter") + " : amount"));
            return;
        }

        // The same time value goes to BuyCheckCallback so it can rebuild the expected sign.
        OverseasApiClient.getInstance().reportPayment(money, productId, roleLevel, time, new BuyCheckCallback(this, time, callback));
    }


    // 创建订单
    public final void createOrder() {
        // Handles the order-creation reply. ret 1 launches the store purchase, ret 2 shows the
        // server's message in a dialog, any other ret shows a toast, and parse errors are
        // reported. Every failure answers code 33.
        OkHttpInterface.CallBack requestCallback = new OkHttpInterface.CallBack() {

            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object responseStr) {
                try {
                    JSONObject resultObj = new JSONObject(String.valueOf(responseStr));
                    int ret = resultObj.optInt("ret");

                    String msgFail = resultObj.optString("msg", "下单失败");
                    if (ret == 1) {
                        //普通下单
                        String orderSn = resultObj.optJSONObject("content").optString("order_sn");
                        String bnProductID = resultObj.optJSONObject("content").optString("store_pid");
                        String notifyUrl = resultObj.optJSONObject("content").optString("notify_url");
                        // When the server returns no store product id, it falls back to the
                        // caller's store_product_id. If both are empty, the order fails with code
                        // 33.
                        if (TextUtils.isEmpty(bnProductID)) {
                            Log.d(logPrefix + "Request : Server bnProductID is Empty");
                            // 服务器未返回商品id时使用研发传入的商品id
                            bnProductID = params.optString("store_product_id", "");
                            if (TextUtils.isEmpty(bnProductID)) {
                                String msg = "";
                                // The message depends on the channel and is used only for the
                                // error upload. An unknown payment type leaves it empty.
                                switch (SdkInfo.getInstance().getSdkPaymentType(activity)) {
                                    case "1":
                                        msg = "研发谷歌商品id为空，下单接口谷歌商品id为空";
                                        break;
                                    case "2":
                                        msg = "研发OneStore商品id为空，下单接口OneStore商品id为空";
                                        break;
                                    case "3":
                                        msg = "研发三星商品id为空，下单接口三星商品id为空";
                                        break;
                                }
                                Log.d(logPrefix + "storeProductId is empty");
                                if (callback != null) {
                                    callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_missing_parameter") + " : store_product_id"));
                                }
                                // Reports the failure to the server together with the order number
                                // the server already created.
                                uploadBuyInfo(orderSn, msg);
                                return;
                            }
                        }
                        // The order number and the notify URL are both required before any store
                        // is called.
                        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(notifyUrl)) {
                            Log.d(logPrefix + "Request Fail , Server Order or NotifyUrl is Empty");
                            if (callback != null) {
                                callback.onFinished(33, MyCommon.jsonMsg("数据缺失"));
                            }
                            return;
                        }
                        // Only the Google branch records the order through saveCpOrder before
                        // launching the purchase. The Samsung call takes the product id before the
                        // order number, unlike the other two. An unknown type does nothing, and
                        // the caller is not notified.
                        String sdkPaymentType = SdkInfo.getInstance().getSdkPaymentType(activity);
                        switch (sdkPaymentType) {
                            case "1"://谷歌sdk
                                Log.d(logPrefix + "request 准备保存到表A中");
                                BuyOrderManager.getInstance().saveCpOrder(1, UserInfo.getInstance().getUid(), bnProductID, orderSn, notifyUrl);
                                GooglePlayManager.getInstance().buy(activity, orderSn, bnProductID, notifyUrl, callback);
                                break;
                            case "2": //onestore平台
                                OneStoreManager.getInstance().buy(activity, orderSn, bnProductID, params, callback);
                                break;
                            case "3"://三星平台


                                SamsungPayManager samsungPayManager = SamsungPayManager.getInstance();
                                samsungPayManager.buy(activity, bnProductID, orderSn, params, callback);

                                break;
                        }
                    } else if (ret == 2) {
                        // ret 2 shows the server's msg, or the default failure text, in a dialog.
                        // The callback falls back to the localized server-exception text when msg
                        // is absent.
                        Log.d(logPrefix + "Request Fail , Server Error , ret == 2");
                        AccountLoginHelper.getInstance().showErrorDialog(activity, msgFail);
                        if (callback != null) {
                            callback.onFinished(33, MyCommon.jsonMsg(resultObj.optString("msg", UIManager.getText("bn_os_server_exception"))));
                        }
                    } else {
                        // 下单失败
                        Log.d(logPrefix + "Request Fail , Server Error");
                        // Any other ret reports failure and also shows a server-exception toast.
                        if (callback != null) {
                            callback.onFinished(33, MyCommon.jsonMsg(resultObj.optString("msg", UIManager.getText("bn_os_server_exception"))));
                        }
                        MyCommon.showText(activity, UIManager.getText("bn_os_server_exception"));
                    }

                } catch (Throwable e) {
                    // Parse failures go to three places: the error reporter, the payment-error
                    // upload and a toast, along with code 33 to the caller.
                    e.printStackTrace();
                    Log.d(logPrefix + "Request Fail , Data Analysis Error");
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                    if (callback != null) {
                        callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_data_parsing_error")));
                    }
                    //= 支付下单接口异常上报 ==//
                    ProtobufUploadData.getInstance().uploadPaymentErrInfo("支付下单接口异常-BuyManager request", e);
                    MyCommon.showText(activity, UIManager.getText("bn_os_data_parsing_error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String error_msg) {
                // A request failure passes the network error text to the caller as code 33 and
                // uploads it as a payment error.
                Log.d(logPrefix + "Request Fail , Server Request Error, Msg : " + error_msg);
                //= 支付下单接口异常上报 ==//
                ProtobufUploadData.getInstance().uploadPaymentErrInfo("支付下单接口失败异常-BuyManager request", error_msg);
                if (callback != null) {
                    callback.onFinished(33, MyCommon.jsonMsg(error_msg));
                }
                MyCommon.showText(activity, UIManager.getText("bn_os_server_exception"));
            }
        };

        // 按支付渠道生成下单参数
        HashMap payParams;
        // Maps the payment type to the channel code used by buildPayParams: "1" gives "100", "2"
        // gives "104", "3" gives "106". Any other type leaves payParams null.
        switch (SdkInfo.getInstance().getSdkPaymentType(activity)) {
            case "1":
                payParams = OverseasApiClient.getInstance().buildPayParams(params, "100");
                break;
            case "2":
                payParams = OverseasApiClient.getInstance().buildPayParams(params, "104");
                break;
            case "3":
                payParams = OverseasApiClient.getInstance().buildPayParams(params, "106");
                break;
            default:
                payParams = null;
                break;
        }
        // Posts to the REQUEST endpoint with the default client settings. The reply is handled by
        // requestCallback above.
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.REQUEST, payParams, OverseasApiClient.createDefaultOkHttpInfo(), requestCallback);
    }

    // 获取产品列表
    public final void queryProducts(ProductCallBack callback) {
        // ProductQueryCallback stores the server list in ProductInfo and then asks the active
        // store for prices.
        OverseasApiClient.getInstance().getQueryProductInfo(new ProductQueryCallback(this, callback));
    }

    /**
     * The given currency, symbol and array are passed to SubsProductCallback. Its onSuccess
     * returns the two strings unchanged as its first two arguments, and appends subscription
     * entries to defaultValue.
     */
    public final void querySubscriptions(final String defaultCurrency, final String defaultSymbol, final JSONArray defaultValue, final ProductCallBack callback) {

        // 获取订阅商品
        List<ProductInfo.list> lists = ProductInfo.getInstance().getContent().getList();
        // Store ids (ga_pid) are the query keys. The server ids (cp_pid) are index-aligned with
        // them, so entry i of each list is the same product.
        final List<String> productIds = new ArrayList<>();
        List<String> cpProductIds = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            productIds.add(lists.get(i).getGa_pid());
            cpProductIds.add(lists.get(i).getCp_pid());
        }
        // 无商品时先返回传入的数据
        if (productIds.size() <= 0) {
            // With an empty product list the defaults are reported at once.
            callback.onSuccess(defaultCurrency, defaultSymbol, defaultValue);
        }
        // 拿到普通商品的数据后在去查找订阅的数据
        GooglePlayManager.getInstance().queryProduct("subs", productIds, cpProductIds, new SubsProductCallback(this, defaultValue, callback, defaultCurrency, defaultSymbol));
    }

    @Override
    public final void sendCpData(String serverData) {
        try {
            Log.d(logPrefix + "sendCpData , serverData : " + serverData);
            JSONObject serverObj = new JSONObject(serverData);
            String action = serverObj.optString("action");
            String callbackName = serverObj.optString("callbackName");

            String payComponent = serverObj.optString("payType");
            if (!TextUtils.isEmpty(action) && action.equals("cpinfo")) {
                // Uses params from the last buy() call. Before any buy, params is unset, and the
                // resulting throw is caught below.
                String callbackValue = MyCommon.mapJsonString(OverseasApiClient.getInstance().buildPayParams(params, payComponent));
                if (resultInterface != null) {
                    resultInterface.sendCpData(callbackName, callbackValue);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(logPrefix + "sendCpData Fail , Data Analysis Error");
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            MyCommon.showText(activity, UIManager.getText("bn_os_payment_exception"));
        }

    }

    /**
     * Sends the order number and error text to the IAP error report. The outcome is only logged
     * and never reaches the purchase caller.
     */
    public final void uploadBuyInfo(String orderSn, String error) {
        OverseasApiClient.getInstance().reportIapError(orderSn, error, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object resultInfo) {
                Log.d(logPrefix + "uploadBuyInfo Success");
            }

            @Override
            public void onFailure(int code, Call call, String error) {
                Log.d(logPrefix + "uploadBuyInfo Fail , Msg : " + error);
            }
        });
    }

    /**
     * Starts the SDK for the configured store. An unknown payment type initializes nothing, and
     * any throw is swallowed after its stack trace is printed.
     */
    public static void init(Context activity) {
        try {
            switch (SdkInfo.getInstance().getSdkPaymentType(activity)) {
                case "1"://谷歌支付
                    GooglePlayManager.getInstance().init(activity);
                    break;
                case "2"://onestore平台
                    OneStoreManager.getInstance().init(activity, null);
                    break;
                case "3"://三星平台
                    SamsungPayManager.getInstance().init(activity);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the Google channel ("1") has the pre-registration gift. The other channels log the call
     * and return.
     */
    public final void updateRole(Context activity, String roleId, String serverId) {
        try {
            String sdkPaymentType = SdkInfo.getInstance().getSdkPaymentType(activity);
            if (!sdkPaymentType.equals("1")) {
                Log.d(logPrefix + "getAppointmentGift 当前支付为onestore 没有预注册奖励功能");
                return;
            }
            GooglePlayManager.getInstance().getAppointmentGift(roleId,serverId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards the pause to the active store. Any throw is only printed.
     */
    public static void pauseTimer(Activity activity) {
        try {
            switch (SdkInfo.getInstance().getSdkPaymentType(activity)) {
                case "1"://谷歌支付
                    GooglePlayManager.getInstance().onPause(activity);
                    break;
                case "2"://onestore平台
                    OneStoreManager.getInstance().pauseTimer(activity);
                    break;
                case "3"://三星平台
                    SamsungPayManager.getInstance().onPause(activity);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown payment type never invokes regionCallBack. Unlike init, this method does not
     * catch exceptions.
     */
    public static void queryPaymentRegion(Context context, PaymentRegionCallBack regionCallBack) {
        switch (SdkInfo.getInstance().getSdkPaymentType(context)) {
            case "1"://谷歌支付
                GooglePlayManager.getInstance().queryPaymentRegion("inapp", regionCallBack);
                break;
            case "2"://OneStore平台
                OneStoreManager.getInstance().queryPaymentRegion(regionCallBack);
                break;
            case "3":
                SamsungPayManager.getInstance().queryPaymentRegion(context, regionCallBack);
                break;
        }
    }

    /**
     * On Google, a purchase query of type 1 decides the start-game report. Other channels always
     * report 0.
     */
    public final void checkAppointmentUser(final Context context) {
        Log.d(logPrefix + "checkAppointemtUser start check is AppointemtUser");
        String sdkPaymentType = SdkInfo.getInstance().getSdkPaymentType(context);
        if (sdkPaymentType.equals("1")) {
            // 查询购买记录
            GooglePlayManager.getInstance().queryPurchases(context, 1, new ICallback() {
                @Override
                public void onFinished(int returnCode, JSONObject resultMessage) {
                    try {
                        // returnCode 0 reports 1 only if the SD-card pre-registration record
                        // exists. Any other code saves that record and reports 1.
                        if (returnCode == 0) {
                            Log.d(logPrefix + resultMessage);
                            // 查看SD卡是否有预约存档
                            boolean isAppointment = SdCardDataManager.getInstance().isAppointment();
                            Log.d(logPrefix + "SD Card isAppointment:" + isAppointment);
                            if (isAppointment) {
                                StatisticsReporter.getInstance().uploadStartGame(context, 1);
                            } else {
                                StatisticsReporter.getInstance().uploadStartGame(context, 0);
                            }
                        } else {
                            // 保存预约存档
                            SdCardDataManager.getInstance().saveAppointment(true);
                            StatisticsReporter.getInstance().uploadStartGame(context, 1);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            StatisticsReporter.getInstance().uploadStartGame(context, 0);
        }
    }
}
