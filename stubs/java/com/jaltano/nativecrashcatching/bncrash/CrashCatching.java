package com.jaltano.nativecrashcatching.bncrash;

/**
 * Stand-in for the native half of the crash library (a JNI class whose signal handlers write
 * native crash records into "native_<appid>.log" in the given folder). A native signal handler
 * cannot be loaded into this JVM host, so this installs no handler and loads no library: it only
 * keeps the folder and app id it was given. The Java side (NativeCrashCatching) reads, uploads and
 * removes whatever records are in that file.
 */
public class CrashCatching {
    private static String sdcardPath;
    private static String appid;

    public static void init(String path, String id) {
        sdcardPath = path;
        appid = id;
    }

    public static void die() {
        sdcardPath = null;
        appid = null;
    }
}
