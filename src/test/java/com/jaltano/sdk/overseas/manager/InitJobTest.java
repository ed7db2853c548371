package com.jaltano.sdk.overseas.manager;

import static com.lanvelor.Start.waitFor;
import static com.lanvelor.Start.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.view.PermissionActivity;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start, the SDK's part, started as the shell starts it (UserSdk.onGLCreated): the permission
 * request, then init against the backend stand-in with its privacy prompt and update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    /** Collects what a callback reports. */
    public static final class Result implements ICallback {
        public final List<Integer> codes = new ArrayList<>();
        public JSONObject data;

        @Override
        public void onFinished(int code, JSONObject data) {
            codes.add(code);
            this.data = data;
        }
    }

    /** The SDK is a process-wide singleton: starts it again as a fresh process would. */
    public static void freshSdk() throws Exception {
        Field initActivity = OverseasSDK.class.getDeclaredField("initActivity");
        initActivity.setAccessible(true);
        initActivity.set(OverseasSDK.getInstance(), null);
        OverseasSDK.getInstance().initialized = false;
    }

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.start().setInit("update.status", "0");
    }

    @Test
    public void permissionThenInitWithPrivacyAndUpdateReports66Then64() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The permission request: storage is missing, so the permission screen asks for it.
        Result permission = new Result();
        BN_Platform.getInstance().onRequestRunPermission(game, null, permission);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        screen.findViewById(UIManager.getID(screen, "bn_os_next_text")).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(List.of(66), permission.codes);
        // Asked again once granted: 66 with no permission screen.
        shadowOf(game).clearNextStartedActivities();
        Result granted = new Result();
        BN_Platform.getInstance().onRequestRunPermission(game, null, granted);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of(66), granted.codes);

        // Init: INIT asks for an update; the privacy prompt comes first.
        TestBackend.start().setInit("update.status", "1");
        Result init = new Result();
        BN_Platform.getInstance().init(game, 6, true, init);
        Result during = new Result();
        BN_Platform.getInstance().init(game, 6, true, during);
        assertEquals(List.of(65), during.codes);
        waitFor("privacy prompt", () -> game.getFragmentManager().findFragmentByTag("loginView") != null);
        Dialog prompt = ((DialogFragment) game.getFragmentManager().findFragmentByTag("loginView")).getDialog();
        prompt.findViewById(UIManager.getID(game, "bn_os_btn_user_protocol")).performClick();
        prompt.findViewById(UIManager.getID(game, "bn_os_btn_start_game")).performClick();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != prompt);

        // The update dialog stays on Back; "Later" goes on; the prompt, accepted once, is not shown again.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(List.of(), init.codes);
        update.onBackPressed();
        assertTrue(update.isShowing());
        withText(update.getWindow().getDecorView(), UIManager.getText("bn_os_btn_later")).performClick();
        waitFor("init", () -> !init.codes.isEmpty());
        assertEquals(List.of(64), init.codes);
        assertEquals(update, ShadowDialog.getLatestDialog());

        // A repeated init answers 65 while the first runs (above), 64 after its success.
        Result again = new Result();
        BN_Platform.getInstance().init(game, 6, true, again);
        assertEquals(List.of(64), again.codes);
    }
}
