/*
 * Wraps the Samsung in-app purchase helper in one shared instance that starts payments, looks up
 * the store's currency, restores unconsumed purchases and consumes them once the game server
 * accepts them. init must run first, because the initialized flag gates buy, applyTestMode,
 * queryPaymentRegion and queryPurchases. A completed payment becomes a locally saved Samsung order
 * row. It then goes to onSendNotifyUrl, which asks the server to verify it; on acceptance the row
 * is deleted and the item consumed, and otherwise the row's retry count rises. queryPurchases
 * replays owned, unconsumed items through the same path one at a time, and it consumes an item
 * without delivery once its count reaches 5. Payment timing is shared with BuyManager through its
 * start time and its pending and completed flags, which onPause and uploadEndTime read.
 */
package com.jaltano.sdk.overseas.buy.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.AssetsUtils;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.iapi.PaymentRegionCallBack;
import com.jaltano.sdk.overseas.buy.model.BuyOrderManager;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.network.ApiUrls.ApiEndpoints;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.FacebookEventsSdk;
import com.jaltano.sdk.overseas.statistics.FirebaseEventsSdk;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SamsungPayManager {
    private static final String LOG_PREFIX = "[SamsungPayManager]:";

    /**
     * Set by init and read later by uploadEndTime, the queryPurchases toasts and consume, so those
     * rely on init having run with a non-null context.
     */
    private Context context;

    /**
     * Created eagerly when the class loads; callers share this one instance and its state through
     * getInstance.
     */
    private static final SamsungPayManager instance = new SamsungPayManager();

    /**
     * Obtained lazily from IapHelper.getInstance; each entry point repeats the null check, so a
     * later call can still create it if init did not.
     */
    private IapHelper iapHelper = null;

    /**
     * Set only by init, after the helper is obtained; buy, applyTestMode, queryPaymentRegion and
     * queryPurchases return early while it is false, but consume and onPause do not check it.
     */
    private boolean initialized = false;

    /**
     * True from the start of a queryPurchases run until that run ends, so a second queryPurchases
     * call only shows a progress message instead of starting another run.
     */
    private boolean retryQueryRunning = false;

    /**
     * Payload of the latest buy call, kept so onPause can tag its loading-time report with it.
     */
    private String passThroughParam = "";

    public static SamsungPayManager getInstance() {
        return instance;
    }

    /**
     * Lets callers check whether a restore run started by queryPurchases is still in progress.
     */
    public boolean isRunRetryQuery() {
        return retryQueryRunning;
    }

    /**
     * Obtains the helper and marks the manager ready; a null context returns without setting
     * anything. Errors are printed and uploaded rather than thrown, and if getInstance throws, the
     * initialized flag stays false.
     */
    public void init(Context context) {
        if (context == null) {
            Log.d(LOG_PREFIX + "func is init, context is null");
            return;
        }

        this.context = context;

        Log.d(LOG_PREFIX + "start init");

        try {
            if (iapHelper == null) {
                iapHelper = IapHelper.getInstance(context);
            }

            // Set before the channel lookup, so an error while reading the sandbox setting still
            // leaves the manager usable.
            initialized = true;

            String isSandBox = SDKManager.getInstance().getChannelXml(context, "BN_IS_SANDBOX");
            if ("true".equals(isSandBox)) {
                Log.d(LOG_PREFIX + "isSandBox = true");
                iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            ProtobufUploadData.getInstance().uploadPaymentErrInfo("三星支付初始化异常", e);
        }
    }

    /**
     * Must follow init; it switches the helper to OPERATION_MODE_TEST only when the loaded init
     * data has the Samsung test flag set, and otherwise leaves the operation mode as it was.
     */
    public void applyTestMode(Context context) {
        if (!initialized) {
            Log.d(LOG_PREFIX + "buy ,is not init");
            return;
        }

        if (context == null) {
            Log.d(LOG_PREFIX + "buy, context is null");
            return;
        }

        if (iapHelper == null) {
            iapHelper = IapHelper.getInstance(context);
        }

        if (InitData.getInitData().getContent().isSamsung_test()) {
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        }
    }

    /**
     * Starts a Samsung payment and reports the outcome through callback: code 32 for success, 33
     * for failure and 34 for cancel; the early returns for an uninitialized manager or a null
     * context call nothing. jsonObject supplies the currency and amount for the analytics uploads,
     * and passThroughParam travels with the purchase so restore can match it later.
     */
    public void buy(final Context context, String productId, final String passThroughParam, final JSONObject jsonObject, final ICallback callback) {

        if (!initialized) {
            Log.d(LOG_PREFIX + "buy ,is not init");
            return;
        }

        if (context == null) {
            Log.d(LOG_PREFIX + "buy, context is null");
            return;
        }

        if (iapHelper == null) {
            iapHelper = IapHelper.getInstance(context);
        }

        // Saved before the payment starts so that onPause, which may run while the store screen is
        // open, reports against this payment.
        this.passThroughParam = passThroughParam;

        Log.d(LOG_PREFIX + "start buy");

        try {
            // startPayment returns at once and its boolean is only logged; the listener below runs
            // later with the store's result.
            boolean result = iapHelper.startPayment(productId, passThroughParam, new OnPaymentListener() {
                @Override
                public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
                    String endMsg = "";
                    String devPayload = "";
                    // endCode ends up 1 for success, 0 for cancel and 2 for any failure; together
                    // with endMsg it is reported by the finally block.
                    int endCode = 0;

                    try {
                        if (errorVo != null) {
                            int errCode = errorVo.getErrorCode();
                            String errMsg = errorVo.getErrorString();

                            Log.d(LOG_PREFIX + "Buy func errCode:" + errCode + ",errMsg:" + errMsg + ",detail:" + errorVo.getErrorDetailsString());

                            endMsg = errMsg;

                            // The code treats error code 0 as a completed payment and 1 as a
                            // cancel; any other code is a failure.
                            if (errCode == 0) {
                                if (purchaseVo == null) {
                                    endMsg = LOG_PREFIX + "buy fail, purchaseVo is null";
                                    Log.d(endMsg);

                                    endCode = 2;

                                    ProtobufUploadData.getInstance().uploadPaymentErrInfo("三星支付回调的对象为空", "三星支付回调的对象为空");
                                    callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
                                } else {
                                    String orderId = purchaseVo.getOrderId();
                                    devPayload = purchaseVo.getPassThroughParam();
                                    String purchaseId = purchaseVo.getPurchaseId();
                                    String paymentId = purchaseVo.getPaymentId();
                                    String itemId = purchaseVo.getItemId();

                                    // The order row is saved before the server is notified because
                                    // onSendNotifyUrl reads this row by purchase id to get its
                                    // retry count.
                                    BuyOrderManager.getInstance().saveSamsungOrder(1, devPayload, ApiEndpoints.RESPONSE_106, itemId, purchaseId, orderId, paymentId, SDKManager.getInstance().getApkPackageName(), devPayload);

                                    // The event configuration needs the role id and runs only when
                                    // the context is an Activity.
                                    if (context instanceof Activity) {
                                        String assetsJsonStr = AssetsUtils.getInstance().getAssetsJsonFile("game_config.json");

                                        HashMap<String, Object> roleInfo = SDKManager.getInstance().getRole_info();
                                        OverseasSDK.getInstance().configEvent(itemId, new HashMap<>(), 0, assetsJsonStr, roleInfo.get("rid").toString());
                                    }

                                    // optString yields an empty string for a missing currency or
                                    // amount, so these uploads still run, with blank values.
                                    FirebaseEventsSdk.getInstance().uploadPurchase(String.valueOf(jsonObject.optString("currency")), String.valueOf(jsonObject.optString("amount")), devPayload);
                                    FacebookEventsSdk.getInstance().uploadPurchase(String.valueOf(jsonObject.optString("currency")), String.valueOf(jsonObject.optString("amount")), devPayload);

                                    // Server verification runs in the background with no
                                    // completion callback. The success callback below fires right
                                    // away, before the server has answered, and a failed notify is
                                    // left for queryPurchases to retry.
                                    onSendNotifyUrl(devPayload, purchaseId, ApiEndpoints.RESPONSE_106, null);

                                    endCode = 1;
                                    callback.onFinished(32, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_success")));
                                }
                            } else if (errCode == 1) {
                                endMsg = UIManager.getText("bn_os_buy_cancel");

                                endCode = 0;
                                // The cancel branch shows the same restore-purchase dialog as the
                                // failure branch, then reports code 34.
                                AccountLoginHelper.getInstance().showErrorDialog((Activity) context, UIManager.getText("bn_os_restore_purchase_dialog_msg"));
                                callback.onFinished(34, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_cancel")));
                            } else {
                                int tempCode = errCode;
                                String msg;

                                endCode = 2;

                                AccountLoginHelper.getInstance().showErrorDialog((Activity) context, UIManager.getText("bn_os_restore_purchase_dialog_msg"));

                                // Failures are uploaded with the store's code and message before
                                // the game receives code 33.
                                ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "支付回调返回状态码为失败", "失败状态码为：" + tempCode + ",失败信息为：" + errMsg);
                                callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));

                                msg = "buy fail, errCode:" + errCode + ",errMsg:" + errMsg;
                                Log.d(LOG_PREFIX + msg);
                            }
                        } else {
                            endMsg = "buy, errorVo is null";
                            Log.d(endMsg);
                            endCode = 2;
                            ProtobufUploadData.getInstance().uploadPaymentErrInfo("三星支付回调的异常码对象为空", "三星支付回调的异常码对象为空");
                            callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        endCode = 2;
                        endMsg = t.getMessage();

                        Log.d(LOG_PREFIX + "onPayment err msg:" + t.getMessage());

                        ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "支付方法回调处理异常", t);
                        StatisticsReporter.getInstance().uploadErrorInfo(t);
                        callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
                    } finally {
                        // Runs once per store callback whatever the branch, so the pay-end report
                        // carries the final endCode and endMsg.
                        uploadEndTime(true, devPayload, endCode, endMsg);
                    }
                }
            });

            Log.d(LOG_PREFIX + "buy, result:" + result);

            // Set only once startPayment has returned, whether its result was true or false; this
            // arms onPause to report the time until the first pause.
            BuyManager.getInstance().setPendingFlag(true);
        } catch (Throwable t) {
            // Errors thrown by startPayment itself also reach the game as failure 33, and no
            // listener call follows.
            t.printStackTrace();
            ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "支付方法异常", t);
            StatisticsReporter.getInstance().uploadErrorInfo(t);
            callback.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
        }
    }

    /**
     * Looks up the currency unit and code the store charges in by requesting product details and
     * reading the first product. Failures the store reports go to callback.onFail with code 0; the
     * uninitialized and null-context returns call neither onSuccess nor onFail.
     */
    public void queryPaymentRegion(Context context, final PaymentRegionCallBack callback) {
        if (!initialized) {
            Log.d(LOG_PREFIX + "is not init");
            return;
        }

        if (context == null) {
            Log.d(LOG_PREFIX + "queryPaymentRegion, context is null");
            return;
        }

        if (iapHelper == null) {
            iapHelper = IapHelper.getInstance(context);
        }

        try {
            iapHelper.getProductsDetails("", new OnGetProductsDetailsListener() {
                @Override
                public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> arrayList) {
                    if (errorVo == null) {
                        String errorMsg = "errorVo is null";
                        Log.d(LOG_PREFIX + "queryPaymentRegion " + errorMsg);

                        callback.onFail(0, errorMsg);
                        return;
                    }

                    if (arrayList == null) {
                        String errorMsg = "arrayList is null";
                        Log.d(LOG_PREFIX + "queryPaymentRegion " + errorMsg);

                        callback.onFail(0, errorMsg);

                        return;
                    }

                    try {
                        int errCode = errorVo.getErrorCode();
                        String msg = errorVo.getErrorString();

                        if (errCode != 0) {
                            String errMsg = msg;
                            Log.d(LOG_PREFIX + "queryPaymentRegion err code:" + errCode + ",msg:" + msg);

                            callback.onFail(0, errMsg);
                            return;
                        }

                        // Only the first product's currency is used; an exception from this block
                        // is uploaded by the catch below and reaches neither callback method.
                        ProductVo productVo = arrayList.get(0);

                        String currencyUnit = productVo.getCurrencyUnit();
                        String currencyCode = productVo.getCurrencyCode();

                        callback.onSuccess(currencyUnit, currencyCode);
                    } catch (Throwable t) {
                        t.printStackTrace();

                        Log.d(LOG_PREFIX + "queryPaymentRegion err, msg:" + t);
                        ProtobufUploadData.getInstance().uploadPaymentErrInfo("查询地区 异常", t);
                    }
                }
            });
        } catch (Throwable t) {
            // Errors from starting the request are only printed and uploaded, and callback is not
            // called.
            t.printStackTrace();
            ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "查询地区 异常", t);
        }

    }

    /**
     * Reports how long the payment took, in seconds, once per payment. It first sets the completed
     * flag to payEnd and returns unless BuyManager holds a positive start time and the flag is
     * set. After reporting it clears both, so a repeat call for the same payment does nothing.
     */
    private void uploadEndTime(boolean payEnd, String devPayload, int endCode, String endMsg) {
        try {
            Context context = this.context;
            BuyManager.getInstance().setCompletedFlag(payEnd);
            long startPayTime = BuyManager.getInstance().getStartTime();
            if (startPayTime <= 0 || !BuyManager.getInstance().isCompletedFlag()) {
                return;
            }

            // The start time is subtracted from whole seconds, so it is treated as epoch seconds:
            // a start of 1,000 and a clock of 1,045,500 ms give endTime 1,045 and timeSec 45, sent
            // as the string "45".
            long endTime = System.currentTimeMillis() / 1000;
            long timeSec = endTime - startPayTime;
            StatisticsReporter.getInstance().uploadPayEnd(context, devPayload, timeSec + "", endCode, endMsg);

            BuyManager.getInstance().setStartTime(0);
            BuyManager.getInstance().setCompletedFlag(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Restores purchases the store still lists as owned. Each one is checked against the saved
     * Samsung order rows: items that cannot be delivered or have failed too often are consumed at
     * once, and the rest go to the server one by one through startSendNotifyList. showNoResult
     * controls whether a toast appears when there is nothing left to restore.
     */
    public void queryPurchases(final boolean showNoResult) {
        if (!initialized) {
            Log.d(LOG_PREFIX + "is not init");
            return;
        }

        if (iapHelper == null) {
            Context context = this.context;
            if (context != null) {
                iapHelper = IapHelper.getInstance(context);
            }
        }

        // One restore run at a time: the flag set below is cleared in each ending branch of the
        // listener, when an exception is caught, and by startSendNotifyList once its list is
        // empty.
        if (retryQueryRunning) {
            Log.d(LOG_PREFIX + ": 恢复购买进行中, 请稍候重试");
            MyCommon.showText(context, UIManager.getText("bn_os_buy_restore_progress"));
            return;
        }

        Log.d(LOG_PREFIX + "start queryPurchases");

        retryQueryRunning = true;

        try {
            // The listener runs later; responseResult only tells whether the request was started,
            // and a false value is uploaded as an error.
            boolean responseResult = iapHelper.getOwnedList("item", new OnGetOwnedListListener() {

                @Override
                public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> arrayList) {
                    try {
                        if (errorVo != null) {
                            int errCode = errorVo.getErrorCode();
                            String msg = errorVo.getErrorString();

                            Log.d(LOG_PREFIX + "queryPurchases " + "errCode:" + errCode + " ,msg:" + msg + ",detailMsg:" + errorVo.getErrorDetailsString());

                            if (errCode == 0) {
                                if (arrayList != null) {
                                    if (arrayList.size() > 0) {
                                        // oldList collects the items still to be sent to the
                                        // server; each item added has an order row, found or saved
                                        // just before, which onSendNotifyUrl needs.
                                        List<OwnedProductVo> oldList = new ArrayList<>();
                                        for (OwnedProductVo ownedProductVo : arrayList) {
                                            String signature = ownedProductVo.getPaymentId();
                                            String purchaseId = ownedProductVo.getPurchaseId();
                                            String query_payload = ownedProductVo.getPassThroughParam();
                                            String itemId = ownedProductVo.getItemId();
                                            Log.d(LOG_PREFIX + "queryPurchases all info:" + ownedProductVo.getJsonString());

                                            // Rows are looked up by purchase id, and the result
                                            // selects one of the three cases below.
                                            List<Map<String, Object>> list = BuyOrderManager.getInstance().querySamsungOrders("purchase_id", purchaseId);
                                            if (TextUtils.isEmpty(query_payload) && list.size() <= 0) {
                                                // Unknown order without a payload cannot be delivered, so it is reported and consumed
                                                Log.d(LOG_PREFIX + "当前未消耗订单 devPayload 是空，上报错误日志");
                                                BuyManager.getInstance().uploadBuyInfo(purchaseId, LOG_PREFIX + " 当前未消耗订单 devPayload 是空，上报错误日志");
                                                ProtobufUploadData.getInstance().uploadPaymentErrInfo("Samsung支付-掉单", "Samsung支付异常 Samsung 返回的devPayLoad是空");

                                                consume(purchaseId);
                                            } else if (list.size() > 0) {
                                                // The row's number is its retry count, which
                                                // onSendNotifyUrl raises by one on each failed
                                                // notify. At 5 or more the order row is removed, the
                                                // item is consumed and it is not retried; below 5
                                                // the item is retried. A row at 4, for example, is
                                                // retried; if that notify fails, the count becomes 5
                                                // and the next restore run consumes the item.
                                                int number = Integer.parseInt(list.get(0).get("number").toString());
                                                Log.d(LOG_PREFIX + ": 当前重试次数：" + number);

                                                if (number >= 5) {

                                                    BuyOrderManager.getInstance().removeSamsungOrder(query_payload);

                                                    BuyManager.getInstance().uploadBuyInfo(list.get(0).get("purchase_id").toString(), "[Samsung store] : 当前订单已超出重试回调次数");

                                                    Log.d(LOG_PREFIX + " : 当前数据库订单数据 重试次数到达了 5次 还未成功 , 直接删除订单信息 和 调用消耗商品 , 预防 玩家卡死支付");
                                                    ProtobufUploadData.getInstance().uploadPaymentErrInfo("Samsung-掉单", "Samsung数据库订单数据 重试次数到达了 5次 还未成功 , 直接删除订单信息 和 调用消耗商品 , 预防 玩家卡死支付，devPayLoad：" + query_payload);

                                                    consume(purchaseId);

                                                } else {
                                                    oldList.add(ownedProductVo);
                                                }

                                            } else {

                                                // An owned item with a payload but no row is saved
                                                // now, with its payment id, so that onSendNotifyUrl
                                                // finds a row and can count retries for it.
                                                Log.d(LOG_PREFIX + ":" + "该笔订单不存在表B里 却又devPayload 说明 订单是未完成状态下丢失 表b也要保存一份");
                                                BuyOrderManager.getInstance().saveSamsungOrder(1, query_payload, ApiEndpoints.RESPONSE_106, itemId, purchaseId, "", signature, SDKManager.getInstance().getApkPackageName(), query_payload);

                                                oldList.add(ownedProductVo);
                                            }

                                        }

                                        // Items consumed above are not in oldList; if none remain,
                                        // startSendNotifyList ends the run straight away.
                                        startSendNotifyList(oldList, showNoResult);
                                    } else {
                                        String errMsg = "当前不存在未消耗的订单";
                                        Log.d(LOG_PREFIX + "：" + errMsg);

                                        // An empty owned list ends the run; the no-restore toast
                                        // is shown only when showNoResult is true.
                                        retryQueryRunning = false;

                                        if (!showNoResult) {
                                            return;
                                        }

                                        MyCommon.showText(context, UIManager.getText("bn_os_buy_no_restore"));
                                    }
                                } else {
                                    Log.d(LOG_PREFIX + "getOwnedList arrayList is null");
                                    // A null list also ends the run, with no toast.
                                    retryQueryRunning = false;
                                }
                            } else {
                                // Any nonzero store code ends the run and is uploaded as a custom
                                // error.
                                Log.d(LOG_PREFIX + "queryPurchases, errCode:" + errCode + ",errorMsg:" + msg);

                                ProtobufUploadData.getInstance().uploadCustomErrInfo("三星查询未消耗接口状态码为失败", "errCode:" + errCode + ",errMsg:" + msg);
                                retryQueryRunning = false;
                            }
                        } else {
                            String errMsg = "errorVo is null";
                            Log.d(LOG_PREFIX + "func is queryPurchases," + errMsg);
                            ProtobufUploadData.getInstance().uploadCustomErrInfo("三星查询未消耗接口 errorVo为null", errMsg);
                            retryQueryRunning = false;
                        }
                    } catch (Throwable t) {
                        // An error inside the listener clears the flag so a later restore can
                        // start; items already consumed or saved stay that way.
                        t.printStackTrace();
                        ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "三星查询未消耗接口 onGetOwnedProducts 异常", t);
                        retryQueryRunning = false;
                    }
                }
            });

            if (!responseResult) {
                Log.d(LOG_PREFIX + "func is queryPurchases,responseResult is false");
                ProtobufUploadData.getInstance().uploadPaymentErrInfo("三星查询未消耗接口返回为false ", "responseResult:false");
            }

        } catch (Throwable t) {
            // An error from calling getOwnedList means no listener will run, so the flag is
            // cleared here.
            retryQueryRunning = false;

            t.printStackTrace();
            ProtobufUploadData.getInstance().uploadPaymentErrInfo("三星查询未消耗接口异常", t);
        }

    }

    /**
     * Sends the first item of oldList to the server; the completion callback then removes that
     * item and calls this method again with the rest, so items are verified one at a time in list
     * order. The list is changed in place. onSendNotifyUrl calls the completion from its success,
     * failure and error paths, so the chain moves on even when a notify fails.
     */
    private void startSendNotifyList(final List<OwnedProductVo> oldList, final boolean showNoResult) {
        try {
            // An empty list ends the restore run. With showNoResult the restore-success text is
            // shown whatever the outcome of the individual notifies.
            if (oldList.size() <= 0) {
                retryQueryRunning = false;

                String errMsg = "当前已经没有需要重试的消耗订单";
                Log.d(LOG_PREFIX + "：" + errMsg);

                if (!showNoResult) {
                    return;
                }

                MyCommon.showText(context, UIManager.getText("restore_success"));
                return;
            }

            OwnedProductVo ownedProductVo = oldList.get(0);

            final String devPayload = ownedProductVo.getPassThroughParam();
            final String purchaseId = ownedProductVo.getPurchaseId();

            Log.d(LOG_PREFIX + "startSendNotifyList ,正在尝试发货的订单：" + devPayload);

            onSendNotifyUrl(devPayload, purchaseId, ApiEndpoints.RESPONSE_106, new ICallback() {
                @Override
                public void onFinished(int code, JSONObject json) {
                    // Removing the head before recursing is what advances the chain: with three
                    // items this runs three times, and the fourth call finds the list empty.
                    oldList.remove(0);
                    startSendNotifyList(oldList, showNoResult);
                }
            });

        } catch (Throwable t) {
            // An error stops the chain with the remaining items unsent and clears the running
            // flag, so a later queryPurchases can start.
            t.printStackTrace();

            retryQueryRunning = false;

            String devPayload = "";

            // The head item's payload, when present, identifies the order in the uploaded info;
            // otherwise an empty id is sent.
            if (oldList != null && oldList.size() > 0) {
                if (!TextUtils.isEmpty(oldList.get(0).getPassThroughParam())) {
                    devPayload = oldList.get(0).getPassThroughParam();
                }
            }

            BuyManager.getInstance().uploadBuyInfo(devPayload, LOG_PREFIX + ": 当前重试订单回调失败 , " + t.getMessage());
            Log.d(LOG_PREFIX + ": startSendNotifyList Fail, msg:" + t.getMessage());

            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }

    }

    /**
     * Asks the store to consume the purchase; the outcome only goes to the log and the error
     * uploads, and nothing is called back. It is used after the server accepts an order and when
     * queryPurchases gives up on one.
     */
    public void consume(String purchaseId) {
        Log.d(LOG_PREFIX + "start consume purchaseId:" + purchaseId);

        try {
            if (iapHelper == null) {
                iapHelper = IapHelper.getInstance(context);
            }

            boolean result = iapHelper.consumePurchasedItems(purchaseId, new OnConsumePurchasedItemsListener() {
                @Override
                public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> arrayList) {
                    if (errorVo != null) {
                        int errCode = errorVo.getErrorCode();
                        String errMsg = errorVo.getErrorString();

                        if (errCode == 0) {
                            Log.d(LOG_PREFIX + "consume success");
                        } else {
                            Log.d(LOG_PREFIX + "consume fail,errCode:" + errCode + ",errMsg:" + errMsg);

                            ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "消耗状态码为失败", LOG_PREFIX + "，错误码为:" + errCode + ",错误信息:" + errMsg);
                        }
                    } else {
                        Log.d(LOG_PREFIX + "consume errorVo is null");
                        ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "消耗方法errorVo 为null", "消耗方法errorVo 为null");
                    }
                }
            });

            Log.d(LOG_PREFIX + "consume result:" + result);

        } catch (Throwable t) {
            t.printStackTrace();
            ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "三星消耗接口调用异常", t);
        }
    }

    /**
     * Reports the time from payment start until the app is first paused, which buy enables with
     * setPendingFlag(true). The flag is switched off first so only the first pause after a payment is
     * reported.
     */
    public void onPause(Activity activity) {
        if (BuyManager.getInstance().getStartTime() <= 0 || !BuyManager.getInstance().isPendingFlag()) {
            Log.d(LOG_PREFIX + "onPause StartPayTime <= 0");
            return;
        }

        BuyManager.getInstance().setPendingFlag(false);
        long endTime = System.currentTimeMillis() / 1000;
        long timeSec = endTime - BuyManager.getInstance().getStartTime();
        StatisticsReporter.getInstance().uploadPayLoaded(activity, passThroughParam, timeSec + "");
    }

    /**
     * Asks the game server to verify and deliver the order, then updates the saved row: with ret 1
     * the row is removed and the item consumed, otherwise the retry count is stored as number + 1.
     * Both callers pass the purchase id as paymentId, and a row for it must already exist because
     * its count is read first. finishCallback, when given, is called once per request on success,
     * failure or error.
     */
    private void onSendNotifyUrl(final String passPayLoad, final String paymentId, String RequestResponse_Types, final ICallback finishCallback) {
        Log.d(LOG_PREFIX + "start onSendNotifyUrl");
        List<Map<String, Object>> list = BuyOrderManager.getInstance().querySamsungOrders("purchase_id", paymentId);
        // number is the current retry count of the first matching row; the failure paths below
        // store number + 1, so a row at 2 becomes 3.
        final int number = Integer.parseInt(list.get(0).get("number") + "");

        try {
            OverseasApiClient.getInstance().verifyPurchase(passPayLoad, paymentId, RequestResponse_Types, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int statusCode, Call call, Response response, Object result) {
                    try {
                        // An empty response leaves the row and its count untouched and only
                        // signals completion.
                        if (!String.valueOf(result).isEmpty()) {
                            JSONObject json = new JSONObject(String.valueOf(result));
                            int ret = json.optInt("ret");
                            String msg = json.optString("msg");

                            if (ret == 1) {
                                // An is_fst value of "1" in the content object also uploads a
                                // first_purchase event.
                                if (json.optJSONObject("content").optString("is_fst").equals("1")) {
                                    BN_AnalyticsSDK.getInstance().uploadDefEvent("", "first_purchase", new HashMap<>());
                                }

                                Log.d(LOG_PREFIX + ": onSendNotifyUrl Success , delOrderInfo , start consume");
                                // Consumption waits for the server's acceptance, so an item whose
                                // notify fails stays owned and unconsumed for queryPurchases to
                                // retry.
                                BuyOrderManager.getInstance().removeSamsungOrder(passPayLoad);

                                consume(paymentId);
                            } else {
                                Log.d(LOG_PREFIX + "onSendNotifyUrl fail,server msg:" + msg);
                                BuyOrderManager.getInstance().reportSamsungNotifyFail(number + 1, passPayLoad);
                            }
                        }
                    } catch (Throwable t) {
                        // A response that cannot be handled counts as a failed notify and raises
                        // the retry count.
                        t.printStackTrace();
                        BuyOrderManager.getInstance().reportSamsungNotifyFail(number + 1, passPayLoad);
                        StatisticsReporter.getInstance().uploadErrorInfo(t);
                        ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "三星服务端发货请求处理异常", t);
                    }

                    // Completion is signalled after each success response, whether or not the
                    // server accepted the order.
                    if (finishCallback != null) {
                        finishCallback.onFinished(0, MyCommon.jsonMsg("请求单笔订单完毕"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Call call, String error) {
                    // A network failure also raises the retry count before completion is
                    // signalled.
                    BuyOrderManager.getInstance().reportSamsungNotifyFail(number + 1, passPayLoad);
                    if (finishCallback != null) {
                        finishCallback.onFinished(0, MyCommon.jsonMsg("请求单笔订单完毕"));
                    }
                }
            });

        } catch (Throwable t) {
            // If the request cannot be made, the count is left as it is, but completion is still
            // signalled so a restore chain continues.
            t.printStackTrace();
            ProtobufUploadData.getInstance().uploadPaymentErrInfo(LOG_PREFIX + "服务端发货接口调用异常 ", t);
            if (finishCallback != null) {
                finishCallback.onFinished(0, MyCommon.jsonMsg("请求单笔订单完毕"));
            }

        }

    }
}
