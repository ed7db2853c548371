/*
 * Reports SDK errors through BnCrashLib. initProtobuf configures CrashInitData with the app id,
 * channel, SDK version and tracking domain. When the library answers with retCode 1, it sets the
 * Android id, then 300 ms later on the main thread sets the advertising id and uploads stored
 * error stacks. The four upload helpers all funnel into uploadErrorInfo, which refills
 * CrashInitData and tags the event as a payment error or a general error before sending. Each
 * library call is wrapped in a try that prints and drops failures.
 */
package com.jaltano.sdk.overseas.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.nativecrashcatching.BnCrashLib;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.sdk.overseas.BN_Application;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.network.ApiUrls;

public class ProtobufUploadData {
    private static ProtobufUploadData instance = new ProtobufUploadData();
    static String logTag = "[ProtobufUploadData]:";

    public static ProtobufUploadData getInstance() {
        return instance;
    }

    public void initProtobuf() {
        try {
            CrashInitData initData = CrashInitData.getInstance().setAppId(SDKManager.getInstance().getAppID()).setBis("hwapp")
                    .setCh(SDKManager.getInstance().getJHChannel())
                    .setSdkv(SDKManager.getInstance().getSDKVersion())
                    .setDoMain(ApiUrls.trackUrl);
            BnCrashLib.getInstance().init(BN_Application.getContext(), initData, new CCallback() {
                @Override
                public void onFinished(final int retCode, String msg) {
                    Log.d(logTag + "BnCrashLib init retCode=" + retCode + " msg="+msg);
                    // Any retCode other than 1 skips setting both ids and the stack upload.
                    if (retCode == 1) {
                        BnCrashLib.getInstance().setAndid(SDKManager.getInstance().getAndroidID());
                        // The advertising id and stack upload run on the main looper after a 300
                        // ms delay, not inside the init callback.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BnCrashLib.getInstance().setAdid(SDKManager.getInstance().getADID());
                                uploadStack(SDKManager.getInstance().getAppID());
                            }
                        }, 300);
                    }
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void uploadStack(String appId) {
        try {
            BnCrashLib.getInstance().doErrStackUpload(appId, new CCallback() {
                @Override
                public void onFinished(int retCode, String msg) {
                    Log.d(logTag + "BnCrashLib doErrStackUpload retCode=" + retCode + " msg="+msg);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 充值异常流水
     */
    public void uploadPaymentErrInfo(String cls,String msg) {
        uploadErrorInfo(BN_Application.getContext(), cls,msg, true);
    }

    /**
     * 充值异常流水
     */
    public void uploadPaymentErrInfo(String cls,Throwable ex) {
        String errMsg = android.util.Log.getStackTraceString(ex);
        // Payment stack traces are cut to their first 1024 characters, so a 3000-character trace
        // keeps characters 0–1023. The custom-error variant below sends the full trace.
        if(errMsg.length() >= 1024){
            errMsg = errMsg.substring(0,1024);
        }
        uploadErrorInfo(BN_Application.getContext(), cls,errMsg, true);
    }

    /**
     * 正常流程中,自定义异常节点上传函数
     */
    public void uploadCustomErrInfo(String cls,String msg) {
        uploadErrorInfo(BN_Application.getContext(), cls,msg, false);
    }

    /**
     * 正常流程中,自定义异常节点上传函数
     */
    public void uploadCustomErrInfo(String cls,Throwable ex) {
        String errMsg = android.util.Log.getStackTraceString(ex);
        uploadErrorInfo(BN_Application.getContext(), cls,errMsg, false);
    }

    /**
     * 上报错误日志
     * @param msg 错误信息
     * @param isPayment 是否为支付
     */
    public synchronized void uploadErrorInfo(Context con, String cls,String msg, boolean isPayment) {
        // A null context drops the report with only a log line. All four helpers pass
        // BN_Application.getContext().
        if (con == null) {
            Log.d(logTag + "context is null");
            return;
        }

        try {
            CrashInitData initData = CrashInitData.getInstance();
            initData.setBis("hwapp").setAppId(SDKManager.getInstance().getAppID()).setMsg(msg)
                    .setUid(UserInfo.getInstance().getUid()).setSdkv(SDKManager.getInstance().getSDKVersion())
                    .setCls(cls).setCh(SDKManager.getInstance().getJHChannel())
                    .setDoMain(ApiUrls.trackUrl);
            // Payment helpers pass true and tag the event "aiaperr". Custom helpers pass false and
            // tag it "err".
            if (isPayment) {
                initData.setEvent("aiaperr");
            } else {
                initData.setEvent("err");
            }
            BnCrashLib.getInstance().doErrUploadEvent(con, initData, false, new CCallback() {
                @Override
                public void onFinished(int retCode, String details) {
                    Log.d(logTag + "uploadErrorInfo BnCrashLib上报结果:" + details);
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
