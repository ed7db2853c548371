/*
 * Wraps AppsFlyerLib for the SDK. init reads the dev key from a string resource, initializes and
 * starts the library, and only then records the Application as context. Each upload method checks
 * that context first, so calls made before a successful init only log and return. Events go out
 * through logEvent with a listener that just logs the outcome, and exceptions are forwarded to
 * StatisticsReporter. uploadCustomEvent also mirrors each event to
 * StatisticsReporter.uploadAfCustom, and uploadSecondDay uses SdCardDataManager as a persisted
 * once-only flag.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.Map;

public class OsAppsFlyer {
    private static final OsAppsFlyer instance = new OsAppsFlyer();
    /**
     * Set only after the init calls complete without throwing. It doubles as the "initialized"
     * flag for every other method.
     */
    private Context context;
    private String devKey = "";

    public static OsAppsFlyer getInstance() {
        return instance;
    }

    public void init(Application app) {
        Log.d("[AppsFlyer] Init Start");
        if (app != null) {
            devKey = app.getString(UIManager.getString(app, "bn_af_dev_key"));
            try {
                AppsFlyerConversionListener conversionDataListener = setAppsFlyerConversionListener();
                AppsFlyerLib.getInstance().init(devKey, conversionDataListener, app);
                // start follows init, which registers the conversion listener built below.
                AppsFlyerLib.getInstance().start(app);
                AppsFlyerLib.getInstance().setDebugLog(false);
                Log.d("[AppsFlyer] Init Success");
                // Assigned last, so if any library call above throws, context stays null and the
                // later methods keep refusing to send.
                this.context = app;
            } catch (Throwable ex) {
                ex.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(ex);
            }
        } else {
            Log.d("[AppsFlyer] Init Fail , Activity is Empty");
        }
    }

    /**
     * Builds a new listener on each call. Its callbacks only log attribution data or error text,
     * and nothing is stored.
     */
    public AppsFlyerConversionListener setAppsFlyerConversionListener(){
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                for (String attrName : data.keySet()) {
                    Log.d("attribute: " + attrName + " = " + data.get(attrName));
                }
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("error onAttributionFailure : " + errorMessage);
            }
        };
    }

    /**
     * Returns "" both when the wrapper is not initialized and when the library call throws, so
     * callers cannot tell those cases from an empty id.
     */
    public String getAppsFlyerUID() {
        try {
            if (context != null) {
                return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            }else{
                Log.d("[AppsFlyer] getAppsFlyerUID Fail, Not Initialized");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
        return "";
    }

    /**
     * 实现 app 的激活
     */
    public void uploadActivation() {
        try {
            if (context == null) {
                Log.d("[AppsFlyer] uploadActivation Fail, Not Initialized");
                return;
            }
            // Sends the fixed first_open event with no values. The listener only logs, so a failed
            // send is not retried.
            AppsFlyerLib.getInstance().logEvent(context, Type.firstOpenEvent, null, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("[AppsFlyer] uploadActivation Success");
                }

                @Override
                public void onError(int code, String err) {
                    Log.d("[AppsFlyer] uploadActivation Fail, code: " + code + ", msg: " + err);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }

    /**
     * 登陆app 上传数据
     */
    public void uploadLoginInfo() {
        try {
            if (context == null) {
                Log.d("[AppsFlyer] uploadLoginInfo Fail, Not Initialized");
                return;
            }
            AppsFlyerLib.getInstance().logEvent(context, "af_login", null, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("[AppsFlyer] uploadLoginInfo Success");
                }

                @Override
                public void onError(int code, String err) {
                    Log.d("[AppsFlyer] uploadLoginInfo Fail, code: " + code + ", msg: " + err);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }

    /**
     * 设置 AppsFlyer 用户 id
     */
    public void setUserID(String uid) {
        try {
            if (context == null) {
                Log.d("[AppsFlyer] setUserID Fail, Not Initialized");
                return;
            }
            // Sets the id on the library directly, with no callback. "Success" is logged as soon
            // as the call returns.
            AppsFlyerLib.getInstance().setCustomerUserId(uid);
            Log.d("[AppsFlyer] setUserID Success, uid : " + uid);
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }

    public void uploadSignUpInfo(String event) {
    }

    /**
     * 创建角色打点函数
     */
    public void uploadCreatRole() {
        try {
            if (context == null) {
                Log.d("[AppsFlyer] uploadCreatRole Fail, Not Initialized");
                return;
            }
            AppsFlyerLib.getInstance().logEvent(context, Type.creatRoleEvent, null, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("[AppsFlyer] uploadCreatRole Success");
                }

                @Override
                public void onError(int code, String err) {
                    Log.d("[AppsFlyer] uploadCreatRole Fail, code: " + code + ", msg: " + err);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }

    /**
     * 角色升级打点函数
     */
    public void uploadLevelAchieved(String roleLevel, String gameArea) {
        try {
            if (context == null) {
                Log.d("[AppsFlyer] uploadLevelAchieved Fail, Not Initialized");
                return;
            }
            // Values are sent as strings. For example, uploadLevelAchieved("12", "0"), as
            // BN_AnalyticsSDK.levelUp calls it, sends af_level=12 and af_game_area=0 under
            // af_level_achieved.
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_level", roleLevel);
            eventValue.put("af_game_area", gameArea);
            AppsFlyerLib.getInstance().logEvent(context, Type.levelAchievedEvent, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("[AppsFlyer] uploadLevelAchieved Success");
                }

                @Override
                public void onError(int code, String err) {
                    Log.d("[AppsFlyer] uploadLevelAchieved Fail, code: " + code + ", msg: " + err);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }

    /**
     * 统计App下单信息
     */
    public void uploadOrder(String currency, String productName, String productID, String price) {
        try {
            if (context == null) {
                Log.d("[AppsFlyer] uploadOrder Fail, Not Initialized");
                return;
            }
            // Uses the same af_-prefixed keys that BN_AnalyticsSDK.orderStrat builds, but under
            // the fixed bn_order event name.
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_currency", currency);
            eventValue.put("af_content", productName);
            eventValue.put("af_content_id", productID);
            eventValue.put("af_price", price);
            AppsFlyerLib.getInstance().logEvent(context, Type.bnOrderEvent, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("[AppsFlyer] uploadOrder Success");
                }

                @Override
                public void onError(int code, String err) {
                    Log.d("[AppsFlyer] uploadOrder Fail, code: " + code + ", msg: " + err);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }

    /**
     * 自定义事件
     */
    public void uploadCustomEvent(String eventName, Map<String, Object> eventValue) {
        // This check sits outside both try blocks, so an uninitialized wrapper also skips the
        // StatisticsReporter mirror below.
        if (context == null) {
            Log.d("[AppsFlyer] uploadCustomEvent Fail, Not Initialized");
            return;
        }
        try {
            // Null is replaced with an empty map, so logEvent and MyCommon.getMapString both
            // receive a map.
            if (eventValue == null) {
                eventValue = new HashMap<>();
            }
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue,new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("[AppsFlyer] uploadCustomEvent: " + eventName + " Success");
                }

                @Override
                public void onError(int code, String err) {
                    Log.d("[AppsFlyer] uploadCustomEvent: " + eventName + " Fail, code: " + code + ", msg: " + err);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.d("[AppsFlyer] uploadCustomEvent Fail, msg: "+ ex.getMessage());
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
        // A separate try keeps the mirror upload independent: it still runs if logEvent threw, and
        // its own failure does not affect the send.
        try {
            StatisticsReporter.getInstance().uploadAfCustom(context,eventName, MyCommon.getMapString(eventValue));
        }catch (Throwable ex){
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }

    /**
     * 次留上报：激活次日登录时上报一次 bn_back1
     */
    public void uploadSecondDay() {
        try {
            if (context == null) {
                Log.d("[AppsFlyer] uploadSecondDay Fail, Not Initialized");
                return;
            }
            // Sends only when no bn_back1 flag has been saved and TimeUtil reports the first-day
            // retained case. If either condition fails, the method returns without sending.
            if (!TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData(Type.bnBack1Event))
                    || !TimeUtil.isRetentedUserFirstDay()) {
                return;
            }
            // The flag is saved before logEvent, so a send that fails is not attempted again on a
            // later call.
            SdCardDataManager.getInstance().saveOnlineData(Type.bnBack1Event, Type.bnBack1Event);
            AppsFlyerLib.getInstance().logEvent(context, Type.bnBack1Event, null, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("[AppsFlyer] uploadSecondDay Success");
                }

                @Override
                public void onError(int code, String err) {
                    Log.d("[AppsFlyer] uploadSecondDay Fail, code: " + code + ", msg: " + err);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(ex);
        }
    }


    /**
     * These event names are passed verbatim as AppsFlyer event names by the methods above.
     */
    private class Type {
        private static final String firstOpenEvent = "first_open";
        private static final String creatRoleEvent = "creat_role";
        private static final String bnOrderEvent = "bn_order";
        private static final String bnBack1Event = "bn_back1";
        private static final String levelAchievedEvent = "af_level_achieved";
    }
}
