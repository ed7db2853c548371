package com.lanvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.view.PermissionActivity;
import com.lanvelor.userSdk.UserSdk;

import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the game's launcher activity AppActivity on Robolectric (the Android host here), with
 * BN_Application from the manifest, against the SDK's backend stand-in on 127.0.0.1 (TestBackend
 * sets ApiUrls.baseUrl and trackUrl). A player accepts the permission screen and the privacy
 * prompt; the game's Lua then registers its callbacks and asks for the login. It prints init's
 * result code, the SDK screen on show and the calls that reached Lua.
 * Run: mvn -q -B test-compile exec:exec   (README). Tests start the game through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The last game launched. */
    public static ActivityController<AppActivity> controller;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void backend() {
        System.out.println("backend stand-in: " + TestBackend.start().url());
    }

    @Test
    public void run() {
        AppActivity game = launch();
        System.out.println("init result code: " + initCode());
        UserSdk.registerLuaFunc(1, 2, 3, 4);
        System.out.println("Lua getInfo: " + UserSdk.getInfo());
        UserSdk.login();
        waitFor(() -> !screen(game).isEmpty());
        System.out.println("SDK screen on show: " + screen(game));
        System.out.println("calls that reached Lua: " + Cocos2dxLuaJavaBridge.calls);
    }

    /**
     * Launches AppActivity as a player does, on a phone whose shared storage is mounted: the
     * permission screen (when permissions are missing) is accepted, and so is the privacy prompt
     * when the SDK shows it. Returns once init has reported its code.
     */
    public static AppActivity launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        idle();
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next != null && PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
            screen.findViewById(id(screen, "bn_os_next_text")).performClick();
            String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            shadowOf(screen.getApplication()).grantPermissions(asked);
            screen.onRequestPermissionsResult(1, asked, new int[asked.length]);
        }
        waitFor(() -> initCode() != null || screen(game).contains("ProtocolView"));
        if (initCode() == null) {
            click(game, "bn_os_btn_user_protocol");
            click(game, "bn_os_btn_privacy_protocol");
            click(game, "bn_os_btn_start_game");
            waitFor(() -> initCode() != null);
        }
        return game;
    }

    /** The code UserSdk's init callback logged, or null before init has answered. */
    public static String initCode() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("User")) {
            if (item.msg.startsWith("init onFinished========")) {
                return item.msg.substring("init onFinished========".length()).split(" ")[0];
            }
        }
        return null;
    }

    /** The SDK's dialogs on show over the game, with the page each one shows. */
    public static String screen(Activity game) {
        StringBuilder shown = new StringBuilder();
        for (Fragment dialog : game.getFragmentManager().getFragments()) {
            if (!(dialog instanceof DialogFragment)) {
                continue;
            }
            shown.append(dialog.getTag()).append('[');
            for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
                if (page.isVisible()) {
                    shown.append(' ').append(page.getTag() != null ? page.getTag() : page.getClass().getSimpleName());
                }
            }
            shown.append(" ] ");
        }
        return shown.toString().trim();
    }

    /** Taps the view with this id in the SDK's dialogs on show over the game. */
    public static void click(Activity game, String idName) {
        view(game, idName).performClick();
        idle();
    }

    public static View view(Activity game, String idName) {
        for (Fragment dialog : game.getFragmentManager().getFragments()) {
            View view = dialog.getView() == null ? null : dialog.getView().findViewById(id(game, idName));
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no view " + idName + " on show: " + screen(game));
    }

    public static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Runs the main looper until the condition holds, while OkHttp's threads post back to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            idle();
        }
        if (!condition.getAsBoolean()) {
            Log.w("Start", "gave up waiting");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
