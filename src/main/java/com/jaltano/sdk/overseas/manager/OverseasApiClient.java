/*
 * Builds and sends the SDK's requests to its backend: device registration, login and sign-up,
 * verification codes, password and binding changes, product and order requests, purchase checks,
 * role data, and analytics and error reports. Most methods fill a HashMap with request fields plus
 * app, device and user identity read from the SDKManager and UserInfo singletons. They then add a
 * "sign" from MyCommon.getSign over that map with the pay-sign key, and pass the map, an
 * OkHttpInfo (timeout and retry count) and the caller's callback to OkHttpClientInstance. Some
 * event reporters instead md5 a hand-ordered query string, or send a Base64 protobuf message in
 * the URL. Server results reach callers only through the callbacks.
 */
package com.jaltano.sdk.overseas.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.bnnative.BnFmdsz;
import com.jaltano.sdk.overseas.BN_Application;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.device.DeviceInfo;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.OkHttpInfo;
import com.jaltano.sdk.overseas.entity.SignInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.push.FirebaseMessagManager;
import com.jaltano.sdk.overseas.statistics.HwSdkPushLog;
import com.jaltano.sdk.overseas.statistics.OsAppsFlyer;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 【接口SDK访问】
 */
public final class OverseasApiClient {

    /**
     * Sent as "os" by reportDeviceInfo and login; the other methods write the literal "android",
     * which has the same value.
     */
    private String platform = "android";

    private String defaultCurrency = "USD";

    /**
     * Created eagerly when the class loads; the non-static methods (login, register, createOrder
     * and others) are reached only through getInstance().
     */
    private static final OverseasApiClient INSTANCE = new OverseasApiClient();

    public static OverseasApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * 创建默认OkHttpInfo（超时20秒，重试2次）
     */
    public static OkHttpInfo createDefaultOkHttpInfo() {
        // Returns a new object on every call, so a caller that changes its timeout or retry count
        // does not affect other requests. Used by most POST calls here that do not build their own
        // settings.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(2);
        return okHttpInfo;
    }

    /**
     * 获取SDK配置信息
     *
     * @param callBack 回调函数
     */
    public static void fetchSdkConfig(OkHttpInterface.CallBack callBack) {

        // Called before login data exists, so it sends only app, channel, version and device
        // identity, stamped with the current Unix time in seconds.
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel", SDKManager.getInstance().getJHChannel());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("game_version", SDKManager.getInstance().getGameVersion());
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        params.put("time", TimeUtil.unixTime());
        params.put("device_id", SDKManager.getInstance().getDeviceId());
        params.put("imei", SDKManager.getInstance().getIMEI());
        params.put("os", "android");
        // The sign is computed over every field put so far and then added under "sign", so the
        // sign never covers itself. Any field added after this line would not be covered by the
        // sign.
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);

