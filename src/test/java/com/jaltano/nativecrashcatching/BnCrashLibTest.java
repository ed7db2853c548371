package com.jaltano.nativecrashcatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jaltano.nativecrashcatching.bncrash.JavaCrashCatching;
import com.jaltano.nativecrashcatching.bncrash.NativeCrashCatching;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.manager.CrashCatchingSDK;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.network.ApiUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Job B3: a Java crash is kept by the crash library's handler in the native record format; the
 * Java records and the native half's records are uploaded to the backend stand-in (/bna1/err) and
 * removed. CrashCatchingSDK takes one init per sandbox, so the job is one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BnCrashLibTest {
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    private static void crashOnThread(RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join();
    }

    @Test
    public void crashRecordsAreKeptThenUploadedAndRemoved() throws Exception {
        Backend backend = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        int[] ret = {-1};
        BnCrashLib.getInstance().init(app, CrashInitData.getInstance().setAppId("1001").setBis("hwapp")
                .setCh("google").setSdkv("1.2.9.0").setDoMain(ApiUrls.trackUrl), (code, msg) -> ret[0] = code);
        assertEquals(1, ret[0]);

        long now = System.currentTimeMillis() / 1000;
        crashOnThread(new IllegalStateException("first crash"));
        crashOnThread(new RuntimeException("second crash"));
        ArrayList<String> records = JavaCrashCatching.getInstance().getJavaCrashArray("1001");
        assertEquals(2, records.size());

        // A record as the native half writes it (its signal handler cannot run on this host).
        File javaLog = new File(app.getExternalFilesDir(""), "java_1001.log");
        File nativeLog = new File(javaLog.getParent(), "native_1001.log");
        Files.write(nativeLog.toPath(), ("@#$---\nTime:2024-01-02 03:04:05\nsignal 11 (SIGSEGV) in libgame.so\n"
                + "@#--\n{\"ch\":\"old\",\"bis\":\"hwapp\",\"appId\":\"1001\",\"sdkv\":\"1.2.8.0\"}\n--@#\n---@#$\n")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(1, NativeCrashCatching.getInstance().getNativeCrashArray("1001").size());

        BnCrashLib.getInstance().setDid("device-1");
        CrashCatchingSDK.getInstance().setCh("changed");
        int[] done = {-1};
        BnCrashLib.getInstance().doErrStackUpload("1001", (code, msg) -> done[0] = code);
        for (int i = 0; i < 200 && done[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, done[0]);

        List<byte[]> uploads = backend.uploads("/bna1/err");
        assertEquals(3, uploads.size());
        JaltanoProtoFile.SDK3PushlogErr first = JaltanoProtoFile.SDK3PushlogErr.parseFrom(uploads.get(0));
        JaltanoProtoFile.SDK3PushlogErr second = JaltanoProtoFile.SDK3PushlogErr.parseFrom(uploads.get(1));
        JaltanoProtoFile.SDK3PushlogErr nat = JaltanoProtoFile.SDK3PushlogErr.parseFrom(uploads.get(2));
        assertEquals("JAVA_CRASH", first.getCls());
        assertEquals("crasherr", first.getEvent());
        assertTrue(first.getMsg().contains("java.lang.IllegalStateException: first crash"));
        assertTrue(second.getMsg().contains("second crash"));
        assertTrue(Math.abs(Long.parseLong(first.getTs()) - now) <= 5);
        // ch, bis, appid and sdkv are those at crash time, from the record's own block.
        assertEquals("google", first.getCh());
        assertEquals("device-1", first.getDid());
        assertEquals("NATIVE_CRASH", nat.getCls());
        assertEquals("old", nat.getCh());
        assertEquals("1.2.8.0", nat.getSdkv());
        assertTrue(nat.getMsg().contains("SIGSEGV"));

        // Sent records are removed, and the emptied logs deleted.
        assertFalse(javaLog.exists());
        assertFalse(nativeLog.exists());
    }
}
