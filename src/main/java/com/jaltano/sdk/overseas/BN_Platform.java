/*
 * A single facade that games call for SDK features; each call is forwarded to the OverseasSDK
 * singleton. Most methods wrap the forward in try/catch. On a throw they print the stack trace and
 * report the error through StatisticsReporter (init and login also use ProtobufUploadData). Where
 * there is a callback, it then gets a fixed error code and a localized UIManager message.
 * Lifecycle hooks ignore null activities, the role-reporting calls keep the last role map in the
 * static userInfo, and exit passes a result to the game only for a confirmed quit.
 */
package com.jaltano.sdk.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.ShareEntity;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.IAppStatus;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.PaymentRegionCallBack;
import com.jaltano.sdk.overseas.iapi.ProductCallBack;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 封装 对外暴露 需要接收 activity 参数的方法
 */
public class BN_Platform implements IAppStatus, IAppStatus.GameInfo, IAppStatus.MaxAd, IAppStatus.Permission, IAppStatus.Update {
    public static final int FB_LIKE = 0;
    public static final int FB_SHARE_IMG = 2;
    public static final int FB_SHARE_LINK = 1;
    /**
     * 支持横屏
     */
    public static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /**
     * 支持竖屏
     */
    public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    /**
     * 支持传感器模式
     */
    public static final int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    public static final String SHARE_IMG = "SHARE_IMG";

    /**
     * Holds the map from the latest successful create-role, login-role or update-role call and
     * stays null until one of them succeeds. Only the caller's map reference is stored, so changes
     * the caller later makes to that map show up here.
     */
    public static HashMap<String, Object> userInfo = null;

    /**
     * 获取单例实例
     */
    public static BN_Platform getInstance() {
        // Returns the instance created eagerly when the class is initialized. That happens before
        // any outside call can reach this method, so it does not return null to callers.
        return instance;
    }

    /**
     * 初始化sdk
     *
     * @param orientation 设置游戏旋转方向 （ 横屏、竖屏 ）SENSOR
     * @param isQueue     异步延时回调
     * @param callBack    sdk回调
     */
    @Override
    public void init(Activity activity, int orientation, boolean isQueue, ICallback callBack) {
        try {
            OverseasSDK.getInstance().init(activity, orientation, isQueue, callBack);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Init failure answers code 65 with the "bn_os_no_init" text. The error goes to both
            // StatisticsReporter and ProtobufUploadData, while most other wrappers use only
            // StatisticsReporter.
            callBack.onFinished(65, MyCommon.jsonMsg(UIManager.getText("bn_os_no_init")));
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("初始化异常-BN_Platform init", throwable);
        }
    }

