/*
 * Keeps one process-wide cache of reward ads keyed by ad unit id, so each id is created and loaded
 * at most once and later shown from the cache. preLoadRewardedAd must run for an id before
 * showRewardAd. Otherwise the show call reports FAIL through the callback and shows nothing.
 */
package com.jaltano.sdk.overseas.ad;

import android.app.Activity;
import android.content.Context;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.MyMaxRewardAd;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.params.BN_ParamKey;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

public class MaxAd {
    private static final String TAG = "[MaxAd]";
    private static MaxAd INSTANCE = new MaxAd();
    /**
     * Static and private, so only this class touches it. No shown code removes entries, so a
     * cached id keeps returning null from preLoadRewardedAd and keeps the same ad for every show.
     */
    private static Map<String, MyMaxRewardAd> rewardAds = new HashMap<>();

    public static MaxAd getInstance() {
        return INSTANCE;
    }

    public void maxAdInit(Context mContext) {
    }

    /**
     * 预加载激励广告
     *
     * @param context
     * @param adId
     * @return 未加载过该广告时返回新建的广告，已加载过则返回 null
     */
    public MyMaxRewardAd preLoadRewardedAd(Activity context, String adId) {
        // Null here means "already cached", not an error, so callers must not treat it as a failed
        // load.
        if (rewardAds != null && rewardAds.containsKey(adId)) {
            Log.d(TAG + "preLoadRewardedAd 已经加载过该激励广告");
            return null;
        }
        Log.d(TAG + "start load preLoadRewardedAd");
        MyMaxRewardAd rewardAd = doLoadRewardAd(context, adId);
        return rewardAd;
    }

    private MyMaxRewardAd doLoadRewardAd(Activity context, String adId) {
        MyMaxRewardAd rewardAd = new MyMaxRewardAd();
        rewardAd.setUnitId(adId);
        rewardAd.load(context);
        // The ad is cached right after load() returns, whatever the load outcome, which this class
        // does not check.
        rewardAds.put(adId, rewardAd);
        Log.d(TAG + "finish load preLoadRewardedAd");
        return rewardAd;
    }

    public void showRewardAd(final Activity activity, final String adId, final HashMap<String, String> rewardExtra, ICallback callback) {
        Log.d(TAG + "start show RewardAd");
        MyMaxRewardAd rewardAd = rewardAds.get(adId);
        if (rewardAd == null) {
            Log.d(TAG + "showRewardAd 该激励广告未预加载");
            if (callback != null) {
                callback.onFinished(BN_ParamKey.AdParam.FAIL, MyCommon.jsonMsg("reward ad is not loaded"));
            }
            return;
        }
        // The cached ad stays in the map after showing, so the next show for this id reuses the
        // same instance.
        rewardAd.show(callback);
    }

    public void getRewardAdApi(final String sdkAppId, final String sdkAppKey, final String channelId, final String gameId, final String rewardApiPrefix) {
    }
}
