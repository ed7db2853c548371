/*
 * Sends game analytics events to Firebase Analytics through one eagerly created shared instance,
 * and fetches the app instance id in the background. init gets the FirebaseAnalytics instance,
 * starts the id fetch and then sets the initialized flag; until that flag is set, every upload
 * method only logs and returns. Uploads build a Bundle and call logEvent, and uploadPurchase and
 * uploadLevelUp add follow-up events through uploadCustomEvent. uploadOnlineTime keeps a running
 * counter in SdCardDataManager and logs threshold events when it reaches 60 and 120. Throwables
 * from logging are reported rather than thrown to the caller.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.entity.AnalyticsInfo;

import java.util.HashMap;

/**
 * firebaseAnalytics 事件工具类
 */
public final class FirebaseEventsSdk {
    private static FirebaseEventsSdk instance = new FirebaseEventsSdk();

    private FirebaseAnalytics analytics;
    private static String logPrefix = "[OS FirebaseAnlytics]:";

    /**
     * 是否已初始化
     */
    private boolean initialized = false;

    /**
     * firebase角色升级等级数组
     */
    private String[] levels = {"10", "15", "32", "36", "40", "50", "60", "70", "80", "90", "100", "110"};

    /**
     * firebase的唯一实例id
     */
    private String appInstanceId = "";

    /**
     * 获取AppInstanceId的尝试次数
     */
    private int failCount = 0;


    public static FirebaseEventsSdk getInstance() {
        return instance;
    }

    /**
     * A read right after the first init returns "", because the value is only stored by a callback
     * that runs at least 500 ms later.
     */
    public final String getAppInstanceId() {
        return appInstanceId;
    }

