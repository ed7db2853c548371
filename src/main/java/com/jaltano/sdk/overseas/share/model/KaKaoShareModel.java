/*
 * Shares a feed message to KakaoTalk and reports the outcome to an ICallback. shareKaKao picks the
 * content: server share settings from InitData, if they carry an image, overwrite the caller's
 * entity; otherwise the caller's data is used only when no server settings exist. The image is
 * then either scraped from a URL or uploaded from a local file. Kakao's hosted URL for it feeds
 * startShareKakaoLink, which sends a feed template. A loading dialog covers the image step. Code
 * 17 reports success and 18 reports every failure, each with a JSON message built from a params
 * map.
 */
package com.jaltano.sdk.overseas.share.model;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.ShareEntity;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageUploadResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class KaKaoShareModel {

    private static final KaKaoShareModel instance = new KaKaoShareModel();

    public static KaKaoShareModel getInstance() {
        return instance;
    }

    private String logTag = "[KaKoShare]:";

    // 分享kakao
    public void shareKaKao(Activity activity, ShareEntity.KaKoShare shareData, ICallback iCallback) {
        try {
            // A null activity fails at once with code 18, and no dialog is shown.
            if (null == activity) {
                Log.d(logTag + "传进来的activity是空");
                if (null != iCallback) {
                    iCallback.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                }
                return;
            }
            // A null anywhere along this chain, or a null shareData below, throws into the catch,
            // which closes any open dialog and reports 18.
            InitData.Kakao_share kakao_share = InitData.getInitData().getContent().getKakao_share();
            Log.d(logTag + "研发分享图片路径：" + shareData.getImgUrl());
            // Server settings take priority. With a non-empty server image, the caller's title,
            // description, link and image are all replaced, and the image is treated as a URL.
            if (null != kakao_share && !TextUtils.isEmpty(kakao_share.getImage())) {
                Log.d(logTag + "执行服务端kakao分享");
                shareData.setIsImgUrl(true);
                shareData.setShareUrl(kakao_share.getUrl());
                shareData.setImgUrl(kakao_share.getImage());
                shareData.setContentTitle(kakao_share.getTitle());
                shareData.setShareDesc(kakao_share.getDesc());
                shareData.setShareType("kakaoShareLink");
                kakaoShareFromServer(activity, iCallback, shareData);
            } else {
                // The caller's content is used only when the server sent no settings at all.
                // Settings that are present but have an empty image fall through to the not-exist
                // error, and so does an empty caller image.
                if (null == kakao_share && !TextUtils.isEmpty(shareData.getImgUrl())) {// 服务端未下发时使用研发传入的内容
                    Log.d(logTag + "执行研发kakao分享");
                    // isImgUrl chooses between letting Kakao fetch a remote URL and uploading a
                    // file from device storage.
                    if (shareData.isImgUrl()) {
                        kakaoShareFromServer(activity, iCallback, shareData);
                    } else {
                        shareKakaoFromImgPath(activity, iCallback, shareData);
                    }
                } else {
                    Log.d(logTag + "kakao分享内容不存在");
                    if (null != iCallback) {
                        iCallback.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_text_not_exist")));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ScreenUtils.closeDialog();
            if (null != iCallback) {
                iCallback.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            }
        }
    }

    private void shareKakaoFromImgPath(Activity activity, ICallback iCallback, ShareEntity.KaKoShare shareData) {
        // In this path the image URL is a file path on the device, and a missing file fails with
        // 18 before any dialog is shown.
        File imageFile = new File(shareData.getImgUrl());
        Map<String, Object> params = new HashMap<>();
        // This map travels into the callbacks and startShareKakaoLink, which add msg to it before
        // it is serialized for the callback.
        params.put("share_type", shareData.getShareType());
        if (!imageFile.exists()) {
            Log.d(logTag + UIManager.getText("bn_os_share_text_not_exist"));
            if (null != iCallback) {
                /* 图片不存在 */
                params.put("msg", UIManager.getText("bn_os_share_text_not_exist"));
                iCallback.onFinished(18, MyCommon.getJSONForMap(params));
            }
            return;
        }
        // Closed in both upload callbacks, so every outcome of the upload dismisses it.
        ScreenUtils.showDialog(activity, "Loading...");
        KakaoLinkService.getInstance().uploadImage(activity, true, imageFile, new ResponseCallback<ImageUploadResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.d(logTag + "图片上传失败，MSG：" + errorResult.getErrorMessage() + "/errorCode:" + errorResult.getErrorCode());
                ScreenUtils.closeDialog();
                if (null != iCallback) {
                    params.put("msg", UIManager.getText("bn_os_share_fail") + "errorCode:" + errorResult.getErrorCode());
                    iCallback.onFinished(18, MyCommon.getJSONForMap(params));
                }
            }

            @Override
            public void onSuccess(ImageUploadResponse result) {
                Log.d(logTag + "图片上传成功，准备开始分享KaKao");
                ScreenUtils.closeDialog();
                // The feed template shows Kakao's hosted copy of the image, not the local path.
                String url = result.getOriginal().getUrl();
                if (!url.isEmpty()) {
                    startShareKakaoLink(url, shareData.getContentTitle(), shareData.getShareUrl(), shareData.getShareDesc(), activity, params, iCallback);
                } else {
                    Log.d(logTag + "分享失败，kakao返回的图是空");
                    if (null != iCallback) {
                        params.put("msg", UIManager.getText("bn_os_share_fail"));
                        iCallback.onFinished(18, MyCommon.getJSONForMap(params));
                    }
                }
            }
        });
    }

    private void kakaoShareFromServer(Activity activity, ICallback iCallback, ShareEntity.KaKoShare shareData) {
        ScreenUtils.showDialog(activity, "Loading...");
        // share_type is fixed here, unlike the upload path, which copies it from shareData.
        Map<String, Object> params = new HashMap<>();
        params.put("share_type", "kakaoShareLink");
        // Kakao downloads the image from this URL itself and returns a hosted copy in the same
        // response shape as an upload.
        KakaoLinkService.getInstance().scrapImage(activity, true, shareData.getImgUrl(), new ResponseCallback<ImageUploadResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.d(logTag + "图片上传失败，MSG：" + errorResult.getErrorMessage() + "/errorCode:" + errorResult.getErrorCode());
                ScreenUtils.closeDialog();
                if (null != iCallback) {
                    params.put("msg", UIManager.getText("bn_os_share_fail") + "errorCode:" + errorResult.getErrorCode());
                    iCallback.onFinished(18, MyCommon.getJSONForMap(params));
                }
            }

            @Override
            public void onSuccess(ImageUploadResponse result) {
                Log.d(logTag + "图片上传成功，准备开始分享KaKao");
                ScreenUtils.closeDialog();
                String url = result.getOriginal().getUrl();
                if (!url.isEmpty()) {
                    startShareKakaoLink(url, shareData.getContentTitle(), shareData.getShareUrl(), shareData.getShareDesc(), activity, params, iCallback);
                } else {
                    Log.d(logTag + "分享失败，kakao返回的图是空");
                    if (null != iCallback) {
                        params.put("msg", UIManager.getText("bn_os_share_fail"));
                        iCallback.onFinished(18, MyCommon.getJSONForMap(params));
                    }
                }
            }
        });
    }

    private void startShareKakaoLink(String url, String title, String shareUrl, String desc, Activity activity, Map<String, Object> params, ICallback iCallback) {
        try {
            // The title, the hosted image URL and a link that uses the share URL for both web and
            // mobile web form the single content block. A null shareUrl throws here and is
            // reported as 18 through the catch.
            FeedTemplate params2 = FeedTemplate
                    .newBuilder(ContentObject.newBuilder(title,
                            url,
                            LinkObject.newBuilder().setWebUrl(shareUrl.equals("") ? "" : shareUrl)
                                    .setMobileWebUrl(shareUrl.equals("") ? "" : shareUrl)
                                    .build())
                            .setDescrption(desc)
                            .build())
                    .build();
            KakaoLinkService.getInstance().sendDefault(activity, params2, new ResponseCallback<KakaoLinkResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Log.d(logTag + "分享失败，MSG：" + errorResult.getErrorMessage() + "/errorCode:" + errorResult.getErrorCode());
                    if (null != iCallback) {
                        // Unlike the upload failures, this message appends Kakao's error text
                        // rather than its error code.
                        params.put("msg", UIManager.getText("bn_os_share_fail") + errorResult.getErrorMessage());
                        iCallback.onFinished(18, MyCommon.getJSONForMap(params));
                    }
                }

                @Override
                public void onSuccess(KakaoLinkResponse result) {
                    Log.d(logTag + "分享成功：" + result.toString());
                    // This success event fires only after Kakao confirms the send, while the start
                    // event below is recorded as soon as the send is issued.
                    BN_AnalyticsSDK.getInstance().shareSuccess("kakaoShare");
                    if (null != iCallback) {
                        params.put("msg", UIManager.getText("bn_os_share_success"));
                        iCallback.onFinished(17, MyCommon.getJSONForMap(params));
                    }
                }
            });
            // Logged right after sendDefault returns, so it is skipped if building the template or
            // starting the send throws.
            BN_AnalyticsSDK.getInstance().startShare("kakaoShare");
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            if (null != iCallback) {
                params.put("msg", UIManager.getText("bn_os_share_fail"));
                iCallback.onFinished(18, MyCommon.getJSONForMap(params));
            }
        }
    }
}
