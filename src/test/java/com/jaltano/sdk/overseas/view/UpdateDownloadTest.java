package com.jaltano.sdk.overseas.view;

import static com.lanvelor.Start.waitFor;
import static com.lanvelor.Start.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.manager.InitJobTest.Result;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The update dialog's Download button fetches the APK from the backend stand-in with
 * DownloadTask (a full GET for the size, then a ranged GET from the saved offset) into the download
 * folder and hands it to the installer through common.FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    private Activity game;
    private String link;
    private File apk;
    private byte[] served;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void updateDialog() throws Exception {
        // FileProvider keeps the folders of its first use in a static cache; under Robolectric
        // every test has other folders.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TestBackend.start().setInit("update.status", "1");
        Result init = new Result();
        InitManager.getInstance().init(game, init);
        waitFor("init", () -> !init.codes.isEmpty());
        assertEquals(List.of(2), init.codes);
        link = InitData.getInitData().getContent().getUpdate().getLink();
        apk = new File(game.getExternalFilesDir("download"), Cryptography.md5(link) + ".apk");
        try (InputStream in = new URL(link).openStream()) {
            served = in.readAllBytes();
        }
    }

    @After
    public void tearDown() {
        TestBackend.start().setInit("update.status", "0");
    }

    private void tapDownload() {
        new UpdateView(game).showDialog(new Result());
        Dialog update = ShadowDialog.getLatestDialog();
        withText(update.getWindow().getDecorView(), UIManager.getText("bn_os_btn_download")).performClick();
    }

    @Test
    public void downloadIsSavedAndHandedToTheInstaller() throws Exception {
        tapDownload();
        waitFor("the installer", () -> shadowOf(game).peekNextStartedActivity() != null);

        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.synevia.jzzx.fileprovider/download/" + apk.getName()), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anInterruptedDownloadResumesFromItsSavedOffset() throws Exception {
        // A first run stopped after 40 bytes: its offset file and its partial file are kept
        // (the partial file's bytes are marked, so a restart from 0 would overwrite them).
        int done = 40;
        Files.write(new File(apk.getParent(), "thread0_" + apk.getName() + ".cache").toPath(), String.valueOf(done).getBytes());
        byte[] partial = new byte[done];
        Arrays.fill(partial, (byte) '#');
        Files.write(new File(apk.getParent(), apk.getName() + ".tmp").toPath(), partial);

        tapDownload();
        waitFor("the installer", () -> shadowOf(game).peekNextStartedActivity() != null);

        byte[] saved = Files.readAllBytes(apk.toPath());
        assertEquals(served.length, saved.length);
        assertArrayEquals(partial, Arrays.copyOfRange(saved, 0, done));
        assertArrayEquals(Arrays.copyOfRange(served, done, served.length), Arrays.copyOfRange(saved, done, saved.length));
    }

    @Test
    public void aRangeTheServerRefusesEndsInTheBrowserOffer() throws Exception {
        // The saved offset lies past the end of the file: the server answers 416, not 206.
        Files.write(new File(apk.getParent(), "thread0_" + apk.getName() + ".cache").toPath(), String.valueOf(served.length + 10).getBytes());

        tapDownload();
        String failed = UIManager.getText("bn_os_download_error");
        waitFor("the browser offer", () -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(failed, shadowOf(offer).getTitle().toString());
        assertFalse(apk.exists());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(browse);
        assertEquals(Uri.parse(link), browse.getData());
    }
}
