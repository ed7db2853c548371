/*
 * Routes game analytics events to the OsAppsFlyer, FirebaseEventsSdk and FacebookEventsSdk
 * backends, using a per-event name map read from the def_event.json asset. init must run first: it
 * parses that asset into defEventJson and initializes FacebookAppEvents and FirebaseAnalyticsSdk.
 * Until the parse succeeds, every uploadDefEvent call only reports an error through
 * ProtobufUploadData and returns. Callbacks such as login, signUp and orderStrat build parameter
 * maps and pass them to uploadDefEvent, which looks up each backend's own event name under the
 * logical event key. customEvent and levelUp skip the map and call the backends directly.
 */
package com.jaltano.sdk.overseas.statistics;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.AssetsUtils;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.entity.AnalyticsInfo;
import com.jaltano.sdk.overseas.iapi.IAnalyticsSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Describe: 数据统计管理类
 */
public class BN_AnalyticsSDK implements IAnalyticsSDK {
    /**
     * Created eagerly, so every caller of getInstance shares the same defEventJson.
     */
    private static final BN_AnalyticsSDK instance = new BN_AnalyticsSDK();
    private Activity mActivity;
    private static String TAG = "[BN_AnalyticsSDK]:";
    boolean haveDefEventJson = true;

    public static BN_AnalyticsSDK getInstance() {
        return instance;
    }

    /**
     * def_event.json 文件中配置事件的统计渠道。
     */
    public static final class ChannelNames {
        /**
         * Each value is both a key inside an event's object in def_event.json and a value callers
         * pass as channel. uploadDefEvent compares against these exact strings, so changing one
         * affects both the JSON lookup and the dispatch.
         */
        public static String firebaseChannel = "firebase";
        public static String appsFlyerChannel = "af";
        public static String facebookChannel = "facebook";
    }

    /**
     * Maps logical event names to objects keyed by channel name whose values are backend event
     * names, e.g. "login" → {"af": nameA, "firebase": nameB}. It stays null until init parses the
     * asset.
     */
    private JSONObject defEventJson = null;

    /**
     * 根据配置文件来确定，哪个后台统计的事件名称多少
     * channel 如果是""，则这款游戏集成的所有第三方都打点函数。
     */
    public void uploadDefEvent(String channel, String eventName, HashMap<String, Object> params) {
        try {
            // Null means init has not run, or the asset was empty or failed to parse. The miss is
            // reported, not thrown, and no backend receives the event.
            if (defEventJson == null) {
                Log.d(TAG + "defEventJson is null");
                ProtobufUploadData.getInstance().uploadCustomErrInfo(TAG + "defEventJson is null",
                        TAG + "defEventJson is null");
                return;
            }
            // An event key absent from the config is reported and dropped, even when a backend
            // would accept it.
            if (!defEventJson.has(eventName)) {
                Log.d(TAG + "defEventJson is not have eventName：" + eventName);
                ProtobufUploadData.getInstance().uploadCustomErrInfo(TAG + "defEventJson is not have eventName：" + eventName,
                        TAG + "defEventJson is not have eventName：" + eventName);
                return;
            }
            // optJSONObject yields null when the value is not a JSON object, which is why every
            // branch below checks jsonObject for null.
            JSONObject jsonObject = defEventJson.optJSONObject(eventName);
            // A null or empty channel fans out to every backend listed under the event. For
            // example, creatRole passes "", so an entry holding only "af" and "facebook" keys
            // reaches OsAppsFlyer and FacebookEventsSdk but not Firebase.
            if (TextUtils.isEmpty(channel)) {
                if (jsonObject != null && jsonObject.has(ChannelNames.appsFlyerChannel)) {
                    String eventNames = jsonObject.optString(ChannelNames.appsFlyerChannel);
                    OsAppsFlyer.getInstance().uploadCustomEvent(eventNames, params);
                }
                if (jsonObject != null && jsonObject.has(ChannelNames.firebaseChannel)) {
                    String eventNames = jsonObject.optString(ChannelNames.firebaseChannel);
                    FirebaseEventsSdk.getInstance().uploadCustomEvent(eventNames, params);
                }
                if (jsonObject != null && jsonObject.has(ChannelNames.facebookChannel)) {
                    String eventNames = jsonObject.optString(ChannelNames.facebookChannel);
                    FacebookEventsSdk.getInstance().uploadCustomEvent(eventNames, params);
                }
            } else {
                // A named channel is sent only if the event's entry has that key. A channel string
                // that matches none of the ChannelNames values passes this check but hits no
                // branch, so nothing is sent.
                if (jsonObject != null && jsonObject.has(channel)) {
                    String eventNames = jsonObject.optString(channel);
                    if (channel.equals(ChannelNames.appsFlyerChannel)) {
                        OsAppsFlyer.getInstance().uploadCustomEvent(eventNames, params);
                    }
                    if (channel.equals(ChannelNames.facebookChannel)) {
                        FacebookEventsSdk.getInstance().uploadCustomEvent(eventNames, params);
                    }
                    if (channel.equals(ChannelNames.firebaseChannel)) {
                        FirebaseEventsSdk.getInstance().uploadCustomEvent(eventNames, params);
                    }
                }
            }
        } catch (Throwable ex) {
            // Any failure during the lookup or a backend call is caught here and reported as a
            // stack trace, so it is not thrown to the caller.
            ex.printStackTrace();
            ProtobufUploadData.getInstance().uploadCustomErrInfo("defEvent异常", ex);
        }
    }

