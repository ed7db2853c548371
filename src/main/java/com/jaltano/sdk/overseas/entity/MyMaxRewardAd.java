/*
 * Wraps one rewarded ad unit of the imported mediation library and acts as its own listener.
 * setUnitId and then load must run before show, which needs a ready ad and keeps the caller's
 * callback. finish hands that callback at most one result per showing, on display failure or when
 * the ad closes. The rewarded flag, reset on each show and set by onUserRewarded, decides between
 * SUCCESS and FAIL when the ad hides, and each ending requests the next ad.
 */
package com.jaltano.sdk.overseas.entity;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.params.BN_ParamKey;

/**
 * 一个激励广告位：预加载后展示，看完（获得奖励）回调 AdParam.SUCCESS，否则 AdParam.FAIL；
 * 每次展示结束后重新加载下一条
 */
public class MyMaxRewardAd implements MaxRewardedAdListener {
    private static final String TAG = "[MyMaxRewardAd]";
    private String unitId;
    private MaxRewardedAd rewardedAd;
    private ICallback showCallback;
    private boolean rewarded = false;

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void load(Activity activity) {
        rewardedAd = MaxRewardedAd.getInstance(unitId, activity);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    public void show(ICallback callback) {
        if (rewardedAd == null || !rewardedAd.isReady()) {
            Log.d(TAG + "show fail, ad is not ready: " + unitId);
            if (rewardedAd != null) {
                // A not-ready ad starts a fresh load so a later show may succeed, while this
                // caller is told FAIL at once.
                rewardedAd.loadAd();
            }
            if (callback != null) {
                callback.onFinished(BN_ParamKey.AdParam.FAIL, MyCommon.jsonMsg("reward ad is not ready"));
            }
            return;
        }
        showCallback = callback;
        // Reset before each showing so that a reward from an earlier ad cannot count for this one.
        rewarded = false;
        rewardedAd.showAd();
    }

    private void finish(int code, String msg) {
        ICallback callback = showCallback;
        // The callback is cleared before it runs, so a second end event for the same showing finds
        // nothing. A show started from inside the callback also keeps its own new callback.
        showCallback = null;
        if (callback != null) {
            callback.onFinished(code, MyCommon.jsonMsg(msg));
        }
    }

    @Override
    public void onAdLoaded(String adUnitId) {
        Log.d(TAG + "onAdLoaded: " + adUnitId);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        Log.d(TAG + "onAdLoadFailed: " + adUnitId + ", code: " + errorCode);
    }

    @Override
    public void onAdDisplayFailed(String adUnitId, int errorCode) {
        Log.d(TAG + "onAdDisplayFailed: " + adUnitId + ", code: " + errorCode);
        finish(BN_ParamKey.AdParam.FAIL, "reward ad display failed, code: " + errorCode);
        rewardedAd.loadAd();
    }

    @Override
    public void onUserRewarded(String adUnitId) {
        Log.d(TAG + "onUserRewarded: " + adUnitId);
        rewarded = true;
    }

    @Override
    public void onAdHidden(String adUnitId) {
        Log.d(TAG + "onAdHidden: " + adUnitId + ", rewarded: " + rewarded);
        if (rewarded) {
            finish(BN_ParamKey.AdParam.SUCCESS, "reward");
        } else {
            finish(BN_ParamKey.AdParam.FAIL, "reward ad closed before the reward");
        }
        // Reloading after every close keeps the unit ready for the next show, whether or not the
        // user earned the reward.
        rewardedAd.loadAd();
    }
}
