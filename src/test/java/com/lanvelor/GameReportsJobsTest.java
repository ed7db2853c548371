/*
 * Drives the SDK's reporting paths through a launched game: role info with logType 1, 2 and 3, the
 * double-press quit, rule-based custom events and game info. Checks read TestBackend's uploads and
 * the app events recorded in AppEventsLogger.events. Each check counts uploads or events before an
 * action and looks only at what came after, since earlier tests add to the same lists. Uploads are
 * protobuf messages read back with HwSdkPushLog's parsers.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.statistics.HwSdkPushLog;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.lanvelor.userSdk.UserSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Role reports and exit, started from the game's Lua calls (UserSdk); custom events and
 * game info, which the game calls on BN_Platform. The game is started as a player starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameReportsJobsTest {

    /**
     * Starts TestBackend before any test of the class runs.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Builds the role JSON the game passes to notifyRoleInfo; only logType and playerLevel vary.
     * For example, role(3, "13") reports role r7 on server s2 at level 13.
     */
    private static String role(int logType, String level) throws Exception {
        return new JSONObject().put("logType", logType).put("userId", "u1").put("playerId", "r7")
                .put("playerName", "Hero").put("playerLevel", level).put("vip", "3").put("serverId", "s2")
                .put("serverName", "Server 2").put("balance", 100).put("guildName", "Guild")
                .put("createTime", 1700000000).toString();
    }

    /**
     * The bodies TestBackend received on this path; the tests take the last one as the newest.
     */
    private static List<byte[]> uploads(String path) {
        return TestBackend.start().uploads(path);
    }

    /**
     * Names of the events logged from index from on, so a test sees only its own events.
     */
    private static List<String> facebookEvents(int from) {
        List<String> names = new ArrayList<>();
        for (AppEventsLogger.LoggedEvent e : AppEventsLogger.events.subList(from, AppEventsLogger.events.size())) {
            names.add(e.name);
        }
        return names;
    }

    @Test
    public void roleCreateLoginAndUpdateAreReported() throws Exception {
        Start.launch();
        // Counted before any report, so the waits below look for one upload more than this.
        int games = uploads("/api/response/300/game").size();
        int roleups = uploads("/api/response/300/roleup").size();

        int events = AppEventsLogger.events.size();
        // logType 1 sets rid in userInfo and logs one creat_role event.
        UserSdk.notifyRoleInfo(role(1, "1"));
        Start.idle();
        assertEquals("r7", BN_Platform.userInfo.get("rid"));
        assertEquals(List.of("creat_role"), facebookEvents(events));

        UserSdk.notifyRoleInfo(role(2, "12"));
        // The upload arrives off the main thread, so the test waits until the count rises.
        Start.waitFor(() -> uploads("/api/response/300/game").size() > games);
        List<byte[]> sent = uploads("/api/response/300/game");
        // The level is sent as the string "12" and read back as the int 12.
        HwSdkPushLog.SDKPushLogUserInfo login = HwSdkPushLog.SDKPushLogGame.parseFrom(sent.get(sent.size() - 1)).getUi();
        assertEquals("r7", login.getRid());
        assertEquals("s2", login.getSid());
        assertEquals(12, login.getLevel());

        UserSdk.notifyRoleInfo(role(3, "13"));
        Start.waitFor(() -> uploads("/api/response/300/roleup").size() > roleups);
        sent = uploads("/api/response/300/roleup");
        assertEquals(13, HwSdkPushLog.SDKPushLogRoleUpdate.parseFrom(sent.get(sent.size() - 1)).getUi().getLevel());
        // The newest event is the level event, whose parameters hold the level as a string.
        AppEventsLogger.LoggedEvent levelUp = AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
        assertEquals("level", levelUp.name);
        assertEquals("13", levelUp.parameters.getString("level"));
    }

    @Test
    public void quitNeedsASecondPressWithinTheDelay() {
        AppActivity game = Start.launch();
        int durs = uploads("/bna2/dur").size();

        // The first press only shows the press-again toast.
        UserSdk.quit();
        Start.idle();
        assertEquals(UIManager.getText("press_again_to_exit"), ShadowToast.getTextOfLatestToast());
        // 2.5 s later the first press is forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds on, this counts as a first press again: a second toast, and the game still
        // runs a second later.
        UserSdk.quit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(game.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // This press comes 1 s after the last, within the delay, so the game finishes, and leaving
        // sends one duration report.
        UserSdk.quit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(game.isFinishing());
        Start.waitFor(() -> uploads("/bna2/dur").size() > durs);
        assertEquals(durs + 1, uploads("/bna2/dur").size());
    }

    @Test
    public void customEventsFollowGameConfigRulesAndCounters() throws Exception {
        // A phone's shared storage, where the counters are kept, is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity game = Start.launch();
        UserSdk.notifyRoleInfo(role(2, "12"));
        Start.idle();
        HashMap<String, Object> values = new HashMap<>();

        int from = AppEventsLogger.events.size();
        // With role info given, tutorial_done logs tutorial_complete, and first_stage_clear logs
        // both stage_clear_1 and stage_clear_ext_1.
        BN_Platform.getInstance().onCustomEvent(game, "tutorial_done", values);
        BN_Platform.getInstance().onCustomEvent(game, "first_stage_clear", values);
        assertEquals(List.of("tutorial_complete", "stage_clear_1", "stage_clear_ext_1"), facebookEvents(from));

        // "isDel", count 3: the 2nd and 3rd call of the day also report event_ary[1], [2].
        from = AppEventsLogger.events.size();
        // Four calls log six events: every call logs daily_play, the 2nd and 3rd also log the next
        // name in the list, and the 4th, past count 3, logs only the base.
        for (int i = 0; i < 4; i++) {
            BN_Platform.getInstance().onCustomEvent(game, "daily_play", values);
        }
        assertEquals(List.of("daily_play", "daily_play_2", "daily_play", "daily_play_3", "daily_play", "daily_play"),
                facebookEvents(from));

        // An event without a rule is reported up to the count the game gives.
        from = AppEventsLogger.events.size();
        for (int i = 0; i < 3; i++) {
            // The last argument is the count: three calls with count 2 log boss_kill only twice.
            BN_Platform.getInstance().onCustomEvent(game, "boss_kill", values, 2);
        }
        assertEquals(List.of("boss_kill", "boss_kill"), facebookEvents(from));
    }

    @Test
    public void gameInfoComesFromTheManifestAndInit() {
        Start.launch();
        // The three IDs and the spirit-button flag are read after launch, once init has answered.
        assertEquals("2001", BN_Platform.getInstance().getGameID());
        assertEquals("3001", BN_Platform.getInstance().getChannelID());
        assertEquals("1001", BN_Platform.getInstance().getAppID());
        assertTrue(BN_Platform.getInstance().isShowGameSpiritButton());
    }
}
