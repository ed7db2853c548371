/*
 * The crash library's public API: initialisation, two forms of error-event upload, stack upload of
 * stored crash records, and setters for the three device ids. Each upload reports its result
 * through a CCallback.
 */
package com.jaltano.nativecrashcatching.capi;

import android.content.Context;

import com.jaltano.nativecrashcatching.entity.CrashInitData;

/**
 * The crash library's API, implemented by CrashCatchingSDK and offered through BnCrashLib.
 */
public interface IBnCrashLibStatus {
    void init(Context context, CrashInitData crashInitData, CCallback cCallback);

    void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, CCallback cCallback);

    void doErrUploadEvent(Context context, CrashInitData crashInitData, boolean useInitData, CCallback cCallback);

    void doErrStackUpload(String appId, CCallback cCallback);

    void setAdid(String adid);

    void setAndid(String andId);

    void setDid(String did);
}