    /**
     * 登陆接口
     *
     * @param activity Activity
     * @param callBack 回调函数
     */
    @Override
    public void login(Activity activity, ICallback callBack) {
        try {
            OverseasSDK.getInstance().login(activity, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            // Login failure answers code 1 with the "bn_os_login_fail" text, and the error is
            // reported through both reporters.
            callBack.onFinished(1, MyCommon.jsonMsg(UIManager.getText("bn_os_login_fail")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("登陆异常-BN_Platform login", t);
        }
    }

    /**
     * 登陆二次联合验证
     *
     * @param jsonContent      errorCode等于1，登陆成功时，CP通过data字段拿到的json
     * @param isSwitchAccontCP ICallback 处理业务类
     */
    @Override
    public void onLoginRsp(String jsonContent, ICallback isSwitchAccontCP) {
        try {
            OverseasSDK.getInstance().onLoginRsp(jsonContent, isSwitchAccontCP);
        } catch (Throwable t) {
            t.printStackTrace();
            //二次验证注销账号
            UserInfo.getInstance().onLogout();

            // The local user session is logged out before this callback, so a login whose second
            // verification threw does not stay active. Code 6 carries a fixed message rather than
            // a UIManager string, and only StatisticsReporter receives the error.
            isSwitchAccontCP.onFinished(6, MyCommon.jsonMsg("二次验证数据回传失败, 注销账号成功"));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 检查邮箱
     *
     * @param activity 当前Activity
     * @param isfocus  是否必须成功绑定邮箱
     * @param callBack 回调函数
     */
    @Override
    public void isBindEmail(Activity activity, boolean isfocus, ICallback callBack) {
        try {
            OverseasSDK.getInstance().isBindEmail(activity, isfocus, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            // Any throw is answered as code 16 with the server-exception text, whatever its real
            // cause.
            callBack.onFinished(16, MyCommon.jsonMsg(UIManager.getText("bn_os_server_exception")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 分享至facebook 图片分享
     */
    @Override
    public void onFacebookShare(Activity activity, ICallback callBack) {
        try {
            OverseasSDK.getInstance().onFacebookShare(activity, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            // All four share paths answer a failure with code 18 and "bn_os_share_fail":
            // onFacebookShare, both onFacebookShareApi overloads and onBnShareApi. The code alone
            // therefore does not tell which share path failed.
            callBack.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    @Override
    public void onFacebookShareApi(Activity activity, HashMap<String, List<String>> hashMap, ICallback callBack) {
        try {
            // This overload forwards no share type; the four-argument overload below passes an int
            // type through unchanged.
            OverseasSDK.getInstance().onFacebookShareApi(activity, hashMap, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            callBack.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 分享至facebook 图片和链接分享
     */
    @Override
    public void onFacebookShareApi(Activity activity, int type, HashMap<String, List<String>> hashMap, ICallback callBack) {
        try {
            OverseasSDK.getInstance().onFacebookShareApi(activity, type, hashMap, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            callBack.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 展示游戏小精灵界面
     */
    @Override
    public void showGameSpirit(Activity activity) {
        try {
            OverseasSDK.getInstance().showGameSpirit(activity);
        } catch (Throwable t) {
            t.printStackTrace();
            // There is no callback here, so a failure is shown to the user as text on the given
            // activity through MyCommon.showText.
            MyCommon.showText(activity, UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 分享至SDK分享模块
     */
    @Override
    public void onBnShareApi(Activity activity, ShareEntity shareEntity, ICallback callBack) {
        try {
            OverseasSDK.getInstance().onBnShareApi(activity, shareEntity, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            callBack.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }


    /**
     * 注销接口
     * 在callback中返回注销结果
     */
    @Override
    public void logout(Activity activity, ICallback callBack) {
        try {
            OverseasSDK.getInstance().logout(activity, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            // Logout failure answers code 22 with the "bn_os_logout_fail" text.
            callBack.onFinished(22, MyCommon.jsonMsg(UIManager.getText("bn_os_logout_fail")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 查询商品列表接口
     *
     * @param callBack 回调函数
     */
    @Override
    public void getProductList(Activity activity, ProductCallBack callBack) {
        try {
            OverseasSDK.getInstance().getProductList(activity, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            // ProductCallBack gets onFail with code 1005 and a plain string, not the JSON message
            // the ICallback methods receive.
            callBack.onFail(1005, UIManager.getText("bn_os_data_parsing_error"));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 购买接口
     * 在callback中返回购买结果
     */
    @Override
    public void buy(Activity activity, HashMap<String, Object> hashMap, ICallback callBack) {
        try {
            OverseasSDK.getInstance().buy(activity, hashMap, callBack);
        } catch (Throwable t) {
            t.printStackTrace();
            // Purchase failure answers code 33 with the "bn_os_buy_fail" text.
            callBack.onFinished(33, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_fail")));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }


    /**
     * 退出接口
     *
     * @param activity 当前Activity
     * @param callback 回调函数
     */
    @Override
    public void exit(final Activity activity, final ICallback callback) {

        // exit has no try/catch, so an exception from OverseasSDK.exit reaches the caller. The
        // wrapper callback filters results: code 27 reaches the game as code 27, and any other
        // code produces no callback at all.
        OverseasSDK.getInstance().exit(activity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                //仅在确认退出游戏时回调给游戏
                if (code == 27) {
                    // The game receives a new JSON message built from the quit-button text, so
                    // fields in the SDK's own data are not passed on.
                    callback.onFinished(27, MyCommon.jsonMsg(UIManager.getText("bn_os_btn_quit_game_text")));
                }
            }
        });
    }


    //---------------------------------IAppStatus----------------------------------------

    @Override
    public String getGameID() {
        try {
            // When OverseasSDK throws, the result is "", as it is in getChannelID and getAppID. An
            // empty ID can therefore mean the lookup failed as well as a genuinely empty value.
            return OverseasSDK.getInstance().getGameID();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return "";
    }

    @Override
    public String getChannelID() {
        try {
            return OverseasSDK.getInstance().getChannelID();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return "";
    }

    @Override
    public String getAppID() {
        try {
            return OverseasSDK.getInstance().getAppID();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return "";
    }

    @Override
    public boolean isShowGameSpiritButton() {
        try {
            // A throw gives false, the same result as a normal answer not to show the button.
            return OverseasSDK.getInstance().isShowGameSpiritButton();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return false;
    }


    /**
     * 声明SDK-Activity 生命周期方法
     */
    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle hook returns silently for a null activity, so these methods never pass
        // null on as the activity. Errors are printed and reported but not rethrown, so the host
        // activity's own lifecycle method continues.
        if (activity == null) return;
        try {
            OverseasSDK.getInstance().onCreate(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activity == null) return;
        try {
            OverseasSDK.getInstance().onStart(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activity == null) return;
        try {
            OverseasSDK.getInstance().onRestart(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activity == null) return;
        try {
            OverseasSDK.getInstance().onPause(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activity == null) return;
        try {
            OverseasSDK.getInstance().onResume(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    @Override
    public void onStop(Activity activity) {
        if (activity == null) return;
        try {
            OverseasSDK.getInstance().onStop(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activity == null) return;
        try {
            OverseasSDK.getInstance().onDestroy(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity == null) return;
        try {
            // Only activity is checked; intent is forwarded even when null.
            OverseasSDK.getInstance().onNewIntent(activity, intent);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activity == null) return;
        try {

            OverseasSDK.getInstance().onWindowFocusChanged(activity, hasFocus);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) return;
        try {

            // The arguments are forwarded unchanged; data may be null when the finished activity
            // set no result intent.
            OverseasSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void showCafePlug() {
        try {

            // Failures in showCafePlug and jumpApp are printed and reported. JumpType at the end
            // of the class holds string values for jumpApp's type.
            OverseasSDK.getInstance().showCafePlug();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void jumpApp(Activity activity, String type) {
        try {

            OverseasSDK.getInstance().jumpApp(activity, type);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    @Override
    public void getCafeMemberCount(ICallback callback) {
        try {
            // This method, showGameActDialog and getPaymentRegion only print a failure. Nothing
            // goes to StatisticsReporter, and a callback is left unanswered when the forward
            // throws.
            OverseasSDK.getInstance().getCafeMemberCount(callback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showGameActDialog(Activity activity) {
        try {
            OverseasSDK.getInstance().showGameActDialog(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getPaymentRegion(Context mContext, PaymentRegionCallBack callBack) {
        try {
            // This takes a Context rather than an Activity, so it can be called without a visible
            // activity.
            OverseasSDK.getInstance().getPaymentRegion(mContext, callBack);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //-------------------------------------AppStatus---------------------------------------------
    //这几个上报统一走这里
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> map) {
        try {
            OverseasSDK.getInstance().onUploadCreateRole(activity, map);
            // userInfo is assigned only after OverseasSDK accepts the map, so a throwing call
            // keeps the previous role map. onLoginRoleInfo and onUpdateRoleInfo follow the same
            // order.
            userInfo = map;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }

    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> map) {
        try {
            OverseasSDK.getInstance().onLoginRoleInfo(activity, map);
            userInfo = map;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> map) {
        try {
            OverseasSDK.getInstance().onUpdateRoleInfo(activity, map);
            userInfo = map;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> map, HashMap<String, Object> buyEventMap) {

        try {
            // Both maps are forwarded, but unlike the three role calls this does not update
            // userInfo.
            OverseasSDK.getInstance().onBuyItem(activity, map,buyEventMap);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    //自定义事件
    @Override
    public void onCustomEvent(Activity activity, String eventType, HashMap<String, Object> map) {
        try {
            OverseasSDK.getInstance().onCustomEvent(activity, eventType, map);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onCustomEvent(Activity activity, String eventName, HashMap<String, Object> paramsMap, int UID) {
        try {
            // This overload forwards an event name and an int UID; the other one forwards an event
            // type and its map.
            OverseasSDK.getInstance().onCustomEvent(activity, eventName, paramsMap, UID);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onRequestRunPermission(Activity activity, List<String> runPermissionList, ICallback callback) {
        try {
            // If the forward throws, the error is printed and reported, but the permission
            // callback gets no answer.
            OverseasSDK.getInstance().onRequestRunPermission(activity, runPermissionList, callback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            OverseasSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    @Override
    public void preLoadRewardAd(Activity activity) {
        try {
            // The ad preload and show methods, with or without an explicit ad unit id, only print
            // failures. When the forward throws, showRewardAd's callback gets no answer.
            OverseasSDK.getInstance().preLoadRewardAd(activity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void preLoadRewardAd(Activity activity, String adUnitId) {
        try {
            OverseasSDK.getInstance().preLoadRewardAd(activity, adUnitId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showRewardAd(Activity activity, HashMap<String, String> data, ICallback callback) {
        try {
            OverseasSDK.getInstance().showRewardAd(activity, data, callback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showRewardAd(Activity activity, String adUnitId, HashMap<String, String> data, ICallback callback) {
        try {
            OverseasSDK.getInstance().showRewardAd(activity, adUnitId, data, callback);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    //单例实例
    private static final BN_Platform instance = new BN_Platform();

    /**
     * jumpApp 跳转类型
     */
    public class JumpType {
        //cafe 页面
        public static final String NAVER_CAFE = "naver_cafe";
        //我的游戏页面
        public static final String NAVER_GAME = "naver_game";
    }
}
