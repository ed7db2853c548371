/*
 * Builds protocol-buffer messages from device, user and event data and sends them to the analytics
 * backend. The events are app open, game start, login, role update, payment, custom events and
 * deep links, plus periodic online-time reports. Each event method gets a device-info message from
 * buildDeviceInfo, adds its own fields, and passes the serialized bytes to the API client.
 * Deep-link and duration payloads are instead Base64-encoded into a GET query. Online time is
 * measured with two static timestamps set by recordStartTime. uploadOnlineTime persists its
 * encoded payload in shared preferences before sending, so restoreOnlineTime can resend whatever
 * is still stored.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.nativecrashcatching.BnCrashLib;
import com.jaltano.sdk.overseas.common.EmulatorManager;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.entity.OkHttpInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.network.NetworkUtils;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.push.FirebaseMessagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds the eager singleton, the per-instance lifecycle label and heartbeat timer, and the static
 * timestamps shared by every caller of the online-time methods.
 */
public final class StatisticsReporter {
    private static final StatisticsReporter INSTANCE = new StatisticsReporter();
    /**
     * Set from the clock only on the first recordStartTime call, while it is still -1, and then
     * kept for the life of the process, so all duration reports of one run share the same life id.
     */
    private static long lifeId = -1L;
    private final String osName;
    /**
     * Sent as the lifecycle field of each duration report; it starts as "application" until
     * setLifecycle changes it.
     */
    private String lifecycle;
    /**
     * Non-null while the online-time heartbeat runs; checkRetentionEvents uses it as a guard so a
     * second call does not start another timer.
     */
    private Timer heartbeatTimer;
    /**
     * Start of the interval being measured. recordStartTime resets it after each duration upload,
     * whether it succeeded or failed. A value of -1 or 0 makes uploadOnlineTime skip sending.
     */
    private static long startTime = -1L;
    private Timer spareTimer;

    public StatisticsReporter() {
        osName = "android";
        lifecycle = "application";
    }

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    private String getLifecycle() {
        return lifecycle;
    }

