/*
 * Checks that KakaoSchemeActivity, opened by a VIEW intent on the kakaojzzx scheme, starts the
 * game's launcher activity in a new task and finishes itself.
 */
package com.jaltano.sdk.overseas.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.jaltano.sdk.overseas.manager.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A Kakao link back into the app opens the game's launcher activity and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KakaoSchemeActivityTest {

    @Test
    public void kakaoLinkReturnStartsTheLauncherActivity() {
        // BN_Application.onCreate does this at process start (it is not in the build yet).
        SDKManager.getInstance().init(RuntimeEnvironment.getApplication());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaojzzx://kakaolink?x=1"));
        // Only create() is run, so the launch and the finish must both happen in onCreate.
        ActivityController<KakaoSchemeActivity> controller =
                Robolectric.buildActivity(KakaoSchemeActivity.class, link).create();

        // The started activity is read from the application's shadow, which records this launch.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lanvelor.AppActivity", started.getComponent().getClassName());
        assertEquals("com.synevia.jzzx", started.getComponent().getPackageName());
        // The flag is tested as one bit, since other flags may be set beside it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // isFinishing is true once finish() has been called, although destroy has not run.
        assertTrue(controller.get().isFinishing());
    }
}