    /**
     * fetchAppInstanceId catches its own errors, so init still marks the instance initialized when
     * the id fetch fails.
     */
    public final void init(Activity activity) {
        if (activity == null) {
            Log.d(logPrefix + " Init Fail , Activity is Empty");
            return;
        }
        try {
            Log.d(logPrefix + " Init Start");
            analytics = FirebaseAnalytics.getInstance(activity);
            fetchAppInstanceId();
            Log.d(logPrefix + " Init Success");
            initialized = true;
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 获取AppInstanceId
     * <p>
     * 说明：500ms后检查获取结果，未成功或结果为空则再次获取，直到获取成功或尝试次数达到10次
     */
    private void fetchAppInstanceId() {
        try {
            // The counter is incremented before the check and never reset. Calls 1 through 9
            // request an id and the tenth returns, so at most nine requests are made for the life
            // of this instance, shared across repeated init calls.
            failCount++;
            if (failCount >= 10) {
                Log.d(logPrefix + " getAppInstanceId fail, fail num >= 10");
                return;
            }
            Log.d(logPrefix + " getAppInstanceId start");
            final Task<String> task = analytics.getAppInstanceId();
            final FirebaseEventsSdk self = this;
            // new Handler() binds to the calling thread's Looper, so the check below runs on that
            // thread. A thread without a Looper throws here, and the catch below reports it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task is checked once, without waiting. If it is unfinished, failed, or
                    // returned null or an empty id, another request is made through the same
                    // counter.
                    if (task.isSuccessful()) {
                        self.appInstanceId = task.getResult();
                        Log.d(logPrefix + " getAppInstanceId success, id = " + self.appInstanceId);
                        if (!TextUtils.isEmpty(self.appInstanceId)) {
                            return;
                        }
                    }
                    self.fetchAppInstanceId();
                }
            }, 500);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w(logPrefix + " getAppInstanceId fail, msg: " + e.getMessage());
            // Fetch errors go to ProtobufUploadData's payment error upload with a fixed
            // description instead of StatisticsReporter.
            ProtobufUploadData.getInstance().uploadPaymentErrInfo("获取AppInstanceId失败", e);
        }
    }

    /**
     * Unlike the Facebook counterpart, this always passes a Bundle, which stays empty when extra
     * is null or empty. Values are stored via toString, and a null value throws before logEvent,
     * so nothing is logged.
     */
    public final void uploadCustomEvent(String eventName, HashMap<String, Object> extra) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle eventValues = new Bundle();
            if (extra != null && !extra.isEmpty()) {
                for (String key : extra.keySet()) {
                    eventValues.putString(key, extra.get(key).toString());
                }
            }
            analytics.logEvent(eventName, eventValues);
            Log.d(logPrefix + " uploadCustomEvent[" + eventName + "] Success eventValues:" + eventValues.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 上报Firebase登陆事件
     *
     * @param channel 登陆渠道
     */
    private void uploadLoginEvent(String channel) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle firebaseParam = new Bundle();
            firebaseParam.putString("method", channel);
            analytics.logEvent("login", firebaseParam);
            Log.d(logPrefix + " upLoadLoginInfo Success loginType:" + channel);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 上报Firebase注册事件
     *
     * @param sigUpInfo 注册信息
     */
    private void uploadSignUp(AnalyticsInfo sigUpInfo) {

        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle firebaseParam = new Bundle();
            // sigUpInfo and its login field must be non-null; otherwise the NullPointerException
            // is caught and reported, and no event is logged.
            firebaseParam.putString("method", sigUpInfo.login.type);
            analytics.logEvent("sign_up", firebaseParam);
            Log.d(logPrefix + "upLoadSignUp Success sigUpInfo:" + sigUpInfo.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 上报购买事件
     *
     * @param currency      货币
     * @param value         金额
     * @param transactionId 订单号
     */
    public final void uploadPurchase(String currency, String value, String transactionId) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            // value is not parsed here; it is sent as a string, with shipping and tax fixed at 0
            // and an empty coupon.
            Bundle purchaseInfo = new Bundle();
            purchaseInfo.putString("currency", currency);
            purchaseInfo.putString("value", value);//购买总金额
            purchaseInfo.putString("transaction_id", transactionId);//订单号
            purchaseInfo.putDouble("shipping", 0);
            purchaseInfo.putDouble("tax", 0);
            purchaseInfo.putString("coupon", "");

            analytics.logEvent("ecommerce_purchase", purchaseInfo);
            // A second purchase event follows, and uploadCustomEvent still sends it with an empty
            // Bundle.
            uploadCustomEvent("purchase", null);
            Log.d(logPrefix + "upLoadPurchaseSuccess Success purchaseInfo:" + "currency=" + currency + "value=" + value + "transaction_id=" + transactionId);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 上报创角事件
     */
    private void uploadCreateRole() {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            analytics.logEvent("creat_role", new Bundle());
            Log.d(logPrefix + "upLoadCreateRole Success");
        } catch (Throwable e) {
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    private String findLevel(String level) {
        for (int i = 0; i < this.levels.length; i++) {
            String lev = this.levels[i];
            if (level.equals(lev)) {
                return lev;
            }
        }
        return "";
    }

    /**
     * 上报升级事件
     *
     * @param level 角色等级
     */
    public final void uploadLevelUp(String level) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle levelUpInfo = new Bundle();
            levelUpInfo.putString("level", level);
            // The standard level_up event carries the level. A milestone level then also logs
            // rolelevel plus the level with no parameters, so "60" logs rolelevel60.
            analytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, levelUpInfo);
            Log.d(logPrefix + "upLoiadLevelUp Success level:" + level);
            // 升级后，通过findLevel接口，获取升级打点表里的等级进行上报打点
            String newLevel = findLevel(level);
            if (!TextUtils.isEmpty(newLevel)) {
                Log.d(logPrefix + "通用打点角色等级上报 角色等级为：" + "rolelevel" + newLevel);
                uploadCustomEvent("rolelevel" + newLevel, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    /**
     * 上报在线时长事件
     */
    public final void uploadOnlineTime() {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle bundle = new Bundle();
            // The stored counter is set to 2 on the first call and grows by 2 on each later call,
            // so call n stores 2n. online_time_1 is therefore logged on the 30th call (60) and
            // online_time_2 on the 60th (120).
            String onlineTime = SdCardDataManager.getInstance().getOnlineTimeData("OnlineTime");
            if (!TextUtils.isEmpty(onlineTime)) {
                // A stored value that is not an integer makes parseInt throw; the catch reports it
                // and the counter is left unchanged.
                int time = Integer.parseInt(onlineTime) + 2;
                SdCardDataManager.getInstance().saveOnlineData("OnlineTime", time + "");
                // The saved value is read back and compared as text, so only exactly 30, 60 and
                // 120 act as thresholds. Other values, including every value past 120, log
                // nothing.
                String newTime = SdCardDataManager.getInstance().getOnlineTimeData("OnlineTime");
                if (newTime.equals("30")) {
                    // firebase不做30分钟的时长上报
                } else if (newTime.equals("60")) {
                    analytics.logEvent("online_time_1", bundle);
                    Log.d(logPrefix + "online_time_1 upload Success");
                } else if (newTime.equals("120")) {
                    analytics.logEvent("online_time_2", bundle);
                    // Reaching 120 also calls StatisticsReporter.stopHeartbeat.
                    StatisticsReporter.getInstance().stopHeartbeat();
                    Log.d(logPrefix + "online_time_2 upload Success");
                }
            } else {
                SdCardDataManager.getInstance().saveOnlineData("OnlineTime", 2 + "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

}