        // A shorter 10-second timeout than the 20 seconds from createDefaultOkHttpInfo, with the
        // same 2 retries.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.INIT, params, okHttpInfo, callBack);
    }

    /**
     * 快速注册上报设备信息
     */
    public final void reportDeviceInfo(OkHttpInterface.CallBack callBack) {
        // Sends device and app identity to QUICK_REG. This is the only request here that sends
        // os_version without any user or account fields.
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", SDKManager.getInstance().getDeviceId());
        params.put("imei", SDKManager.getInstance().getIMEI());
        params.put("os_version", SDKManager.getInstance().getAndroidVersion());
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        params.put("device_name", SDKManager.getInstance().getDeviceName());
        params.put("app_id", SDKManager.getInstance().getAppID());//应用id
        params.put("channel", SDKManager.getInstance().getJHChannel());
        params.put("os", platform);
        params.put("time", TimeUtil.unixTime());
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.QUICK_REG, params, createDefaultOkHttpInfo(), callBack);
    }

    /**
     * 登录接口, Authorize授权登录
     */
    public final void login(LoginInfo info, OkHttpInterface.CallBack callBack) {
        // login_type starts as the caller's type, and some branches below overwrite it. The server
        // therefore sees the rewritten value, not the value from LoginInfo.
        HashMap<String, Object> params = new HashMap<>();
        int type = info.getLoginType();
        params.put("login_type", type);

        // Token login wins over every type. For example, a type-3 request that carries a non-empty
        // token is sent as login_type 2 with access_token and no Facebook fields.
        if (info.isTokenLogin() && !TextUtils.isEmpty(info.getToken())) {
            params.put("access_token", info.getToken());
            params.put("login_type", 2);

        } else if (type == 1) { //登录方式 【0:邮箱登录、1:账号登录、8:手机登录、9:自动游客登录（n_token）】
            // Account login sends the user name and the already-hashed password from getMd5Pass;
            // login_type stays 1.
            params.put("name", info.getUserName());
            // 经过md5处理的密码
            params.put("password", info.getMd5Pass());
        } else if (type == 0) {
            // Email login reuses the account-login shape: the email goes under "name" and
            // login_type is rewritten from 0 to 1.
            params.put("name", info.getEmail());
            // 经过md5处理的密码
            params.put("password", info.getMd5Pass());
            params.put("login_type", 1);
        } else if (type == 8) {
            // A phone auto-login falls back to account credentials when any of area code, phone or
            // code is empty. It sends login_type 1 with name and hashed password instead of the
            // phone fields.
            if (info.isAutoLogin() && (TextUtils.isEmpty(info.getArea_code()) || TextUtils.isEmpty(info.getPhone()) || TextUtils.isEmpty(info.getTelCode()))) {
                params.put("login_type", 1);
                params.put("name", info.getUserName());
                params.put("password", info.getMd5Pass());
            } else {
                // Otherwise the phone number and the SMS code are sent, and login_type stays 8.
                params.put("area_code", info.getArea_code());
                params.put("phone", info.getPhone());
                params.put("code", info.getTelCode());
            }
        } else if (type == 3) { //FB平台登录
            // Facebook login sends the platform id and token. third_name is also sent by the
            // Google branch below.
            params.put("fb_id", info.getFbID());
            params.put("fb_token", info.getFbToken());
            params.put("third_name", info.getThirdName());

        } else if (type == 4) { //google平台登录
            params.put("g_token", info.getG_token());
            params.put("third_name", info.getThirdName());
        } else if (type == 9) {  //自动游客登录（n_token）
            // Guest login sends only n_token. A type matched by no branch sends just the common
            // fields below, with its own login_type.
            params.put("n_token", info.getN_token());
        }

        // The common fields are added after the branch, so every login type carries the same
        // device, version, attribution and app identity.
        params.put("game_version", SDKManager.getInstance().getGameVersion());
        params.put("os_version", SDKManager.getInstance().getAndroidVersion());
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        params.put("device_name", SDKManager.getInstance().getDeviceName());
        params.put("and_id", SDKManager.getInstance().getAndroidID());
        params.put("ad_id", SDKManager.getInstance().getADID());
        //AD渠道 唯一id
        params.put("as_did", OsAppsFlyer.getInstance().getAppsFlyerUID());
        // unix time秒数
        params.put("time", TimeUtil.unixTime());
        // 操作系统
        params.put("os", platform);
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel()); //渠道包标识
        // 设备id和imei
        params.put("device_id", SDKManager.getInstance().getDeviceId());
        params.put("imei", SDKManager.getInstance().getIMEI());
        // Signed only after all branch and common fields are in the map, so the sign covers
        // whichever credential set was chosen above.
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);


        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.AUTHORIZE, params, createDefaultOkHttpInfo(), callBack);
    }

    /**
     * 注册接口
     */
    public final void register(SignInfo info, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        int type = info.getSignType();
        // Sign types 0 and -1 are both sent as reg_type 1; any other type is sent unchanged. For
        // example, signType 2 gives reg_type 2 with name, password and the email code.
        params.put("reg_type", (info.getSignType() == 0 || info.getSignType() == -1) ? 1 : type); //注册方式
        // Type 4 registers by phone and SMS code; every other type registers with a user name and
        // a hashed password.
        if (info.getSignType() == 4) { //4手机
            params.put("area_code", info.getArea_code());
            params.put("phone", info.getPhone());
            params.put("code", info.getTelCode());
        } else {
            params.put("name", info.getUserName());
            // 经过md5处理的密码
            params.put("password", info.getMd5Pass());
        }

        // Type 2 also takes the branch above, so it sends name and password plus the email
        // verification code under "code".
        if (info.getSignType() == 2) {
            params.put("code", info.getEmailCode());
        }
        params.put("device_id", SDKManager.getInstance().getDeviceId());
        params.put("imei", SDKManager.getInstance().getIMEI());
        params.put("os_version", SDKManager.getInstance().getAndroidVersion());
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        params.put("device_name", SDKManager.getInstance().getDeviceName());
        // unix time秒数
        params.put("time", TimeUtil.unixTime());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel());
        params.put("and_id", SDKManager.getInstance().getAndroidID());
        params.put("ad_id", SDKManager.getInstance().getADID());
        params.put("os", "android");
        params.put("game_version", SDKManager.getInstance().getGameVersion());
        //AD渠道 唯一id
        params.put("as_did", OsAppsFlyer.getInstance().getAppsFlyerUID());
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.USER_REG, params, createDefaultOkHttpInfo(), callBack);
    }


    /**
     * 发送手机验证码
     */
    public static void sendPhoneCode(String area_code, String number, String type, OkHttpInterface.CallBack callBack) {
        // The caller's type string is sent unchanged. This uses the post overload without
        // OkHttpInfo, so no timeout or retry count is set here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("area_code", area_code);
        params.put("phone", number);
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel());
        params.put("os", "android");
        params.put("time", TimeUtil.unixTime());
        params.put("type", type);
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.SEND_MESSAGE, params, callBack);
    }


    /**
     * 发送邮箱验证码
     */
    public static void sendEmailCode(String email, String type, OkHttpInterface.CallBack callBack) {
        // Same shape as sendPhoneCode, with the address under "mail" instead of area code and
        // phone.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mail", email);
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel());
        params.put("os", "android");
        params.put("time", TimeUtil.unixTime());
        params.put("type", type);
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);

        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.SEND_MAIL, params, callBack);
    }

    /**
     * 忘记密码   重置密码
     */
    public static void resetPassword(LoginInfo loginInfo, OkHttpInterface.CallBack callBack) {

        // Login type 8 selects the phone fields; every other type selects the email. The same test
        // at the end picks PHONE_CHG_PWD or MAIL_CHG_PWD, so the fields and the endpoint always
        // match.
        HashMap<String, Object> params = new HashMap<>();
        if (loginInfo.getLoginType() == 8) {
            params.put("area_code", loginInfo.getArea_code());
            params.put("phone", loginInfo.getPhone());
        } else {
            params.put("mail", loginInfo.getEmail());
        }
        // The verification code is read from getTelCode on both paths, including the email path.
        params.put("code", loginInfo.getTelCode());
        // The plain password from LoginInfo is hashed here through AccountLoginHelper. Login and
        // register instead read an already-hashed value from getMd5Pass.
        params.put("password", AccountLoginHelper.getInstance().md5Password(loginInfo.getPassword()));
        // unix time秒数
        params.put("time", TimeUtil.unixTime());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel()); //渠道包标识
        params.put("os", "android");
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        if (loginInfo.getLoginType() == 8) {
            OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.PHONE_CHG_PWD, params, callBack);
        } else {
            OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.MAIL_CHG_PWD, params, callBack);
        }
    }

    /**
     * 修改密码
     */
    public static void changePassword(String userName, String oldPass, String newPass, String token, OkHttpInterface.CallBack callBack) {
        // Both passwords are sent exactly as passed in, with no hashing in this method, unlike
        // resetPassword.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("cur_password", oldPass);
        params.put("new_password", newPass);
        params.put("access_token", token);
        // unix time秒数
        params.put("time", TimeUtil.unixTime());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel()); //渠道包标识
        params.put("os", "android");
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);

        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.USER_CHG_PWD, params, callBack);
    }

    /**
     * No time or channel field is sent here, so the sign covers only user, token, app id, the
     * third-party fields, os and SDK version.
     */
    public static void bindThirdParty(String userName, String token, String third_type, String third_name, String third_sid, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("access_token", token);
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("type", third_type);
        params.put("third_name", third_name);
        params.put("third_sid", third_sid);
        params.put("os", "android");
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());

        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);

        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.BIND_THIRD_ACCOUNT, params, callBack);
    }

    /**
     * Bind types 1 and 2 add the email, and types 3 and 4 add the phone. Any other value adds
     * neither, and the type is always sent as op_type.
     */
    public static void bindAccount(LoginInfo loginInfo, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        int bindType = loginInfo.getBindType();

        // The two checks are separate ifs, and no value meets both, so at most one contact field
        // set is added.
        if (bindType == 1 || bindType == 2) {
            params.put("mail", loginInfo.getEmail());
        }

        if (bindType == 3 || bindType == 4) {
            params.put("area_code", loginInfo.getArea_code());
            params.put("phone", loginInfo.getPhone());
        }

        params.put("user_name", loginInfo.getUserName());
        params.put("code", loginInfo.getTelCode());
        params.put("access_token", loginInfo.getToken());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel()); //渠道包标识
        params.put("os", "android");
        params.put("op_type", bindType);
        params.put("time", TimeUtil.unixTime());
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);

        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.OP_BIND, params, callBack);
    }

    /**
     * 验证token信息
     */
    public static void verifyToken(String userName, String token, OkHttpInterface.CallBack callBack) {
        // Sends the user name and token together with device and version identity to ACCOUNT_INFO.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("access_token", token);
        // unix time秒数
        params.put("time", TimeUtil.unixTime());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel()); //渠道包标识
        params.put("game_version", SDKManager.getInstance().getGameVersion());
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        params.put("device_id", SDKManager.getInstance().getDeviceId());
        params.put("imei", SDKManager.getInstance().getIMEI());
        params.put("os", "android");

        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.ACCOUNT_INFO, params, callBack);
    }


    /**
     * "time" takes the caller's restarted_elapsed_ms rather than TimeUtil.unixTime(), and
     * product_id takes platform_order_id. Posts to the same CURRENCY endpoint as
     * getQueryProductInfo, but with user and amount fields added.
     */
    public final void reportPayment(String amount, String platform_order_id, String role_level, long restarted_elapsed_ms, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_version", SDKManager.getInstance().getGameVersion()); // 游戏版本号
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());  // sdk版本号
        params.put("device_id", SDKManager.getInstance().getDeviceId());// 设备id
        params.put("imei", SDKManager.getInstance().getIMEI());// 设备imei
        params.put("os", "android");// 操作系统
        params.put("user_name", UserInfo.getInstance().getUserName());// 登录用户名
        params.put("user_id", UserInfo.getInstance().getUid());// 登录用户id
        params.put("channel", SDKManager.getInstance().getJHChannel()); //渠道包标识
        params.put("app_id", SDKManager.getInstance().getAppID());// 应用id
        params.put("time", restarted_elapsed_ms);
        params.put("money", amount);// 货币数量
        params.put("product_id", platform_order_id);
        params.put("osv", SDKManager.getInstance().getAndroidVersion());// 操作系统
        params.put("role_level", role_level);// 角色等级
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.CURRENCY, params, createDefaultOkHttpInfo(), callBack);
    }

    /**
     * 获取商品列表（getCurrency）
     */
    public final void getQueryProductInfo(OkHttpInterface.CallBack callBack) {
        // Sends only version, device and app identity with the current time, with no user fields,
        // to CURRENCY.
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_version", SDKManager.getInstance().getGameVersion());
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        params.put("device_id", SDKManager.getInstance().getDeviceId());
        params.put("os", "android");
        params.put("channel", SDKManager.getInstance().getJHChannel());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("time", TimeUtil.unixTime());
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.CURRENCY, params, createDefaultOkHttpInfo(), callBack);
    }

    public final void createOrder(JSONObject jsonObject, Context context, OkHttpInterface.CallBack callBack) {
        // payType must not be null, because a switch on a null String throws NullPointerException.
        String payType = SdkInfo.getInstance().getSdkPaymentType(context);
        HashMap<String, Object> params = null;
        // The SDK payment-type setting "1", "2" or "3" is turned into the pay_type code "100",
        // "104" or "106".
        switch (payType) {
            case "1":
                params = buildPayParams(jsonObject, "100");
                break;
            case "2":
                params = buildPayParams(jsonObject, "104");
                break;
            case "3":
                params = buildPayParams(jsonObject, "106");
                break;
            default:
                break;
        }

        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.REQUEST, params, createDefaultOkHttpInfo(), callBack);
    }

    //构建支付请求参数
    public static HashMap<String, Object> buildPayParams(JSONObject jsonObject, String payType) {
        // Copies order fields from the game's JSON under the server's key names, for example
        // amount becomes total_fee, cp_order_id becomes cp_trade_no, rate becomes exchange_rate
        // and extra_info becomes through. optString returns "" for a missing key, so absent fields
        // are sent as empty strings, not left out.
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", UserInfo.getInstance().getToken());
        params.put("total_fee", jsonObject.optString("amount"));//订单金额
        params.put("currency", jsonObject.optString("currency"));//订单货币类型
        params.put("server_id", jsonObject.optString("server_id"));// 区服id
        params.put("cp_trade_no", jsonObject.optString("cp_order_id"));// cp订单id
        params.put("product", jsonObject.optString("product_name"));// 商品名
        params.put("product_id", jsonObject.optString("product_id"));// 商品编码
        params.put("exchange_rate", jsonObject.optString("rate"));// 兑换比例
        params.put("app_role_id", jsonObject.optString("role_id"));// 角色id
        params.put("app_role_name", jsonObject.optString("role_name"));// 角色名
        params.put("notify_url", jsonObject.optString("notify_url"));// 支付成功后服务器通知接口
        params.put("through", jsonObject.optString("extra_info"));// 透传字段
        params.put("device_id", SDKManager.getInstance().getDeviceId());// 设备id
        params.put("imei", SDKManager.getInstance().getIMEI());// 设备imei
        params.put("os", "android");// 操作系统
        params.put("os_version", SDKManager.getInstance().getAndroidVersion());// 平台版本
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());// sdk版本
        params.put("game_version", SDKManager.getInstance().getGameVersion());// 游戏版本
        params.put("device_name", SDKManager.getInstance().getDeviceName());// 设备型号
        params.put("app_id", SDKManager.getInstance().getAppID());// 应用id
        params.put("channel", SDKManager.getInstance().getJHChannel());// 渠道包标识
        params.put("time", TimeUtil.unixTime());// unix time秒数
        params.put("and_id", SDKManager.getInstance().getAndroidID());
        params.put("pay_type", payType);//支付方式
        params.put("as_did", OsAppsFlyer.getInstance().getAppsFlyerUID());//AD渠道 唯一id
        // pay_type and the attribution id are added before signing, so the sign covers the payment
        // channel code.
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        return params;
    }


    // 支付验证（带包名与商品id）
    public static void verifyGooglePurchase(String order_id, String purchaseToken, String packageName, String productId, String notifyUrl, OkHttpInterface.CallBack callBack) {

        // Posts to the caller's notifyUrl instead of an ApiUrls endpoint. The body holds only the
        // order, purchase token, package name and product id, with no time or app identity.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", order_id);
        params.put("purchaseId", purchaseToken);
        params.put("packageName", packageName);// 游戏包名
        params.put("productId", productId);
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        // Allows up to 4 retries, more than the default 2, with a 20-second timeout and setRet(1).
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(4);
        okHttpInfo.setRet(1);
        OkHttpClientInstance.getInstance().post(notifyUrl, params, okHttpInfo, callBack);
    }

    // 支付验证
    public static void verifyPurchase(String billCode, String purchaseToken, String notifyUrl, OkHttpInterface.CallBack callBack) {
        // Smallest verification body: order id and purchase token only, under the same keys and
        // retry settings as verifyGooglePurchase.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", billCode);
        params.put("purchaseId", purchaseToken);
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(4);
        okHttpInfo.setRet(1);
        OkHttpClientInstance.getInstance().post(notifyUrl, params, okHttpInfo, callBack);
    }

    // 支付验证（token、包名与商品id）
    public static void verifyPurchaseWithToken(String billCode, String purchaseToken, String packageName, String productId, String notifyUrl, OkHttpInterface.CallBack callBack) {
        // Sends the purchase token under "token" rather than "purchaseId", plus package name and
        // product id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", billCode);
        params.put("token", purchaseToken);
        params.put("packageName", packageName);
        params.put("productId", productId);
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(4);
        okHttpInfo.setRet(1);
        OkHttpClientInstance.getInstance().post(notifyUrl, params, okHttpInfo, callBack);
    }

    /**
     * app_id and access_token come from the caller here, not from the SDKManager or UserInfo
     * singletons. type is fixed to "1".
     */
    public final void fetchRoleStatus(String app_id, String server_id, String role_id, String access_token, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", app_id);
        params.put("server_id", server_id);
        params.put("role_id", role_id);
        params.put("access_token", access_token);
        params.put("device_id", SDKManager.getInstance().getDeviceId());
        params.put("type", "1");


        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.APPOINT_GET, params, createDefaultOkHttpInfo(), callBack);
    }

    /**
     * 拼接网页支付地址，参数不全时返回空字符串
     */
    public static String buildWebPayUrl(String totalFee, String currency, String product, long time, String serverId,
                                        String productId, String roleName, String roleId, String cpTradeNo, String notifyUrl) {
        // Returns "" unless user name, uid, total fee, product, role id, server id, notify URL and
        // CP trade number are all non-empty. productId and roleName are not checked and may be
        // empty or null.
        String baseUrl = ApiUrls.baseUrl;
        String appId = SDKManager.getInstance().getAppID();
        String userName = UserInfo.getInstance().getUserName();
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(currency)) {
            // An empty or null currency becomes "USD" before the URL is built, so currency never
            // blocks the URL.
            currency = "USD";
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(totalFee) && !TextUtils.isEmpty(product)
                && !TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(notifyUrl) && !TextUtils.isEmpty(cpTradeNo)) {
            // Every caller value and the app id pass through encodeQueryValue. os=android and the
            // numeric time are appended as they are.
            return baseUrl + "/index/web?total_fee=" + encodeQueryValue(totalFee) + "&currency=" + encodeQueryValue(currency) + "&server_id=" + encodeQueryValue(serverId) + "&product=" + encodeQueryValue(product)
                    + "&product_id=" + encodeQueryValue(productId) + "&app_role_name=" + encodeQueryValue(roleName) + "&app_role_id=" + encodeQueryValue(roleId) + "&cp_trade_no=" + encodeQueryValue(cpTradeNo)
                    + "&notify_url=" + encodeQueryValue(notifyUrl) + "&user_id=" + encodeQueryValue(uid) + "&app_id=" + encodeQueryValue(appId) + "&os=android&time=" + time;
        }
        return "";
    }

    /**
     * String.valueOf turns null into the text "null", so a null product id is sent as
     * product_id=null. URLEncoder uses form encoding: "a b&c" becomes "a+b%26c".
     */
    private static String encodeQueryValue(String value) {
        String text = String.valueOf(value);
        try {
            // Java always supports UTF-8, so the catch branch, which returns the raw text, is only
            // a fallback for the checked exception.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }


    /**
     * 获取用户信息
     */
    public static void queryUserInfo(OkHttpInterface.CallBack callBack) {
        // Sets a retry count of 10000 and leaves the timeout unset, and posts the user id with
        // version and app identity to CAFE_FOLLOW.
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_version", SDKManager.getInstance().getGameVersion());
        params.put("user_id", UserInfo.getInstance().getUid());
        params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        params.put("time", TimeUtil.unixTime());
        params.put("app_id", SDKManager.getInstance().getAppID());
        params.put("channel", SDKManager.getInstance().getJHChannel()); //渠道包标识
        params.put("os", "android");
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);


        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setRetryNum(10000);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.CAFE_FOLLOW, params, okHttpInfo, callBack);
    }

    //上报protobuf日志，data在发送前做base64处理
    public final void uploadProtobuf(String type, String eid, byte[] data) {
        // A retry count of 0 leaves the OkHttpInfo at its defaults, because the timeout and
        // retries are set only when retryNum is greater than 0.
        uploadProtobufWithRetry(type, eid, data, 0);
    }

    //上报protobuf日志，retryNum大于0时设置超时与重试次数
    public final void uploadProtobufWithRetry(String type, String eid, byte[] data, int retryNum) {
        // NO_WRAP keeps the Base64 text on one line. The text is placed after "?" with no key, so
        // the whole query string is the encoded payload.
        final String base64Data = new String(Base64.encode(data, Base64.NO_WRAP));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        if (retryNum > 0) {
            okHttpInfo.setTime(20L);
            okHttpInfo.setRetryNum(retryNum);
        }
        // The URL is RESPONSE_300 followed by the event id and then the payload. No params map or
        // sign is sent, and the result is only logged in the inner callback.
        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300 + eid + "?" + base64Data, null, okHttpInfo
                , new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int respCode, Call call, Response response, Object responseObj) {
                        Log.d("uploadProtobuf Success, type: " + type + ", data: " + responseObj.toString());
                    }

                    @Override
                    public void onFailure(int respCode, Call call, String errMsg) {
                        Log.d("uploadProtobuf Fail, type: " + type + ", msg : " + errMsg);
                    }
                });
    }


    //事件上报
    private static void reportEvent(String event, String device_info, String einfo, OkHttpInterface.CallBack callBack) {
        // This event uses its own md5 sign instead of MyCommon.getSign. One time value is read
        // once, so the field and the signed string always match.
        String appId = SDKManager.getInstance().getAppID();
        long time = TimeUtil.unixTime();
        HashMap<String, Object> params = new HashMap<>();

        params.put("appid", appId);
        params.put("device_info", device_info);
        params.put("einfo", einfo);
        params.put("event", event);
        params.put("os", "android");
        params.put("time", time);
        StringBuilder stringBuilder = new StringBuilder();
        // The signed string lists the fields in the key order appid, device_info, einfo, event,
        // os, time, using raw values joined by "&". The constant is appended straight after the
        // time with no separator. For example, the text ends "os=android&time=123" followed by the
        // constant.
        stringBuilder.append("appid=" + appId + "&")
                .append("device_info=" + device_info + "&")
                .append("einfo=" + einfo + "&")
                .append("event=" + event + "&")
                .append("os=android&")
                .append("time=" + time)
                .append("SIGN_SALT_PLACEHOLDER");
        params.put("sign", Cryptography.md5(stringBuilder.toString()));

        // Sent as a GET with the params map, allowing 5 retries and a 20-second timeout.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(5);
        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300, params, okHttpInfo, callBack);
    }

    //事件上报，appointment为1时一并上报并参与签名
    private static void reportEventWithAppointment(String event, String device_info, int appointment, String einfo, OkHttpInterface.CallBack callBack) {
        String appId = SDKManager.getInstance().getAppID();
        long time = TimeUtil.unixTime();
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("device_info", device_info);
        params.put("einfo", einfo);
        params.put("event", event);
        params.put("os", "android");
        params.put("time", time);
        String appointmentStr = "";
        // appointment is sent only when it equals 1; any other value is left out of both the
        // params and the signed string.
        if (appointment == 1) {
            params.put("appointment", 1);
            appointmentStr = "appointment=" + appointment + "&";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // The appointment part sits between appid and device_info, so the signed string keeps its
        // fields in key order whether or not appointment is present.
        stringBuilder
                .append("appid=" + appId + "&")
                .append(appointmentStr)
                .append("device_info=" + device_info + "&")
                .append("einfo=" + einfo + "&")
                .append("event=" + event + "&")
                .append("os=android&")
                .append("time=" + time)
                .append("SIGN_SALT_PLACEHOLDER");
        params.put("sign", Cryptography.md5(stringBuilder.toString()));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(5);
        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300, params, okHttpInfo, callBack);
    }


    //加密
    private static String encodeRoleData(String serverId, String appRoleId, String appRoleName, String notifyUrl, String ext) {
        // Joins the five role fields as key=value pairs split by "^", with every key after the
        // first prefixed by "_". The result goes to BnFmdsz.textEncode with the app context and
        // the current time in milliseconds as text, and whatever that returns is passed back
        // unchanged.
        StringBuilder builder = new StringBuilder();
        builder.append("server_id").append("=").append(serverId)
                .append("^").append("_app_role_id").append("=").append(appRoleId)
                .append("^").append("_app_role_name").append("=").append(appRoleName)
                .append("^").append("_notify_url").append("=").append(notifyUrl)
                .append("^").append("_ext").append("=").append(ext);

        String paramsStr = builder.toString();
        String encodeStr = null;
        BnFmdsz bnFmdsz = new BnFmdsz();

        encodeStr = bnFmdsz.textEncode(BN_Application.getContext(), paramsStr, System.currentTimeMillis() + "");

        return encodeStr;
    }

    /**
     * 【上报角色信息】
     */
    private void uploadRoleData(String serverId, String appRoleId, String appRoleName, String notifyUrl, String ext, OkHttpInterface.CallBack callback) {

        // Any Throwable, including one from the encoder or a singleton getter, is caught and only
        // printed. The callback is not called when this happens before the post.
        try {
            HashMap<String, Object> params = new HashMap<>();
            // 当前用户会话 token
            params.put("access_token", UserInfo.getInstance().getToken());
            // 设备id和IMEI
            params.put("device_id", SDKManager.getInstance().getDeviceId());
            params.put("imei", SDKManager.getInstance().getIMEI());
            // 操作系统
            params.put("os", "android");
            // 平台版本
            params.put("os_version", SDKManager.getInstance().getAndroidVersion());
            // jhsdk 版本
            params.put("sdk_version", SDKManager.getInstance().getSDKVersion());
            // 游戏版本
            params.put("game_version", SDKManager.getInstance().getGameVersion());
            // 设备型号
            params.put("device_name", SDKManager.getInstance().getDeviceName());
            // app_id
            params.put("app_id", SDKManager.getInstance().getAppID());
            // 渠道包标识
            params.put("channel", SDKManager.getInstance().getJHChannel());
            // unix time秒数
            params.put("time", TimeUtil.unixTime());
            // 安卓Id
            params.put("and_id", SDKManager.getInstance().getAndroidID());
            //AD渠道 唯一id
            params.put("as_did", OsAppsFlyer.getInstance().getAppsFlyerUID());
            // 加密

            StringBuilder builder = new StringBuilder();
            // Builds the same "^"-separated role string as encodeRoleData, so the two must stay in
            // the same format.
            builder.append("server_id").append("=").append(serverId).
                    append("^").append("_app_role_id").append("=").append(appRoleId).
                    append("^").append("_app_role_name").append("=").append(appRoleName).
                    append("^").append("_notify_url").append("=").append(notifyUrl).
                    append("^").append("_ext").append("=").append(ext);

            String paramsStr = builder.toString();
            String encodeStr = null;
            BnFmdsz bnFmdsz = new BnFmdsz();
            encodeStr = bnFmdsz.textEncode(BN_Application.getContext(), paramsStr, System.currentTimeMillis() + "");

            // The encoded role string is added as "data" before signing, so the sign covers the
            // encoded form and not the raw role fields.
            params.put("data", encodeStr);
            String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
            params.put("sign", sign);
            OkHttpInfo okHttpInfo = new OkHttpInfo();
            // Uses the same 10-second timeout and 2 retries as fetchSdkConfig.
            okHttpInfo.setTime(10L);
            okHttpInfo.setRetryNum(2);

            OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.AGREEMENT, params, okHttpInfo, callback);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * 上报接口
     */
    private static void reportAdEvent(String device_info, String union, String code, String event, String adplat, JSONObject data, OkHttpInterface.CallBack callBack) {
        // Unlike the other RESPONSE_300 events, this one is signed with MyCommon.getSign. The
        // JSONObject is put into the map as an object, not as a string.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("appid", SDKManager.getInstance().getAppID());
            params.put("time", TimeUtil.unixTime());
            params.put("os", "android");
            params.put("device_info", device_info);
            params.put("union", union);
            params.put("adplat", adplat);
            params.put("uid", UserInfo.getInstance().getUid());
            params.put("code", code);
            params.put("event", event);
            // How the JSON object appears in the sign and the query depends on how
            // MyCommon.getSign and the HTTP client turn map values into text.
            params.put("data", data);
            String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
            params.put("sign", sign);

            OkHttpInfo okHttpInfo = new OkHttpInfo();
            okHttpInfo.setTime(20L);
            okHttpInfo.setRetryNum(5);

            OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300, params, okHttpInfo, callBack);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }


    /**
     * host=*&param=*&path=*&scheme=*
     */
    private static void reportDeeplink(String event, String scheme, String host, String path, String device_info, String act, String param, OkHttpInterface.CallBack callBack) {
        // Only "DLOPEN" and "DLACT" set an event field, and only DLACT adds act. event must not be
        // null, because equals is called on it.
        Log.d("uploadDeeplinkEvent");
        try {
            HashMap<String, Object> params = new HashMap<>();

            StringBuilder stringBuilder = new StringBuilder();
            String actStr = "";
            if (event.equals("DLOPEN")) {
                params.put("event", "DLOPEN");
            } else if (event.equals("DLACT")) {
                params.put("event", "DLACT");
                // The act value is URL-encoded in the same way in the param and in the signed
                // string, so both carry the same text.
                params.put("act", URLEncoder.encode(act, "UTF-8"));
                actStr = "act=" + URLEncoder.encode(act, "UTF-8") + "&";
            }
            Log.d("uploadDeeplinkEvent: param=" + param);
            params.put("appid", SDKManager.getInstance().getAppID());
            params.put("os", "android");
            params.put("device_info", device_info);
            // host, scheme, path and param are each URL-encoded before being stored. A null among
            // them makes URLEncoder throw, and the catch below handles it.
            params.put("host", URLEncoder.encode(host, "UTF-8"));
            params.put("scheme", URLEncoder.encode(scheme, "UTF-8"));
            params.put("path", URLEncoder.encode(path, "UTF-8"));
            params.put("param", URLEncoder.encode(param, "UTF-8"));
            // The signed string starts with act (empty unless the event is DLACT), and the other
            // keys follow in alphabetical order. No time field and no trailing constant are used
            // here, unlike reportEvent.
            stringBuilder
                    .append(actStr)
                    .append("appid=" + SDKManager.getInstance().getADID() + "&")
                    .append("device_info=" + device_info + "&")
                    .append("event=DLACT&")
                    .append("host=" + URLEncoder.encode(host, "UTF-8") + "&")
                    .append("os=android&")
                    .append("param=" + URLEncoder.encode(param, "UTF-8") + "&")
                    .append("path=" + URLEncoder.encode(path, "UTF-8") + "&")
                    .append("scheme=" + URLEncoder.encode(scheme, "UTF-8"));
            params.put("sign", Cryptography.md5(stringBuilder.toString()));
            OkHttpInfo okHttpInfo = new OkHttpInfo();
            okHttpInfo.setTime(20L);
            okHttpInfo.setRetryNum(5);
            OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300, params, okHttpInfo, callBack);

        } catch (Throwable t) {
            t.printStackTrace();
            // A failure goes three ways: it is printed, sent as a Throwable through
            // StatisticsReporter, and sent as a custom protobuf error with a fixed message.
            StatisticsReporter.getInstance().uploadErrorInfo(t);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("上报deepLink异常", t);
        }

    }

    /**
     * [支付面板上报]
     * 加载事件，附带耗时
     */
    private static void reportPayloaded(Context context, String device_info, String order_sn, String dur, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", SDKManager.getInstance().getAppID());
        params.put("device_info", device_info);
        params.put("dur", dur);
        params.put("event", "PAYLOADED");
        params.put("order_sn", order_sn);
        params.put("os", "android");
        String payType = SdkInfo.getInstance().getSdkPaymentType(context);
        // -1 means "no known payment type"; it skips every case of the second switch, so pay_type
        // is then left out of the request.
        int status = -1;
        // The setting "1", "2" or "3" becomes status 0, 1 or 2, and the second switch turns that
        // into "google", "onestore" or "samsung".
        switch (payType) {
            case "1":
                status = 0;
                break;
            case "2":
                status = 1;
                break;
            case "3":
                status = 2;
                break;
            default:
                break;
        }
        switch (status) {
            case 0:
                params.put("pay_type", "google");
                break;
            case 1:
                params.put("pay_type", "onestore");
                break;
            case 2:
                params.put("pay_type", "samsung");
                break;
            default:
                break;
        }
        params.put("time", TimeUtil.unixTime());
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);

        // Sent as a GET without OkHttpInfo, so no timeout or retry count is set here, unlike most
        // other RESPONSE_300 events.
        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300, params, callBack);
    }

    /**
     * [支付面板上报]
     * 结束事件，附带耗时、状态与错误信息
     */
    private static void reportPayEnd(Context context, String device_info, String order_sn, String dur, int state, String errmsg, OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appid", SDKManager.getInstance().getAppID());
        params.put("device_info", device_info);
        params.put("dur", dur);
        params.put("event", "PAYEND");
        params.put("order_sn", order_sn);
        params.put("os", "android");
        // state and errmsg are added next to the duration fields that the PAYLOADED report also
        // sends, so both payment-panel reports share order_sn and dur.
        params.put("state", state);
        params.put("errmsg", errmsg);
        String payType = SdkInfo.getInstance().getSdkPaymentType(context);
        int status = -1;
        // Uses the same two-step mapping from the payment type setting to the pay_type name as
        // reportPayloaded.
        switch (payType) {
            case "1":
                status = 0;
                break;
            case "2":
                status = 1;
                break;
            case "3":
                status = 2;
                break;
            default:
                break;
        }
        switch (status) {
            case 0:
                params.put("pay_type", "google");
                break;
            case 1:
                params.put("pay_type", "onestore");
                break;
            case 2:
                params.put("pay_type", "samsung");
                break;
            default:
                break;
        }
        // Seconds are computed here and stored as a String, for example 1234567 ms gives "1234",
        // while the other reports put a long from TimeUtil.
        params.put("time", System.currentTimeMillis() / 1000 + "");
        String sign = MyCommon.getSign(params, SDKManager.getInstance().getPaySign());
        params.put("sign", sign);

        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300, params, callBack);
    }

    //全局用户数据上传
    private static void reportGameEvent(String event, String user_info, String device_info, OkHttpInterface.CallBack callBack) {
        // Sends a global user-data event, signed with an md5 string built by hand.
        String appId = SDKManager.getInstance().getAppID();
        long time = TimeUtil.unixTime();
        HashMap<String, Object> params = new HashMap<>();

        params.put("appid", appId);
        params.put("device_info", device_info);
        params.put("event", event);
        params.put("os", "android");
        params.put("time", time);
        params.put("user_info", user_info);
        // The FCM token is added only for the "GAME" event. It is never part of the signed string,
        // so the sign is the same with or without it.
        if ("GAME".equals(event)) {
            params.put("fcm_token", FirebaseMessagManager.getInstance().getToken());
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Fields are signed in key order with raw values, ending with user_info followed directly
        // by the constant.
        stringBuilder
                .append("appid=" + appId + "&")
                .append("device_info=" + device_info + "&")
                .append("event=" + event + "&")
                .append("os=android&")
                .append("time=" + time + "&")
                .append("user_info=" + user_info)
                .append("SIGN_SALT_PLACEHOLDER");
        params.put("sign", Cryptography.md5(stringBuilder.toString()));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        // "GAME" allows 5 retries and "ROLEUPDATE" allows 1; any other event keeps the OkHttpInfo
        // default, with only the 20-second timeout set.
        switch (event) {
            case "GAME":
                okHttpInfo.setRetryNum(5);
                break;
            case "ROLEUPDATE":
                okHttpInfo.setRetryNum(1);
                break;
            default:
                break;
        }
        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300, params, okHttpInfo, callBack);
    }

    public static void reportIapError(String channelOrder, String msg, OkHttpInterface.CallBack callBack) {
        String appId = SDKManager.getInstance().getAppID();
        long time = TimeUtil.unixTime();
        // The (int) cast keeps the low 32 bits of the seconds value. The error code is fixed at 1,
        // and the channel order number is sent as orderSn.
        HwSdkPushLog.SDKPushLogErr sdkPushLogErr = HwSdkPushLog.SDKPushLogErr.newBuilder()
                .setMsg(msg)
                .setAppid(appId)
                .setEvent("IAPERROR")
                .setOs("android")
                .setTime((int) time)
                .setDeviceid(SDKManager.getInstance().getDeviceId())
                .setCode(1)
                .setUserId(UserInfo.getInstance().getUid())
                .setSdkv(SDKManager.getInstance().getSDKVersion())
                .setOrderSn(channelOrder).build();
        //转字节数组
        byte[] bytes = sdkPushLogErr.toByteArray();
        // The serialized message is Base64-encoded without line breaks and appended after "/err?",
        // so no params map or sign is sent.
        String base64Data = new String(Base64.encode(bytes, Base64.NO_WRAP));

        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300 + "/err?" + base64Data
                , null, callBack);
    }

    public static void reportError(String msg, OkHttpInterface.CallBack callBack) {
        // App id and device id come from SdkInfo and DeviceInfo through the application context
        // instead of SDKManager. The device id is the AD_ID value.
        String appId = SdkInfo.getInstance().getAppID(BN_Application.getContext());
        long time = TimeUtil.unixTime();
        String deviceId = DeviceInfo.getInstance(BN_Application.getContext()).getAD_ID();
        // Builds the same message type as reportIapError with event "ERROR" and no order number.
        HwSdkPushLog.SDKPushLogErr sdkPushLogErr = HwSdkPushLog.SDKPushLogErr.newBuilder()
                .setMsg(msg)
                .setAppid(appId)
                .setEvent("ERROR")
                .setOs("android")
                .setTime((int) time)
                .setDeviceid(deviceId)
                .setCode(1)
                .setUserId(UserInfo.getInstance().getUid())
                .setSdkv(SDKManager.getInstance().getSDKVersion()).build();
        //转字节数组
        byte[] bytes = sdkPushLogErr.toByteArray();
        String base64Data = new String(Base64.encode(bytes, Base64.NO_WRAP));

        OkHttpClientInstance.getInstance().get(ApiUrls.ApiEndpoints.RESPONSE_300 + "/err?" + base64Data
                , null, callBack);
    }

    public final void fetchAppConfig(OkHttpInterface.CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();

        // The app id is the only data field, read from SdkInfo through the application context.
        params.put("app_id", SdkInfo.getInstance().getAppID(BN_Application.getContext()));
        // getSign runs before put, so the sign is computed over a map that holds only app_id.
        params.put("sign", MyCommon.getSign(params, SDKManager.getInstance().getPaySign()));

        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.SW, params, createDefaultOkHttpInfo(), callBack);
    }
}
