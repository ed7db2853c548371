package com.jaltano.nativecrashcatching.capi;

/**
 * Result of a crash library call: retCode is BnParamKey.ResultCode (1 success, 0 failure).
 */
public interface CCallback {
    void onFinished(int retCode, String msg);
}
