/*
 * Groups constant values: result codes, crash-type labels and the SDK version string.
 */
package com.jaltano.nativecrashcatching.params;

public class BnParamKey {
    //结果状态
    public static class ResultCode{
        //操作成功
        public static final int SUCCESS=1;
        //操作失败
        public static final int FAIL=0;
    }

    /**
     * These strings equal the literal keys that ProtobufUtils uses as the cls field of each crash
     * report.
     */
    public static class CrashType{
        //java Crash
        public static final String JAVA_CRASH = "JAVA_CRASH";
        //c++ crash
        public static final String NATIVE_CRASH="NATIVE_CRASH";
    }

    public static class SDKInfo{
        //SDK版本号
        public static final String SDK_VERSION="1.1.4.1";
    }
}
