/*
 * Collects string constants grouped by feature: role, upload, device, purchase, mail, phone,
 * login, common, third-party binding, local records, deep links, lifecycle stages and payment
 * types. Several groups repeat one value under different names. Some constants are action or stage
 * words rather than field names, so each constant is best read by its value.
 */
package com.jaltano.sdk.overseas.params;

public class OverseasParams {

    public static class RoleData {
        /**
         * Field names are mixed case, but every value is lower-case.
         */
        public static final String Serverid = "serverid";
        public static final String Roleid = "roleid";
        public static final String Rolename = "rolename";
        public static final String Level = "level";
        public static final String UID = "uid";
    }

    /**
     * UpData shares "imei", "ad_id", "os_version", "device_name" and "and_id" with DeviceInfo.
     * Only the device id is spelled differently: "deviceid" here and "device_id" there.
     */
    public static class UpData {
        public static final String DEVICEID = "deviceid";
        public static final String IMEI = "imei";
        public static final String AD_ID = "ad_id";
        public static final String NETWORK = "network";
        public static final String OS_VERSION = "os_version";
        public static final String DEVICE_NAME = "device_name";
        public static final String SCREEN_SIZE = "screen_size";
        public static final String SDK_VERSION = "sdk_version";
        public static final String GAME_VERSION = "game_version";
        public static final String CHANNEL = "channel";
        public static final String ANDROID_ID = "and_id";
    }

    public static class DeviceInfo {
        public static final String OS = "os";
        public static final String OS_VERSION = "os_version";
        public static final String IMEI = "imei";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_ID = "device_id";
        public static final String AD_ID = "ad_id";
        public static final String ANDROID_ID = "and_id";
        /**
         * OSV "osv" and OS_VERSION "os_version" both exist in this group, so the two are separate
         * entries.
         */
        public static final String OSV = "osv";
    }

    public static class Buy {
        public static final String PRODUCT = "product";

        /**
         * G_PRODUCT_ID and ONE_PRODUCT_ID are both "productId", while PRODUCT_ID is "product_id".
         * A map using both spellings holds two separate entries.
         */
        public static final String G_TOKEN = "token";
        public static final String G_PRODUCT_ID = "productId";

        public static final String ONE_PURCHASE_ID = "purchaseId";
        public static final String ONE_PRODUCT_ID = "productId";
        public static final String PACKAGE_NAME = "packageName";
        public static final String ORDER_ID = "orderId";
        public static final String AS_DID = "as_did";
        public static final String THROUGH = "through";

        public static final String ROLE_ID = "app_role_id";
        public static final String ROLE_NAME = "app_role_name";
        public static final String ROLE_LEVEL = "role_level";
        public static final String PRODUCT_ID = "product_id";
        /**
         * AMOUNT is "total_fee" and RATE is "exchange_rate", unlike the "amount" and "rate" in
         * BN_ParamKey.PAY.
         */
        public static final String AMOUNT = "total_fee";
        public static final String SERVER_ID = "server_id";
        public static final String RATE = "exchange_rate";
        public static final String CURRENCY = "currency";
        public static final String MONEY = "money";
        public static final String NOTIFY_URL = "notify_url";
        public static final String CP_ORDER = "cp_trade_no";
        public static final String EXT = "ext";

        public static final String TYPE = "pay_type";
    }

    public static class E_mail {
        public static final String E_MAIL = "mail";
        public static final String CODE = "code";
        /**
         * The four constants after BIND_TYPE are action words, not field names. Tel repeats three
         * of them: "bind", "unbind" and "reset".
         */
        public static final String CODE_TYPE = "type";
        public static final String BIND_TYPE = "op_type";


        public static final String BIND = "bind";
        public static final String UN_BIND = "unbind";
        public static final String RESET = "reset";
        public static final String MAIL_REG = "mailreg";
    }

    public static class Tel {
        public static final String PHONE = "phone";
        /**
         * AREA_CODE and PHONE have the same values as Login.AREA_CODE and Login.PHONE.
         */
        public static final String AREA_CODE = "area_code";
        public static final String BIND = "bind";
        public static final String TEL_REG = "phonereg";
        public static final String TEL_LOGIN = "phonelogin";
        public static final String RESET = "reset";
        public static final String UN_BIND = "unbind";
    }

