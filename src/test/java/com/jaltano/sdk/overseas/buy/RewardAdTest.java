/*
 * Exercises reward ads through BN_Platform in three cases. A show for a unit never loaded fails, a
 * preloaded ad watched to its end succeeds, and an ad closed early after MaxRewardedAd.skip is set
 * fails. Each show gets its own Result, so codes from one show never mix with the next.
 */
package com.jaltano.sdk.overseas.buy;

import static com.lanvelor.Start.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.manager.InitJobTest.Result;
import com.jaltano.sdk.overseas.params.BN_ParamKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** BN_Platform.preLoadRewardAd / showRewardAd with the ad service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    @Test
    public void rewardAdPreloadedThenWatchedRewardsAndAClosedOneDoesNot() throws Exception {
        Activity game = Game.start("1");
        Result notLoaded = new Result();
        BN_Platform.getInstance().showRewardAd(game, "unit_not_loaded", new HashMap<>(), notLoaded);
        // Checked without waiting, so the failure for an unloaded unit must already be in the list
        // when showRewardAd returns.
        assertEquals(List.of(BN_ParamKey.AdParam.FAIL), notLoaded.codes);

        BN_Platform.getInstance().preLoadRewardAd(game);
        // Lets the preload started above run before the show.
        Game.settle();
        Result watched = new Result();
        BN_Platform.getInstance().showRewardAd(game, new HashMap<>(), watched);
        waitFor("reward", () -> !watched.codes.isEmpty());
        assertEquals(List.of(BN_ParamKey.AdParam.SUCCESS), watched.codes);

        // the next ad was loaded after the first one closed; this one is closed before its end
        Game.settle();
        // From here the ad is closed before its end, which must report FAIL instead of a reward.
        MaxRewardedAd.skip = true;
        Result closed = new Result();
        BN_Platform.getInstance().showRewardAd(game, new HashMap<>(), closed);
        waitFor("closed ad", () -> !closed.codes.isEmpty());
        assertEquals(List.of(BN_ParamKey.AdParam.FAIL), closed.codes);
    }
}
