/*
 * Defines short string keys and event names, grouped by topic: device, user, role, consumption,
 * event, payment, product, share and platform data, plus two integer result codes. Every value is
 * a literal compile-time constant, so callers compile the text in directly.
 */
package com.jaltano.sdk.overseas.params;

public class BN_ParamKey {

    public static final String ORIENTATION = "orientation";
    public static final String DEBUG = "DEBUG";

    /**
     * These keys are abbreviations, while OverseasParams.DeviceInfo uses longer values such as
     * "device_name" for the same properties. The two sets are not interchangeable.
     */
    public static class DeviceInfo {
        public static final String OS = "os";
        public static final String DEVICE_NAME = "dn";
        public static final String DEVICE_ID = "did";
        public static final String AD_ID = "ad_id";
        public static final String IMEI = "imei";
        public static final String NETWORK = "net";
        public static final String OS_VERSION = "osv";
        public static final String SCREEN_SIZE = "sc";
        public static final String SDK_VERSION = "sdkv";
        public static final String GAME_VERSION = "gv";
        public static final String ANDROID_ID = "and_id";
    }

    /**
     * User.SID and RoleData.SERVER_ID are both "sid". Putting user and role fields in one map
     * would let one overwrite the other.
     */
    public static class User {
        public static final String UID = "uid";
        public static final String SID = "sid";
        public static final String EXTRA = "extra";
    }

    public static class RoleData {
        public static final String ROLE_ID = "rid";
        public static final String ROLE_NAME = "rn";
        public static final String ROLE_LEVEL = "rl";//等级
        public static final String SERVER_ID = "sid";
        public static final String SERVER_NAME = "sn";
        /**
         * Same value as User.UID.
         */
        public static final String UID = "uid";
        public static final String VIP_LEVEL = "vl";
        public static final String PARTY = "party";
        public static final String REMAIN_COIN = "rcoin";//角色虚拟币的余额
        public static final String ROLE_CTIME = "rctime";//角色表创建时间
    }

    // 游戏通用事件
    public static class Consume {
        public static final String ITEM_NAME = "iname"; // 道具名称
        public static final String ITEM_DESC = "idecs"; // 道具描述
        public static final String ACTION_NAME = "aname"; // 行为描述
        public static final String COIN = "coin"; // 消费金额,游戏币
        /**
         * Same value "rcoin" as RoleData.REMAIN_COIN.
         */
        public static final String REMAIN_COIN = "rcoin"; // 消费后剩余金额,游戏币
        public static final String ITEM_COUNT = "icount"; // 道具个数
    }

    /**
     * These values are upper-case event names rather than field keys.
     */
    public static class UpData {
        public static final String ENTER = "ENTER";//进游戏前
        public static final String GAME = "GAME";//进游戏后
        public static final String ROLEUPDATE = "ROLEUPDATE";//角色升级
        public static final String PAYFAIL = "PAYFAIL";//支付失败
        public static final String START = "START";
        public static final String CONSUME = "CONSUME";//交易
        public static final String ROLE = "ROLE";
    }

    /**
     * Payment keys are spelled-out snake_case words. For example, ROLE_ID here is "role_id", while
     * RoleData.ROLE_ID is "rid".
     */
    public static class PAY {
        public static final String CP_ORDER_ID = "cp_order_id";
        public static final String CURRENCY = "currency";
        public static final String DESC = "desc";
        public static final String EXT_INFO = "extra_info";//透传信息
        public static final String NOTIFY_URL = "notify_url";
        public static final String PRODUCT_COUNT = "product_count";
        public static final String PRODUCT_ID = "product_id";
        public static final String PRODUCT_NAME = "product_name";
        public static final String PRODUCT_TYPE = "product_type";
        public static final String RATE = "rate";
        public static final String SERVER_ID = "server_id";
        public static final String SERVER_NAME = "server_name";
        public static final String STORE_PRODUCT_ID = "store_product_id";
        public static final String VIP_LEVEL = "vip_level";
        public static final String AMOUNT = "amount";
        public static final String ROLE_NAME = "role_name";
        public static final String ROLE_ID = "role_id";
        public static final String ROLE_LEVEL = "role_level";
    }

    public static class PRODUCT {
        public static final String GOOGLE_PRODUCT_ID = "ga_pid";
        public static final String CP_PRODUCT_ID = "cp_pid";
        public static final String PRICE = "price";
    }

    public static class AdParam {
        /**
         * SUCCESS and FAIL are ints, the only non-string constants in this class.
         */
        public static final int SUCCESS = 1;//成功
        public static final int FAIL = 0;//失败
    }

    public static class ShareType {
        /**
         * SHARE_TYPE is named as a key, while the other ShareType constants are type names, as
         * their comments say.
         */
        public final static String SHARE_TYPE = "share_type";
        public final static String FB_SHARE = "fbShare";//类型：facebook分享
        public final static String FB_SHARE_FRIEND = "fbShareFriend";//类型：邀请好友
        public final static String KAKAO_SHARE = "kakaoShare";//类型：kakao分享
        public final static String KAKAO_SHARE_FRIEND = "kakaoShareFriend";//类型：kakao邀请好友
        public final static String KAKAO_SHARE_LINK = "kakaoShareLink"; //类型：kakao分享链接
        public final static String FB_SHARE_IMG = "fbShareImg"; //类型：Facebook分享图片
        public final static String FB_SHARE_URL = "fbShareUrl"; //facebook分享url
        public final static String FB_SHARE_FB_GAME_WEB = "fbShareGameWeb";//facebook分享gameweb
    }

    public static class PlatformInfo {
        /**
         * Values here are snake_case, unlike the camelCase share type names above.
         */
        public final static String CAFE_MEMBER_COUNT = "cafe_member_count";//cafe人数
        public final static String FB_INVITE_FRIENDS = "fb_invite_friends";//Facebook邀请好友
    }


}
