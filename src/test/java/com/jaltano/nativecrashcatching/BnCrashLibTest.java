package com.jaltano.nativecrashcatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jaltano.nativecrashcatching.bncrash.JavaCrashCatching;
import com.jaltano.nativecrashcatching.bncrash.NativeCrashCatching;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.manager.SDKManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.Backend;

/**
 * The app's start (BN_Application → ProtobufUploadData.initProtobuf) sets up the crash
 * library; a Java crash is kept by its handler in the native record format; 300 ms after the start
 * the Java records and the native half's records go to the backend stand-in (/bna1/err) and are
 * removed.
 */
@RunWith(RobolectricTestRunner.class)
public class BnCrashLibTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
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
        int before = backend.uploads("/bna1/err").size();
        Application app = RuntimeEnvironment.getApplication();
        String appId = SDKManager.getInstance().getAppID();

        long now = System.currentTimeMillis() / 1000;
        crashOnThread(new IllegalStateException("first crash"));
        crashOnThread(new RuntimeException("second crash"));
        assertEquals(2, JavaCrashCatching.getInstance().getJavaCrashArray(appId).size());

        // A record as the native half writes it (its signal handler cannot run on this host).
        File javaLog = new File(app.getExternalFilesDir(""), "java_" + appId + ".log");
        File nativeLog = new File(javaLog.getParent(), "native_" + appId + ".log");
        Files.write(nativeLog.toPath(), ("@#$---\nTime:2024-01-02 03:04:05\nsignal 11 (SIGSEGV) in libgame.so\n"
                + "@#--\n{\"ch\":\"old\",\"bis\":\"hwapp\",\"appId\":\"" + appId + "\",\"sdkv\":\"1.2.8.0\"}\n--@#\n---@#$\n")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(1, NativeCrashCatching.getInstance().getNativeCrashArray(appId).size());

        // The upload the start scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < 250 && (javaLog.exists() || nativeLog.exists()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(javaLog.exists());
        assertFalse(nativeLog.exists());

        List<byte[]> uploads = backend.uploads("/bna1/err");
        assertEquals(before + 3, uploads.size());
        JaltanoProtoFile.SDK3PushlogErr first = JaltanoProtoFile.SDK3PushlogErr.parseFrom(uploads.get(before));
        JaltanoProtoFile.SDK3PushlogErr second = JaltanoProtoFile.SDK3PushlogErr.parseFrom(uploads.get(before + 1));
        JaltanoProtoFile.SDK3PushlogErr nat = JaltanoProtoFile.SDK3PushlogErr.parseFrom(uploads.get(before + 2));
        assertEquals("JAVA_CRASH", first.getCls());
        assertEquals("crasherr", first.getEvent());
        assertTrue(first.getMsg().contains("java.lang.IllegalStateException: first crash"));
        assertTrue(second.getMsg().contains("second crash"));
        assertTrue(Math.abs(Long.parseLong(first.getTs()) - now) <= 5);
        assertEquals(SDKManager.getInstance().getJHChannel(), first.getCh());
        assertEquals(SDKManager.getInstance().getAndroidID(), first.getAndId());
        // A native record carries ch and sdkv as they were at crash time, in its own block.
        assertEquals("NATIVE_CRASH", nat.getCls());
        assertEquals("old", nat.getCh());
        assertEquals("1.2.8.0", nat.getSdkv());
        assertTrue(nat.getMsg().contains("SIGSEGV"));
    }
}
