/*
 * Sends the outcome of a Facebook share dialog to an ICallback. Each outcome adds a "msg" entry to
 * the map the caller supplied, which already holds share_type, and sends the whole map as JSON,
 * with code 17 on success and 18 on cancel or error. The map is changed in place, so one instance
 * that reports twice overwrites the earlier msg.
 */
package com.jaltano.sdk.overseas.login.model;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.Map;

final class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
    /**
     * Owned by the caller and modified here; each outcome overwrites the "msg" key.
     */
    private Map shareData;
    private ICallback callback;
    private Activity activity;

    private FacebookLoginModel model;
    FacebookShareCallback(FacebookLoginModel model, Map shareData, ICallback callback, Activity activity) {
        this.model = model;
        this.shareData = shareData;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        Log.d("onFacebookSharePhoto Success , PostId : " + result.getPostId());
        BN_AnalyticsSDK.getInstance().shareSuccess("fbShare");
        shareData.put("msg", UIManager.getText("bn_os_share_success"));
        if (callback != null) {
            callback.onFinished(17, MyCommon.getJSONForMap(shareData));
        }
    }

    @Override
    public void onCancel() {
        Log.d("onFacebookSharePhoto Fail , Msg : Cancel");
        shareData.put("msg", UIManager.getText("bn_os_share_fail"));
        if (callback != null) {
            callback.onFinished(18, MyCommon.getJSONForMap(shareData));
        }
    }

    @Override
    public void onError(FacebookException e) {
        String msg = e.getMessage();
        Log.d("onFacebookSharePhoto Fail , Msg : " + msg);
        // An exact match on the SDK's message selects the need-update text and shows a toast on
        // the stored activity; any other error is reported as a generic share failure.
        if ("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14.".equals(msg)) {
            shareData.put("msg", UIManager.getText("bn_os_need_update_app"));
            if (callback != null) {
                callback.onFinished(18, MyCommon.getJSONForMap(shareData));
            }
            Toast.makeText(activity, UIManager.getText("bn_os_need_update_app"), Toast.LENGTH_SHORT).show();
        } else {
            shareData.put("msg", UIManager.getText("bn_os_share_fail"));
            if (callback != null) {
                callback.onFinished(18, MyCommon.getJSONForMap(shareData));
            }
        }
    }
}
