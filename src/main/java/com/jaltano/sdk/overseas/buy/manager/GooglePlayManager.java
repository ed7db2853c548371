/*
 * Wraps the Play Billing client in one shared instance: init connects it, buy resolves a product
 * and launches the purchase through BuySkuDetailsListener and BillingFlowLauncher, and
 * onPurchasesUpdated receives the outcome. A bought item moves from the pending SDK order records
 * to the Google Play order records. onSendNotifyUrl then confirms it with the server and consumes
 * it only after the server accepts it. queryPurchases(boolean) replays this for unconsumed
 * purchases, one confirmation at a time through startSendNotifyList. queryPurchases(Context, int,
 * ICallback) must find the pre-registration purchase before getAppointmentGift can claim and
 * consume it.
 */
package com.jaltano.sdk.overseas.buy.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jaltano.sdk.overseas.buy.model.BuyOrderManager;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.AssetsUtils;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.entity.ProductInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.iapi.PaymentRegionCallBack;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlayManager implements PurchasesUpdatedListener {
    /**
     * Created eagerly and returned by getInstance; callers using it share one client, one set of
     * purchase fields and one restore flag.
     */
    private static final GooglePlayManager instance = new GooglePlayManager();

    public static GooglePlayManager getInstance() {
        return instance;
    }

    /**
     * Package-private because BillingFlowLauncher launches the billing flow through
     * parent.manager.billingClient.
     */
    BillingClient billingClient;
    /**
     * Static so the listener classes BuySkuDetailsListener and BillingFlowLauncher can prefix
     * their logs with it.
     */
    static String logTag = "[Google Play]:";
    private Context context;
    /**
     * Becomes true only in the connection callback after an OK setup, and false again on any other
     * setup code or on a disconnect. buy, consume, getAppointmentGift and the query methods check
     * it before touching billingClient.
     */
    private boolean initialized = false;
    /**
     * Caches SkuDetails by product id as queryProduct results arrive; entries are added or
     * replaced, and nothing in this class removes them.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * The currency code and symbol come from the latest product or region query. queryProduct
     * overwrites them for each item, so the last product in a response decides the values.
     */
    private String currencyCode = "";
    private String currencyMark = "";
    /**
     * Callback of the latest buy call. onPurchasesUpdated answers it, so a newer buy replaces the
     * receiver of an earlier purchase's result.
     */
    private ICallback buyCallback;
    /**
     * Suffix appended to the not-initialized report in buy, carrying the failed setup code or the
     * billing-unavailable message.
     */
    private String initErrorMsg = "";

    /**
     * SDK order id of the latest buy. Together with notifyUrl and activity it is read by
     * onPurchasesUpdated and onPause, so only one purchase's context is held at a time.
     */
    private String bnOrderId = "";

    private String notifyUrl = "";

    /**
     * True from the start of a restore pass in queryPurchases(boolean) until startSendNotifyList
     * runs out of records or fails, or until the purchase query returns non-OK. A pass started
     * meanwhile is refused with a toast.
     */
    private boolean restoreInProgress = false;

    /**
     * Set only by queryPurchases(Context, int, ICallback) when an unconsumed pre-registration
     * purchase exists. getAppointmentGift does nothing until this is true.
     */
    private boolean preRegistered = false;

    /**
     * Token of the first matching pre-registration purchase; getAppointmentGift consumes it once
     * the server grants the reward. Unlike the other fields, it is static.
     */
    private static String registrationPurchaseToken = "";

    /**
     * Lets callers tell whether a restore pass is still sending confirmations.
     */
    public boolean isRunRetryQuery() {
        return restoreInProgress;
    }

    /**
     * Builds the client with this object as the purchase listener and with pending purchases
     * enabled, then starts an asynchronous connection. Until onBillingSetupFinished reports OK,
     * initialized stays false and calls are refused; queryPurchases(Context, int, ICallback) polls
     * the flag to bridge that gap. A null context returns before any client is built.
     */
    public void init(final Context con) {
        try {
            if (con == null) {
                Log.d(logTag + "context is null ,init fail");
                return;
            }
            Log.d(logTag + "init start");
            context = con;
            final GooglePlayManager manager = this;
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    if (code == BillingClient.BillingResponseCode.OK) {
                        Log.d("[Google Play] : Pay Init Success");
                        // The feature checks only feed the log; they do not affect initialized.
                        Log.d("[Google Play] : 检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + manager.isInAppItems());
                        Log.d("[Google Play] : 检测当前手机是否能使用 ( 购买/ 查询订阅 )" + manager.isSubscriptions());
                        manager.initialized = true;
                    } else if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        manager.initialized = false;
                        manager.initErrorMsg = " , 当前版本 不支持 结算功能";
                        Log.d("[Google Play] : Pay Init Connection Fail , 当前版本 不支持 结算功能");
                    } else {
                        manager.initialized = false;
                        manager.initErrorMsg = " , Code : " + code;
                        Log.d("[Google Play] : Pay Init Connection Fail , ceode : " + code);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // After a dropped connection, buys and queries are refused until a later OK
                    // setup sets initialized again.
                    Log.d("[Google Play] : Pay Init Fail");
                    manager.initialized = false;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Callback codes used here: 1005 when billing is not ready or there is no activity. 33 for
     * later failures reported by BuySkuDetailsListener.
     */
    public void buy(final Activity activity, final String bnOrderId, final String skuId, String notifyUrl, final ICallback callback) {
        // The initialized check runs before the activity check, so a call before setup completes
        // is reported to the order log with initErrorMsg attached.
        if (!initialized) {
            MyCommon.showText(activity, UIManager.getText("bn_os_google_buy_fail_no_init"));
            BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play 支付 尚未初始化 或 初始化失败" + initErrorMsg);
            if (callback != null) {
                callback.onFinished(1005, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_no_init")));
            }
            return;
        }
        if (activity == null) {
            Log.d(logTag + "buy activity is null");
            if (callback != null) {
                callback.onFinished(1005, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_no_init")));
            }
            return;
        }
        // onPurchasesUpdated and onPause read these fields later. A second buy overwrites them
        // before the first purchase's result arrives.
        this.activity = activity;
        this.bnOrderId = bnOrderId;
        this.notifyUrl = notifyUrl;
        this.buyCallback = callback;

        // Queries exactly one in-app SKU. BuySkuDetailsListener launches the flow only if that SKU
        // comes back.
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        try {
            billingClient.querySkuDetailsAsync(params.build(),
                    new BuySkuDetailsListener(this, skuId, activity, bnOrderId, callback));
        } catch (Throwable e) {
            // A thrown query error is only reported; the caller's callback is not invoked on this
            // path.
            e.printStackTrace();
            ProtobufUploadData.getInstance().uploadPaymentErrInfo("谷歌支付时querySkuDetailsAsync方法异常", e);
        }
    }

    /**
     * Consumes a purchase token asynchronously so the product can be bought again. The response is
     * only logged, so callers learn nothing of the result, and an unconsumed purchase still shows
     * up in the next restore pass.
     */
    public void consume(String purchaseToken) {
        if (!initialized) {
            Log.d("[Google Play] : 消耗商品失败, Pay No Init");
            return;
        }
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("[Google Play] : 支付消耗成功");
                    } else {
                        Log.d("[Google Play] : 支付消耗失败 , Code : " + billingResult.getResponseCode()+",Token:"+outToken);
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, mConsumeResponseListener);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[Google Play] : 消耗商品失败");
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    /**
     * Claims the pre-registration reward for one role on one server, then consumes the token that
     * queryPurchases(Context, int, ICallback) recorded. It returns with only a log line when
     * billing is not ready, when the user token, roleId or serverId is empty, or when no
     * pre-registration purchase was found.
     */
    public void getAppointmentGift(String roleId, String serverId) {
        try {
            if (!initialized) {
                Log.d(logTag + "getRegistrationGift 查询未消耗商品失败,Google Pay No Init");
                return;
            }
            String token = UserInfo.getInstance().getToken();
            if (TextUtils.isEmpty(token)) {
                Log.d(logTag + "token can not be null");
                return;
            }
            if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(serverId)) {
                Log.d(logTag + "roleId or serverId is empty");
                return;
            }

            // Requires an earlier queryPurchases(Context, int, ICallback) call that found the
            // purchase.
            if (!preRegistered) {
                Log.d(logTag + "不是预注册玩家或者已经发过预注册奖励");
                return;
            }
            Log.d(logTag + "是预注册玩家,准备进行发放预注册奖励");

            final String gameId = SDKManager.getInstance().getAppID();
            final  GooglePlayManager mgr = this;

            OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {

                @Override
                public void onSuccess(int statusCode, Call call, Response response, Object body) {
                    try {
                        JSONObject jb = new JSONObject(String.valueOf(body));
                        int ret = jb.optInt("ret");
                        String msg = jb.optString("msg");
                        Log.d(logTag + "getRegistrationGift ret:" + ret + "; msg:" + msg);
                        // Only ret 1 consumes the purchase, so a refused claim leaves the token
                        // unconsumed for another attempt.
                        if (ret == 1) {
                            // The token is static and set only alongside preRegistered. If it is
                            // empty, the grant is reported rather than consumed.
                            if (!TextUtils.isEmpty(registrationPurchaseToken)){
                                mgr.consume(registrationPurchaseToken);
                            }else {
                                Log.d(logTag + "getRegistrationGift 发货成功但是 token为空没走消耗");
                                ProtobufUploadData.getInstance().uploadPaymentErrInfo("Google支付-发放预注册奖励异常", "发货成功但是 token为空没走消耗" + "serverId:" + serverId + "roleId:" + roleId);
                            }
                        } else {
                            Log.d(logTag + "getRegistrationGift 预注册奖励发货失败 msg：" + msg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.d(logTag + "getRegistrationGift getAppointmentGift 发货成功回调异常 msg:" + e.getMessage());

                    }
                }

                @Override
                public void onFailure(int statusCode, Call call, String msg) {
                    // Transport failures are only logged and nothing is consumed.
                    Log.d(logTag + "getRegistrationGift file msg:" + msg);
                }
            };

            HashMap<String, Object> mapParams = new HashMap<>();

            mapParams.put("app_id", gameId);
            mapParams.put("server_id", serverId);
            mapParams.put("role_id", roleId);
            mapParams.put("access_token", token);
            mapParams.put("device_id", SDKManager.getInstance().getDeviceId());
            mapParams.put("type", "1");
            // getSign is called on the map as it stands at this point, so sign is not among the
            // fields it sees, and any field put after this line is not passed to it either.
            String sign = MyCommon.getSign(mapParams, SDKManager.getInstance().getPaySign());
            mapParams.put("sign", sign);

            OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.APPOINT_GET, mapParams, OverseasApiClient.getInstance().createDefaultOkHttpInfo(), callBack);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(logTag + "getRegistrationGift 异常 msg:" + e.getMessage());
        }
    }

    /**
     * Looks for an unconsumed purchase of the pre-registration product named by
     * AssetsUtils.getAppointment. If one exists, it sets preRegistered and
     * registrationPurchaseToken for getAppointmentGift. The callback gets code 1 when the purchase
     * is found and 0 with a message in the other handled cases.
     */
    public void queryPurchases(final Context context, final int num, final ICallback callback) {
        Log.d(logTag + "run time = " + System.currentTimeMillis());
        if (!initialized) {
            // Polls once a second while setup is pending, until num exceeds 3. Starting at num 1,
            // checks run at num 1, 2, 3 and 4, about three seconds in total, and the num 4 check
            // answers with code 0.
            if (num <= 3) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(logTag + "loop queryPurchases");
                            queryPurchases(context, num + 1, callback);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                if (callback != null) {
                    callback.onFinished(0, MyCommon.jsonMsg("google play not init"));
                }
            }
            return;
        }
        Log.d(logTag + "getRegistrationGift start");
        try {
            String registrationPurchaseId = AssetsUtils.getInstance().getAppointment();
            Log.d("registrationPurchaseId:" + registrationPurchaseId);
            // With no pre-registration product configured there is nothing to look for, so the
            // call ends before querying the store.
            if (TextUtils.isEmpty(registrationPurchaseId)) {
                Log.d("registrationPurchaseId is empty");
                if (callback != null) {
                    callback.onFinished(0, MyCommon.jsonMsg( "registrationPurchaseId 为空"));
                }
                return;
            }
            // Synchronous query of the current user's unconsumed in-app purchases.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchaseslist = purchasesResult.getPurchasesList();
                if (purchaseslist.size() <= 0) {
                    Log.d(logTag + "getRegistrationGift queryPurchases purchases list is Empty");
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_no_order_available")));
                    }
                    return;
                }
                // Collects each purchase of the pre-registration product; only the first one's
                // token is kept.
                List<Purchase> purchaseList = new ArrayList<>();
                for (Purchase purchase : purchaseslist) {
                    String skuId = purchase.getSku();
                    if (skuId.equals(registrationPurchaseId)) {
                        Log.d(logTag + "getRegistrationGift skuId:" + skuId);
                        purchaseList.add(purchase);
                    }
                }
                if (purchaseList.size() <= 0) {
                    Log.d(logTag + "没有预约奖励");
                    if (callback != null) {
                        callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_no_order_available")));
                    }
                    return;
                }
                preRegistered = true;
                registrationPurchaseToken = purchaseList.get(0).getPurchaseToken();
                if (callback != null) {
                    callback.onFinished(1, MyCommon.jsonMsg("Success"));
                }
            } else {
                Log.d(logTag + "getRegistrationGift google查询未消耗订单返回错误，结果码：" + purchasesResult.getResponseCode());
                if (callback != null) {
                    callback.onFinished(0, MyCommon.jsonMsg( UIManager.getText("bn_os_order_query_failed")));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(logTag + "queryPurchases 异常");
            if (callback != null) {
                callback.onFinished(0, MyCommon.jsonMsg( UIManager.getText("bn_os_order_query_failed")));
            }
        }

    }

    /**
     * Restore pass: it reconciles each unconsumed in-app purchase with the two local order stores,
     * then replays server confirmations for the current user's Google Play order records. With
     * isShowTips true it also shows toasts for not-ready, nothing-to-restore and completion.
     * onPurchasesUpdated calls it with false.
     */
    public void queryPurchases(boolean isShowTips) {
        try {
            if (!initialized) {
                Log.d("[Google Play] : 查询未消耗商品失败, Pay No Init");
                if (isShowTips) {
                    MyCommon.showText(context, UIManager.getText("bn_os_buy_restore_progress"));
                }
                return;
            }
            // Prevents overlapping passes. This busy toast shows regardless of isShowTips.
            if (restoreInProgress) {
                Log.d("[Google Play] : 恢复购买进行中, 请稍候重试");
                MyCommon.showText(context, UIManager.getText("bn_os_buy_restore_progress"));

                return;
            }
            restoreInProgress = true;
            String registrationPurchaseId = AssetsUtils.getInstance().getAppointment();
            Log.d(logTag + "start queryPurchases");
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchaseslist = purchasesResult.getPurchasesList();
                Log.d("[Google Play] : queryPurchases Start");
                for (Purchase purchase : purchaseslist) {
                    String skuId = purchase.getSku();
                    String orderId = purchase.getOrderId();//谷歌订单号
                    String purchaseJson = purchase.getOriginalJson();
                    String gamePackageName = purchase.getPackageName(); //packageName
                    long purchaseTime = purchase.getPurchaseTime(); //PurchaseTime
                    String consumeToken = purchase.getPurchaseToken();
                    String signature = purchase.getSignature();
                    int goolePurchaseState = purchase.getPurchaseState();
                    // The purchase state is only logged; the reconciliation below handles pending
                    // and purchased entries alike.
                    if (goolePurchaseState == Purchase.PurchaseState.PENDING) {
                        Log.d(logTag + "purchase is PENDING");
                    }
                    if (goolePurchaseState == Purchase.PurchaseState.PURCHASED) {
                        Log.d(logTag + "purchase is PURCHASED");
                    }
                    if (goolePurchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        Log.d(logTag + "purchase is UNSPECIFIED_STATE");
                    }
                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

                    Log.d("[Google Play] : 当前商品存在未消耗商品, 准备进行消耗重试, skuID : " + skuId);
                    // The pre-registration purchase is skipped so it stays unconsumed until
                    // getAppointmentGift consumes it after the reward is granted.
                    if (skuId.equals(registrationPurchaseId)) {
                        Log.d("[Google Play] :有预注册的产品");
                        continue;
                    }
                    if (accountIdentifiers != null) {
                        String gamePrivateOrderId = accountIdentifiers.getObfuscatedProfileId(); //游戏私有订单号
                        String gamePrivateUserId = accountIdentifiers.getObfuscatedAccountId(); //SDK私有登录用户id
                    }
                    //1) 先从数据库 B 中去查询当前谷歌订单是否存在
                    List<Map<String, Object>> dataListGoogle = BuyOrderManager.getInstance().queryGooglePlayOrders("googleOrder", orderId);
                    //2) 当前数据库B 不存在 这笔谷歌订单
                    if (dataListGoogle.isEmpty()) {
                        //则直接 查询 数据库A
                        List<Map<String, Object>> dataList = BuyOrderManager.getInstance().queryOrders(skuId, 0, UserInfo.getInstance().getUid());
                        //2.1) 数据库A 也不存在 这笔订单 直接调用 谷歌的消耗接口 进行消耗
                        if (dataList.isEmpty()) {
                            // Records are looked up first among Google Play records by Google
                            // order id, then among pending SDK orders by product id, status 0 and
                            // current user id. A purchase found in neither has no order id or
                            // notify URL to confirm with, so it is reported as lost and consumed
                            // at once.
                            Log.d("[Google Play] : 当前Google订单 不存在 数据库A、B中 直接消耗掉 , googleOrder : " + orderId);
                            BuyManager.getInstance().uploadBuyInfo(orderId, "[Google Play] : 当前数据库A 不存在 这条订单数据");
                            ProtobufUploadData.getInstance().uploadPaymentErrInfo("Google支付-掉单", "Google支付调单 数据库A不存在订单" + orderId);
                            consume(consumeToken);
                        } else {
                            //2.2) 数据库A 存在这笔订单数据 则先将数据插入到数据库B中
                            String bnOrderId = dataList.get(0).get("bn_order_id").toString();
                            // Only the first pending SDK order for this product id is used. If the
                            // user has several for the same product, the match depends on the row
                            // order queryOrders returns.
                            String notifyUrl = dataList.get(0).get("notify_url").toString();
                            // Mirrors the live-purchase path in onPurchasesUpdated: a Google Play
                            // order record is created from the pending order's id and notify URL,
                            // then the pending order is removed. The replay below picks the new
                            // record up.
                            BuyOrderManager.getInstance().saveGooglePlayOrder(1, bnOrderId, notifyUrl, skuId, orderId, consumeToken, gamePackageName);
                            //然后删除数据库A中的数据
                            BuyOrderManager.getInstance().removeCpOrder(bnOrderId);
                            Log.d("[Google Play] : 数据库B不存在 这笔Google订单 , 通过 数据库A的 下单记录进行填充 , bn_order_id : " + bnOrderId);
                        }
                    } else { //3) 当前数据库B 存在此订单 开始进行 消耗重试
                        // A purchase that already has a Google Play record is normally left for
                        // the replay below. This block gives up only on records whose number field
                        // has reached 5.
                        Log.d("[Google Play] : 当前数据库B存在此订单 , 准备进行重新回调服务器");
                        //4) 检测当前B 订单数据的 重试次数是否已经到达了 5次
                        if (Integer.parseInt(dataListGoogle.get(0).get("number").toString()) >= 5) {
                            //5) 如果 到达了 5次 则 直接删除 B 订单 信息 和 直接调用 消耗 掉
                            Log.d("[Google Play] : 当前数据库订单数据 重试次数到达了 5次 还未成功 , 直接删除订单信息 和 调用消耗商品 , 预防 玩家卡死支付");
                            // number grows by one for each failed confirmation in onSendNotifyUrl.
                            // Once it reaches 5, the record is updated by token and the purchase
                            // is consumed without a server confirmation, and the case is reported.
                            BuyOrderManager.getInstance().updateGooglePlayOrder(consumeToken);
                            BuyManager.getInstance().uploadBuyInfo(orderId, "[Google Play] : 当前订单已超出重试回调次数");
                            ProtobufUploadData.getInstance().uploadPaymentErrInfo("Google支付-掉单", "[Google Play] : 当前订单已超出重试回调次数" + consumeToken);
                            consume(consumeToken);
                        }
                    }
                }
                // Read after reconciliation, so it includes records just copied from pending
                // orders. It covers all of the user's Google Play records, not only those matched
                // above.
                List<Map<String, Object>> dataList = BuyOrderManager.getInstance().queryGooglePlayOrders("user_id", UserInfo.getInstance().getUid());
                if (isShowTips && dataList.size() == 0) {
                    MyCommon.showText(context, UIManager.getText("bn_os_buy_no_restore"));
                }
                // startSendNotifyList removes entries from this list as it goes and clears
                // restoreInProgress when the list is empty.
                startSendNotifyList(dataList, isShowTips);// 开始进行 重试 回调给服务器
            } else {
                // A non-OK query ends the pass at once, without a replay.
                restoreInProgress = false;
                BuyManager.getInstance().uploadBuyInfo("", "[Google Play] : 查询未消耗商品异常 , code : " + purchasesResult.getResponseCode());
                try {
                    ProtobufUploadData.getInstance().uploadPaymentErrInfo("Google支付-查询商品异常", "[Google Play] : 查询未消耗商品异常 , code : " + purchasesResult.getResponseCode());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadPaymentErrInfo("Google支付-查询未消耗商品异常", e);
        }
    }

    private Activity activity;
    private int retryCount = 0;

    /**
     * Sends confirmations for dataList strictly one after another. The head entry goes to
     * onSendNotifyUrl, and its finish callback removes that entry and recurses, so each request
     * starts only after the previous one answered. The list must be mutable and is emptied in the
     * process. With three records, three requests run in turn; then the empty branch clears
     * restoreInProgress, removes the user's expired orders and shows the restore toast if
     * isShowTips is set.
     */
    public void startSendNotifyList(final List<Map<String, Object>> dataList, final boolean isShowTips) {
        try {
            if (dataList != null && dataList.size() > 0) {

                final GooglePlayManager manager = GooglePlayManager.this;
                // Each record must carry number, skuId, googleToken, packageName, order_id and
                // notify_url. A missing key makes toString throw, which ends the chain in the
                // catch below.
                manager.onSendNotifyUrl(Integer.parseInt(dataList.get(0).get("number").toString()), dataList.get(0).get("skuId").toString(), dataList.get(0).get("googleToken").toString(), dataList.get(0).get("packageName").toString(), dataList.get(0).get("order_id").toString(), dataList.get(0).get("notify_url").toString(), new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject jsonObject) {
                        dataList.remove(0);
                        manager.startSendNotifyList(dataList, isShowTips);
                    }
                });
            } else {
                // Also reached directly when the restore pass found no records or the list is
                // null.
                restoreInProgress = false;
                Log.d(logTag + "startSendNotifyList 当前已经没有需要重试的消耗订单");
                BuyOrderManager.getInstance().removeExpiredOrders(UserInfo.getInstance().getUid(), TimeUtil.unixTime());
                if (isShowTips) {
                    MyCommon.showText(context, UIManager.getText("restore_success"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A thrown error stops the chain, and records not yet sent keep their stored state for
            // the next restore pass.
            restoreInProgress = false;
            String orderId = "";
            if (dataList != null && dataList.size() > 0 && dataList.get(0).containsKey("order_id")) {
                orderId = dataList.get(0).get("order_id").toString();
            }
            BuyManager.getInstance().uploadBuyInfo(orderId, "[Google Play] : 当前重试订单回调失败 , " + e.getMessage());
            Log.d("[Google Play] : startSendNotifyList Fail");
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Derives the store currency from one product. The first entry of ProductInfo's list supplies
     * a Play product id, which is looked up with the given type, and the first returned price
     * yields the symbol and currency code passed to onSuccess. Failure codes are 33 before setup
     * and 0 for a missing product id, a non-OK result or a thrown query error.
     */
    public void queryPaymentRegion(final String inApp, final PaymentRegionCallBack callBack) {
        if (!initialized) {
            Log.d("[Google Play] : 查询商品信息失败, Google Play 支付 尚未初始化");
            if (callBack != null)
                callBack.onFail(33, "[Google Play] : 查询商品信息失败, Google Play 支付 尚未初始化");
            return;
        }
        //拿到一条数据,获取币种
        List<String> skuList = new ArrayList<>();
        String gPid = "";
        // A null or empty product list leaves gPid empty, and the call fails with code 0.
        if (ProductInfo.getInstance().getContent().getList() == null
                || ProductInfo.getInstance().getContent().getList().size() <= 0
        ) {
            gPid = "";
        } else {
            gPid = ProductInfo.getInstance().getContent().getList().get(0).getGa_pid();
        }
        if (TextUtils.isEmpty(gPid)) {
            Log.d(logTag + "queryPaymentRegion gPid is empty");
            if (callBack != null)
                callBack.onFail(0, "gPid is empty");
            return;
        }
        skuList.add(gPid);
        try {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setType(inApp);
            params.setSkusList(skuList);
            final GooglePlayManager manager = GooglePlayManager.this;
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            int responseCode = billingResult.getResponseCode();

                            if (responseCode == BillingClient.BillingResponseCode.OK
                                    && skuDetailsList != null
                                    && skuDetailsList.size() > 0) {
                                String priceAndmark = skuDetailsList.get(0).getPrice();
                                // The symbol is the first run of non-digit characters in the
                                // formatted price, trimmed: "$4.99" gives "$" and "HK$38.00" gives
                                // "HK$".
                                Pattern pattern = Pattern.compile("[^0-9]+");
                                Matcher matcher = pattern.matcher(priceAndmark);
                                matcher.find();
                                manager.currencyMark = matcher.group().trim();
                                manager.currencyCode = skuDetailsList.get(0).getPriceCurrencyCode();
                                if (callBack != null) {
                                    callBack.onSuccess(manager.currencyMark, manager.currencyCode);
                                }
                            } else {
                                Log.d("queryPaymentRegion responseCode:" + responseCode);
                                if (callBack != null) {
                                    Log.d(logTag + " queryPaymentRegion responseCode:" + responseCode);
                                    callBack.onFail(0, "responseCode:" + responseCode);
                                }
                            }
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            if (callBack != null)
                callBack.onFail(0, e.getMessage());
        }
    }

    /**
     * Looks up a list of Play product ids. For each one returned, it reports the SDK product id,
     * Play id and numeric price as a JSON array, plus the currency symbol and code. productList
     * and cpPidList are parallel: the SDK id of a Play id is taken from cpPidList at that id's
     * index in productList.
     */
    public void queryProduct(final String type, final List<String> productList, final List<String> cpPidList, final ProductCallBack callBack) {
        if (!initialized) {
            Log.d("[Google Play] : 查询商品信息失败, Google Play 支付 尚未初始化");
            if (callBack != null)
                callBack.onFail(1005, "查询商品信息失败, Google Play 支付 尚未初始化");
            return;
        }
        Log.d(logTag + "queryProduct skuList:" + productList);
        try {
            final JSONArray jb = new JSONArray();
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(productList).setType(type);
            final GooglePlayManager manager = GooglePlayManager.this;
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            try {
                                int responseCode = billingResult.getResponseCode();
                                if (responseCode == BillingClient.BillingResponseCode.OK
                                        && skuDetailsList != null) {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        // Each item overwrites the shared currency fields, so
                                        // onSuccess receives the values of the last product in the
                                        // response.
                                        manager.skuDetailsMap.put(skuDetailsList.get(i).getSku(), skuDetailsList.get(i));
                                        String name = skuDetailsList.get(i).getTitle();
                                        // Thousands separators are removed before parsing:
                                        // "US$1,299.00" becomes "US$1299.00", which gives the
                                        // symbol "US$" and the price "1299.00".
                                        String price = skuDetailsList.get(i).getPrice().replaceAll(",", "");
                                        String skuId = skuDetailsList.get(i).getSku();
                                        manager.currencyCode = skuDetailsList.get(i).getPriceCurrencyCode();

                                        try {
                                            Pattern pattern = Pattern.compile("[^0-9]+");
                                            Matcher matcher = pattern.matcher(price);
                                            matcher.find();
                                            manager.currencyMark = matcher.group().trim();
                                        } catch (Throwable throwable) {
                                            // no currency mark in the price; keep the previous one
                                        }

                                        try {
                                            // Matches the first digit run, one following character
                                            // and the digits after it; "US$1299.00" gives
                                            // "1299.00".
                                            Pattern iPattern = Pattern.compile("([0-9]+)(.?)([0-9]*)");
                                            Matcher matcher = iPattern.matcher(price);
                                            matcher.find();
                                            price = matcher.group();
                                            try {
                                                // If skuId is not in productList, indexOf returns -1
                                                // and get throws. The item is then only logged and
                                                // left out of the array.
                                                int index = productList.indexOf(skuId);
                                                String cpPid = cpPidList.get(index);
                                                JSONObject item = new JSONObject();
                                                item.put("cp_pid", cpPid);
                                                item.put("ga_pid", skuId);
                                                item.put("price", price);
                                                jb.put(item);
                                                Log.d("[Google Play] , ID : " + skuId + "-->" + cpPid + " , Price : " + price + "-->" + skuDetailsList.get(i).getPrice() + " , CurrencyCode : " + manager.currencyCode + " , CurrencyMark : " + manager.currencyMark);
                                            } catch (Throwable throwable) {
                                                Log.d("[Google Play] , ID : " + skuId + ", Price : " + price + " , CurrencyCode : " + manager.currencyCode + " , CurrencyMark : " + manager.currencyMark);
                                                throwable.printStackTrace();
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            Log.d("[Google Play] , 金额 正则解析异常 , price : " + price);
                                        }
                                    }

                                    // An OK response in which no item could be mapped still fails
                                    // with 1005.
                                    if (jb.length() > 0) {
                                        if (callBack != null) {
                                            callBack.onSuccess(manager.currencyMark, manager.currencyCode, jb);
                                        }
                                    } else {
                                        Log.d("[Google Play] , 查询 商品列表 不存在");
                                        if (callBack != null) {
                                            callBack.onFail(1005, "Google 查询 商品列表 不存在");
                                        }
                                    }
                                } else {
                                    if (callBack != null) {
                                        callBack.onFail(1005, "错误码 : " + responseCode);
                                    }
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    /**
     * True only when the store reports OK for the IN_APP_ITEMS_ON_VR feature. A non-OK result, or
     * an error such as calling before init built the client, gives false.
     */
    public boolean isInAppItems() {
        try {
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.IN_APP_ITEMS_ON_VR);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            } else {
                Log.d("[Google Play] : 检测当前手机是否能使用 ( 在VR上购买/ 查询应用内商品 ) : " + billingResult);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return false;
    }

    /**
     * Same check for subscription support, with the same false cases.
     */
    public boolean isSubscriptions() {
        try {
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            } else {
                Log.d("[Google Play] : 检测当前手机是否能使用 : " + billingResult);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int resultCode = billingResult.getResponseCode();
        Log.d("[Google Play] : 用户发起支付的时候 会进入 此方法 : " + resultCode);
        try {
            int edResultCode = 0;
            String edMsg = "";
            // Set before the switch, so the pay-end report below runs for this result whenever a
            // start time is recorded.
            BuyManager.getInstance().setCompletedFlag(true);
            switch (resultCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases != null && purchases.size() > 0) {
                        edResultCode = 1;
                        edMsg = "";
                        Log.d("[Google Play] : Buy Success");
                        // Each purchase in the list is handled separately, so a single update can
                        // send buyCallback several results.
                        for (Purchase purchase : purchases) {
                            MyCommon.showText(context, UIManager.getText("bn_os_buy_success"));
                            String skuId = purchase.getSku();
                            String orderId = purchase.getOrderId();//谷歌订单号
                            String consumeToken = purchase.getPurchaseToken();
                            String gamePackageName = purchase.getPackageName(); //packageName
                            String gameToken = "";
                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            if (accountIdentifiers != null) {
                                gameToken = purchase.getAccountIdentifiers().getObfuscatedProfileId(); //游戏私有订单号
                            }
                            Log.d(logTag + "[onPurchasesUpdated]: purchase skuId = " + purchase.getSku());
                            // The profile id is the SDK order id that BillingFlowLauncher
                            // attached. Without it the purchase cannot be matched to an order, so
                            // it is reported, answered with 33 and not consumed here.
                            if (!TextUtils.isEmpty(gameToken)) {
                                // The pending SDK order is replaced by a Google Play order record
                                // before confirming, so a failed confirmation leaves a record that
                                // the restore pass retries.
                                BuyOrderManager.getInstance().removeCpOrder(gameToken);
                                BuyOrderManager.getInstance().saveGooglePlayOrder(1, gameToken, notifyUrl, skuId, orderId, consumeToken, gamePackageName);
                                Log.d("[Google Play] : savaOrderInfo Success , googleOrderID : " + orderId);

                                String eventJson = AssetsUtils.getInstance().getAssetsJsonFile("game_config.json");
                                HashMap roleInfo = SDKManager.getInstance().getRole_info();
                                // Fires the configured purchase event for this product, using
                                // game_config.json and the current role's rid.
                                OverseasSDK.getInstance().configEvent(skuId, new HashMap<>(), 0, eventJson, roleInfo.get("rid").toString());

                                // Confirmation starts with a failure count of 0 and no finish
                                // callback. buyCallback receives 32 immediately, before the server
                                // answers.
                                onSendNotifyUrl(0, skuId, consumeToken, gamePackageName, gameToken, notifyUrl, null);
                                if (buyCallback != null) {
                                    buyCallback.onFinished(32, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_success")));
                                }
                            } else {
                                ProtobufUploadData.getInstance().uploadPaymentErrInfo("谷歌支付回调异常", "回调成功 但getObfuscatedProfileId为空");
                                if (buyCallback != null) {
                                    buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
                                }
                            }
                        }
                    } else {
                        // OK with no purchase list is treated as a failure to obtain order
                        // information.
                        edResultCode = 2;
                        edMsg = "Google Play : 支付异常, 订单信息获取失败";
                        MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_get_order_info_error"));
                        BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 支付异常, 订单信息获取失败");
                        if (buyCallback != null) {
                            buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_get_order_info_error")));
                        }
                    }
                    break;
                // Cancel answers with 34, sets edResultCode 0 and updates the stored SDK order's
                // status.
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    edMsg = "Google Play : 支付取消";
                    edResultCode = 0;
                    MyCommon.showText(context, UIManager.getText("bn_os_buy_cancel"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 支付取消");
                    if (buyCallback != null) {
                        buyCallback.onFinished(34, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_cancel")));
                    }
                    BuyOrderManager.getInstance().updateOrderStatus(0, bnOrderId);
                    break;
                // Timeout, like the generic ERROR code, also updates the stored order status and
                // opens the restore-purchase dialog on the activity from the latest buy.
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_play_store_conn_fail"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 服务器请求超时");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_play_store_conn_fail")));
                    }
                    BuyOrderManager.getInstance().updateOrderStatus(0, bnOrderId);
                    AccountLoginHelper.getInstance().showErrorDialog(activity, UIManager.getText("bn_os_restore_purchase_dialog_msg"));
                    edMsg = "Google Play : 服务器请求超时";
                    edResultCode = 2;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    edMsg = "Google Play Store 服务没有连接, 请稍候重试";
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_play_store_conn_fail"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play Store 服务没有连接, 请稍候重试");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_play_store_conn_fail")));
                    }
                    break;
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    edMsg = "Google Play : 当前设备上的Play商店不支持请求的功能";
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_feature_not_supported"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 当前设备上的Play商店不支持请求的功能");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_feature_not_supported")));
                    }
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    edMsg = "Google Play : 网络连接中断";
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_network_error"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 网络连接中断");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_network_error")));
                    }
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_not_support_billing_api"));
                    edMsg = "Google Play : 请求的类型不支持结算API版本";
                    edResultCode = 2;
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 请求的类型不支持结算API版本");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_not_support_billing_api")));
                    }
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    edMsg = "Google Play : 请求的产品无法购买";
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_product_unavailable"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 请求的产品无法购买");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_product_unavailable")));
                    }
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    edMsg = "Google Play : 应用签名或权限配置错误";
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_app_config_error"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 应用签名或权限配置错误");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_app_config_error")));
                    }
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    edMsg = "Google Play : API操作期间发生致命错误";
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_internal_error"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : API操作期间发生致命错误");
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_internal_error")));
                    }
                    BuyOrderManager.getInstance().updateOrderStatus(0, bnOrderId);
                    AccountLoginHelper.getInstance().showErrorDialog(activity, UIManager.getText("bn_os_restore_purchase_dialog_msg"));
                    break;
                // An already-owned product starts a silent restore pass, which confirms or
                // consumes the unconsumed copy so it can be bought again.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    edMsg = "Google Play : 由于物品已经拥有, 因此未能购买";
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_product_already_owned"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, "Google Play : 由于物品已经拥有, 因此未能购买");
                    queryPurchases(false);
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_product_already_owned")));
                    }
                    break;
                // Unknown codes remove the pending SDK order instead of updating its status, then
                // show the restore-purchase dialog.
                default:
                    edMsg = "Google Play : 未知错误 , code : " + resultCode;
                    edResultCode = 2;
                    MyCommon.showText(context, UIManager.getText("bn_os_google_buy_fail_product_unavailable"));
                    BuyManager.getInstance().uploadBuyInfo(bnOrderId, edMsg);
                    if (buyCallback != null) {
                        buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_google_buy_fail_product_unavailable")));
                    }
                    BuyOrderManager.getInstance().removeCpOrder(bnOrderId);
                    AccountLoginHelper.getInstance().showErrorDialog(activity, UIManager.getText("bn_os_restore_purchase_dialog_msg"));
                    break;
            }
            // Duration is in whole seconds: a start time of 1000 and a clock of 1012.7 s give
            // nowTime 1012 and report "12". Resetting the start time and flag afterwards limits
            // the report to one per purchase.
            long startTime = BuyManager.getInstance().getStartTime();
            boolean isEndTime = BuyManager.getInstance().isCompletedFlag();
            Log.d(logTag + "startTime = " + startTime + " edTimeFlag= " + isEndTime);
            if (BuyManager.getInstance().getStartTime() > 0 && BuyManager.getInstance().isCompletedFlag()) {
                long nowTime = System.currentTimeMillis() / 1000;
                StatisticsReporter.getInstance().uploadPayEnd(context, bnOrderId, (nowTime - startTime) + "", edResultCode, edMsg);
                BuyManager.getInstance().setStartTime(0);
                BuyManager.getInstance().setCompletedFlag(false);
            }
        } catch (Throwable e) {
            // Any thrown error answers buyCallback with the generic failure code 33 and is
            // reported.
            e.printStackTrace();
            if (buyCallback != null) {
                buyCallback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Reports the time from purchase start until the activity pauses, in seconds. The pending flag is
     * set after launchBillingFlow and cleared here, so this is reported once per purchase.
     */
    public void onPause(Activity activity) {
        if (BuyManager.getInstance().getStartTime() > 0 && BuyManager.getInstance().isPendingFlag()) {
            long nowTime = System.currentTimeMillis() / 1000;
            long duration = nowTime - BuyManager.getInstance().getStartTime();
            BuyManager.getInstance().setPendingFlag(false);
            // Uses the SDK order id of the latest buy.
            StatisticsReporter.getInstance().uploadPayLoaded(activity, bnOrderId, duration + "");
        }
    }

    /**
     * Asks the server to verify one purchase by token and deliver it to notifyUrl. Only ret 1
     * removes the records keyed by orderId and consumes the token. Any other reply, parse error or
     * transport failure records num + 1 via reportGooglePlayNotifyFail, which
     * queryPurchases(boolean) later compares against 5. finishCallback runs after both success and
     * failure replies, so a startSendNotifyList chain moves on.
     */
    public void onSendNotifyUrl(final int num, String skuId, String consume_token, String gamePackageName, final String orderId, final String notifyUrl, final ICallback finishCallback) {
        Log.d("[Google Play] : onSendNotifyUrl Start");
        final GooglePlayManager mgr = this;

        OverseasApiClient.getInstance().verifyPurchaseWithToken(orderId, consume_token, gamePackageName, skuId, notifyUrl, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object body) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(body));
                    int ret = jsonObject.optInt("ret");
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        JSONObject data = jsonObject.optJSONObject("content");
                        // A ret 1 reply without a content object throws here and is counted as a
                        // failed confirmation.
                        String is_fst = data.optString("is_fst");
                        if (is_fst.equals("1")) { //调用埋点 首次充值
                            HashMap<String, Object> map = new HashMap<>();
                            BN_AnalyticsSDK.getInstance().uploadDefEvent("", "first_purchase", map);
                        }

                        Log.d("[Google Play] : onSendNotifyUrl Success , delOrderInfo , start consume");
                        //删除订单信息
                        BuyOrderManager.getInstance().removeGooglePlayOrder(orderId);
                        // Records are removed before consuming. A consume that then fails leaves a
                        // purchase with no record, which the restore pass treats as lost and
                        // consumes directly.
                        BuyOrderManager.getInstance().removeCpOrder(orderId);
                        //调用消耗
                        mgr.consume(consume_token);
                    } else {
                        Log.d("[Google Play] : onSendNotifyUrl Fail , Server Error : " + msg);
                        BuyOrderManager.getInstance().reportGooglePlayNotifyFail(num + 1, orderId);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.d("[Google Play] : onSendNotifyUrl Fail , Data Analysis Error");
                    BuyOrderManager.getInstance().reportGooglePlayNotifyFail(num + 1, orderId);
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
                if (finishCallback != null) {
                    finishCallback.onFinished(0, MyCommon.jsonMsg("请求单笔订单完毕"));
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                Log.d("[Google Play] : onSendNotifyUrl Fail , Server Request Error, Msg : " + msg);
                BuyOrderManager.getInstance().reportGooglePlayNotifyFail(num + 1, orderId);
                if (finishCallback != null) {
                    finishCallback.onFinished(0, MyCommon.jsonMsg("请求单笔订单完毕"));
                }
            }

        });
    }
}
