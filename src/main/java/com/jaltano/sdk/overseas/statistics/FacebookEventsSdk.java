/*
 * Sends game analytics events to the Facebook App Events logger through one eagerly created shared
 * instance. init must succeed first: it creates the logger from an Activity and sets the
 * initialized flag, and until then every upload method only writes a debug log and returns. Each
 * upload builds a Bundle of string parameters and logs one or more named events. uploadLevelUp
 * routes through uploadCustomEvent and adds a milestone event when the level appears in the level
 * table. Any Throwable raised while logging is forwarded to StatisticsReporter instead of reaching
 * the caller, and most handlers also print the stack trace.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.jaltano.sdk.overseas.common.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

/**
 * Facebook 事件工具类
 */
public final class FacebookEventsSdk {
    private static FacebookEventsSdk instance = new FacebookEventsSdk();

    /**
     * Null until init succeeds; the initialized flag guards every use of it.
     */
    private AppEventsLogger logger;
    private String logPrefix = "[OsFacebookAppEvens]:";

    /**
     * 是否已初始化
     */
    private boolean initialized = false;

    /**
     * 角色等级数组
     */
    private String[] levels = {"10", "15", "32", "36", "40", "50", "60", "70", "80", "90", "100", "110"};

    public static FacebookEventsSdk getInstance() {
        return instance;
    }

    /**
     * A null Activity leaves the instance uninitialized. The flag is set only after newLogger
     * returns, so a throw there also keeps uploads disabled. Calling init again replaces the
     * logger.
     */
    public final void init(Activity activity) {
        if (activity == null) {
            Log.d(logPrefix + " Init Fail , Activity is Empty");
            return;
        }
        try {
            Log.d(logPrefix + " Init Start");
            logger = AppEventsLogger.newLogger(activity);
            Log.d(logPrefix + " Init Success");
            initialized = true;
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * facebook SDK 激活上报
     */
    private void uploadFirstOpen() {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            logger.logEvent("first_open");
            Log.d(logPrefix + "FbUploadActivation[first_open]");
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Each map value is converted with toString, so {"level": 32} arrives as level="32". A null
     * value throws inside the loop, the catch reports it, and the event is not logged. A null or
     * empty map logs the bare event name.
     */
    public final void uploadCustomEvent(String name, HashMap<String, Object> extraMap) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle bundle = new Bundle();
            if (extraMap != null && !extraMap.isEmpty()) {
                for (String key : extraMap.keySet()) {
                    bundle.putString(key, extraMap.get(key).toString());
                }
                logger.logEvent(name, bundle);
            } else {
                logger.logEvent(name);
            }
            // When no parameters were given, the bundle printed here is the empty one that was
            // never sent.
            Log.d(logPrefix + " uploadCustomEvent[" + name + "] Success eventValues:" + bundle.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 上传登陆事件
     */
    private void uploadLoginEvent(String Channel) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle parameters = new Bundle();
            // The channel is stored under the custom key login_in rather than a standard App
            // Events parameter.
            parameters.putString("login_in", Channel);
            logger.logEvent("login", parameters);
            Log.d(logPrefix + " FbUploadLoginEvens[login] ");
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 上传注册事件
     */
    private void uploadSignUp(String Channel) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle parameter = new Bundle();
            parameter.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, Channel);
            // The same parameters are logged twice: once as the standard completed-registration
            // event and once under the custom name register.
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameter);
            logger.logEvent("register", parameter);
            Log.d(logPrefix + " FbUpLoadSignUp[register] ");
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }

    }

    /**
     * 上传购买成功事件
     */
    public final void uploadPurchase(String currency, String value, String orderSn) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle parameter = new Bundle();
            parameter.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency); //购买货币
            parameter.putString("amount", value); //消费金额，只允许数值
            parameter.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderSn); //购买单号
            // Parsing and Currency.getInstance both run before anything is logged, so a
            // non-numeric value or an unknown currency code skips both events. new
            // BigDecimal(double) keeps the exact binary value, and rounding to two places half-up
            // restores cents. For example, "9.99" becomes 9.9900000000000002… and then 9.99.
            double amount = Double.parseDouble(value);
            BigDecimal payment = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
            logger.logPurchase(payment, Currency.getInstance(currency));
            // The custom purchase event keeps the amount as the original string, alongside the
            // currency and order id.
            logger.logEvent("purchase", parameter);
            Log.d(logPrefix + " FbUpLoadPurchaseSuccess[purchase] " + parameter.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 创建角色事件
     */
    private void uploadCreateRole() {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            Bundle createRole = new Bundle();
            createRole.putString("creat_role", "creat_role");
            logger.logEvent("creat_role",createRole);
            Log.d(logPrefix + "upLoadCreateRole Success");
        } catch (Throwable e) {
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Returns the matching table entry, or an empty string when the level is not a milestone. A
     * null level throws NullPointerException, which the caller's catch handles.
     */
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
     * 角色升级
     */
    public final void uploadLevelUp(String level) {
        if (!initialized) {
            Log.d(logPrefix + "is not init");
            return;
        }
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("level",level);
            // uploadCustomEvent has its own initialized check and catch, so a failure there is
            // reported but does not stop the milestone step below.
            uploadCustomEvent("level",map);
            Log.d(logPrefix + "FbUpLoadLevelUp Success level:" + level);
            //升级后，通过findLevel接口，获取升级打点表里的等级进行上报打点
            String newLevel = findLevel(level);
            if (!TextUtils.isEmpty(newLevel)) {
                Log.d(logPrefix + "通用打点角色等级上报 角色等级为："+"rolelevel=" + newLevel);
                // For example, "32" also logs rolelevel32 with the same level parameter, while
                // "33" matches nothing and logs only the level event.
                uploadCustomEvent("rolelevel" + newLevel,map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


}
