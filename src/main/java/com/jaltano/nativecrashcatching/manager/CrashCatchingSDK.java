package com.jaltano.nativecrashcatching.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jaltano.nativecrashcatching.bncrash.JavaCrashCatching;
import com.jaltano.nativecrashcatching.bncrash.NativeCrashCatching;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.capi.IBnCrashLibStatus;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.nativecrashcatching.protobuf.ProtobufUtils;
import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;
import com.jaltano.nativecrashcatching.utils.DevicesUtils;
import com.jaltano.nativecrashcatching.utils.LogUtil;
import com.jaltano.nativecrashcatching.utils.SDCardUtil;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Process-wide singleton; init state and initData are shared by all callers.
 */
public class CrashCatchingSDK implements IBnCrashLibStatus {
    private static final String TAG = "[CrashCatchingSDK]:";
    private static final CrashCatchingSDK instance = new CrashCatchingSDK();
    private static CrashInitData initData = null;
    private boolean isInit = false;
    private Context initContext;

    public static CrashCatchingSDK getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     * @param crashInitData
     * @param cCallback
     */
    @Override
    public void init(Context context, CrashInitData crashInitData, CCallback cCallback) {
        if (context == null) {
            LogUtil.d(TAG + "activity is Empty");
            cCallback.onFinished(0, "初始化失败");
            return;
        }
        // Calls after a successful init are rejected; a call that stopped at the checks below
        // can be retried.
        if (!isInit) {
            initContext = context;
        } else {
            LogUtil.d(TAG + "请勿重复初始化");
            cCallback.onFinished(0, "请勿重复初始化");
            return;
        }

        if (TextUtils.isEmpty(crashInitData.getAppId())) {
            LogUtil.d(TAG + "appId is Empty");
            cCallback.onFinished(0, "初始化失败:appId is Empty");
            return;
        }
        final String mAppId = crashInitData.getAppId();

        if (TextUtils.isEmpty(crashInitData.getBis())) {
            LogUtil.d(TAG + "bis is Empty");
            cCallback.onFinished(0, "初始化失败:bis is Empty");
            return;
        }

        if (TextUtils.isEmpty(crashInitData.getDoMain())) {
            LogUtil.d(TAG + "doMain is Empty");
            cCallback.onFinished(0, "初始化失败:doMain is Empty");
            return;
        }

        String abiVersion = Build.CPU_ABI;
        LogUtil.d(TAG + "abi is :" + abiVersion);

        // Blank package, OS, game version and device name are filled from the device before
        // initData is kept.
        try {
            if (TextUtils.isEmpty(crashInitData.getPname())) {
                String pkname = ApkInfoUtils.getApkPackageName(context);
                crashInitData.setPname(pkname);
            }
            if (TextUtils.isEmpty(crashInitData.getOsv())) {
                crashInitData.setOsv(ApkInfoUtils.getAndroidSDKInt() + "");
            }

            if (TextUtils.isEmpty(crashInitData.getGv())) {
                crashInitData.setGv(ApkInfoUtils.getVersionCodeToSDK(context));
            }

            if (TextUtils.isEmpty(crashInitData.getDn())) {
                crashInitData.setDn(DevicesUtils.getInstance(context).getDeviceName());
            }

            JavaCrashCatching.getInstance().init(context, mAppId);

            //设置sdcard路径
            String appPath = SDCardUtil.getInstance().getAppPath(context);
            LogUtil.d(TAG + "appPath:" + appPath);
            NativeCrashCatching.getInstance().init(context, SDCardUtil.getInstance().getAppPath(context), mAppId);

            // initData and isInit are set only after every setup step succeeds, so getInitData
            // returns null until then.
            initData = crashInitData;
            isInit = true;
            cCallback.onFinished(1, "初始化成功");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "Init;\n" + Log.getStackTraceString(e));
            cCallback.onFinished(0, "初始化失败:未知原因");
        }

    }


    public CrashInitData getInitData() {
        if (isInit) {
            return initData;
        } else {
            return null;
        }
    }

    /**
     * 上传错误事件
     *
     * @param event     事件
     * @param msg       错误信息
     * @param uid       用户id
     * @param cls       错误类型
     * @param ch        对应的渠道号
     * @param cCallback 回调
     */
    @Override
    public synchronized void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, final CCallback cCallback) {
        if (!isInit) {
            LogUtil.d(TAG + "is not init");
            cCallback.onFinished(0, "未进行初始化");
            return;
        }
        try {
            // uid and msg may be empty; event, cls and ch are required.
            if (TextUtils.isEmpty(event) || TextUtils.isEmpty(cls) || TextUtils.isEmpty(ch)) {
                LogUtil.d(TAG + "value is empty");
                cCallback.onFinished(0, "发送失败：value is empty");
                return;
            }
            Date nowDate = new Date();
            // Seconds, not milliseconds: 12345678 ms gives "12345".
            String ts = nowDate.getTime() / 1000 + "";
            // Fields are written onto the shared CrashInitData instance, and its domain is read
            // back from it below.
            CrashInitData crashInitData = CrashInitData.getInstance()
                    .setEvent(event)
                    .setCh(ch)
                    .setCls(cls)
                    .setUid(uid)
                    .setTs(ts)
                    .setMsg("");
            // Device ids come from initData, so values passed to setAdid/setAndid/setDid before
            // this call are included.
            if (initData != null) {
                crashInitData.setDid(initData.getDid());
                crashInitData.setAndid(initData.getAndid());
                crashInitData.setAdid(initData.getAdid());
            }
            if (!TextUtils.isEmpty(msg)) {
                crashInitData.setMsg(msg);
            }
            final String bs64 = ProtobufUtils.getInstance().getBase64Url(crashInitData);
            if (TextUtils.isEmpty(bs64)) {
                LogUtil.d(TAG + "doErrUploadEvent,bs64 is Empty");
                cCallback.onFinished(0, "发送失败：doErrUploadEvent,bs64 is Empty");
                return;
            }
            if (TextUtils.isEmpty(CrashInitData.getInstance().getDoMain())) {
                LogUtil.d(TAG + "doErrUploadEvent,DoMain is Empty");
                cCallback.onFinished(0, "发送失败：doErrUploadEvent,DoMain is Empty");
                return;
            }
            // The encoded payload is the whole query string: "<domain>/bna1/err?<payload>".
            final String url = CrashInitData.getInstance().getDoMain() + "/bna1/err?" + bs64;
            SDKApi.getInstance().upLoadErrMsg(url, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String data) {
                    cCallback.onFinished(1, "发送成功");
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    cCallback.onFinished(0, msg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "doErrUpload,数据解析异常");
            cCallback.onFinished(0, "数据解析异常");
        }
    }

    /**
     * 上传错误事件
     *
     * @param crashInitData the node of crash
     * @param useInitData   Whether to use initData to fill in the blanks
     * @param cCallback     回调
     */
    @Override
    public void doErrUploadEvent(Context context, CrashInitData crashInitData, final boolean useInitData, final CCallback cCallback) {
        // This overload does not check isInit. A null callback is tolerated only here and in the
        // catch below.
        if (crashInitData == null) {
            LogUtil.d(TAG + "crashInitData 对象为null");
            if (cCallback != null) {
                cCallback.onFinished(0, "crashInitData 对象为null");
            }
            return;
        }
        LogUtil.d(TAG + "doErrUploadEvent Cls:" + crashInitData.getCls());
        try {
            String msg = crashInitData.getMsg();
            String ts = System.currentTimeMillis() / 1000 + "";
            // The timestamp and app/device fields are always overwritten, whatever the caller set.
            crashInitData.setTs(ts)
                    .setGv(ApkInfoUtils.getVersionCodeToSDK(context))
                    .setDn(DevicesUtils.getInstance(context).getDeviceName())
                    .setOsv(ApkInfoUtils.getAndroidSDKInt() + "")
                    .setPname(ApkInfoUtils.getApkPackageName(context));
            // When false, the caller's own domain is used for the URL.
            if (useInitData) {
                crashInitData.setBis(initData.getBis())
                        .setAppId(initData.getAppId())
                        .setCh(initData.getCh())
                        .setDoMain(initData.getDoMain());
            }
            // Dereferences initData, so before init this throws; the catch reports the exception
            // message through the callback.
            crashInitData.setAdid(initData.getAdid())
                    .setAndid(initData.getAndid())
                    .setDid(initData.getDid());

            final String bs64 = ProtobufUtils.getInstance().getBase64Url(crashInitData);
            if (TextUtils.isEmpty(bs64)) {
                LogUtil.d(TAG + "doErrUploadEvent,bs64 is Empty");
                cCallback.onFinished(0, "发送失败：doErrUploadEvent,bs64 is Empty");
                return;
            }
            final String url = crashInitData.getDoMain() + "/bna1/err?" + bs64;
            SDKApi.getInstance().upLoadErrMsg(url, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String data) {
                    cCallback.onFinished(1, "发送成功");
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    cCallback.onFinished(0, msg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (cCallback != null) {
                cCallback.onFinished(0, e.getMessage());
            }
        }
    }

    /**
     * 将本地的java native 栈信息上传到服务器
     *
     * @param appId
     */
    @Override
    public void doErrStackUpload(String appId, final CCallback cCallback) {
        if (!isInit && initData == null) {
            LogUtil.d(TAG + "is not init");
            cCallback.onFinished(0, "未进行初始化");
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            LogUtil.d(TAG + "appId is Empty");
            cCallback.onFinished(0, "appId 不能为空");
            return;
        }
        try {
            ArrayList<String> javaAry = JavaCrashCatching.getInstance().getJavaCrashArray(appId);
            ArrayList<String> naviteAry = NativeCrashCatching.getInstance().getNativeCrashArray(appId);
            // Nothing to send is reported as code 0, not as success.
            if (javaAry.isEmpty() && naviteAry.isEmpty()) {
                LogUtil.d(TAG + "没有需要上传的文件");
                cCallback.onFinished(0, "没有需要上传的文件");
            } else {
                ArrayList<JaltanoProtoFile.SDK3PushlogErr> protobufErrList = ProtobufUtils.getInstance().getBase64UrlList(initData, javaAry, naviteAry);
                // Records are sent one at a time, starting with the first in the list.
                starToUpLoadStack(protobufErrList, false, cCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "doErrStackUpload,数据解析异常");
            cCallback.onFinished(0, "数据解析异常");
        }
    }


    /**
     * 设置adid
     *
     * @param adid
     */
    @Override
    public void setAdid(String adid) {
        // Before init these setters are ignored with only a log line.
        if (null == initData) {
            LogUtil.d(TAG + "setAdid not init");
            return;
        }
        initData.setAdid(adid);
    }

    /**
     * 设置andid
     *
     * @param andId
     */
    @Override
    public void setAndid(String andId) {
        if (null == initData) {
            LogUtil.d(TAG + "setAndid not init");
            return;
        }
        initData.setAndid(andId);
    }

    /**
     * 设置did
     *
     * @param did
     */
    @Override
    public void setDid(String did) {
        if (null == initData) {
            LogUtil.d(TAG + "setDid not init");
            return;
        }
        initData.setDid(did);
    }

    /**
     * 设置渠道号
     *
     * @param ch
     */
    public void setCh(String ch) {
        if (null == initData) {
            LogUtil.d(TAG + "setCh not init");
            return;
        }
        initData.setCh(ch);
    }

    /**
     * 上传栈消息 错误文件
     */
    private void starToUpLoadStack(final ArrayList<JaltanoProtoFile.SDK3PushlogErr> protobufErrList, final boolean isFinish, final CCallback cCallback) {
        // An empty list with isFinish reports success, and a non-empty list without isFinish sends
        // its head. Any other combination does nothing.
        if (protobufErrList.isEmpty() && isFinish) {
            LogUtil.d(TAG + "发送成功");
            cCallback.onFinished(1, "发送成功");
        } else if (!protobufErrList.isEmpty() && !isFinish) {
            final JaltanoProtoFile.SDK3PushlogErr err = protobufErrList.get(0);
            final String appId = err.getAppid();
            // NO_WRAP keeps line breaks out of the query string.
            String base64 = new String(android.util.Base64.encode(err.toByteArray(), android.util.Base64.NO_WRAP));
            if (TextUtils.isEmpty(base64)) {
                LogUtil.d(TAG + "starToUpLoadStack,bs64 is Empty");
                cCallback.onFinished(0, "没有需要上传的文件");
                return;
            }
            final String url = initData.getDoMain() + "/bna1/err?" + base64;
            SDKApi.getInstance().upLoadErrMsg(url, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String data) {
                    String crashType = err.getCls();
                    // After a successful upload, the record's exact text is removed from its log
                    // file so it is not sent again. If the text is not found, this only logs.
                    if (crashType.equals("JAVA_CRASH")) {
                        //删除java Crash 文件
                        String javaStr = JavaCrashCatching.getInstance().getJavaCrashFileContent(appId);
                        if (!TextUtils.isEmpty(javaStr)) {
                            if (javaStr.contains(err.getMsg())) {
                                LogUtil.d(TAG + "start to do replace javaCrashContent");
                                // replace removes every occurrence, so duplicate identical records
                                // go together.
                                String crashContent = javaStr.replace(err.getMsg(), "");
                                JavaCrashCatching.getInstance().writerJavaCrashContent(appId, crashContent, false);
                            } else {
                                LogUtil.d(TAG + "JAVA_CRASH fail Content is " + javaStr);
                            }
                        }
                        // The next upload starts inside this callback, so requests never overlap.
                        protobufErrList.remove(0);
                        if (protobufErrList.size() > 0) {
                            //还有，就继续发
                            starToUpLoadStack(protobufErrList, false, cCallback);
                        } else {
                            //直接删完了，就直接去判断吧
                            starToUpLoadStack(protobufErrList, true, cCallback);
                        }
                    } else if (crashType.equals("NATIVE_CRASH")) {
                        //删除native Crash 文件
                        String nativeStr = NativeCrashCatching.getInstance().getNativeCrashFileContent(appId);
                        if (!TextUtils.isEmpty(nativeStr)) {
                            if (nativeStr.contains(err.getMsg())) {
                                LogUtil.d(TAG + "start to do replace nativeCrashContent");
                                String crashContent = nativeStr.replace(err.getMsg(), "");
                                NativeCrashCatching.getInstance().writerNativeCrashContent(appId, crashContent, false);
                            } else {
                                LogUtil.d(TAG + "NATIVE_CRASH fail Content is " + nativeStr);
                            }
                        }
                        protobufErrList.remove(0);
                        if (protobufErrList.size() > 0) {
                            //还有，就继续发
                            starToUpLoadStack(protobufErrList, false, cCallback);
                        } else {
                            //直接删完了，就直接去判断吧
                            starToUpLoadStack(protobufErrList, true, cCallback);
                        }
                    }
                    // Runs after every successful record, once the next upload has started. Both
                    // log files for appId are passed on, and delSDCard removes each only once empty.
                    JavaCrashCatching.getInstance().delJavaCrashFile(appId);
                    NativeCrashCatching.getInstance().delNativeCrashFile(appId);
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    // A failed record is dropped without retry, and the run still ends with code 1
                    // once the list is empty.
                    protobufErrList.remove(0);
                    if (protobufErrList.size() > 0) {
                        //还有，就继续发
                        starToUpLoadStack(protobufErrList, false, cCallback);
                    } else {
                        //直接删完了，就直接去判断吧
                        starToUpLoadStack(protobufErrList, true, cCallback);
                    }
                }
            });
        }
    }
}
