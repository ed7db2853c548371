/*
 * Tests the update dialog's download under Robolectric. Before each test, init runs against
 * TestBackend with update status 1, and the test records the update link, the expected target file
 * and the bytes the link serves. Tests then tap Download in UpdateView or drive DownloadTask
 * directly. They check the saved bytes, the installer or browser intent, and the resume files
 * thread0_<apk>.cache and <apk>.tmp. serve() starts a small socket server for answers TestBackend
 * does not give: no Content-Length, or a ranged answer cut halfway. tearDown puts the update
 * settings back to status 0 and the default link.
 */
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
import com.jaltano.sdk.overseas.entity.FilePoint;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.manager.InitJobTest.Result;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.jaltano.sdk.overseas.manager.download.DownloadListener;
import com.jaltano.sdk.overseas.manager.download.DownloadTask;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The update dialog's Download button fetches the APK from the backend stand-in with
 * DownloadTask (a full GET for the size, then a ranged GET from the saved offset) into the download
 * folder and hands it to the installer through common.FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    /**
     * A fresh activity for each test; dialogs and started intents are read from its shadow.
     */
    private Activity game;
    /**
     * The update link from init's data, the same one the dialog downloads.
     */
    private String link;
    /**
     * Where a finished download must end up: the external download folder, named by the MD5 hex of
     * link plus .apk.
     */
    private File apk;
    /**
     * The bytes link returns to one plain GET; every saved file is compared against them, and
     * serve() answers from them too.
     */
    private byte[] served;
    /** A file server of the test's own, for what the backend stand-in never does. */
    private ServerSocket fileServer;
    /** How fileServer answers: "whole", "unsized" (no Content-Length) or "cut" (a range ends halfway). */
    private volatile String serving;

    /**
     * Starts TestBackend before any test of the class runs.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void updateDialog() throws Exception {
        // FileProvider keeps the folders of its first use in a static cache; under Robolectric
        // every test has other folders.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so reflection needs access turned on before the map can be
        // cleared.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // setup() takes the activity through create, start and resume, so a dialog can be shown
        // over it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // With update status 1, init must answer exactly once, with code 2, as the assertion below
        // checks.
        TestBackend.start().setInit("update.status", "1");
        Result init = new Result();
        InitManager.getInstance().init(game, init);
        // Init answers through the main looper; waitFor runs it until a code arrives, and fails
        // after 5 s.
        waitFor("init", () -> !init.codes.isEmpty());
        assertEquals(List.of(2), init.codes);
        link = InitData.getInitData().getContent().getUpdate().getLink();
        // The name must match what the download code picks, or the byte comparisons read a missing
        // file.
        apk = new File(game.getExternalFilesDir("download"), Cryptography.md5(link) + ".apk");
        try (InputStream in = new URL(link).openStream()) {
            served = in.readAllBytes();
        }
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.start().setInit("update.status", "0");
        TestBackend.start().setInit("update.link", "{base}/download/jzzx-1.6.apk");
        // fileServer is set only by serve(), so tests that never call it have nothing to close;
        // closing it makes the answering thread's accept throw and its loop end.
        if (fileServer != null) {
            fileServer.close();
        }
    }

    /**
     * Answers one connection at a time on a free loopback port and returns a link to it. serving
     * is read on each request, so a test can change the mode between two downloads.
     */
    private String serve(String how) throws IOException {
        serving = how;
        // Port 0 lets the system choose a free port; the server binds to loopback only, with a
        // backlog of 50.
        fileServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread answers = new Thread(() -> {
            while (!fileServer.isClosed()) {
                try (Socket s = fileServer.accept()) {
                    // ISO-8859-1 maps each byte to one char, so header bytes pass through
                    // unchanged.
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    int start = -1;
                    // Reads headers up to the blank line that ends them; the request line and any
                    // body are not used.
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        if (line.startsWith("Range: bytes=")) {
                            // Index 13 is just past "Range: bytes="; for example, "Range:
                            // bytes=40-" gives start 40. Any stated end is ignored, and the rest
                            // of the file is sent.
                            start = Integer.parseInt(line.substring(13, line.indexOf('-')));
                        }
                    }
                    // start stays -1 without a Range header, and max clamps it to 0, so the whole
                    // file is sent.
                    byte[] part = Arrays.copyOfRange(served, Math.max(start, 0), served.length);
                    // No Range gets 200 and a Range gets 206. Only the 200 answer in "unsized"
                    // mode lacks Content-Length; ranged answers always carry it.
                    String head = (start < 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content") + "\r\nConnection: close\r\n"
                            + (start < 0 && serving.equals("unsized") ? "" : "Content-Length: " + part.length + "\r\n") + "\r\n";
                    s.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
                    // In "cut" mode a ranged answer stops after half its bytes although
                    // Content-Length states all of them; a 100-byte part sends 50 and the socket
                    // then closes. Unranged answers are sent whole in every mode.
                    s.getOutputStream().write(part, 0, start >= 0 && serving.equals("cut") ? part.length / 2 : part.length);
                } catch (IOException closed) {
                    // by the client, or the server at tearDown
                }
            }
        });
        // As a daemon, the answering thread does not keep the JVM alive.
        answers.setDaemon(true);
        answers.start();
        // The server never reads the path; it only gives the link a file name.
        return "http://127.0.0.1:" + fileServer.getLocalPort() + "/jzzx-1.7.apk";
    }

    private void tapDownload() {
        new UpdateView(game).showDialog(new Result());
        // The dialog showDialog just opened is the latest one; the button is found by its
        // UIManager text, not by id.
        Dialog update = ShadowDialog.getLatestDialog();
        withText(update.getWindow().getDecorView(), UIManager.getText("bn_os_btn_download")).performClick();
    }

    @Test
    public void downloadIsSavedAndHandedToTheInstaller() throws Exception {
        tapDownload();
        // The installer is the first activity started, so its intent is waited for before the file
        // is read.
        waitFor("the installer", () -> shadowOf(game).peekNextStartedActivity() != null);

        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the provider's download path, not a file path;
        // the read-grant flag checked next lets it open the file.
        assertEquals(Uri.parse("content://com.synevia.jzzx.fileprovider/download/" + apk.getName()), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anInterruptedDownloadResumesFromItsSavedOffset() throws Exception {
        // A first run stopped after 40 bytes: its offset file and its partial file are kept
        // (the partial file's bytes are marked, so a restart from 0 would overwrite them).
        int done = 40;
        // The offset is stored as decimal text in a file beside the apk.
        Files.write(new File(apk.getParent(), "thread0_" + apk.getName() + ".cache").toPath(), String.valueOf(done).getBytes());
        byte[] partial = new byte[done];
        Arrays.fill(partial, (byte) '#');
        Files.write(new File(apk.getParent(), apk.getName() + ".tmp").toPath(), partial);

        tapDownload();
        waitFor("the installer", () -> shadowOf(game).peekNextStartedActivity() != null);

        byte[] saved = Files.readAllBytes(apk.toPath());
        assertEquals(served.length, saved.length);
        // The first 40 bytes must still be '#', which shows no restart from 0. The rest must equal
        // served from byte 40 on; for a 1000-byte file that is bytes 40 to 999.
        assertArrayEquals(partial, Arrays.copyOfRange(saved, 0, done));
        assertArrayEquals(Arrays.copyOfRange(served, done, served.length), Arrays.copyOfRange(saved, done, saved.length));
    }

    @Test
    public void aRangeTheServerRefusesEndsInTheBrowserOffer() throws Exception {
        // The saved offset lies past the end of the file: the server answers 416, not 206.
        Files.write(new File(apk.getParent(), "thread0_" + apk.getName() + ".cache").toPath(), String.valueOf(served.length + 10).getBytes());

        tapDownload();
        String failed = UIManager.getText("bn_os_download_error");
        // String.valueOf turns a null title into "null", so the check stays false until the offer
        // is shown.
        waitFor("the browser offer", () -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(failed, shadowOf(offer).getTitle().toString());
        // A failed download leaves no file under the final name.
        assertFalse(apk.exists());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click left on the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the browse intent in EXTRA_INTENT, and its data must be the update
        // link itself.
        Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(browse);
        assertEquals(Uri.parse(link), browse.getData());
    }

    @Test
    public void aDownloadOfNoStatedLengthEndsInTheBrowserOffer() throws Exception {
        // Points the update link at the local server and inits again so the dialog uses it; a full
        // GET without Content-Length gives no size, and the download ends in the error offer.
        TestBackend.start().setInit("update.link", serve("unsized"));
        Result init = new Result();
        InitManager.getInstance().init(game, init);
        waitFor("init", () -> !init.codes.isEmpty());

        tapDownload();
        String failed = UIManager.getText("bn_os_download_error");
        waitFor("the browser offer", () -> failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void aDownloadCutOffByTheNetworkStartsAgainAndLeavesNoFileOpen() throws Exception {
        File saved = new File(apk.getParent(), "cut.apk");
        List<String> heard = new ArrayList<>();
        // The file is cut.apk beside the update's apk, so none of that apk's resume files are
        // involved.
        DownloadTask task = new DownloadTask(new FilePoint(serve("cut"), apk.getParent(), saved.getName()), new DownloadListener() {
            public void onProgress(float progress) { }
            public void onComplete() { heard.add("complete"); }
            public void onPause() { }
            public void onCancel() { }
            public void onError(String errorMessage) { heard.add("error"); }
        });
        // The first run's full GET is answered whole, but its ranged GET is cut in half, which
        // must reach onError.
        task.startDownload();
        waitFor("the error", () -> heard.contains("error"));

        // The next ranged request is answered in full, so the second run must complete with
        // exactly served's bytes.
        serving = "whole";
        task.startDownload();
        waitFor("the download", () -> heard.contains("complete"));
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        String path = saved.getCanonicalPath();
        // Each entry links to what a descriptor of this process has open, a Linux feature. None
        // may point at cut.apk or a path that starts with it, such as cut.apk.tmp.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            Path target;
            try {
                // A descriptor closed between listing and reading its link throws and is skipped.
                target = Files.readSymbolicLink(fd.toPath());
            } catch (IOException closedMeanwhile) {
                continue;
            }
            assertFalse("still open: " + target, target.toString().startsWith(path));
        }
    }
}
