/*
 * Holds the server hosts and the full endpoint URLs built from them. The ApiEndpoints constants
 * join baseUrl or trackUrl with a path once, when that nested class is first initialized. Any
 * change to the two hosts must therefore happen before the first read of an endpoint, or every
 * endpoint keeps the old host.
 */
package com.jaltano.sdk.overseas.network;

public final class ApiUrls {

    /**
     * Mutable host for the account, API and legal-page endpoints. It is read only at the moment
     * ApiEndpoints initializes.
     */
    public static String baseUrl = "https://api.sdk.example";
    /**
     * Host used only by BNA2.
     */
    public static String trackUrl = "https://stats.sdk.example";

    public final static class ApiEndpoints {

        private static String cachedPrefix;
        private static String cachedSuffix;

        public static final String INIT = baseUrl + "/api/init";
        public static final String QUICK_REG = baseUrl + "/account/quickReg";
        public static final String USER_REG = baseUrl + "/account/userReg";
        public static final String AUTHORIZE = baseUrl + "/account/authorize";
        public static final String SEND_MESSAGE = baseUrl + "/account/sendMessage";
        public static final String SEND_MAIL = baseUrl + "/account/sendMail";
        public static final String MAIL_CHG_PWD = baseUrl + "/account/mailChgPwd";
        public static final String PHONE_CHG_PWD = baseUrl + "/account/phoneChgPwd";
        public static final String USER_CHG_PWD = baseUrl + "/account/userChgPwd";
        public static final String OP_BIND = baseUrl + "/account/opBind";
        public static final String ACCOUNT_INFO = baseUrl + "/account/info";
        public static final String SW = baseUrl + "/api/sw";
        public static final String CURRENCY = baseUrl + "/api/getCurrency";
        public static final String REQUEST = baseUrl + "/api/request";
        public static final String AGREEMENT = baseUrl + "/index/agreement";//用户协议
        public static final String PRIVACY = baseUrl + "/index/privacy";    //隐私政策
        public static final String SERVICE = baseUrl + "/index/service";    //服务条款
        /**
         * This is the only endpoint built on trackUrl rather than baseUrl.
         */
        public static final String BNA2 = trackUrl + "/bna2";
        public static final String BIND_THIRD_ACCOUNT = baseUrl + "/account/bindThirdAccount";
        /**
         * RESPONSE_104, RESPONSE_106 and RESPONSE_300 differ only in the last path segment under
         * /api/response.
         */
        public static final String RESPONSE_104 = baseUrl + "/api/response/104";
        public static final String RESPONSE_106 = baseUrl + "/api/response/106";
        public static final String CAFE_FOLLOW = baseUrl + "/api/cafeFollow";
        public static final String APPOINT_GET = baseUrl + "/api/appointGet";
        public static final String RESPONSE_300 = baseUrl + "/api/response/300";

    }

}