    public static class Login {
        public static final String AREA_CODE = "area_code";
        public static final String PHONE = "phone";
        public static final String PASSWORD = "password";//密码
        public static final String CUR_PASS = "cur_password";//原密码
        public static final String NEW_PASS = "new_password";//新密码
        /**
         * Same value "code" as E_mail.CODE.
         */
        public static final String TEL_CODE = "code";//手机验证码
        public static final String USER_NAME = "user_name";//用户名
        public static final String N_TOKEN = "n_token";
        public static final String G_TOKEN = "g_token";
        public static final String FB_ID = "fb_id";
        public static final String FB_TOKEN = "fb_token";
        public static final String LOGIN_TYPE = "login_type";
        public static final String REG_TYPE = "reg_type";
        /**
         * TOKEN is "access_token", the same value as BindAccount.ACCESS_TOKEN.
         */
        public static final String TOKEN = "access_token";
        public static final String NAME = "name";//名字
    }

    public static class Common { //通用Key

        public static final String TIME = "time";
        public static final String APP_ID = "app_id";
        public static final String USER_ID = "user_id";
        public static final String CHANNEL = "channel";
        public static final String SIGN = "sign";
        public static final String GAME_VERSION = "game_version";
        public static final String SDK_VERSION = "sdk_version";
        public static final String FIX_APPID = "fix_appid";

    }

    public static class BindAccount {
        public static final String OS = "os";
        public static final String SDK_VERSION = "sdk_version";
        public static final String THIRD_SID = "third_sid";
        public static final String THIRD_NAME = "third_name";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String TYPE = "type";
    }

    /**
     * Names of local records, not request keys.
     */
    public static class SharedPreferencesType { //本地记录Key
        public static final String RETAINED = "retained"; //设备的起点信息
        public static final String DEVICE_INFO = "device_info";//设备信息
        public static final String CUSTOM_EVENT = "custom_event";
        public static final String START_GAME_TIME = "start_game_time";
        public static final String THIRD_ACCOUNT = "third_account";
        public static final String GOOGLE_APPOINTMENT = "google_appointment";//Google的预约信息
    }

    /**
     * DEEPLINK_INFO and ACT_PARAM are keys. The four *_PATH constants are path words, and DLOPEN
     * and DLACT are upper-case event names.
     */
    public static class DeepLinkParam {
        public static final String DEEPLINK_INFO = "deepLink_info";
        public static final String ACT_PARAM = "actid";// 活动id

        public static final String LOGIN_PATH = "login";
        public static final String START_PATH = "start";
        public static final String OPEN_PATH = "open";
        public static final String GAME_PATH = "game";

        public static final String DLOPEN = "DLOPEN";
        public static final String DLACT = "DLACT";
    }

    public static class LifeCycleType {
        /**
         * Some names and values disagree: INIT_START is "init_begin", PERMISSIONS_START is
         * "permissions_begin", LOGIN_RSP_START is "rsp_begin" and GAME_START is "game_begin".
         * Compare by value.
         */
        public static final String INIT_START = "init_begin";
        public static final String INIT_START_1 = "init_start_1";
        public static final String INIT_START_2 = "init_start_2";
        public static final String INIT_END = "init_end";
        public static final String PRIVACY_BRGIN = "privacy_begin";
        public static final String PRIVACY_END = "privacy_end";
        public static final String PERMISSIONS_START = "permissions_begin";
        public static final String PERMISSIONS_END = "permissions_end";
        public static final String LOGIN_BEGIN = "login_begin";
        public static final String LOGIN_RSP_START = "rsp_begin";
        public static final String LOGIN_RSP_END = "rsp_end";
        public static final String LOGIN_END_SUCCESS = "login_end_success";
        public static final String LOGIN_END_FAIL = "login_end_fail";
        public static final String LOGIN_END_CANCEL = "login_end_cancel";
        public static final String GAME_START = "game_begin";
        public static final String LOGOUT = "logout";
        public static final String APPLICATION = "application";
    }

    public static class PaymentType {
        /**
         * 1: Google
         * 2: ONE
         * 3: Samsung
         */
        public static final String GOOGLE_PAY = "1";
        /**
         * The codes are strings, so compare them with equals, as in "2".equals(type), not as ints.
         */
        public static final String ONE_STORE_PAY = "2";
        public static final String SAMSUNG_PAY = "3";
    }
}
