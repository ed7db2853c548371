/*
 * Tests the game shell AppActivity and the helpers Lua calls (UtilSdk, UserSdk,
 * MonitorPowerSignal, BuglySdk). Each test runs on an activity from Start.launch() or from game(),
 * which builds AppActivity without the permission and privacy steps. ProcessMemory replaces
 * ActivityManager's process memory answer, so memory readings have a known value. After each test,
 * leave() pauses, stops and destroys what Start.controller holds, so every test must first set it;
 * launch() and game() both do.
 */
package com.lanvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;

import com.jaltano.sdk.overseas.TestBackend;
import com.lanvelor.buglySdk.BuglySdk;
import com.lanvelor.userSdk.MonitorPowerSignal;
import com.lanvelor.userSdk.UserSdk;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The game shell's jobs, run from AppActivity as the game starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellJobsTest.ProcessMemory.class)
public class ShellJobsTest {

    /** The host's process memory, which Robolectric does not report. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Whatever pids are asked for, the answer is one MemoryInfo with dalvikPrivateDirty 2048,
         * which utilitiesAnswerLua expects back from getMemeryInfo.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 2048;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void leave() {
        // Ends the last built game, so no activity stays resumed into the next test.
        Start.controller.pause().stop().destroy();
    }

    /**
     * Builds and resumes AppActivity and idles once, accepting no permission screen or privacy
     * prompt; it stores the controller in Start.controller so leave() can end it.
     */
    private static AppActivity game() {
        Start.controller = Robolectric.buildActivity(AppActivity.class).setup();
        Start.idle();
        return Start.controller.get();
    }

    @Test
    public void startAsksPermissionThenInitReports64() {
        AppActivity game = Start.launch();
        // After the permission screen is accepted, init reports 64 and the storage permission is
        // granted.
        assertEquals("64", Start.initCode());
        assertEquals(PackageManager.PERMISSION_GRANTED,
                game.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // agreeProtocol saved as true shows the privacy prompt was accepted.
        assertTrue(game.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).getBoolean("agreeProtocol", false));
        // An empty screen means no SDK dialog is left on show.
        assertEquals("", Start.screen(game));
    }

    @Test
    public void lifecycleReachesThePlatform() {
        Start.launch();
        // Counted before leaving, so one more upload shows that stop sent exactly one duration
        // report.
        int before = TestBackend.start().uploads("/bna2/dur").size();
        Start.controller.pause();
        // Between pause and stop the process is marked as cached, so at stop the game is seen as
        // left.
        background();
        Start.controller.stop();
        Start.waitFor(() -> TestBackend.start().uploads("/bna2/dur").size() > before);
        assertEquals(before + 1, TestBackend.start().uploads("/bna2/dur").size());
        // Resumes the game so leave() can pause it again.
        Start.controller.restart().start().resume();
    }

    /** What the system reports once the player has left the game. */
    private static void background() {
        // Makes this app's process, with importance CACHED, the only running process the
        // ActivityManager reports.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void orientationReachesLuaOnceLuaIsInitialised() {
        // Auto-rotation is on and an accelerometer exists before the game is built, so the game
        // can listen to tilts.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppActivity game = game();
        Start.idle();

        tilt(sensors, -9.8f);                      // turned before Lua is up: no call
        // An x of -9.8 gives reverse landscape; 9.8, below, gives landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
        assertFalse(Cocos2dxLuaJavaBridge.calls.toString().contains("onOrientationChanged"));

        assertNotNull(UtilSdk.getDeviceInfo());    // Lua's first call marks it initialised
        tilt(sensors, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertTrue(Cocos2dxLuaJavaBridge.calls.toString().contains("onOrientationChanged(2)"));

        UtilSdk.hideKingKong();
        assertEquals(1, game.getWindow().getAttributes().systemUiVisibility);
    }

    /**
     * Sends one accelerometer reading, with x set and y and z zero, to every registered listener,
     * then idles so the queued work runs.
     */
    private static void tilt(SensorManager sensors, float x) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(System.nanoTime())
                .setValues(new float[] {x, 0f, 0f}).build());
        Start.idle();
    }

    @Test
    public void infoComesFromTheManifest() throws Exception {
        game();
        // getInfo answers Lua with JSON whose channel, subChannel and pfName come from the
        // manifest.
        JSONObject info = new JSONObject(UserSdk.getInfo());
        assertEquals("google", info.getString("channel"));
        assertEquals("kr", info.getString("subChannel"));
        assertEquals("jzzx", info.getString("pfName"));
    }

    @Test
    public void utilitiesAnswerLua() throws Exception {
        AppActivity game = game();
        JSONObject device = new JSONObject(UtilSdk.getDeviceInfo());
        // versionName and versionCode are the ones this build is expected to report.
        assertEquals("1.5", device.getString("versionName"));
        assertEquals(5, device.getInt("versionCode"));

        UtilSdk.setClipboard("gift-code-42");
        // idle runs anything setClipboard queued on the main looper before the clipboard is read.
        Start.idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        UtilSdk.openUrl("https://example.com/notice");
        Start.idle();
        // openUrl starts a VIEW intent for the link, read from the activity's started list.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/notice"), opened.getData());

        // The 2048 comes from ProcessMemory; the float compare allows no difference.
        assertEquals(2048f, UtilSdk.getMemeryInfo(), 0f);
        // getWifiState is only called and its answer is not checked; getOtherInfo must hold signal
        // and power.
        UtilSdk.getWifiState();
        JSONObject other = new JSONObject(UtilSdk.getOtherInfo());
        assertTrue(other.has("signal") && other.has("power"));
        assertTrue(UtilSdk.isNetworkAvailable());
    }

    @Test
    public void powerFollowsTheBatteryBroadcast() {
        AppActivity game = game();
        // A sticky battery broadcast at level 37 on scale 100 must be read as power 37.
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 100));
        Start.idle();
        assertEquals(37f, MonitorPowerSignal.getPower(), 0f);
        int signal = MonitorPowerSignal.getSignal();
        // Only the range 0 to 2 is checked for the signal.
        assertTrue(signal >= 0 && signal <= 2);
    }

    @Test
    public void luaDeletesADirectoryTree() throws Exception {
        AppActivity game = game();
        File dir = new File(game.getFilesDir(), "update/res");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "a.lua").createNewFile());
        // Deleting the top folder must remove the whole tree below it, files included.
        AppActivity.luaDeleteDir(new File(game.getFilesDir(), "update").getPath());
        assertFalse(new File(game.getFilesDir(), "update").exists());
    }

    @Test
    public void buglyKeepsTheUserId() {
        game();
        BuglySdk.setUserId("player-7");
        // CrashReport must hand back the id set through BuglySdk unchanged.
        assertEquals("player-7", CrashReport.getUserId());
    }
}
