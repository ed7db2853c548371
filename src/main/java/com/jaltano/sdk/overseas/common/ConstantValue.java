/*
 * Groups string constants: two GMT offset time-zone IDs and three tags for kinds of custom
 * monitoring events (simple, extended, discarded).
 */
package com.jaltano.sdk.overseas.common;

public class ConstantValue {

    public  class TimeZoom {
        public static final String CN_TIME_ZOOM = "GMT+08";
        public static final String KR_TIME_ZOOM = "GMT+09";
    }

    //自定义监控事件类型
    public class CustomEventType {
        public static final String IS_SIMPLE = "simple";// 精简监控事件
        public static final String IS_EXT = "isExt";// 扩展监控事件
        public static final String IS_DEL = "isDel";//废弃事件
    }
}
