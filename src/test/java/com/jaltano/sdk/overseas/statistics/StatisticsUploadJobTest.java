/*
 * Plays one game session through the SDK and reads each statistics upload back from the backend by
 * path, parsing it with the matching protobuf class. The await helper waits until a path holds at
 * least a given number of uploads and returns all of them, so callers pick by position. Order
 * matters: OPEN goes out before a device id exists and START after init, a crash after START
 * carries the device id, and the role reports need the verified login. The purchase pauses the
 * game and resumes it, and the final pause and stop with a backgrounded process produce the
 * duration record.
 */
package com.jaltano.sdk.overseas.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.view.DeepLinkActivity;
import com.lanvelor.AppActivity;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import backend.Backend;

/**
 * The statistics events of a game session reach the backend stand-in as protobuf in the query
 * of a GET and decode there with HwSdkPushLog.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadJobTest {
    /**
     * Common prefix for most event types, each of which appends its own segment. Crash, deep-link
     * and duration records use the other roots seen below.
     */
    private static final String EVENTS = "/api/response/300";
    /**
     * Set once before the tests and read by await; uploads accumulate over the whole test, so
     * counts only grow.
     */
    private static Backend backend;

    @BeforeClass
    public static void start() {
        backend = TestBackend.start();
    }

    /**
     * Builds the role JSON that Lua would pass. Only logType and level vary, and the fixed fields
     * are what the assertions check (r1, Hero, s1). For example, role(3, 11) gives logType 3 and
     * playerLevel "11"; the level is a quoted string while logType is a number.
     */
    private static String role(int logType, int level) {
        return "{\"logType\":" + logType + ",\"userId\":\"u1\",\"playerId\":\"r1\",\"playerName\":\"Hero\","
                + "\"playerLevel\":\"" + level + "\",\"vip\":\"0\",\"serverId\":\"s1\",\"serverName\":\"S1\","
                + "\"balance\":0,\"guildName\":\"\",\"createTime\":0}";
    }

    /**
     * After waitFor the list is read again and asserted, so a timed-out wait fails with the path
     * and the actual count in the message. The whole list comes back, so get(2) means the third
     * upload on that path.
     */
    private static List<byte[]> await(String path, int count) {
        Start.waitFor(() -> backend.uploads(path).size() >= count);
        List<byte[]> got = backend.uploads(path);
        assertTrue(path + " " + got.size(), got.size() >= count);
        return got;
    }

    @Test
    public void eachEventReachesTheBackendAndDecodes() throws Exception {
        AppActivity game = Start.launch();
        // Advances the main looper by one second so delayed work from init runs and posts its
        // uploads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String appId = SDKManager.getInstance().getAppID();

        // init: first_open goes to AppsFlyer, which mirrors it to the own server.
        HwSdkPushLog.SDKPushLogAfCustom open = HwSdkPushLog.SDKPushLogAfCustom.parseFrom(await(EVENTS + "/afcustom", 1).get(0));
        assertEquals("first_open", open.getEventName());
        assertEquals(appId, open.getAppid());
        assertEquals("android", open.getOs());
        // asDid carries AppsFlyer's own id, and did carries the SDK's device id.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game), open.getDi().getAsDid());
        assertEquals(SDKManager.getInstance().getDeviceId(), open.getDi().getDid());

        // The SDK's start (OPEN, before any device id is known) and init's success (START).
        HwSdkPushLog.SDKPushLogOpen opened = HwSdkPushLog.SDKPushLogOpen.parseFrom(await(EVENTS + "/open", 1).get(0));
        assertEquals(appId, opened.getAppid());
        assertEquals(SDKManager.getInstance().getAndroidID(), opened.getDi().getAndId());
        // The Android ID is already known at OPEN, but the device id is still empty.
        assertEquals("", opened.getDi().getDid());
        HwSdkPushLog.SDKPushLogStart started = HwSdkPushLog.SDKPushLogStart.parseFrom(await(EVENTS + "/start", 1).get(0));
        assertEquals(appId, started.getAppid());
        assertEquals(SDKManager.getInstance().getDeviceId(), started.getDi().getDid());
        assertEquals(0, started.getAppointment());
        // From START on, the crash library's records carry the SDK's device id.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crash after start");
        });
        crash.start();
        crash.join();
        ProtobufUploadData.getInstance().uploadStack(appId);
        JaltanoProtoFile.SDK3PushlogErr record = JaltanoProtoFile.SDK3PushlogErr.parseFrom(await("/bna1/err", 1).get(0));
        assertTrue(record.getMsg().contains("crash after start"));
        // The record carries the device id because the crash happened after START.
        assertEquals(SDKManager.getInstance().getDeviceId(), record.getDid());

        // The player logs in (quick start) and the game server verifies it.
        UserSdk.registerLuaFunc(Start.LUA_LOGIN, Start.LUA_SWITCH, Start.LUA_PAY, Start.LUA_LOGOUT);
        // Log in with quick start, have the game server verify it, and pass the answer to
        // initUserInfo, which gives the SDK the uid checked below.
        UserSdk.initUserInfo(Start.verified(Start.quickStart()));

        // Lua reports the role: created (creat_role through AppsFlyer), logged in, levelled up.
        UserSdk.notifyRoleInfo(role(1, 10));
        // logType 2 is the role login behind the game upload (level 10); logType 3 with level 11
        // drives roleup.
        UserSdk.notifyRoleInfo(role(2, 10));
        UserSdk.notifyRoleInfo(role(3, 11));
        // Waits for three afcustom uploads and takes the third, which must be the role creation.
        HwSdkPushLog.SDKPushLogAfCustom created = HwSdkPushLog.SDKPushLogAfCustom.parseFrom(await(EVENTS + "/afcustom", 3).get(2));
        assertEquals("creat_role", created.getEventName());
        assertEquals(UserInfo.getInstance().getUid(), created.getUid());
        HwSdkPushLog.SDKPushLogGame login = HwSdkPushLog.SDKPushLogGame.parseFrom(await(EVENTS + "/game", 1).get(0));
        assertEquals("r1", login.getUi().getRid());
        assertEquals("Hero", login.getUi().getRn());
        assertEquals(10, login.getUi().getLevel());
        // getResult() reads Firebase's current token directly, so the token task must already be
        // complete here.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), login.getFcmToken());
        assertFalse(login.getAppInstanceId().isEmpty());
        HwSdkPushLog.SDKPushLogRoleUpdate up = HwSdkPushLog.SDKPushLogRoleUpdate.parseFrom(await(EVENTS + "/roleup", 1).get(0));
        assertEquals(11, up.getUi().getLevel());
        assertEquals("s1", up.getUi().getSid());

        // A custom event whose value Firebase cannot take: the failure is reported.
        BN_Platform.getInstance().onCustomEvent(game, "boss_kill", new HashMap<>(Collections.singletonMap("boss", null)));
        HwSdkPushLog.SDKPushLogErr err = HwSdkPushLog.SDKPushLogErr.parseFrom(await(EVENTS + "/err", 1).get(0));
        assertEquals("ERROR", err.getEvent());
        assertTrue(err.getMsg(), err.getMsg().contains("NullPointerException"));
        assertEquals(appId, err.getAppid());

        // A deep link into the running game opens its event page.
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // A running task whose base and top activity are the game makes the link treat the game as
        // running and show the event page.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = game.getComponentName();
        shadowOf(am).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jzzx://deeplink/game?actid=1"))).setup();
        HwSdkPushLog.SDKPushLogDlact act = HwSdkPushLog.SDKPushLogDlact.parseFrom(await("/bna2/dlact", 1).get(0));
        assertEquals("game", act.getPath());
        assertEquals("actid=1", act.getParam());
        // The act URL ends with act=1, taken from actid=1 in the link.
        assertTrue(act.getAct(), act.getAct().endsWith("/index/event?act=1"));
        // dlopen is reported after a delay, so the looper is advanced before waiting for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        HwSdkPushLog.SDKPushLogDlopen dl = HwSdkPushLog.SDKPushLogDlopen.parseFrom(await("/bna2/dlopen", 1).get(0));
        assertEquals("jzzx", dl.getScheme());
        assertEquals("deeplink", dl.getHost());

        // A purchase: the store's sheet covers the game (payloaded), the player cancels (payend).
        BillingClient.purchaseHandler = (packageName, asked) -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
            return null;
        };
        UserSdk.payGold("{\"orderId\":\"cp1\",\"serverId\":1,\"serverName\":\"S1\",\"playerId\":\"r1\","
                + "\"playerLevel\":\"11\",\"vip\":\"0\",\"playerName\":\"Hero\",\"price\":1,\"rate\":60,"
                + "\"goldDes\":\"60 gold\",\"goldName\":\"60 Gold\",\"goodsId\":\"gold_60\",\"goodNum\":\"1\","
                + "\"ext\":\"\",\"notifyUrl\":\"http://game.example/pay\",\"moneyType\":\"USD\",\"itemType\":\"1\","
                + "\"store_product_id\":\"\"}");
        HwSdkPushLog.SDKPushLogPayloaded loaded = HwSdkPushLog.SDKPushLogPayloaded.parseFrom(await(EVENTS + "/payloaded", 1).get(0));
        HwSdkPushLog.SDKPushLogPayend end = HwSdkPushLog.SDKPushLogPayend.parseFrom(await(EVENTS + "/payend", 1).get(0));
        assertEquals("google", loaded.getPayType());
        assertFalse(loaded.getOrderSn().isEmpty());
        // The same order number ties the loaded and ended reports together; state 0 with a Google
        // Play message is how the cancellation shows.
        assertEquals(loaded.getOrderSn(), end.getOrderSn());
        assertEquals(0, end.getState());
        assertTrue(end.getErrmsg(), end.getErrmsg().contains("Google Play"));
        // Resumes the game so that the pause and stop below start from a resumed activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);

        // The player leaves the game: the online time goes up.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                game.getPackageName(), android.os.Process.myPid(), null);
        // Cached importance makes the process look like it is in the background, which together
        // with pause and stop leads to the duration upload.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
        HwSdkPushLog.SDKPushLogDur dur = HwSdkPushLog.SDKPushLogDur.parseFrom(await("/bna2/dur", 1).get(0));
        assertEquals("game_begin", dur.getLifecycle());
        assertEquals("r1", dur.getUi().getRid());
        assertEquals(UserInfo.getInstance().getUid(), dur.getUi().getUid());
        assertFalse(dur.getUi().getUid().isEmpty());
        // Only non-negative is required, because the session is very short.
        assertTrue(dur.getDur() >= 0);
        assertFalse(dur.getLifeid().isEmpty());
    }
}
