/*
 * Keeps purchase orders in local databases and builds the MD5 payment signature. init must run
 * first. It creates the game-side order DAO and only the one store DAO that matches the configured
 * payment type, so only the save, report, remove and query methods for that store may be called.
 * The fields for the other stores stay null. The save and report methods are used in pairs with
 * remove: a store order is inserted with a send count, the count is updated on each failed notify,
 * and the row is deleted by local order id once handled. showBuyView separately opens the web
 * payment dialog.
 */
package com.jaltano.sdk.overseas.buy.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.buy.view.BuyFragment;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.database.buy.OneStoreOrderDao;
import com.jaltano.sdk.overseas.database.buy.OrderDao;
import com.jaltano.sdk.overseas.database.buy.RequestOrderDao;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.params.BN_ParamKey;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BuyOrderManager {
    /**
     * Created eagerly, so getInstance never returns null, but its DAO fields stay null until init.
     */
    private static BuyOrderManager INSTANCE = new BuyOrderManager();
    private RequestOrderDao orderDb;

    private OrderDao googlePlayDb;
    private OneStoreOrderDao onestoreDb;
    private OrderDao.OrderInfoDao samsungDb;

    /**
     * Used both as the fragment's view type and as its FragmentManager tag.
     */
    public static String VIEW_TYPE = "buyView";

    public static BuyOrderManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化数据库
     */
    public final void init(Activity activity) {
        // Any failure is reported and swallowed. The fields set before the failure stay set and
        // the rest stay null, for example orderDb created but no store DAO.
        try {
            orderDb = new RequestOrderDao(activity);
            String paymentType = SdkInfo.getInstance().getSdkPaymentType(activity);
            // A type other than "1", "2" or "3" creates no store DAO. A null type throws when
            // switched on, inside the try, after orderDb is already set.
            switch (paymentType) {
                case "1":
                    googlePlayDb = new OrderDao(activity);
                    break;

                case "2":
                    onestoreDb = new OneStoreOrderDao(activity);
                    break;

                case "3":
                    samsungDb = new OrderDao.OrderInfoDao(activity);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }

    }

    /**
     * The bundle must carry an "orderInfo" JSON string, which BuyFragment.onStart parses. If show
     * throws, the error is only printed and the callback is never told.
     */
    public static void showBuyView(Activity activity, Bundle bundle, ICallback callback) {
        BuyFragment buyFragment = new BuyFragment();
        buyFragment.setCallBack(callback);
        buyFragment.setBundleInfo(bundle);
        buyFragment.setViewType(VIEW_TYPE);
        buyFragment.disableBackPress(false);
        try {
            buyFragment.show(activity.getFragmentManager(), VIEW_TYPE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


	/**
	 * 校验支付参数
	 * @param orderInfo
	 * @return 缺少的第一个参数名，不缺则返回空串
	 */
    private String findMissingKey(HashMap<String, Object> orderInfo) {
        // Returns the first required key, in the fixed order below, that the map lacks. For
        // example, a map missing both "currency" and "desc" yields "currency". It checks only that
        // a key is present, so a key mapped to null or "" passes.
        try {
			List<String> tmpMustKeys = new ArrayList<String>();
			String[] tmpKeys = new String[] { "cp_order_id", "role_id",
					"role_name", "role_level", "vip_level", "server_id",
					"server_name", "amount", "currency", "product_count",
					"product_name", "product_type", "product_id", "desc",
					"rate", "notify_url" };
			for (int i = 0; i < tmpKeys.length; i++) {
				// add(i, ...) with i equal to the current size appends, so the list keeps the
				// array order.
				tmpMustKeys.add(i, tmpKeys[i]);
			}
			for (int i = 0; i < tmpMustKeys.size(); i++) {
				if (!orderInfo.containsKey(tmpMustKeys.get(i))) {
					return tmpMustKeys.get(i);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
    
    private static List<String> getRequiredKeys() {
        // Same keys and order as findMissingKey.
        List<String> tmpMustKeys = new ArrayList<String>();
        String[] tmpKeys = new String[] { "cp_order_id", "role_id",
                "role_name", "role_level", "vip_level", "server_id",
                "server_name", "amount", "currency", "product_count",
                "product_name", "product_type", "product_id", "desc",
                "rate", "notify_url"
        };
        for (int i = 0; i < tmpKeys.length; i++) {
            tmpMustKeys.add(i, tmpKeys[i]);
        }
        return tmpMustKeys;

    }
    /**
     * 将PAY类各字段的值放入列表
     * @param params
     * @return
     */
    private static List<String> getPayFieldValues(final BN_ParamKey.PAY params) {
        final ArrayList<String> payArray = new ArrayList<String>();
        try {
            // getDeclaredFields gives no guaranteed order, so list positions are not tied to
            // particular fields. A null field value throws on toString, and the list built so far
            // is returned.
            for (final Field tmp : params.getClass().getDeclaredFields()) {
                tmp.setAccessible(true);
                payArray.add(tmp.get(params).toString()); //take object, get its value
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return payArray;
    }


    /**
     * 生成支付签名
     * @param timestamp
     * @param cpOrderId
     * @return
     */
    public static String buildSign(long timestamp, String cpOrderId) {
        String appId = SDKManager.getInstance().getAppID();
        String userId = UserInfo.getInstance().getUid();
        String userName = UserInfo.getInstance().getUserName();
        String key = SDKManager.getInstance().getPaySign();

        // Returns "" when any of these three is empty. The pay key and cpOrderId are not checked,
        // and a null one is concatenated as "null".
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(userName)) {
            return "";
        }

        // Parts are joined with no separators except the literal "c1=". For example, timestamp
        // 100, appId "a", cpOrderId "o", uid "u", name "n" and key "k" give md5("100ac1=ounk").
        String beforeMd5Sign = "" + timestamp + appId + "c1=" + cpOrderId
                + userId + userName + key;
        return Cryptography.md5(beforeMd5Sign);
    }

    /**
     * 保存google_play订单
     *
     * @param number  未使用
     * @param bnOrderId  本地订单号
     * @param productId  道具id
     * @param googleOrder google订单号
     * @param originalJson 账单信息
     * @param originalSign 签名
     * @param callbackUrl 回调网址
     */
    public final void saveGooglePlayOrder(int number, String bnOrderId, String productId,
                                          String googleOrder, String originalJson, String originalSign, String callbackUrl) {
        // The uid is read at save time, so the row belongs to whoever is logged in now. The 1 and
        // 0 are fixed in every insert, and the time is the current unix time.
        String uid = UserInfo.getInstance().getUid();
        googlePlayDb.insertOrder(1, uid, bnOrderId, productId, 0, googleOrder,
                originalJson, originalSign, callbackUrl, TimeUtil.unixTime());
    }

    /**
     * 保存onestore订单
     * @param number  未使用
     * @param bnOrderId  本地订单号
     * @param productId  道具id
     * @param onestoreToken
     * @param originalJson 账单信息
     * @param originalSign 签名
     * @param callbackUrl 回调网址
     * @param extra1
     * @param extra2
     */
    public final void saveOnestoreOrder(int number, String bnOrderId, String productId, String onestoreToken, String originalJson, String originalSign, String callbackUrl, String extra1, String extra2) {
        // Same insert pattern as the first store: current uid, fixed 1 and 0, and the current
        // time. The two extra fields are stored after the callback URL.
        String uid = UserInfo.getInstance().getUid();
        onestoreDb.insertOrder(1, uid, bnOrderId, productId, 0, onestoreToken,
                originalJson, originalSign, callbackUrl, extra1, extra2, TimeUtil.unixTime());
    }

    /**
     * 保存samsung订单
     *
     * @param number  未使用
     * @param bnOrderId  本地订单号
     * @param productId  道具id
     * @param purchaseid samsung订单号
     * @param verifyObj 账单信息
     * @param verifyData 签名
     * @param callbackUrl 回调网址
     * @param extra1
     * @param extra2
     */
    public final void saveSamsungOrder(int number, String bnOrderId, String productId,
                                       String purchaseid, String verifyObj, String verifyData, String callbackUrl, String extra1, String extra2) {
        // Same insert pattern: current uid, fixed 1 and 0, and the current time.
        String uid = UserInfo.getInstance().getUid();
        samsungDb.insertOrder(1, uid, bnOrderId, productId, 0, purchaseid,
                verifyObj, verifyData, callbackUrl, extra1, extra2, TimeUtil.unixTime());
    }

	/**
	 * 通知失败更新发送次数数数
	 *
	 * @param upDateSendNumber
	 * @param bnOrderId
	 */
    public final void reportGooglePlayNotifyFail(final int upDateSendNumber, final String bnOrderId) {
        // The caller supplies the new count, which is stored as its decimal string in "number". It
        // is not incremented here.
        String tmpUpDateSendNumber = String.valueOf(upDateSendNumber);
        Log.d("[Google Play] : onSendNotifyUrl Fail , upDateSendNumber : " + tmpUpDateSendNumber + " , bnOrderID : " + bnOrderId);
        googlePlayDb.updateColumn("number", tmpUpDateSendNumber, "order_id", bnOrderId);
    }

    /**
     * 通知失败更新发送次数数数
     *
     * @param upDateSendNumber
     * @param bnOrderId
     */
    public final void reportOnestoreNotifyFail(final int upDateSendNumber, final String bnOrderId) {
        String tmpUpDateSendNumber = String.valueOf(upDateSendNumber);
        Log.d("[ONEstore] : onSendNotifyUrl Fail , upDateSendNumber : " + tmpUpDateSendNumber + " , bnOrderID : " + bnOrderId);
        // Goes through updateField on this DAO, where the other two stores use updateColumn. The
        // same column and key are used.
        onestoreDb.updateField("number", tmpUpDateSendNumber, "order_id", bnOrderId);
    }

    /**
     * 通知失败更新发送次数数数
     *
     * @param upDateSendNumber
     * @param bnOrderId
     */
    public final void reportSamsungNotifyFail(final int upDateSendNumber, final String bnOrderId) {
        String tmpUpDateSendNumber = String.valueOf(upDateSendNumber);
        Log.d("[samsung] : onSendNotifyUrl Fail , upDateSendNumber : " + tmpUpDateSendNumber + " , bnOrderID : " + bnOrderId);
        samsungDb.updateColumn("number", tmpUpDateSendNumber, "order_id", bnOrderId);
    }


    /**
     * 根据本地订单号删除google_play订单
     * @param bnOrderId
     */
    public final void removeGooglePlayOrder(final String bnOrderId) {
        // Deletes every row whose order_id matches, typically after the notify has succeeded.
        googlePlayDb.deleteByOrderId(bnOrderId);
    }

    /**
     * 根据本地订单号删除onestore订单
     * @param bnOrderId
     */
    public final void removeOnestoreOrder(final String bnOrderId) {
        onestoreDb.deleteByOrderId(bnOrderId);
    }

    /**
     * 根据本地订单号删除samsung订单
     * @param bnOrderId
     */
    public final void removeSamsungOrder(final String bnOrderId) {
        samsungDb.deleteByOrderId(bnOrderId);
    }


    public final void updateGooglePlayOrder(String GoogleToken) {
        // Deletes the rows matching the token; it updates nothing.
        googlePlayDb.deleteByGoogleToken(GoogleToken);
    }

    private void updateOnestoreOrder(String sign) {
        // Deletes the rows matching the signature.
        onestoreDb.deleteBySign(sign);
    }

    /**
     * 查询google_play订单
     * @param columnName
     * @param value
     * @return 订单列表
     */
    public final List<Map<String, Object>> queryGooglePlayOrders(String columnName, String value) {
        // Always reads the "order_info" table and filters by one column equal to value.
        List<Map<String, Object>> unpaidOrders = googlePlayDb.queryOrders("order_info", columnName, value);
        return unpaidOrders;
    }

    /**
     * 查询onestore订单
     * @param columnName
     * @param value
     * @return 订单列表
     */
    public final List<Map<String, Object>> queryOnestoreOrders(String columnName, String value) {
        List<Map<String, Object>> unpaidOrders = onestoreDb.queryOrders("order_info", columnName, value);
        return unpaidOrders;
    }

    /**
     * 查询samsung订单
     * @param columnName
     * @param value
     * @return 订单列表
     */
    public final List<Map<String, Object>> querySamsungOrders(String columnName, String value) {
        List<Map<String, Object>> unpaidOrders = samsungDb.queryOrders("order_info", columnName, value);
        return unpaidOrders;
    }

    /**
     * 保存CP游戏内订单
     * @param type
     * @param cpOrderId
     * @param bnOrderId
     * @param exchangeId
     * @param sign
     */
    public final void saveCpOrder(final int type, final String cpOrderId,
                                  final String bnOrderId, final String exchangeId, final String sign) {
        // Only cpOrderId, bnOrderId, exchangeId and sign are stored, with a fixed leading 1 and
        // the current unix time. The type argument does not reach the insert.
        orderDb.insertOrder(1, cpOrderId, bnOrderId, exchangeId, sign,
                TimeUtil.unixTime());
    }

    /**
     * 根据本地订单号将订单状态置为0
     * @param status
     * @param bnOrderId
     */
    public final void updateOrderStatus(int status, String bnOrderId) {
        orderDb.updateColumn("status",String.valueOf(0), "bn_order_id", bnOrderId);
    }

    /**
     * 根据本地订单删除游戏内订单
     * @param bnOrderId
     */
    public final void removeCpOrder(final String bnOrderId) {
        orderDb.deleteByBnOrderId(bnOrderId);
    }

    /**
     * 根据过期时间和用户ID删除游戏内订单
     * @param userId
     * @param currentTime
     */
    public final void removeExpiredOrders(final String userId, final long currentTime) {
        // The cutoff is three days in seconds (259200) before currentTime, so currentTime must be
        // in seconds, like TimeUtil.unixTime. For example, 1000000 gives a cutoff of 740800.
        orderDb.deleteExpiredOrders(userId, currentTime - 3 * 24 * 60 * 60);
    }

    /**
     * 根据CPORDER查询订单
     * @param cpOrderId
     * @param queryType
     * @return
     */
    private List<Map<String, Object>> queryPendingOrders(String cpOrderId, String queryType) {
        // Reads "order_info" filtered by the cp order id and the query type.
        return orderDb.queryAllOrders("order_info", cpOrderId, queryType);
    }

    /**
     * 根据SKU查询订单
     * @param skuId
     * @param goodId
     * @param userId
     * @return
     */
    public final List<Map<String, Object>> queryOrders(String skuId, int goodId, String userId) {
        // Filters by sku and user only. goodId does not reach the query.
        return orderDb.queryOrdersBySku("order_info", skuId, userId);
    }
}
