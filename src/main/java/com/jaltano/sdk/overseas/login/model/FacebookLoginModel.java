/*
 * Wraps Facebook SDK login and sharing behind one singleton that is created when the class loads.
 * For login, registerLoginCallback must run first so that loginCallbackManager exists. A login
 * method then stores the caller's LoginListener in loginCallback, and the host forwards the SDK's
 * activity result through onLoginActivityResult. A successful login triggers
 * requestFacebookProfile, which sends the token, a display label and the user id to that listener.
 * Each share method builds its content, opens a dialog tied to shareCallbackManager and reports
 * through ICallback.onFinished after the host forwards results to onShareActivityResult. Because
 * the listener and both managers are shared fields, a newer login or share replaces what an
 * earlier pending one would have used.
 */
package com.jaltano.sdk.overseas.login.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.RC4;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.ShareEntity;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookLoginModel {
    private static final String LOG_TAG = "[FaceBookLoginModel]";

    /**
     * Assigned in the static initializer below, so getInstance never returns null and every caller
     * shares the same listener and manager fields.
     */
    private static FacebookLoginModel instance;
    /**
     * Created only by registerLoginCallback; until then onLoginActivityResult skips forwarding, so
     * the SDK callbacks registered there never run.
     */
    private CallbackManager loginCallbackManager;
    /**
     * Replaced with a new manager on each call of shareImage, sharePhoto, shareLinkEntity and
     * shareLinkUrl, but reused by shareToFriends when already set; onShareActivityResult forwards
     * results only to whichever manager is current.
     */
    public CallbackManager shareCallbackManager;
    /**
     * Read when a result arrives, not when the request starts, so results go to whatever listener
     * is stored at that moment, or nowhere after prepareLogout.
     */
    public LoginListener loginCallback;//登录结果回调

    static {
        instance = new FacebookLoginModel();
    }

    public static FacebookLoginModel getInstance() {
        return instance;
    }

    /**
     * 注册Facebook登录回调
     */
    public void registerLoginCallback() {
        // Each call creates a new manager and registers a new callback with LoginManager,
        // replacing the earlier manager that onLoginActivityResult forwards to.
        loginCallbackManager = CallbackManager.Factory.create();

        try {
            LoginManager.getInstance().registerCallback(loginCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The cached profile is only logged; the flow continues from the token whether
                    // or not a profile exists.
                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        Log.d("Facebook , profile != null");
                    }
                    // Success is not passed to the listener here; requestFacebookProfile reports
                    // it once the Graph request completes, so the listener hears about it only
                    // after that network round trip.
                    requestFacebookProfile(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    if (loginCallback != null) {
                        loginCallback.onLoginCancel();
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    if (loginCallback != null) {
                        // The SDK exception's message is passed through unchanged as the failure
                        // text.
                        loginCallback.onLoginFail(exception.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            // Registration errors are printed and uploaded but not rethrown, so the caller gets no
            // signal that login results will not be delivered.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * fragment内登录
     */
    public void loginWithFragment(Fragment fragment, LoginListener callback) {
        try {
            // The listener is stored before the SDK call because the result arrives later through
            // the callback registered in registerLoginCallback.
            loginCallback = callback;
            // Asks only for the public_profile and email read permissions; the account may still
            // return no email, which requestFacebookProfile replaces with a name-and-id label.
            LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * activity内召起登录UI
     */
    public void loginWithActivity(Activity activity, LoginListener callback) {
        try {
            loginCallback = callback;
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 使用当前token登录
     */
    public void loginWithCurrentToken(LoginListener callback) {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();
            // Both the cached token and the cached profile must exist; if either is missing, the
            // method reports failure at once and sends no network request.
            if (accessToken != null && profile != null) {
                loginCallback = callback;
                requestFacebookProfile(accessToken);
            } else {
                if (callback != null) {
                    // The failure text is "FaceBook " followed by the localized text for
                    // bn_os_login_data_not_exist.
                    callback.onLoginFail("FaceBook " + UIManager.getText("bn_os_login_data_not_exist"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Unlike most catch blocks in this class, this one also tells the caller that the
            // attempt failed, using the data-parsing error text.
            if (callback != null) {
                callback.onLoginFail(UIManager.getText("bn_os_data_parsing_error"));
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 退出登录前: 不再回调上一个登录的结果
     */
    public static void prepareLogout() {
        // Clearing the listener first means that a profile request or SDK callback still in flight
        // finishes without reporting the earlier login to anyone.
        instance.loginCallback = null;
    }

    public static void logOut() {
        try {
            // Errors thrown by the SDK logout are printed and uploaded, never passed to the
            // caller.
            LoginManager.getInstance().logOut();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Fetches the user's Graph "me" profile for the token and reports success through
     * loginCallback with the token, an email or fallback label, and the user id taken from the
     * token.
     */
    public void requestFacebookProfile(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // The empty defaults matter when object is null: the label then falls back to
                    // the user id alone in the check below.
                    String username = "";
                    String email = "";
                    if (object != null) {
                        String userID = object.optString("id");
                        username = object.optString("name");
                        String gender = object.optString("gender");
                        email = object.optString("email");
                        String local = object.optString("locale");
                    }

                    // The token and user id come from the AccessToken that was passed in, not from
                    // the Graph response, so they are set even when the response carries no
                    // object.
                    String token = accessToken.getToken();
                    String userId = accessToken.getUserId();

                    Profile profile2 = Profile.getCurrentProfile();
                    if (profile2 != null) {
                        Log.d("Facebook , profile2 != null");
                    }

                    // Example: no email, name "Ann", id "123" gives the label "Ann(123)"; with no
                    // name either, the label is just "123".
                    if (TextUtils.isEmpty(email)) {
                        if (!TextUtils.isEmpty(username)) {
                            email = username + "(" + userId + ")";
                        } else {
                            email = userId;
                        }
                    }
                    // This check happens when the request completes, so a prepareLogout call made
                    // in the meantime drops the result.
                    if (loginCallback != null) {
                        loginCallback.onLoginSuccess(token, email, userId, "登录成功");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        });

        try {
            Bundle parameters = new Bundle();
            // The request asks for many profile fields, but only name and email affect what the
            // listener receives.
            parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
            request.setParameters(parameters);
            // executeAsync returns at once; the onCompleted callback above runs later when the
            // response arrives, and only errors thrown while starting the request are caught here.
            request.executeAsync();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Opens the Facebook game request dialog to invite friends and reports the outcome to the
     * listener: code 17 with the invited recipient ids, or code 18 with failure text.
     */
    public void shareToFriends(final Activity activity, ShareEntity.FBShare fbShare, final ICallback listener) {
        // A null share entity is reported with code 18 and the share-text-missing message, and no
        // dialog is created.
        if (fbShare == null) {
            Log.d("onFacebookShareToFriends : fbShare is null");
            if (listener != null) {
                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_text_not_exist")));
            }
            return;
        }

        try {
            Log.d(LOG_TAG + "FB邀请好友 start");
            // Message precedence: the server init config's fb_invite_desc, then the share entity's
            // msg, then a fixed English phrase. Example: empty desc and msg "hi" gives "hi".
            String message = InitData.getInitData().getContent().getFb_invite_desc();
            if (TextUtils.isEmpty(message)) {
                message = fbShare.getMsg();
                if (TextUtils.isEmpty(message)) {
                    message = "come play with me";
                }
            }
             /* 创建分享内容对象 */
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .build();
            // 创建一个分享对象
            GameRequestDialog gameDialog = new GameRequestDialog(activity);
            // 注册回调接口
            if (shareCallbackManager == null) {
                // Unlike the other share methods, this one keeps an existing manager instead of
                // replacing it, and registers this dialog's callback on it.
                shareCallbackManager = CallbackManager.Factory.create();
            }

            // 回调参数
            final Map gClientParams = new HashMap();
            // The callbacks below all share this map; each outcome adds a "msg" entry, so the
            // listener receives share_type together with the outcome text.
            gClientParams.put("share_type", fbShare.getShareType());

            gameDialog.registerCallback(shareCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    String requestId = result.getRequestId();
                    Log.d("onFacebookShareToFriends Success , PostId : " + result.toString());
                    List<String> requestRecipients = result.getRequestRecipients();
                    // A successful dialog that returns no recipients is treated as a failure and
                    // reported with code 18.
                    if (!requestRecipients.isEmpty()) {
                        Gson gson = new Gson();
                        // Gson turns the recipient list into a JSON array string, which is parsed
                        // back into a JSONArray so it can be placed inside the org.json object.
                        // Example: ["111","222"] becomes the array under fb_invite_friends.
                        String invitefriends = gson.toJson(requestRecipients);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray(invitefriends);
                            jsonObject.put("fb_invite_friends", jsonArray);
                            jsonObject.put("share_type", fbShare.getShareType());
                            jsonObject.put("msg", UIManager.getText("bn_os_share_success"));
                            if (listener != null) {
                                // Code 17 goes only with success outcomes in this class; every
                                // failure path uses 18.
                                listener.onFinished(17, jsonObject);
                            }

                            Log.d(LOG_TAG + "FB邀请好友 成功");
                            BN_AnalyticsSDK.getInstance().shareSuccess("fbShareFriend");
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Log.d(LOG_TAG + "FB邀请好友 失败 解析失败");
                            gClientParams.put("msg", UIManager.getText("bn_os_share_fail"));
                            if (listener != null) {
                                listener.onFinished(18, MyCommon.getJSONForMap(gClientParams));
                            }

                            // If building the success JSON throws, the listener gets a failure
                            // with share_type, and the exception is uploaded under an
                            // invite-specific label.
                            ProtobufUploadData.getInstance().uploadCustomErrInfo("FB邀请好友-成功回调异常", e);
                        }
                    } else {
                        Log.d(LOG_TAG + "FB邀请好友流程成功，但返回好友列表为空，返回异常 失败");
                        gClientParams.put("msg", UIManager.getText("bn_os_share_fail"));
                        if (listener != null) {
                            listener.onFinished(18, MyCommon.getJSONForMap(gClientParams));
                        }
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("onFacebookShareToFriends Fail , Msg : Cancel");

                    gClientParams.put("msg", UIManager.getText("bn_os_share_fail"));
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.getJSONForMap(gClientParams));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("onFacebookShareToFriends Fail , Msg :" + e.getMessage());

                    gClientParams.put("msg", UIManager.getText("bn_os_share_fail"));
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.getJSONForMap(gClientParams));
                    }
                    ProtobufUploadData.getInstance().uploadCustomErrInfo("FB邀请好友-失败回调异常", e);
                }
            });

            // 展示webviewDialog
            if (gameDialog.canShow(content)) {
                gameDialog.show(content);
                Log.d("onFacebookShareToFriends: gameDialog.canShow is true");
                BN_AnalyticsSDK.getInstance().startShare("fbShareFriend");
            } else {
                Log.d("onFacebookShareToFriends: gameDialog.canShow is false");
                gClientParams.put("msg", UIManager.getText("bn_os_share_fail"));
                if (listener != null) {
                    listener.onFinished(18, MyCommon.getJSONForMap(gClientParams));
                }
            }
        } catch (Throwable e) {
            // Any exception thrown while setting up the dialog ends here, and the listener gets
            // the generic share-fail message without share_type.
            Log.d(LOG_TAG + "FB邀请好友异常");
            e.printStackTrace();
            ProtobufUploadData.getInstance().uploadCustomErrInfo("FB邀请好友异常", e);
            if (listener != null) {
                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            }
        }
    }

    /**
     * Shares a single photo, taken either from a URL downloaded through OkHttpClientInstance or
     * from a local file path, with results sent by FacebookShareCallback.
     */
    public void shareImage(final Activity activity, final ShareEntity.FBShare fbShare,final ICallback listener) {
        if (fbShare == null) {
            Log.d("onFacebookShareImg : fbShare is null");
            if (listener != null) {
                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_text_not_exist")));
            }
            return;
        }

        final String imgpath = fbShare.getImgPath();
        // The isImgUrl flag alone decides between the asynchronous download and the local file
        // branch below.
        boolean isImgUrl = fbShare.isImgUrl();

        try {
            final ShareDialog shareDialog = new ShareDialog(activity);

            // 注册回调接口
            shareCallbackManager = CallbackManager.Factory.create();

            // 回调参数
            final Map gClientParams = new HashMap();
            gClientParams.put("share_type", fbShare.getShareType());

            // The callback is registered before any content exists, so the dialog shown later from
            // the download callback still reports through it.
            shareDialog.registerCallback(shareCallbackManager, new FacebookShareCallback(this, gClientParams, listener, activity));
            if (isImgUrl) {
                // 从网络获取分享图片
                OkHttpClientInstance.getInstance().getImge(imgpath, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int dataType, Call call, Response response, Object object) {
                        try {
                            Log.d("[FaceBookLoginModel]图片下载成功");

                            // The downloaded object is cast straight to Bitmap, so getImge must
                            // hand back a Bitmap for this branch to work.
                            Bitmap img = (Bitmap) object;
                            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(img).build();
                            SharePhotoContent content = new SharePhotoContent.Builder()
                                    .addPhoto(sharePhoto)
                                    .build();
                            // This show call runs after the outer method has returned, so an error
                            // here is caught by the inner catch and reported with code 18, not by
                            // the outer one.
                            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                            BN_AnalyticsSDK.getInstance().startShare("fbShare");

                        } catch (Throwable e) {
                            e.printStackTrace();
                            Log.d(LOG_TAG + e.getMessage());
                            if (listener != null) {
                                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int dataType, Call call, String msg) {
                        Log.d(LOG_TAG + "图片下载失败");
                        Log.d(LOG_TAG + msg);
                        if (listener != null) {
                            // The download error text is passed to the listener as it is, not
                            // replaced with localized text.
                            listener.onFinished(18, MyCommon.jsonMsg(msg));
                        }
                    }
                });
            } else {
                // An empty path is rejected before the file-existence check and reported as
                // missing share text rather than a missing photo.
                if (imgpath.equals("")) {
                    Log.d("onFacebookShareImg : fbShare.getImgPath() is empty");
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_text_not_exist")));
                    }
                    return;
                }
                // A path that does not exist is reported as a missing photo, and no dialog opens.
                File file = new File(imgpath);
                if (!file.exists()) {
                    Log.e("onFacebookSharePhoto photo is not exists");
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_photo_not_exist")));
                    }
                } else {
                    Bitmap img = BitmapFactory.decodeFile(imgpath);
                    SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(img).build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(sharePhoto)
                            .build();
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    // The startShare analytics event is recorded only after show, the same as in
                    // the URL branch.
                    BN_AnalyticsSDK.getInstance().startShare("fbShare");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 分享本地图片
     *
     * @param activity
     * @param photolist
     * @param listener
     */
    public void sharePhoto(final Activity activity, HashMap<String, List<String>> photolist, final ICallback listener) {
        // Shares the first path in the list stored under "SHARE_IMG" as ShareMediaContent; any
        // further paths in the list are ignored.
        try {
            List<String> list = photolist.get("SHARE_IMG");
            // A missing key or an empty list is reported as a share failure before any file
            // access.
            if (list == null || list.isEmpty()) {
                Log.d("onFacebookSharePhoto list is Empty");
                if (listener != null) {
                    listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                }
                return;
            }

            try {
                String photo = list.get(0);
                File file = new File(photo);
                if (!file.exists()) {
                    Log.e("onFacebookSharePhoto photo is not exists");
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_photo_not_exist")));
                    }
                } else {
                    Bitmap img = BitmapFactory.decodeFile(photo);
                    SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(img).build();
                    ShareMediaContent content = new ShareMediaContent.Builder().addMedium(sharePhoto).build();
                    //Share content using Share API or Dialogs
                    ShareDialog shareDialog = new ShareDialog(activity);
                    shareCallbackManager = CallbackManager.Factory.create();
                    // This inline callback sends plain messages without share_type, unlike
                    // shareImage, which uses FacebookShareCallback with the map.
                    shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.d("onFacebookSharePhoto Success , PostId : " + result.getPostId());
                            BN_AnalyticsSDK.getInstance().shareSuccess("fbShare");
                            if (listener != null) {
                                listener.onFinished(17, MyCommon.jsonMsg(UIManager.getText("bn_os_share_success")));
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.d("onFacebookSharePhoto Fail , Msg : Cancel");
                            if (listener != null) {
                                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            String msg = e.getMessage();
                            Log.d("onFacebookSharePhoto Fail , Msg : " + msg);
                            // Matches one exact SDK error message; on a match the listener gets
                            // the need-update text and a toast appears. Any other wording,
                            // including a changed SDK message, falls to the generic failure
                            // branch.
                            if ("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14.".equals(msg)) {
                                if (listener != null) {
                                    listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_need_update_app")));
                                }
                                Toast.makeText(activity, UIManager.getText("bn_os_need_update_app"), Toast.LENGTH_SHORT).show();
                            } else {
                                if (listener != null) {
                                    listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                                }
                            }
                        }
                    });
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    BN_AnalyticsSDK.getInstance().startShare("fbShare");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                }
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }
        } catch (Throwable e) {
            // The outer catch handles errors from reading photolist itself, such as a null map; it
            // uploads the error but does not call the listener.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 注册回调接口
     *
     * @param shareDialog
     * @param fbShare
     */
    private void registerShareCallback(Activity activity, ICallback listener, ShareDialog shareDialog, ShareEntity.FBShare fbShare) {
        // 回调参数
        final Map gClientParams = new HashMap();
        gClientParams.put("share_type", fbShare.getShareType());

        shareDialog.registerCallback(shareCallbackManager, new FacebookShareCallback(this, gClientParams, listener, activity));
    }

    /**
     * 生成分享链接
     *
     * @param activity
     * @param fbShare
     * @param listener
     */
    public void shareLinkEntity(final Activity activity, final ShareEntity.FBShare fbShare, final ICallback listener) {
        // Builds a share link from the entity's share link with a "c" parameter carrying the
        // encrypted uid, then opens the share dialog in automatic mode.
        try {
            // UID加密
            String uid = UserInfo.getInstance().getUid();
            // The uid is RC4-encrypted with a constant key, Base64-encoded, stripped of its
            // trailing newline and percent-encoded. If any step throws, uid keeps the plain value
            // from UserInfo.
            try {
                byte[] bt = RC4.encry_RC4_byte(uid, "RC4_KEY_PLACEHOLDER");
                String base64str = Base64.encodeToString(bt, Base64.DEFAULT);
                // Base64.DEFAULT ends its output with a newline; cutting at the last one removes
                // it so that it does not end up in the URL.
                int lastBr = base64str.lastIndexOf("\n");
                if (lastBr >= 0) {
                    base64str = base64str.substring(0, lastBr);
                }

                String encoderstr = MyCommon.percentEncode(base64str);
                uid = encoderstr;

            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }

            String openParams = "c=" + uid;
            // link holds only the getUrlMark result plus the parameter; the base share link is put
            // in front again when the Uri is built below.
            String link = MyCommon.getUrlMark(fbShare.getShareLink()) + openParams;
            Log.d("onFacebookShare Start , link : " + fbShare.getShareLink() + link);

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(fbShare.getShareLink() + link))
                    .build();

            // 创建一个分享对象
            final ShareDialog shareDialog = new ShareDialog(activity);

            // 注册
            shareCallbackManager = CallbackManager.Factory.create();

            // 回调参数
            final Map gClientParams = new HashMap();
            // Each outcome below adds "msg" to this map, so the listener receives share_type
            // together with the outcome text.
            gClientParams.put("share_type", fbShare.getShareType());

            shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("onFacebookShare Success , PostId : " + result.getPostId());
                    BN_AnalyticsSDK.getInstance().shareSuccess("fbShare");

                    gClientParams.put("msg", UIManager.getText("bn_os_share_success"));
                    if (listener != null) {
                        listener.onFinished(17, MyCommon.getJSONForMap(gClientParams));
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("onFacebookShare Fail , Msg : Cancel");

                    gClientParams.put("msg", UIManager.getText("bn_os_share_fail"));
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.getJSONForMap(gClientParams));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("onFacebookShare Fail , Msg : " + e.getMessage());

                    gClientParams.put("msg", UIManager.getText("bn_os_share_fail"));
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.getJSONForMap(gClientParams));
                    }
                }
            });

            // show
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

            // 埋点
            BN_AnalyticsSDK.getInstance().startShare("fbShare");
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 生成分享链接（URL）
     */
    public void shareLinkUrl(final Activity activity, String url, final ICallback listener) {
        // Same link building and uid encoding as shareLinkEntity, but the base is the given URL
        // and results are plain messages without share_type.
        try {
            // UID加密
            String uid = UserInfo.getInstance().getUid();
            try {
                byte[] bt = RC4.encry_RC4_byte(uid, "RC4_KEY_PLACEHOLDER");
                String base64str = Base64.encodeToString(bt, Base64.DEFAULT);
                int lastBr = base64str.lastIndexOf("\n");
                if (lastBr >= 0) {
                    base64str = base64str.substring(0, lastBr);
                }

                String encoderstr = MyCommon.percentEncode(base64str);
                uid = encoderstr;

            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }

            // If encryption failed above, uid still holds the plain uid, and the plain value goes
            // into the "c" parameter.
            String openParams = "c=" + uid;
            String link = MyCommon.getUrlMark(url) + openParams;
            Log.d("onFacebookShare Start , link : " + url + link);

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url + link))
                    .build();

            // 创建一个分享对象
            final ShareDialog shareDialog = new ShareDialog(activity);

            // 注册回调接口
            shareCallbackManager = CallbackManager.Factory.create();

            shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("onFacebookShare Success , PostId : " + result.getPostId());
                    BN_AnalyticsSDK.getInstance().shareSuccess("fbShare");
                    if (listener != null) {
                        listener.onFinished(17, MyCommon.jsonMsg(UIManager.getText("bn_os_share_success")));
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("onFacebookShare Fail , Msg : Cancel");
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("onFacebookShare Fail , Msg : " + e.getMessage());
                    if (listener != null) {
                        listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
                    }
                }
            });

            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

            // 埋点
            BN_AnalyticsSDK.getInstance().startShare("fbShare");
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFinished(18, MyCommon.jsonMsg(UIManager.getText("bn_os_share_fail")));
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void onLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must call this from its onActivityResult for the login callbacks registered in
        // registerLoginCallback to fire; before registration it does nothing.
        try {
            if (loginCallbackManager != null) {
                Log.d("[Facebook] Login onActivityResult Start");
                loginCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only to the manager created by the most recent share call; the host must route
        // share results here, separately from the login ones.
        try {
            if (shareCallbackManager != null) {
                Log.d("[Facebook] Share onActivityResult Start");
                shareCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
