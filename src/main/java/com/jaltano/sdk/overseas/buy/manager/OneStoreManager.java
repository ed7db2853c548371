/*
 * Runs ONE store in-app billing for the SDK: it connects a PurchaseClient, checks billing support,
 * lists products and prices, starts purchases, verifies them with the game server and consumes
 * them. buy runs init again and starts the purchase only after the billing check reports 1. The
 * store result comes back through handleActivityResult to OneStorePurchaseListener, which calls
 * back into sendNotifyUrl and reportPayTime. A purchase is kept as a local order row under its
 * outTradeNo until the server accepts it, and restorePurchases replays unconsumed purchases
 * through retryNotifications one at a time. The static initialized flag, set by the connection
 * listener, gates queries, consume and restore.
 */
package com.jaltano.sdk.overseas.buy.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.ProductInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.iapi.PaymentRegionCallBack;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.buy.model.BuyOrderManager;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results reach ICallback as codes. 1 and 0 are for connection and billing checks, 32 for a
 * completed purchase, 33 for a failure and 34 for a cancel. Product queries fail with 1005.
 * Callers share one instance through getInstance.
 */
public final class OneStoreManager {
    /**
     * Log prefix, package-visible so OneStorePurchaseListener can read it directly.
     */
    static String TAG = "[One Store]";
    private static final OneStoreManager instance = new OneStoreManager();
    /**
     * Every init call replaces this with a new client. All later store calls go through the client
     * created last.
     */
    private PurchaseClient purchaseClient;
    /**
     * Set by buy. OneStorePurchaseListener uses it for error dialogs and the store update flow.
     */
    Activity activity;
    /**
     * Set by init and used for toasts and the pay-end upload.
     */
    Context context;
    /**
     * Passed to launchPurchaseFlowAsync. handleActivityResult ignores any result whose request
     * code differs.
     */
    private final int requestCode = 1000;
    /**
     * Callback of the latest launchPurchase. handleActivityResult reports a cancel (34) to it when
     * the store activity ends without RESULT_OK.
     */
    private ICallback pendingCallback;
    /**
     * Empty until init sets it to the in-app type, so product queries and purchase launches need
     * init to have run first.
     */
    private String productType = "";
    /**
     * This and the symbol below are overwritten with KRW and the won sign by both query methods,
     * whatever the store returns.
     */
    private String currencyCode = "";
    private String currencySymbol = "";
    /**
     * outTradeNo of the latest launch. pauseTimer uses it as the order in its upload.
     */
    private String payload = "";
    /**
     * Billing API version sent with every PurchaseClient call.
     */
    private int apiVersion = 5;
    /**
     * Static and shared. It turns true in onConnected and false on a disconnect or a needed-update
     * error. queryPaymentRegion, queryProducts, consume and restorePurchases bail out while it is
     * false.
     */
    public static boolean initialized = false;
    /**
     * Guard so only one restore pass runs at a time. restorePurchases sets it, and the pass clears
     * it when it ends, either in the query listener or in retryNotifications.
     */
    private boolean restoreInProgress = false;

    public OneStoreManager() {
    }

    public static OneStoreManager getInstance() {
        return instance;
    }

    public final boolean isRestoreInProgress() {
        return restoreInProgress;
    }

