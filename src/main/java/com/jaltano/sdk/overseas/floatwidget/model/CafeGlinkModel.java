/*
 * Wraps the Naver Cafe Glink SDK. init reads the cafe id and the Naver login client id and secret
 * from string resources, starts Glink, configures its widget and installs logging listeners. The
 * activity stored by init is the shared state, and each later operation returns early with a log
 * line while it is null, so init must succeed first. getCafeMemberCount does not go through Glink:
 * it posts a signed request to the CAFE_FOLLOW endpoint and answers through ICallback with status
 * 1 or 0. Errors from Glink calls are caught, printed and sent to StatisticsReporter rather than
 * passed to the caller.
 */
package com.jaltano.sdk.overseas.floatwidget.model;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.BN_Application;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.naver.glink.android.sdk.Glink;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CafeGlinkModel {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one activity reference.
     */
    private static CafeGlinkModel instance = new CafeGlinkModel();
    private static String LOG_TAG = "[CafePlug]:";
    private Activity activity;

    public static CafeGlinkModel getInstance() {
        return instance;
    }

    public void init(Activity mActivity) {
        if (mActivity == null) {
            Log.d(LOG_TAG + ":CafePlug init Fail , activity is null");
            return;
        }
        try {
            // The activity is stored before Glink.init runs. If init then fails, the catch below
            // clears it so later calls fail their activity null check.
            activity = mActivity;
            // UIManager.getString resolves a resource name to the id that activity.getString
            // reads. cafe_id must be a decimal integer: otherwise Integer.parseInt below throws
            // NumberFormatException, which lands in the catch and leaves the model uninitialised.
            String cafe_id = activity.getString(UIManager.getString(activity, "bn_os_cafe_id"));
            String client_id = activity.getString(UIManager.getString(activity, "bn_os_naver_login_client_id"));
            String client_secret = activity.getString(UIManager.getString(activity, "bn_os_naver_login_client_secret"));
            Glink.init(activity, client_id, client_secret, Integer.parseInt(cafe_id));
            Log.d(LOG_TAG + ": init Success");
            // setGlinkView catches its own errors, so a failed widget setting still leaves init
            // successful. An exception from setListener instead reaches the catch below and clears
            // activity.
            setGlinkView();
            setListener();
        } catch (Throwable throwable) {
            activity = null;
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 设置 监听器 回调
     */
    private void setListener() {
        // Every listener only logs. None reports back to callers or changes this model's state.
        Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
            @Override
            public void onClickAppSchemeBanner(String appSchemeUrl) {
                Log.d(LOG_TAG + ":OnClickAppSchemeBannerListener appScheme:" + appSchemeUrl);
            }
        });
        Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
            @Override
            public void onPostedArticle(int menuId, int imageCount, int videoCount) {
                Log.d(LOG_TAG + ":OnPostedArticleListener-menuId:" + menuId + "imageCount:" + imageCount + "vidoCount:" + videoCount);
            }
        });
        Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
            @Override
            public void onPostedComment(int articleId) {
                Log.d(LOG_TAG + ":OnPostedCommentListener articleId:" + articleId);
            }
        });
        Glink.setOnVotedListener(new Glink.OnVotedListener() {
            @Override
            public void onVoted(int articleId) {
                Log.d(LOG_TAG + ":OnOnVotedListener articleId:" + articleId);
            }
        });
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(String videoPath) {
                Log.d(LOG_TAG + ":OnRecordFinishListener is not use");
            }
        });
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            @Override
            public void onScreenshotClick() {
                Log.d(LOG_TAG + ":OnWidgetScreenshotClickListener is not use");
            }
        });
        Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
            @Override
            public void onSdkStarted() {
                Log.d(LOG_TAG + ":OnSdkStartedListener is not use");
            }
        });
    }

    /**
     * 设置悬浮图标：不显示截屏、录像
     */
    private void setGlinkView() {
        try {
            // All five settings share one try, so if one throws, the ones after it are skipped
            // while the ones before it stay applied.
            Glink.showWidgetWhenUnloadSdk(activity, false);
            Glink.setWidgetStartPosition(activity, false, 20);
            Glink.setTransparentable(activity, true);
            Glink.setUseScreenshot(activity, false);
            Glink.setUseVideoRecord(activity, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 获取 Cafe 关注数
     */
    public void getCafeMemberCount(final ICallback listener) {
        // Without a successful init no request is sent and listener is never called, so a caller
        // waiting on the callback gets no answer.
        if (activity == null) {
            Log.d(LOG_TAG + ":mActivity is null GLink not Init");
            return;
        }
        try {
            Log.d(LOG_TAG + "getCafeMemberCount start");
            OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int what, Call call, Response response, Object obj) {
                    // String.valueOf turns a null body into the text null. That text passes this
                    // check, fails JSON parsing below and ends in the analysis-error reply.
                    if (TextUtils.isEmpty(String.valueOf(obj))) {
                        Log.d(LOG_TAG + "getCafeMemberCount response data is Empty");
                        if (listener != null) {
                            listener.onFinished(0, MyCommon.jsonMsg("CafeMemberCount is Empty"));
                        }
                        return;
                    }
                    try {
                        JSONObject objResult = new JSONObject(String.valueOf(obj));
                        String ret = objResult.optString("ret");
                        String msg = objResult.optString("msg");
                        Log.d(LOG_TAG + "getCafeMemberCount ret is " + ret);
                        Log.d(LOG_TAG + "getCafeMemberCount msg is " + msg);
                        // Only ret equal to the string 1 counts as success. Any other value,
                        // including a missing ret that optString returns as empty, passes the
                        // server msg to the callback with status 0.
                        if (ret.equals("1")) {
                            JSONObject content_obj = objResult.optJSONObject("content");
                            if (content_obj != null) {
                                // A missing follow, or one that cannot be read as a number,
                                // becomes 0. Example: content {"follow": 125} yields
                                // {"cafe_member_count": "125"}, with the count sent as a string.
                                int follow = content_obj.optInt("follow");
                                JSONObject json = new JSONObject();
                                json.put("cafe_member_count", follow + "");
                                if (listener != null) {
                                    listener.onFinished(1, json);
                                }
                            } else {
                                Log.d("返回content为空");
                                ProtobufUploadData.getInstance().uploadCustomErrInfo("Cafe关注数获取失败，返回content为空", "返回content为空");
                                if (listener != null) {
                                    listener.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_cafe_sever_err")));
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFinished(0, MyCommon.jsonMsg(msg));
                            }
                        }
                    } catch (Throwable throwable) {
                        // A parse failure sends status 0 to a listener if one was given, while the
                        // error upload runs either way.
                        throwable.printStackTrace();
                        if (listener != null) {
                            Log.d(LOG_TAG + "Cafe关注数获取失败，数据解析异常");
                            listener.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_cafe_analysis_err")));
                        }
                        ProtobufUploadData.getInstance().uploadCustomErrInfo("Cafe关注数获取失败，数据解析异常", throwable);
                    }
                }

                @Override
                public void onFailure(int what, Call call, String errMsg) {
                    Log.d(LOG_TAG + "getCafeMemberCount msg is " + errMsg);
                    if (listener != null) {
                        listener.onFinished(0, MyCommon.jsonMsg(errMsg));
                    }
                }
            };
            // The argument to getSign is evaluated before put, so the signature covers a map that
            // holds only app_id and never includes sign itself.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("app_id", SdkInfo.getInstance().getAppID(BN_Application.getContext()));
            map.put("sign", MyCommon.getSign(map, SDKManager.getInstance().getPaySign()));
            OkHttpClientInstance.getInstance()
                    .post(ApiUrls.ApiEndpoints.CAFE_FOLLOW, map, OverseasApiClient.createDefaultOkHttpInfo(), callBack);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d(LOG_TAG + "Cafe关注数获取失败，网络异常");
            if (listener != null) {
                listener.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_cafe_sever_err")));
            }
            ProtobufUploadData.getInstance().uploadCustomErrInfo("Cafe获取关注数异常", throwable);
        }
    }

    /**
     * 用户绑定 ID
     */
    public void bindId(String uid) {
        try {
            if (activity == null) {
                Log.d(LOG_TAG + ":mActivity is null GLink not Init");
                return;
            }
            // TextUtils.isEmpty treats null and empty alike, so an absent user id skips
            // syncGameUserId without an error upload.
            if (TextUtils.isEmpty(uid)) {
                Log.d(LOG_TAG + ":bind fail, Please login first.");
                return;
            }
            Glink.syncGameUserId(activity, uid);
            Log.d(LOG_TAG + "：bindId SUCCESS");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 显示 Cafe 悬浮图标
     */
    public void showCafeWiget() {
        try {
            if (activity == null) {
                Log.d(LOG_TAG + ":mActivity is null GLink not Init");
                return;
            }
            Log.d(LOG_TAG + ":show cafe widget");
            // Shows the floating widget as configured in setGlinkView, with screenshot and video
            // recording turned off.
            Glink.startWidget(activity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 显示 Cafe
     */
    public void showCafe() {
        try {
            if (activity == null) {
                Log.d(LOG_TAG + ":mActivity is null GLink not Init");
                return;
            }
            Glink.startHome(activity);
            Log.d(LOG_TAG + "show Glink Success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 关闭 Cafe
     */
    public void stop() {
        try {
            if (activity == null) {
                Log.d(LOG_TAG + ":mActivity is null GLink not Init");
                return;
            }
            Log.d(LOG_TAG + ":当前已经在显示中");
            // activity is not cleared here, so after stop the other methods still pass their null
            // check and reach Glink.
            Glink.stop(activity);
            Log.d(LOG_TAG + ":stop Glink Success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }
}
