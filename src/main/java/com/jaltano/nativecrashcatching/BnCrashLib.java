/*
 * Static facade over the crash library: a single eager instance, reached through getInstance,
 * implements IBnCrashLibStatus by forwarding each call with the same arguments to
 * CrashCatchingSDK.getInstance(). It keeps no state of its own, so initialisation, uploads and the
 * device ids all live in CrashCatchingSDK. Callers can therefore hold either object and see the
 * same behaviour.
 */
package com.jaltano.nativecrashcatching;

import android.content.Context;

import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.capi.IBnCrashLibStatus;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.manager.CrashCatchingSDK;

/**
 * 崩溃库入口: every call goes to the process-wide CrashCatchingSDK.
 */
public class BnCrashLib implements IBnCrashLibStatus {
    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static final BnCrashLib instance = new BnCrashLib();

    public static BnCrashLib getInstance() {
        return instance;
    }

    @Override
    public void init(Context context, CrashInitData crashInitData, CCallback cCallback) {
        // Results, including failures, reach the caller only through cCallback; nothing is
        // returned here.
        CrashCatchingSDK.getInstance().init(context, crashInitData, cCallback);
    }

    @Override
    public void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, CCallback cCallback) {
        CrashCatchingSDK.getInstance().doErrUploadEvent(event, msg, uid, cls, ch, cCallback);
    }

    @Override
    public void doErrUploadEvent(Context context, CrashInitData crashInitData, boolean useInitData, CCallback cCallback) {
        CrashCatchingSDK.getInstance().doErrUploadEvent(context, crashInitData, useInitData, cCallback);
    }

    @Override
    public void doErrStackUpload(String appId, CCallback cCallback) {
        CrashCatchingSDK.getInstance().doErrStackUpload(appId, cCallback);
    }

    @Override
    public void setAdid(String adid) {
        CrashCatchingSDK.getInstance().setAdid(adid);
    }

    @Override
    public void setAndid(String andId) {
        CrashCatchingSDK.getInstance().setAndid(andId);
    }

    @Override
    public void setDid(String did) {
        CrashCatchingSDK.getInstance().setDid(did);
    }
}
