/*
 * Calls the Naver entry points on a started game that has not logged in. showCafePlug is checked
 * through NNGLink's recorded calls, jumpAppGame and jumpAppCafe through the intents they start,
 * and getCafeMemberCount through its callback. settle(0) after each call lets queued work run
 * before the check.
 */
package com.jaltano.sdk.overseas.floatwidget.model;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.floatwidget.FloatGame;
import com.lanvelor.userSdk.UserSdk;
import com.navercorp.nng.android.sdk.NNGLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** showCafePlug, jumpAppGame, jumpAppCafe and getCafeMemberCount. */
@RunWith(RobolectricTestRunner.class)
public class NaverJobTest {

    @Test
    public void naverPlugInsAndCafeMembers() {
        FloatGame game = FloatGame.start();
        // The call count before the call, so the check below proves showCafePlug added a call that
        // ends with startHome.
        int before = NNGLink.calls.size();
        UserSdk.showCafePlug();
        settle(0);
        assertEquals("startHome", NNGLink.calls.get(NNGLink.calls.size() - 1));
        assertTrue(NNGLink.calls.size() > before);

        UserSdk.jumpAppGame();
        settle(0);
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // cafe intent.
        Intent lounge = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(backend.url() + "/index/cafe", lounge.getDataString());

        // the cafe opens in the Naver cafe app
        UserSdk.jumpAppCafe();
        settle(0);
        Intent cafe = shadowOf(game.activity).getNextStartedActivity();
        // The cafe URL goes unencoded inside the navercafe cafeUrl parameter, followed by appId
        // com.synevia.jzzx.
        assertEquals("navercafe://cafe?cafeUrl=" + backend.url() + "/index/cafe&appId=com.synevia.jzzx", cafe.getDataString());

        List<String> results = new ArrayList<>();
        BN_Platform.getInstance().getCafeMemberCount((code, data) -> results.add(code + " " + data));
        waitFor("cafe members", () -> !results.isEmpty());
        // Code 1, with the member count as a JSON string value.
        assertEquals("1 {\"cafe_member_count\":\"1280\"}", results.get(0));
    }
}