    @Override
    public void init(Activity activity) {
        // The asset is read before the try. An empty result skips parsing and is reported, which
        // leaves defEventJson as it was.
        String sdJson = AssetsUtils.getInstance().getAssetsJsonFile("def_event.json");
        try {
            if (!TextUtils.isEmpty(sdJson)) {
                // If parsing throws, the field is not assigned and the catch below reports the
                // exception.
                defEventJson = new JSONObject(sdJson);
            } else {
                ProtobufUploadData.getInstance().uploadCustomErrInfo("配置文件第三方打点json数据为空", "配置文件第三方打点json数据为空");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            ProtobufUploadData.getInstance().uploadCustomErrInfo("设置第三方打点配置文件异常", ex);
        }
        // Backend init runs whether or not the config loaded. OsAppsFlyer is not initialized here,
        // because its init takes an Application.
        Log.d("[BN_AnalyticsSDK] Init Start");
        FacebookAppEvents.getInstance().init(activity);
        FirebaseAnalyticsSdk.getInstance().init(activity);
        mActivity = activity;
    }

    @Override
    public void activation() {
        // first_open is sent, to every channel configured for it, only when the stored activation
        // time prints as an empty string.
        Object time = MyCommon.getActivationTime("String", "date");
        Log.d("[BN_AnalyticsSDK] Activation Start , time : " + time.toString());
        if (TextUtils.isEmpty(time.toString())) {
            uploadDefEvent("", "first_open", null);
        }
    }

    @Override
    public void setUserID(AnalyticsInfo analyticsInfo) {
        Log.d("[BN_AnalyticsSDK] setUserID Start" + analyticsInfo.login);
        // Only the AppsFlyer backend receives the user id. analyticsInfo.login must be non-null
        // here.
        OsAppsFlyer.getInstance().setUserID(analyticsInfo.login.uid);
    }

    @Override
    public void login(AnalyticsInfo analyticsInfo) {
        Log.d("[BN_AnalyticsSDK] Login Start" + analyticsInfo.login);
        // The same "login" key is sent separately to each channel, each with its own parameter
        // naming for the login type: no parameters for af, "method" for Firebase, and "login_in"
        // for Facebook.
        uploadDefEvent(ChannelNames.appsFlyerChannel, "login", null);

        HashMap<String, Object> bundle1 = new HashMap<>();
        bundle1.put("method", analyticsInfo.login.type);
        uploadDefEvent(ChannelNames.firebaseChannel, "login", bundle1);

        HashMap<String, Object> bundle = new HashMap<>();
        bundle.put("login_in", analyticsInfo.login.type);
        uploadDefEvent(ChannelNames.facebookChannel, "login", bundle);
    }

    @Override
    public void signUp(AnalyticsInfo analyticsInfo) {
        Log.d("[BN_AnalyticsSDK] SignUp Start" + analyticsInfo.register);
        HashMap<String, Object> bundle1 = new HashMap<>();
        // The registration method is read from analyticsInfo.login.type, so login must be
        // populated when signUp is called.
        bundle1.put("method", analyticsInfo.login.type);
        uploadDefEvent(ChannelNames.firebaseChannel, "register", bundle1);

        HashMap<String, Object> bundle = new HashMap<>();
        bundle.put("fb_registration_method", analyticsInfo.login.type);
        uploadDefEvent(ChannelNames.facebookChannel, "register", bundle);
    }

    @Override
    public void creatRole(AnalyticsInfo analyticsInfo) {
        Log.d("[BN_AnalyticsSDK] CreatRole Start" + analyticsInfo.role);
        uploadDefEvent("", "creat_role", null);
    }

    @Override
    public void levelUp(AnalyticsInfo analyticsInfo) {
        Log.d("[BN_AnalyticsSDK] LevelUp Start" + analyticsInfo.role);
        // Level-ups bypass def_event.json and go to all three backends, even when defEventJson is
        // null. The game area is fixed at "0".
        OsAppsFlyer.getInstance().uploadLevelAchieved(analyticsInfo.role.roleLevel, "0");
        FirebaseEventsSdk.getInstance().uploadLevelUp(analyticsInfo.role.roleLevel);
        FacebookEventsSdk.getInstance().uploadLevelUp(analyticsInfo.role.roleLevel);
    }

    @Override
    public void orderStrat(AnalyticsInfo analyticsInfo) {
        Log.d("[BN_AnalyticsSDK] Order Start" + analyticsInfo.buy);
        // The AppsFlyer map uses af_-prefixed keys. Facebook and Firebase share bundle2, which
        // uses unprefixed keys for the same four values.
        HashMap<String, Object> bundle = new HashMap<>();
        bundle.put("af_currency", analyticsInfo.buy.currency);
        bundle.put("af_content", analyticsInfo.buy.productName);
        bundle.put("af_content_id", analyticsInfo.buy.productID);
        bundle.put("af_price", analyticsInfo.buy.amount);
        uploadDefEvent(ChannelNames.appsFlyerChannel, "add_to_payment", bundle);

        HashMap<String, Object> bundle2 = new HashMap<>();
        bundle2.put("currency", analyticsInfo.buy.currency);
        bundle2.put("content", analyticsInfo.buy.productName);
        bundle2.put("content_id", analyticsInfo.buy.productID);
        bundle2.put("price", analyticsInfo.buy.amount);
        uploadDefEvent(ChannelNames.facebookChannel, "add_to_payment", bundle2);
        // The same bundle2 object is handed to both calls.
        uploadDefEvent(ChannelNames.firebaseChannel, "add_to_payment", bundle2);

        String productID = analyticsInfo.buy.productID;
        String OnlineSdCardProducID = SdCardDataManager.getInstance().getOnlineTimeData(analyticsInfo.buy.productID);

        // add_to_payment_only_once fires only while getOnlineTimeData returns empty for this
        // product id; the id is then saved as both key and value. The event carries an
        // empty map, not null.
        if (TextUtils.isEmpty(OnlineSdCardProducID)) {
            SdCardDataManager.getInstance().saveOnlineData(productID, productID);
            HashMap<String, Object> bundlePayment = new HashMap<>();
            // Goes to every channel configured for add_to_payment_only_once.
            uploadDefEvent("", "add_to_payment_only_once", bundlePayment);
        }
    }

    @Override
    public void buy(AnalyticsInfo analyticsInfo) {
    }

    @Override
    public void exitGame(Activity activity) {
    }

    @Override
    public void customEvent(String eventName, HashMap<String, Object> params) {
        Log.d("[BN_AnalyticsSDK] customEvent Start");
        // The raw eventName goes to all three backends with no def_event.json mapping. Facebook is
        // reached through FacebookAppEvents and Firebase through FirebaseAnalyticsSdk.
        OsAppsFlyer.getInstance().uploadCustomEvent(eventName, params);
        FirebaseAnalyticsSdk.getInstance().customEvent(eventName, params);
        FacebookAppEvents.getInstance().customEvent(eventName, params);
    }

    @Override
    public void startShare(String channel) {
        // Share starts and share successes map to different event keys, e.g. "fbShareFriend" sends
        // facebook_invite here and invite_facebook_success in shareSuccess. An unlisted channel
        // matches no case and sends nothing.
        switch (channel) {
            case "fbShare":
                uploadDefEvent("", "facebook_share", null);
                break;
            case "kakaoShare":
                uploadDefEvent("", "kakao_share", null);
                break;
            case "fbShareFriend":
                uploadDefEvent("", "facebook_invite", null);
                break;
            case "kakaoShareFriend":
                uploadDefEvent("", "kakao_invite", null);
                break;
        }
    }

    @Override
    public void shareSuccess(String channel) {
        switch (channel) {
            case "fbShare":
                uploadDefEvent("", "facebook_share_success", null);
                break;
            case "kakaoShare":
                uploadDefEvent("", "kakao_share_success", null);
                break;
            case "fbShareFriend":
                uploadDefEvent("", "invite_facebook_success", null);
                break;
            case "kakaoShareFriend":
                uploadDefEvent("", "invite_kakao_success", null);
                break;
        }
    }

    /**
     * The lifecycle hooks required by IAnalyticsSDK do nothing in this class.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
