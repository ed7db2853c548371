/*
 * Each test opens DeepLinkActivity with a VIEW intent and then checks three things: the next
 * activity started, whether the link activity finishes, and the URL loaded in the "fsWebView"
 * dialog fragment. The deep-link flags live in the SDKManager singleton and are cleared before
 * every test. Upload counts are read before acting because the backend keeps earlier uploads.
 * gameIsRunning fakes a running task for the case where the page must open inside the link
 * activity.
 */
package com.jaltano.sdk.overseas.view;

import static com.lanvelor.Start.viewOfType;
import static com.lanvelor.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.manager.InitJobTest.Result;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.HwSdkPushLog;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * A VIEW link jzzx://deeplink/{start,game,login,open}?actid=N opens DeepLinkActivity, which
 * starts the game or shows the event page dl_url[actid] (from INIT), reports DLOPEN / DLACT to the
 * backend stand-in, and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /**
     * Class name of the game's activity, compared with the component of started intents.
     */
    private static final String GAME = "com.lanvelor.AppActivity";

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void notRunning() {
        // Without this reset, a flag set by a link in one test would carry over into the next.
        SDKManager.getInstance().setDeeplinkGame(false);
        SDKManager.getInstance().setDeeplinkLogin(false);
    }

    private static Activity open(String link) {
        // setup() takes the activity through create, start and resume, so the link is handled
        // before it returns.
        return Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static Intent nextStarted() {
        // Takes the oldest started intent not yet read, or null if there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Registers a single running task whose base activity is the game class, so the link finds the
     * game running.
     */
    private static void gameIsRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.synevia.jzzx", GAME);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(task));
    }

    /**
     * Looks up the page fragment by its tag and returns the last URL its WebView loaded. If the
     * page was never shown, the lookup gives null and this throws.
     */
    private static String eventPage(Activity link) {
        DialogFragment page = (DialogFragment) link.getFragmentManager().findFragmentByTag("fsWebView");
        WebView web = viewOfType(page.getDialog().getWindow().getDecorView(), WebView.class);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void closePage(Activity link) {
        ((DialogFragment) link.getFragmentManager().findFragmentByTag("fsWebView")).dismiss();
        // Idles the main looper so that the dismissal's callbacks, including the finish checked
        // afterwards, run first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLaunchesTheGameAndReportsTheOpen() throws Exception {
        int reports = TestBackend.start().uploads("/bna2/dlopen").size();
        Activity link = open("jzzx://deeplink/start");

        Intent started = nextStarted();
        assertEquals(GAME, started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(link.isFinishing());
        // The dlopen report is posted after a delay, so the looper is advanced before waiting for
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("dlopen report", () -> TestBackend.start().uploads("/bna2/dlopen").size() > reports);
        List<byte[]> sent = TestBackend.start().uploads("/bna2/dlopen");
        // Takes the newest upload, because uploads from earlier tests remain in the list.
        HwSdkPushLog.SDKPushLogDlopen dlopen = HwSdkPushLog.SDKPushLogDlopen.parseFrom(sent.get(sent.size() - 1));
        assertEquals("jzzx", dlopen.getScheme());
        assertEquals("deeplink", dlopen.getHost());
        assertEquals("start", dlopen.getPath());
    }

    @Test
    public void gameAndLoginLinksLaunchTheGameWhichOpensTheEventOnRoleLogin() throws Exception {
        // The game activity that shows the event page later; the link activity itself only
        // launches the game and finishes.
        Activity running = Start.launch();
        Activity game = open("jzzx://deeplink/game?actid=1");
        assertEquals(GAME, nextStarted().getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertTrue(SDKManager.getInstance().isDeeplinkGame());

        // The game's role login opens dl_url[1] with the role, once.
        int reports = TestBackend.start().uploads("/bna2/dlact").size();
        // logType 2 is the role login that shows the pending event page; playerId r7 must appear
        // as role_id=r7 in its URL.
        UserSdk.notifyRoleInfo(new JSONObject().put("logType", 2).put("userId", "u1").put("playerId", "r7")
                .put("playerName", "Hero").put("playerLevel", "12").put("vip", "3").put("serverId", "s2")
                .put("serverName", "Server 2").put("balance", 100).put("guildName", "Guild")
                .put("createTime", 1700000000).toString());
        Start.idle();
        String event = InitData.getInitData().getContent().getDl_url()[1];
        // Index 1 comes from actid=1. The role is appended after "&", so the INIT URL already has
        // a query.
        assertTrue(eventPage(running), eventPage(running).startsWith(event + "&role_id=r7&"));
        // The flag is cleared once the page is shown, which keeps it to a single showing.
        assertFalse(SDKManager.getInstance().isDeeplinkGame());
        waitFor("dlact report", () -> TestBackend.start().uploads("/bna2/dlact").size() > reports);

        Activity login = open("jzzx://deeplink/login?actid=0");
        assertEquals(GAME, nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(SDKManager.getInstance().isDeeplinkLogin());
        // The login link stores actid in the deepLink_info preferences; the default of -1 makes a
        // missing value fail.
        assertEquals(0, login.getSharedPreferences("deepLink_info", Context.MODE_PRIVATE).getInt("actid", -1));
    }

    @Test
    public void gameLinkWhileTheGameRunsShowsTheEventPage() throws Exception {
        // INIT runs first so that dl_url is available when the link arrives.
        Result init = new Result();
        InitManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), init);
        waitFor("init", () -> !init.codes.isEmpty());
        gameIsRunning();
        int reports = TestBackend.start().uploads("/bna2/dlact").size();

        Activity link = open("jzzx://deeplink/game?actid=1");

        String event = InitData.getInitData().getContent().getDl_url()[1];
        assertTrue(eventPage(link), eventPage(link).startsWith(event + "&role_id="));
        // With the game running, the page opens inside the link activity: nothing is launched, and
        // the activity stays open until the page closes.
        assertNull(nextStarted());
        assertFalse(link.isFinishing());
        waitFor("dlact report", () -> TestBackend.start().uploads("/bna2/dlact").size() > reports);
        List<byte[]> sent = TestBackend.start().uploads("/bna2/dlact");
        // The dlact report carries the bare dl_url entry, without the role parameters.
        assertEquals(event, HwSdkPushLog.SDKPushLogDlact.parseFrom(sent.get(sent.size() - 1)).getAct());

        closePage(link);
        assertTrue(link.isFinishing());
        assertFalse(SDKManager.getInstance().isDeeplinkGame());
    }

    @Test
    public void openLinkFetchesInitShowsThePageThenLaunchesTheGame() throws Exception {
        // No INIT has run in this test, so the activity must fetch it before it can show the page,
        // hence the wait.
        Activity link = open("jzzx://deeplink/open?actid=0");
        waitFor("event page", () -> link.getFragmentManager().findFragmentByTag("fsWebView") != null);

        // act=0 comes from actid=0 in the link, and the URL starts at the backend's own address.
        assertTrue(eventPage(link), eventPage(link).startsWith(TestBackend.start().url() + "/index/event?act=0&role_id="));
        assertNull(nextStarted());
        closePage(link);
        // The game is launched only after the page is closed.
        assertEquals(GAME, nextStarted().getComponent().getClassName());
        assertTrue(link.isFinishing());
    }
}