    /**
     * 连接ONE store服务
     */
    public final void init(final Context context, final ICallback callback) {
        // Builds a fresh PurchaseClient from the public key in string resources and connects it.
        // callback gets 1 only after the connection and then checkBillingSupported both succeed. A
        // lost connection or a needed store update gives 0. With a null callback, a disconnect
        // reconnects and an update error shows a toast instead.
        try {
            // A null context returns here without anything being sent to callback.
            if (context == null) {
                Log.d(TAG + ":init fail,context is null");
                return;
            } else {
                this.context = context;
            }
            productType = IapEnum.ProductType.IN_APP.getType();
            Log.d(TAG + "productType" + productType);

            purchaseClient = new PurchaseClient(context,
                    context.getString(UIManager.getString(context, "bn_os_one_store_public_key")));

            Log.d(TAG + ": Pay Init Start");

            purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    Log.d(TAG + ": Pay Init Connect Success");
                    // The flag is set before the billing check runs, so queries are allowed even
                    // if that check later fails.
                    initialized = true;
                    checkBillingSupported(callback);
                }

                @Override
                public void onDisconnected() {
                    Log.d(TAG + ": Pay Connect Disconnected");
                    initialized = false;
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_play_store_conn_fail")));
                    } else {
                        try {
                            if (purchaseClient == null) {
                                purchaseClient = new PurchaseClient(context,
                                        context.getString(UIManager.getString(context, "bn_os_one_store_public_key")));
                            }
                            // This same listener is passed again, so every later disconnect with a
                            // null callback reconnects once more.
                            purchaseClient.connect(this);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorNeedUpdateException() {
                    Log.d(TAG + ": Connect Error, Need Update One Store App");
                    initialized = false;
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_need_to_update")));
                    } else {
                        MyCommon.showText(context, UIManager.getText("bn_os_one_store_buy_fail_need_to_update"));
                    }
                }
            });

        } catch (Throwable e) {
            // Any exception while creating or connecting the client reaches callback as 0 with the
            // exception message.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg(e.getMessage()));
            }
        }
    }

    /**
     * 检测ONE store此版本是否支持
     */
    public final void checkBillingSupported(final ICallback callback) {
        // Asks the connected service whether apiVersion is supported. Success reports 1, and each
        // error path reports 0 with text chosen for that error type. Without a client it returns
        // silently.
        try {
            if (purchaseClient == null) {
                Log.d(TAG + ": SupportedAsync Fail , mPurchaseClient is null");
                return;
            }
            purchaseClient.isBillingSupportedAsync(apiVersion, new PurchaseClient.BillingSupportedListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG + ": SupportedAsync Success");
                    if (callback != null) {
                        callback.onFinished(1, MyCommon.jsonMsg("Success"));
                    }
                }

                @Override
                public void onError(IapResult iapResult) {
                    Log.d(TAG + ": SupportedAsync onError , " + iapResult.toString());
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(iapResult.toString()));
                    }
                }

                @Override
                public void onErrorRemoteException() {
                    Log.d(TAG + ": SupportedAsync onErrorRemoteException , 无法连接ONE store服务");
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_play_store_conn_fail")));
                    }
                }

                @Override
                public void onErrorSecurityException() {
                    Log.d(TAG + ": SupportedAsync onErrorSecurityException , 应用状态异常下请求支付");
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_playment_exceptions")));
                    }
                }

                @Override
                public void onErrorNeedUpdateException() {
                    Log.d(TAG + ": SupportedAsync onErrorNeedUpdateException , 需要更新ONE store客户端");
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_one_store_buy_fail_need_to_update")));
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg(e.getMessage()));
            }
        }
    }

    /**
     * 查询商品对应地区和货币单位
     */
    public final void queryPaymentRegion(final PaymentRegionCallBack callBack) {
        // Makes no store call: once connected, the region is always KRW with the won sign. While
        // not connected it fails with code 33.
        if (!initialized) {
            Log.d(TAG + ": 查询商品信息失败, Pay No Init");
            if (callBack != null) {
                callBack.onFail(33, UIManager.getText("bn_os_one_store_buy_fail_play_store_conn_fail"));
            }
            return;
        }
        try {
            currencyCode = "KRW";
            currencySymbol = "₩";
            if (callBack != null) {
                callBack.onSuccess(currencySymbol, currencyCode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询对应商品信息
     */
    public final void queryProducts(final List<String> mList, final List<String> cpList, final ProductCallBack callback) {
        if (!initialized) {
            Log.d(TAG + ": 查询未消耗商品失败, Pay No Init");
            if (callback != null) {
                callback.onFail(1005, UIManager.getText("bn_os_one_store_buy_fail_play_store_conn_fail"));
            }
            return;
        }
        // Asks the store for details of the ids in mList and returns cp_pid, ga_pid and price for
        // each as a JSONArray. mList must be an ArrayList because of the cast below, and cpList
        // must be parallel to mList.
        try {
            final JSONArray content = new JSONArray();
            purchaseClient.queryProductsAsync(apiVersion, (ArrayList<String>) mList, productType, new PurchaseClient.QueryProductsListener() {
                @Override
                public void onSuccess(List<ProductDetail> list) {
                    try {
                        if (list != null) {
                            Log.d(TAG + ":queryProductsAsync onSuccess, " + list.toString());
                            for (int i = 0; i < list.size(); i++) {
                                String price = list.get(i).getPrice();
                                String productId = list.get(i).getProductId();
                                currencyCode = "KRW";
                                currencySymbol = "₩";
                                try {
                                    // The store id's position in mList picks the cp id at the same
                                    // position in cpList. For mList [a, b] and cpList [x, y], a
                                    // store result for b gives cp_pid y and ga_pid b. An id
                                    // missing from mList gives index -1, the get throws, and only
                                    // that item is skipped.
                                    int index = mList.indexOf(productId);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("cp_pid", cpList.get(index));
                                    jsonObject.put("ga_pid", productId);
                                    jsonObject.put("price", price);
                                    content.put(jsonObject);
                                } catch (Throwable throwable) {
                                    Log.d(TAG + " : ID : " + productId + ", Price : " + price + " , CurrencyCode : " + currencyCode);
                                    throwable.printStackTrace();
                                    StatisticsReporter.getInstance().uploadErrorInfo(throwable);
                                }
                            }
                        }
                        // If nothing could be mapped, because the store returned no items or every
                        // item failed, the default product list from ProductInfo is sent with its
                        // own currency instead. If that list is null or empty, the call fails with
                        // 1005.
                        if (content.length() > 0) {
                            if (callback != null) {
                                callback.onSuccess(currencySymbol, currencyCode, content);
                            }
                        } else {
                            Log.d(TAG + ": 查询 商品列表 不存在");
                            List<ProductInfo.list> productList =
                                    ProductInfo.getInstance().getContent().getmDefault().getList();
                            if (productList != null && productList.size() > 0) {
                                JSONArray productContent = new JSONArray();
                                try {
                                    for (int i = 0; i < productList.size(); i++) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("cp_pid", productList.get(i).getCp_pid());
                                        jsonObject.put("ga_pid", productList.get(i).getGa_pid());
                                        jsonObject.put("price", productList.get(i).getPrice());
                                        productContent.put(jsonObject);
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                    Log.d(TAG + "Request Fail , Data Analysis Error");
                                    if (callback != null) {
                                        callback.onFail(1005, UIManager.getText("bn_os_data_parsing_error"));
                                    }
                                    StatisticsReporter.getInstance().uploadErrorInfo(throwable);
                                    return;
                                }
                                String currency = ProductInfo.getInstance().getContent().getmDefault().getCurrency();
                                String mToday = ProductInfo.getInstance().getContent().getmDefault().getSymbol();
                                // The symbol falls back to the currency code, so an empty symbol
                                // with currency "KRW" passes "KRW" as both arguments.
                                if (TextUtils.isEmpty(mToday)) {
                                    mToday = currency;
                                }
                                if (callback != null) {
                                    callback.onSuccess(mToday, currency, productContent);
                                }
                            } else {
                                Log.d(TAG + "getCurrency Request Fail , Default Data is Null");
                                if (callback != null) {
                                    callback.onFail(1005, UIManager.getText("bn_os_data_parsing_error"));
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(IapResult iapResult) {
                    Log.e(TAG + ":查询对应商品失败, " + iapResult.toString());
                    if (callback != null) {
                        // Unlike the other failures, this one carries the raw store result text
                        // instead of a localized message.
                        callback.onFail(1005, "OneStore queryProductsAsync onError, " + iapResult.toString());
                    }
                }

                @Override
                public void onErrorRemoteException() {
                    Log.e(TAG + ":查询对应商品失败, 无法连接ONE store服务 ");
                    if (callback != null) {
                        callback.onFail(1005, UIManager.getText("bn_os_one_store_buy_fail_play_store_conn_fail"));
                    }
                }

                @Override
                public void onErrorSecurityException() {
                    Log.e(TAG + ": 查询对应商品失败, 应用状态异常下请求支付 ");
                    if (callback != null) {
                        callback.onFail(1005, UIManager.getText("bn_os_one_store_buy_fail_playment_exceptions"));
                    }
                }

                @Override
                public void onErrorNeedUpdateException() {
                    Log.e(TAG + ": 查询对应商品失败, 需要更新ONE store客户端");
                    if (callback != null) {
                        callback.onFail(1005, UIManager.getText("bn_os_one_store_buy_fail_need_to_update"));
                    }
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }

    }

    /**
     * 支付耗时上报
     *
     * @param isLongTime true:上报支付耗时  false:不上报
     */
    void reportPayTime(boolean isLongTime, String order, int result, String msg) {
        // Uploads the purchase duration at most once. The completed flag takes isLongTime, and the
        // upload runs only when a start time is recorded and the flag is true. Times are whole
        // seconds, so a start of 1000 and a call at 1045 upload "45". Resetting the start time and
        // the flag afterwards makes later calls for the same purchase do nothing.
        try {
            BuyManager.getInstance().setCompletedFlag(isLongTime);

            if (BuyManager.getInstance().getStartTime() > 0) {
                if (BuyManager.getInstance().isCompletedFlag()) {
                    long consumTime = System.currentTimeMillis() / 1000;
                    StatisticsReporter.getInstance().uploadPayEnd(context, order,
                            consumTime - BuyManager.getInstance().getStartTime() + "", result, msg);
                    BuyManager.getInstance().setStartTime(0);
                    BuyManager.getInstance().setCompletedFlag(false);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉起支付
     */
    public final void buy(final Activity activity, final String outTradeNo, final String productCode, final JSONObject productJson,
                   final ICallback callback) {
        // A null activity fails with 33 before any connection is tried.
        try {
            if (activity == null) {
                Log.d(TAG + "buy activity is null");
                if (callback != null) {
                    callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_initialized")));
                }
                return;
            }
            // Stored before connecting so the purchase listener's dialogs and update flow have an
            // activity.
            this.activity = activity;
            // Every purchase reconnects through init. A 1 from the billing check starts the
            // purchase, and any other code is passed on to callback unchanged.
            init(activity, new ICallback() {
                @Override
                public void onFinished(int resultCode, JSONObject msg) {
                    if (resultCode == 1) {
                        launchPurchase(activity, outTradeNo, productCode, productJson, callback);
                    } else {
                        callback.onFinished(resultCode, msg);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            callback.onFinished(33, MyCommon.jsonMsg(e.getMessage()));
        }
    }

    private void launchPurchase(final Activity activity, final String outTradeNo, final String productCode, final JSONObject productJson,
                                final ICallback callback) {
        try {
            // Stored before the launch so handleActivityResult can report a cancel and pauseTimer
            // can name this order.
            pendingCallback = callback;
            payload = outTradeNo;
            // optString gives "" when product_name is missing, and the launch still goes ahead.
            final String product_name = productJson.optString("product_name");
            // outTradeNo goes to the store as the developer payload, which restorePurchases later
            // reads back. The listener gets the same outTradeNo for its local row and for server
            // verification.
            purchaseClient.launchPurchaseFlowAsync(apiVersion, activity, requestCode,
                    productCode, product_name, productType, outTradeNo, "", false,
                    new OneStorePurchaseListener(this, productJson, outTradeNo, callback));
            // The pending flag is set only after the flow starts. pauseTimer reports only while it
            // is set.
            BuyManager.getInstance().setPendingFlag(true);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            // A failed launch reaches callback as 33 with a generic payment error text.
            ProtobufUploadData.getInstance().uploadCustomErrInfo("OneStore支付异常", e);
            if (callback != null) {
                callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_payment_exception")));

            }
        }

    }

    /**
     * 消耗商品
     */
    public final void consume(final PurchaseData purchaseData) {
        // Consumption is fire and forget: success is only logged, and each failure is reported
        // through uploadBuyInfo, never to a caller. While not connected it returns at once and the
        // purchase stays unconsumed, so a later restorePurchases query can return it again.
        try {
            if (!initialized) {
                Log.d(TAG + ": 消耗商品失败, Pay No Init");
                return;
            }
            purchaseClient.consumeAsync(apiVersion, purchaseData, new PurchaseClient.ConsumeListener() {
                @Override
                public void onSuccess(PurchaseData purchaseData) {
                    Log.d(TAG + " 消耗产品成功：" + purchaseData.toString());
                }

                @Override
                public void onError(IapResult iapResult) {
                    Log.e(TAG + ": 消耗失败：" + iapResult.toString() + "    code:" + iapResult.getCode());
                    BuyManager.getInstance().uploadBuyInfo("", "[ONE store]消耗失败 code:" + iapResult.getCode());
                }

                @Override
                public void onErrorRemoteException() {
                    Log.e(TAG + " 无法连接ONE store服务");
                    BuyManager.getInstance().uploadBuyInfo("", "[ONE store]消耗失败 无法连接ONE store服务");
                }

                @Override
                public void onErrorSecurityException() {
                    Log.e(TAG + ": 应用状态异常下请求支付");
                    BuyManager.getInstance().uploadBuyInfo("", "[ONE store]消耗失败 应用状态异常下请求支付");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    Log.e(TAG + ": 需要更新ONE store客户端 ");
                    BuyManager.getInstance().uploadBuyInfo("", "[ONE store]消耗失败 需要更新ONE store客户端");
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 拉取一次性商品
     */
    public final void restorePurchases(final boolean isShowToast) {
        // Replays unconsumed in-app purchases. isShowToast only controls the toasts at the end of
        // the pass. A call while a pass is running shows a progress toast and returns. Each
        // purchase is consumed at once or queued for retryNotifications, depending on its
        // developer payload and local order row.
        try {
            if (!initialized) {
                Log.d(TAG + ": 查询未消耗商品失败, Pay No Init");
                return;
            }

            if (restoreInProgress) {
                Log.d(TAG + ": 恢复购买进行中, 请稍候重试");
                MyCommon.showText(context, UIManager.getText("bn_os_buy_restore_progress"));
                return;
            }

            // Set before the async query starts. The empty, subscription and error paths of the
            // listener clear it directly. The non-empty path leaves that to retryNotifications.
            restoreInProgress = true;
            Log.d(TAG + ": queryPurchasesAsync Start");
            purchaseClient.queryPurchasesAsync(apiVersion, "inapp", new PurchaseClient.QueryPurchaseListener() {
                @Override
                public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                    try {
                        // Only an in-app type response is processed. An auto (subscription)
                        // response is just logged.
                        if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                            if (purchaseDataList != null && purchaseDataList.size() > 0) {
                                List<PurchaseData> mNotifyPurchases = new ArrayList<>();
                                for (PurchaseData purchaseData : purchaseDataList) {
                                    String orderId = purchaseData.getOrderId();
                                    String productId = purchaseData.getProductId();
                                    String purchaseId = purchaseData.getPurchaseId();
                                    String packageName = purchaseData.getPackageName();
                                    String signature = purchaseData.getSignature();
                                    String developerPayload = purchaseData.getDeveloperPayload();

                                    Log.d(TAG + ":当前商品存在未消耗商品, 准备进行消耗重试,devpayload:" + developerPayload);

                                    // Local order rows found for this store order id. Their
                                    // presence and retry count decide the branch below.
                                    List ordersList =
                                            BuyOrderManager.getInstance().queryOnestoreOrders("oneStoreOrder", orderId);

                                    // No developer payload and no local row means the purchase
                                    // cannot be tied to an order. It is reported as a lost order
                                    // and consumed without server verification.
                                    if (TextUtils.isEmpty(developerPayload) && ordersList.size() <= 0) {
                                        Log.d(TAG + "当前未消耗订单 devPayload 是空，上报错误日志");
                                        BuyManager.getInstance().uploadBuyInfo(
                                                orderId, TAG + " 当前未消耗订单 devPayload 是空，上报错误日志");
                                        ProtobufUploadData.getInstance().uploadPaymentErrInfo("OneStore支付-掉单", "OneStore支付异常 OneStore 返回的devPayLoad是空");
                                        consume(purchaseData);
                                        continue;
                                    }

                                    if (ordersList.size() > 0) {
                                        String mCurrentNumber = ((Map) ordersList.get(0)).get("number").toString();
                                        int retry_number = Integer.parseInt(mCurrentNumber);
                                        Log.d(TAG + ": 当前重试次数：" + retry_number);
                                        // With a row present, its count decides: a count of 4 is
                                        // retried once more. Once it reaches 5 the row is dropped
                                        // and the purchase is consumed unverified, so the player
                                        // is not blocked from buying again.
                                        if (retry_number >= 5) {
                                            BuyOrderManager.getInstance().removeOnestoreOrder(developerPayload);
                                            BuyManager.getInstance().uploadBuyInfo(
                                                    ((Map) ordersList.get(0)).get("oneStoreOrder").toString(), "[ONE store] : 当前订单已超出重试回调次数");
                                            Log.d(TAG + " : 当前数据库订单数据 重试次数到达了 5次 还未成功 , 直接删除订单信息 和 调用消耗商品 , 预防 玩家卡死支付");
                                            ProtobufUploadData.getInstance().uploadPaymentErrInfo("OneStore支付-掉单",
                                                    "OneStore数据库订单数据 重试次数到达了 5次 还未成功 , 直接删除订单信息 和 调用消耗商品 , 预防 玩家卡死支付，devPayLoad：" + developerPayload);
                                            consume(purchaseData);
                                        } else {
                                            mNotifyPurchases.add(purchaseData);
                                        }
                                    } else {
                                        //该笔订单不存在表B里 却又devPayload 说明 订单是未完成状态下丢失 表b也要保存一份
                                        Log.d(TAG + ":该笔订单不存在表B里 却又devPayload 说明 订单是未完成状态下丢失 表b也要保存一份");
                                        // A payload without a row means the order was lost before
                                        // it finished. A row is saved under the developer payload
                                        // so that sendNotifyUrl can read a retry count for it.
                                        BuyOrderManager.getInstance().saveOnestoreOrder(1,
                                                developerPayload, ApiUrls.ApiEndpoints.RESPONSE_104, productId,
                                                purchaseId, orderId, signature, packageName, developerPayload);
                                        mNotifyPurchases.add(purchaseData);
                                    }
                                }
                                // Purchases that were consumed above are left out. Only queued
                                // ones are verified, one after another.
                                retryNotifications(mNotifyPurchases, isShowToast);
                            } else {
                                Log.d(TAG + "：当前不存在未消耗的订单");
                                restoreInProgress = false;
                                if (isShowToast) {
                                    MyCommon.showText(context, UIManager.getText("bn_os_buy_no_restore"));
                                }
                            }
                        } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                            Log.d(TAG + "： msg:type=" + productType + "/list=" + purchaseDataList.toString());
                            restoreInProgress = false;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(IapResult iapResult) {
                    Log.d(TAG + ":查询未消耗商品 onError, " + iapResult.toString());
                    restoreInProgress = false;
                    BuyManager.getInstance().uploadBuyInfo("", "[One Store]:未查询到消耗订单异常  code：" + iapResult.getCode());
                    ProtobufUploadData.getInstance().uploadPaymentErrInfo("OneStore支付-查询未消耗订单异常", iapResult.toString());
                }

                @Override
                public void onErrorRemoteException() {
                    Log.d(TAG + "：查询未消耗商品 onError, 无法连接ONE store服务");
                    restoreInProgress = false;
                    BuyManager.getInstance().uploadBuyInfo("", "[ONE store]:未查询到消耗订单异常  原因：无法连接ONE store服务");
                }

                @Override
                public void onErrorSecurityException() {
                    Log.d(TAG + "：查询未消耗商品 onError, 应用状态异常下请求支付");
                    restoreInProgress = false;
                    BuyManager.getInstance().uploadBuyInfo("", "[ONE store]:未查询到消耗订单异常  原因：应用状态异常下请求支付");
                }

                @Override
                public void onErrorNeedUpdateException() {
                    Log.d(TAG + ":查询未消耗商品 onError, 需要更新ONE store客户端 ");
                    restoreInProgress = false;
                    BuyManager.getInstance().uploadBuyInfo("", "[ONE store]:未查询到消耗订单异常  原因：需要更新ONE store客户端");
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadPaymentErrInfo("OneStore支付-查询未消耗商品异常", e);
        }
    }

    /**
     * 重试回调
     *
     * @param isShowToast true 显示 false 不显示
     */
    public final void retryNotifications(List<PurchaseData> purchaseDataList, boolean isShowToast) {
        // Walks the list from the head, one server request at a time. sendNotifyUrl's callback
        // removes the head and recurses on the rest whatever the outcome, so a list of three makes
        // three requests in turn and a fourth call finds it empty. The list is changed in place
        // and must support remove. An empty list ends the pass, clears restoreInProgress and shows
        // the success toast when asked.
        try {
            if (purchaseDataList.size() <= 0) {
                restoreInProgress = false;
                Log.d(TAG + "：当前已经没有需要重试的消耗订单");
                if (isShowToast) {
                    MyCommon.showText(context, UIManager.getText("restore_success"));
                }
            } else {
                final PurchaseData mPurchaseData = purchaseDataList.get(0);
                sendNotifyUrl(mPurchaseData, mPurchaseData.getDeveloperPayload(), ApiUrls.ApiEndpoints.RESPONSE_104, new ICallback() {
                    @Override
                    public void onFinished(int resultCode, JSONObject msg) {
                        purchaseDataList.remove(0);
                        retryNotifications(purchaseDataList, isShowToast);
                    }
                });
            }
        } catch (Throwable e) {
            // A throw from this call, such as from sendNotifyUrl, ends the pass with the remaining
            // items untouched. The head's developer payload, when present, names the order in the
            // report.
            e.printStackTrace();
            restoreInProgress = false;

            String order = "";
            if (purchaseDataList != null && purchaseDataList.size() > 0 && !TextUtils.isEmpty(purchaseDataList.get(0).getDeveloperPayload())) {
                order = purchaseDataList.get(0).getDeveloperPayload();
            }
            BuyManager.getInstance().uploadBuyInfo(order, TAG + ": 当前重试订单回调失败 , " + e.getMessage());
            Log.d(TAG + ": startSendNotifyList Fail");
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 发起回调
     */
    public final void sendNotifyUrl(final PurchaseData purchaseData, final String outTradeNo, final String provider, final ICallback callback) {
        // Verifies one purchase with the game server, sending outTradeNo, the purchase id as
        // token, the package, the product and the provider. On ret 1 the local row is deleted and
        // the purchase is consumed. Any other ret, an unparsable body or a request failure writes
        // the incremented retry count and keeps the row. An empty body changes nothing.
        Log.d(TAG + ": onSendNotifyUrl Start");
        final String googleProductId = purchaseData.getProductId();
        final String packageName = purchaseData.getPackageName();
        final String purchaseToken = purchaseData.getPurchaseId();

        final List ordersList =
                BuyOrderManager.getInstance().queryOnestoreOrders("order_id", outTradeNo);
        final String order = outTradeNo;
        // The retry count is read before the request so that a failed attempt can write count + 1.
        // For example, a stored 2 becomes 3. restorePurchases stops retrying once the count
        // reaches 5. A local row saved under outTradeNo must already exist: both
        // callers save or check one before calling this.
        final int retry_number = Integer.parseInt(((Map) ordersList.get(0)).get("number") + "");
        OverseasApiClient.getInstance().verifyGooglePurchase(
                outTradeNo, purchaseToken, packageName, googleProductId, provider,
                new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int requestCode, Call call, Response response, Object obj) {
                        try {
                            if (!String.valueOf(obj).isEmpty()) {
                                final JSONObject resultObj = new JSONObject(String.valueOf(obj));
                                final int ret = resultObj.optInt("ret");
                                final String msg = resultObj.optString("msg");
                                if (ret == 1) {
                                    // A missing content object throws here and counts as a failed
                                    // attempt. is_fst "1" fires a first_purchase event with no
                                    // parameters.
                                    String content = String.valueOf(resultObj.optJSONObject("content").optString("is_fst"));
                                    if (content.equals("1")) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        BN_AnalyticsSDK.getInstance().uploadDefEvent("", "first_purchase", params);
                                    }

                                    Log.d(TAG + ": onSendNotifyUrl Success , delOrderInfo , start consume");
                                    // The row is removed before consuming. consume reports its own
                                    // failures and does not touch the row.
                                    BuyOrderManager.getInstance().removeOnestoreOrder(order);

                                    // 消耗商品
                                    consume(purchaseData);
                                } else {
                                    Log.d(TAG + ": onSendNotifyUrl Fail , Server Error : " + msg);
                                    BuyOrderManager.getInstance().reportOnestoreNotifyFail(retry_number + 1, order);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Log.d(TAG + ": onSendNotifyUrl Fail , Data Analysis Error");
                            BuyOrderManager.getInstance().reportOnestoreNotifyFail(retry_number + 1, order);
                            StatisticsReporter.getInstance().uploadErrorInfo(e);
                        }
                        // Runs after every parsed or failed response. The 0 only signals that this
                        // order is done, not its outcome.
                        if (callback != null) {
                            callback.onFinished(0, MyCommon.jsonMsg("请求单笔订单完毕"));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, Call call, String msg) {
                        Log.d(TAG + ": onSendNotifyUrl Fail , Server Request Error, Msg : " + msg);
                        BuyOrderManager.getInstance().reportOnestoreNotifyFail(retry_number + 1, order);
                        if (callback != null) {
                            callback.onFinished(0, MyCommon.jsonMsg("请求单笔订单完毕"));
                        }
                    }
                });
    }

    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG + "：onActivityResult resultCode " + resultCode);
        // Only results for this manager's purchase request are handled.
        if (requestCode != this.requestCode) {
            return;
        }
        try {
            // A cancelled or failed store activity is reported as 34 to the latest launch's
            // callback.
            if (resultCode != Activity.RESULT_OK) {
                Log.e(TAG + "：onActivityResult user canceled");
                if (pendingCallback != null) {
                    pendingCallback.onFinished(34, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_cancel")));
                }
                return;
            }
            //支付流程处理
            if (!purchaseClient.handlePurchaseData(data)) {
                Log.e(TAG + "：onActivityResult handlePurchaseData RESULT_OK ");
            } else {
                Log.e(TAG + "：onActivityResult handlePurchaseData false ");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 释放PurchaseClient
     */
    public final void disconnect() {
        // Terminates the client created by the latest init, if any.
        try {
            if (purchaseClient != null) {
                Log.d(TAG + "： PurchaseClient Disconnected Connect");
                purchaseClient.terminate();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * onPause时上报支付页停留时长
     */
    public final void pauseTimer(Activity activity) {
        // Reports once per purchase because the pending flag is cleared below. For example, a start of 500
        // and a pause at 530 upload "30" for the current payload.
        if (BuyManager.getInstance().getStartTime() <= 0 || !BuyManager.getInstance().isPendingFlag()) {
            Log.d(TAG + "onPause StartPayTime <= 0");
            return;
        }

        long currentTime = System.currentTimeMillis() / 1000;
        long mTime = currentTime - BuyManager.getInstance().getStartTime();
        BuyManager.getInstance().setPendingFlag(false);
        // payload is the outTradeNo of the latest launchPurchase.
        StatisticsReporter.getInstance().uploadPayLoaded(activity, payload, mTime + "");
    }

}