    public final void setLifecycle(String lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * Builds the open event with buildDeviceInfo(context, false), so the device id field is an
     * empty string, and uploads it with up to 5 retries. Any error is printed and also sent as a
     * custom error record.
     */
    public final void uploadOpenedGame(Context context) {
        Log.d("uploadOpendGame");
        if (context == null) {
            Log.d("[UploadData]:context is null ,uploadOpendGame fail");
            return;
        }
        try {
            HwSdkPushLog.SDKPushLogOpen.Builder builder = HwSdkPushLog.SDKPushLogOpen.newBuilder()
                    .setDi(buildDeviceInfo(context, false))
                    .setAppid(SDKManager.getInstance().getAppID())
                    .setOs(osName)
                    .setTime(TimeUtil.unixTimeString());
            // Emulator data is optional: a failure here is only printed, and the open event is
            // still sent without it.
            try {
                HashMap<String, String> emulatorInfo = EmulatorManager.getInstance().getEmulatorInfo(context);
                if (emulatorInfo != null && emulatorInfo.size() > 0) {
                    builder.putAllEinfo(emulatorInfo);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            OverseasApiClient.getInstance().uploadProtobufWithRetry("OPEN", "/open", builder.build().toByteArray(), 5);
        } catch (Throwable e) {
            e.printStackTrace();
            ProtobufUploadData.getInstance().uploadCustomErrInfo("open日志异常 Handler", e);
        }
    }

    /**
     * Hands the device id to the native crash library before anything else, even when context is
     * null and the upload is skipped.
     */
    public final void uploadStartGame(Context context, int isAppointment) {
        BnCrashLib.getInstance().setDid(SDKManager.getInstance().getDeviceId());
        Log.d("uploadStartGame");
        if (context == null) {
            Log.d("[UploadData]:context is null ,uploadStartGame fail");
            return;
        }
        Log.d("[UploadData]: uploadStartGame isAppointment: " + isAppointment);
        try {
            final HwSdkPushLog.SDKPushLogStart.Builder builder = HwSdkPushLog.SDKPushLogStart.newBuilder().setDi(buildDeviceInfo(context, true))
                    .setAppid(SDKManager.getInstance().getAppID()).setOs(osName)
                    .setTime(TimeUtil.unixTimeString()).setAppointment(isAppointment);
            try {
                HashMap<String, String> emulatorInfo = EmulatorManager.getInstance().getEmulatorInfo(context);
                if (emulatorInfo != null && emulatorInfo.size() > 0) {
                    builder.putAllEinfo(emulatorInfo);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The captured builder is built only when the runnable runs, 300 ms later on the main
            // thread, so the upload happens after this method has returned.
            Handler start = new Handler(Looper.getMainLooper());
            start.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    OverseasApiClient.getInstance().uploadProtobufWithRetry("START", "/start",
                            builder.build().toByteArray(), 5);
                }
            }, 300);
        } catch (Throwable e) {
            e.printStackTrace();
            INSTANCE.uploadErrorInfo(e);
        }
    }

    public final void uploadLoginInfo(Activity activity, HashMap<String, Object> hashMap) {
        try {
            if (activity == null) {
                Log.d("[UploadData]:activity is null ,uploadLoginInfo fail");
                return;
            }
            Log.d("uploadLoginInfo Start");
            // Protobuf setters reject null, so a null or empty instance id is sent as an empty
            // string.
            String instanceId = FirebaseEventsSdk.getInstance().getAppInstanceId();
            HwSdkPushLog.SDKPushLogGame.Builder builder = HwSdkPushLog.SDKPushLogGame.newBuilder()
                    .setDi(buildDeviceInfo(activity, true))
                    .setUi(buildUserInfo(hashMap))
                    .setAppid(SDKManager.getInstance().getAppID()).setOs(osName)
                    .setTime(TimeUtil.unixTimeString())
                    .setFcmToken(FirebaseMessagManager.getInstance().getToken())
                    .setAppInstanceId(TextUtils.isEmpty(instanceId) ? "" : instanceId);
            OverseasApiClient.getInstance().uploadProtobufWithRetry("GAME", "/game", builder.build().toByteArray(), 5);
        } catch (Throwable e) {
            e.printStackTrace();
            INSTANCE.uploadErrorInfo(e);
        }
    }

    /**
     * Carries the same payload as the login event minus the instance id, but goes to /roleup with
     * a single retry.
     */
    public final void uploadRoleInfo(Activity activity, HashMap<String, Object> hashMap) {
        try {
            if (activity == null) {
                Log.d("[UploadData]:activity is null , upDateRoleInfo fail");
                return;
            }
            Log.d("upDateRoleInfo Start");
            HwSdkPushLog.SDKPushLogRoleUpdate.Builder builder = HwSdkPushLog.SDKPushLogRoleUpdate.newBuilder()
                    .setDi(buildDeviceInfo(activity, true))
                    .setUi(buildUserInfo(hashMap))
                    .setAppid(SDKManager.getInstance().getAppID())
                    .setOs(osName).setTime(TimeUtil.unixTimeString())
                    .setFcmToken(FirebaseMessagManager.getInstance().getToken());
            OverseasApiClient.getInstance().uploadProtobufWithRetry("ROLEUPDATE", "/roleup", builder.build().toByteArray(), 1);
        } catch (Throwable e) {
            e.printStackTrace();
            INSTANCE.uploadErrorInfo(e);
        }
    }

    /**
     * The dur field carries the userId argument here. Payment type code "2" or "3" picks one of
     * two store labels, and any other value falls back to the default label. The event is sent
     * once without retry, and errors are only printed.
     */
    public final void uploadPayLoaded(Context context, String outOrderNo, String userId) {
        Log.d("UploadData uploadpayLoadTime Start dur：" + userId);
        try {
            String payTypeStr;
            switch (SdkInfo.getInstance().getSdkPaymentType(context)) {
                case "2":
                    payTypeStr = "onestore";
                    break;
                case "3":
                    payTypeStr = "samsung";
                    break;
                default:
                    payTypeStr = "google";
            }
            HwSdkPushLog.SDKPushLogPayloaded.Builder builder = HwSdkPushLog.SDKPushLogPayloaded.newBuilder()
                    .setDi(buildDeviceInfo(context, true))
                    .setAppid(SDKManager.getInstance().getAppID())
                    .setTime((int) TimeUtil.unixTime()).setOs(osName)
                    .setOrderSn(outOrderNo).setDur(userId).setPayType(payTypeStr);
            OverseasApiClient.getInstance().uploadProtobuf("PAYLOADED",
                    "/payloaded", builder.build().toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same store-label mapping and payload as uploadPayLoaded, adds the result code and
     * message, and is sent once to /payend.
     */
    public final void uploadPayEnd(Context context, String outOrderNo, String userId, int errCode, String errMsg) {
        Log.d("UploadData uploadPayEndTime Start dur:" + userId);
        try {
            String payTypeStr;
            switch (SdkInfo.getInstance().getSdkPaymentType(context)) {
                case "2":
                    payTypeStr = "onestore";
                    break;
                case "3":
                    payTypeStr = "samsung";
                    break;
                default:
                    payTypeStr = "google";
            }
            HwSdkPushLog.SDKPushLogPayend.Builder builder = HwSdkPushLog.SDKPushLogPayend.newBuilder()
                    .setDi(buildDeviceInfo(context, true))
                    .setAppid(SDKManager.getInstance().getAppID())
                    .setTime((int) TimeUtil.unixTime()).setOs(osName)
                    .setOrderSn(outOrderNo).setDur(userId)
                    .setState(errCode)
                    .setErrmsg(errMsg).setPayType(payTypeStr);
            OverseasApiClient.getInstance().uploadProtobuf("PAYEND",
                    "/payend", builder.build().toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom values are added only when the map is non-null and non-empty. A failure while copying
     * them is printed, and the event is still sent with emulator data and a single retry.
     */
    public final void uploadAfCustom(Context context, String eventName, Map<String, String> map) {
        try {
            Log.d("uploadAfCustom Start");
            HwSdkPushLog.SDKPushLogAfCustom.Builder builder = HwSdkPushLog.SDKPushLogAfCustom.newBuilder()
                    .setDi(buildDeviceInfo(context, true)).setAppid(SDKManager.getInstance().getAppID())
                    .setOs(osName).setUid(UserInfo.getInstance().getUid()).setEventName(eventName);
            if (map != null) {
                try {
                    if (map.size() > 0) {
                        builder.putAllEventValue(map);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            try {
                HashMap<String, String> einfo = EmulatorManager.getInstance().getEmulatorInfo(context);
                if (einfo != null && einfo.size() > 0) {
                    builder.putAllEinfo(einfo);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            OverseasApiClient.getInstance().uploadProtobufWithRetry("AFCUSTOM",
                    "/afcustom", builder.build().toByteArray(), 1);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("uploadAfCustom Fail, msg: " + e.getMessage());
            INSTANCE.uploadErrorInfo(e);
        }
    }

    /**
     * Returns at once if the heartbeat is already running, so the retention checks and heartbeat
     * start run once until stopHeartbeat clears the timer.
     */
    public final void checkRetentionEvents() {
        if (heartbeatTimer != null) return;
        try {
            // Stores the first-run date only once; later calls keep the original value.
            if (TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData("Activation"))) {
                SdCardDataManager.getInstance().saveOnlineData("Activation", TimeUtil.getDate());
            }
            // Every day check below follows this pattern: the event fires only while its stored
            // flag is empty, and the flag is saved right after sending. The event is therefore
            // sent at most once while that flag stays stored. Offsets -1 through -6 pair with the
            // 2nd through 7th day events.
            if (TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData("isFirstDay"))) {
                if (TimeUtil.isRetentedUserDay(-1)) { // 留存用户次日
                    HashMap<String, Object> map = new HashMap<>();
                    BN_AnalyticsSDK.getInstance().uploadDefEvent("", "retented_user_2nd_day", map);
                    SdCardDataManager.getInstance().saveOnlineData("isFirstDay", "isFirstDay");
                }
            }
            if (TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData("isSecondDay"))) {
                if (TimeUtil.isRetentedUserDay(-2)) { // 留存用户3日
                    HashMap<String, Object> map = new HashMap<>();
                    BN_AnalyticsSDK.getInstance().uploadDefEvent("", "retented_user_3rd_day", map);
                    SdCardDataManager.getInstance().saveOnlineData("isSecondDay", "isSecondDay");
                }
            }
            if (TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData("isFourthDay"))) {
                if (TimeUtil.isRetentedUserDay(-3)) { // 留存用户4日
                    HashMap<String, Object> map = new HashMap<>();
                    BN_AnalyticsSDK.getInstance().uploadDefEvent("", "retented_user_4th_day", map);
                    SdCardDataManager.getInstance().saveOnlineData("isFourthDay", "isFourthDay");
                }
            }
            if (TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData("isFifthDay"))) {
                if (TimeUtil.isRetentedUserDay(-4)) { // 留存用户5日
                    HashMap<String, Object> map = new HashMap<>();
                    BN_AnalyticsSDK.getInstance().uploadDefEvent("", "retented_user_5th_day", map);
                    SdCardDataManager.getInstance().saveOnlineData("isFifthDay", "isFifthDay");
                }
            }
            if (TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData("isSixthDay"))) {
                if (TimeUtil.isRetentedUserDay(-5)) { // 留存用户6日
                    HashMap<String, Object> map = new HashMap<>();
                    BN_AnalyticsSDK.getInstance().uploadDefEvent("", "retented_user_6th_day", map);
                    SdCardDataManager.getInstance().saveOnlineData("isSixthDay", "isSixthDay");
                }
            }
            if (TextUtils.isEmpty(SdCardDataManager.getInstance().getOnlineTimeData("isSevenDay"))) {
                if (TimeUtil.isRetentedUserDay(-6)) { // 留存用户7日
                    HashMap<String, Object> map = new HashMap<>();
                    BN_AnalyticsSDK.getInstance().uploadDefEvent("", "retented_user_7th_day", map);
                    SdCardDataManager.getInstance().saveOnlineData("isSevenDay", "isSevenDay");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The login's online-time heartbeat; logout stops it.
        startHeartbeat();
    }

    public final void onResume() {
    }

    /**
     * The first tick comes after 2 * 60 * 1000 = 120000 ms, then one every 120000 ms. Each tick
     * reports online time and forwards any error to uploadErrorInfo.
     */
    private void startHeartbeat() {
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                try {
                    FirebaseEventsSdk.getInstance().uploadOnlineTime();
                } catch (Throwable e) {
                    e.printStackTrace();
                    getInstance().uploadErrorInfo(e);
                }
            }
        }, 2 * 60 * 1000, 2 * 60 * 1000);

    }

    /**
     * Clearing the field lets a later checkRetentionEvents start a new heartbeat.
     */
    public final void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    public static void init() {

    }

    /**
     * DLOPEN builds an open message; DLACT builds an action message that also carries query as
     * act. The version argument goes into the param field. The serialized bytes are Base64-encoded
     * without line breaks and appended after "?" to the endpoint path.
     */
    public final void uploadDeepLink(Context context, String action, String scheme, String host,
                                     String path, String query, String version) {
        Log.d("uploadtDeepLink, " + query);
        try {
            if (context == null) {
                Log.d("[UploadData]:context is null ,uploadtDeepLink fail");
                return;
            }
            String url = ApiUrls.ApiEndpoints.BNA2;
            if (action.equals("DLOPEN")) {
                HwSdkPushLog.SDKPushLogDlopen.Builder builder = HwSdkPushLog.SDKPushLogDlopen.newBuilder()
                        .setDi(buildDeviceInfo(context, true))
                        .setAppid(SDKManager.getInstance().getAppID()).setOs(osName)
                        .setScheme(scheme).setHost(host).setParam(version)
                        .setPath(path);
                url = url + "/dlopen?" + new String(Base64.encode(builder.build().toByteArray(), Base64.NO_WRAP));
            } else if (action.equals("DLACT")) {
                HwSdkPushLog.SDKPushLogDlact.Builder builder = HwSdkPushLog.SDKPushLogDlact.newBuilder()
                        .setDi(buildDeviceInfo(context, true))
                        .setAppid(SDKManager.getInstance().getAppID()).setOs(osName)
                        .setScheme(scheme).setHost(host).setParam(version)
                        .setPath(path).setAct(query);
                url = url + "/dlact?" + new String(Base64.encode(builder.build().toByteArray(), Base64.NO_WRAP));
            }
            // Request settings: time 20 and up to 5 retries, both passed to the GET call.
            OkHttpInfo okHttpInfo = new OkHttpInfo();
            okHttpInfo.setTime(20L);
            okHttpInfo.setRetryNum(5);
            OkHttpClientInstance.getInstance().get(url, null, okHttpInfo, new OkHttpInterface.CallBack() {
                @Override
                public final void onSuccess(int i, Call call, Response response, Object obj) {
                    Log.d("uploadtDeepLink Success");
                }

                // Failures are logged and also reported as a custom error record carrying the
                // failure message.
                @Override
                public final void onFailure(int i, Call call, String str) {
                    Log.d("uploadtDeepLink Fail msg:" + str);
                    ProtobufUploadData.getInstance().uploadCustomErrInfo("uploadtDeepLink Fail msg", str);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            INSTANCE.uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("uploadtDeepLink 异常", e);
        }
    }

    /**
     * Sends the full stack-trace text of the throwable. Its own failures are only logged or
     * printed and never passed back into this method, so error reporting cannot loop.
     */
    public final void uploadErrorInfo(Throwable throwable) {
        try {
            String string = android.util.Log.getStackTraceString(throwable);
            OverseasApiClient.getInstance().reportError(string, new OkHttpInterface.CallBack() {
                @Override
                public final void onSuccess(int i, Call call, Response response, Object obj) {
                    Log.d("[uploadErrorInfo]:uploadErrorInfo Success");
                }

                @Override
                public final void onFailure(int i, Call call, String str) {
                    Log.d("[uploadErrorInfo]:uploadErrorInfo Fail , Msg : " + str);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private HwSdkPushLog.SDKPushLogDeviceInfo getDeviceInfo(Context context) {
        return buildDeviceInfo(context, true);
    }

    /**
     * With isRegistered false, the device id is left empty while every other identifier, network
     * type, screen, OS and version field is still filled. On any failure it reports the error and
     * returns null.
     */
    private static HwSdkPushLog.SDKPushLogDeviceInfo buildDeviceInfo(Context context, boolean isRegistered) {
        try {
            String deviceId = isRegistered ? SDKManager.getInstance().getDeviceId() : "";
            return HwSdkPushLog.SDKPushLogDeviceInfo.newBuilder()
                    .setAdId(SDKManager.getInstance().getADID())
                    .setAndId(SDKManager.getInstance().getAndroidID())
                    .setAsDid(OsAppsFlyer.getInstance().getAppsFlyerUID()).setCh(SDKManager.getInstance().getJHChannel())
                    .setDn(SDKManager.getInstance().getDeviceName()).setDid(deviceId)
                    .setImei(SDKManager.getInstance().getIMEI()).setNet(NetworkUtils.getNetworkType(context))
                    .setOsv(SDKManager.getInstance().getAndroidVersion()).setSs(ScreenUtils.getScreen(context))
                    .setSdkv(SDKManager.getInstance().getSDKVersion()).setGv(SDKManager.getInstance().getGameVersion())
                    .build();
        } catch (Throwable e) {
            e.printStackTrace();
            INSTANCE.uploadErrorInfo(e);
            return null;
        }
    }

    /**
     * Reads role fields through a JSONObject. "rl" becomes the level, where optInt gives 0 when it
     * is missing or not numeric. "rid", "rn" and "sid" become strings, empty when missing. The uid
     * comes from the current user. Any failure returns null without reporting.
     */
    private static HwSdkPushLog.SDKPushLogUserInfo buildUserInfo(HashMap<String, Object> roleInfo) {
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            return HwSdkPushLog.SDKPushLogUserInfo.newBuilder()
                    .setLevel(jsonObject.optInt("rl")).setRid(jsonObject.optString("rid"))
                    .setRn(jsonObject.optString("rn")).setSid(jsonObject.optString("sid"))
                    .setUid(UserInfo.getInstance().getUid()).build();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * lifeId is assigned only while it is negative, whereas startTime is reset on every call.
     */
    public static void recordStartTime() {
        if (lifeId < 0L) {
            lifeId = TimeUtil.unixTime();
        }
        startTime = TimeUtil.unixTime();
    }

    public final void uploadOnlineTime(Activity activity) {
        if (activity == null) {
            Log.d("[UploadData]:activity is null");
            return;
        }
        try {
            // If either timestamp is unset or there is no init activity, this call only starts a
            // new interval and sends nothing; the next call reports from that point.
            if (lifeId <= 0L || startTime <= 0L || OverseasSDK.getInstance().getInitActivity() == null) {
                recordStartTime();
                Log.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + lifeId + " , StartTime : " + startTime);
                return;
            }
            // Example: startTime 1000 and a current time of 1180 give a duration of 180. It is
            // sent as an int, with the current time as st.
            long unixTime = TimeUtil.unixTime() - startTime;
            Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + unixTime);
            Log.d("Online Time : " + unixTime);
            HwSdkPushLog.SDKPushLogDur.Builder builder = HwSdkPushLog.SDKPushLogDur.newBuilder()
                    .setDi(buildDeviceInfo(activity, true))
                    .setUi(buildUserInfo(SDKManager.getInstance().getRole_info()))
                    .setAppid(SDKManager.getInstance().getAppID()).setOs(osName)
                    .setLifeid(String.valueOf(lifeId))
                    .setDur((int) unixTime)
                    .setSt((int) TimeUtil.unixTime())
                    .setLifecycle(getLifecycle());
            // Type 1 marks a fresh report, which postDuration persists before sending.
            postDuration(1, new String(Base64.encode(builder.build().toByteArray(), Base64.NO_WRAP)));
        } catch (Throwable e) {
            e.printStackTrace();
            INSTANCE.uploadErrorInfo(e);
        }

    }

    /**
     * For type 1 with a non-empty uid, the encoded payload is first saved under "data", so it
     * survives a failed or interrupted request. restoreOnlineTime resends it with type 2, which
     * does not save it again. The payload travels in the query string of a GET to /dur.
     */
    private void postDuration(final int i, final String str) {
        Log.d("uploadOnlineTime");
        if (i == 1 && !TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            saveOnlineTimeInfo(str);
        }
        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.BNA2 + "/dur?" + str, null, new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int i, Call call, Response response, Object obj) {
                Log.d("uploadProtobuf Success, type: DUR");
                try {
                    // On success, the next interval starts now and the saved payload is removed
                    // from the init activity's preferences.
                    recordStartTime();
                    Activity initActivity = OverseasSDK.getInstance().getInitActivity();
                    if (initActivity != null) {
                        SharedPreferences sharedPreferences = initActivity.getSharedPreferences("newOnlineTimeInfo",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.remove("data");
                        edit.apply();
                        Log.d("delOnlineTimeInfo Success");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    getInstance().uploadErrorInfo(e);
                }
            }

            @Override
            public final void onFailure(int i, Call call, String str) {
                Log.d("uploadProtobuf Fail, type: DUR, msg : " + str);
                // On failure the interval also restarts, so the next report does not count this
                // time again; the saved payload stays for restoreOnlineTime.
                recordStartTime();
            }
        });
    }

    /**
     * Resends a payload left by an earlier run or a failed request. Nothing happens when the key
     * is missing or its value is empty.
     */
    public final void restoreOnlineTime(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("newOnlineTimeInfo",
                    Context.MODE_PRIVATE);
            if (sharedPreferences.contains("data")) {
                String string = sharedPreferences.getString("data", "");
                if (!TextUtils.isEmpty(string)) {
                    postDuration(2, string);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            INSTANCE.uploadErrorInfo(e);
        }
    }

    /**
     * Writes to the init activity's preferences; without an init activity the payload is not
     * persisted, and a later restore has nothing to send.
     */
    private void saveOnlineTimeInfo(String str) {
        try {
            Activity initActivity = OverseasSDK.getInstance().getInitActivity();
            if (initActivity == null) {
                return;
            }
            SharedPreferences.Editor edit = initActivity.getSharedPreferences("newOnlineTimeInfo",
                    Context.MODE_PRIVATE).edit();
            edit.putString("data", str);
            edit.apply();
            Log.d("savaOnlineTimeInfo Success");
        } catch (Throwable e) {
            e.printStackTrace();
            uploadErrorInfo(e);
        }
    }

    /**
     * Removes the saved payload, the same step the /dur success callback performs inline. It does
     * nothing when there is no init activity.
     */
    private static void clearOnlineTimeInfo() {
        Activity initActivity = OverseasSDK.getInstance().getInitActivity();
        if (initActivity == null) {
            return;
        }
        SharedPreferences.Editor edit = initActivity.getSharedPreferences("newOnlineTimeInfo",
                Context.MODE_PRIVATE).edit();
        edit.remove("data");
        edit.apply();
        Log.d("delOnlineTimeInfo Success");
    }
}
