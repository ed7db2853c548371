package com.jaltano.nativecrashcatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltano.nativecrashcatching.bncrash.JavaCrashCatching;
import com.jaltano.nativecrashcatching.bncrash.NativeCrashCatching;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.manager.CrashCatchingSDK;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.nativecrashcatching.protobuf.ProtobufUtils;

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

/**
 * Job B3, local half: a Java crash is kept by the crash library's handler in the native record
 * format and read back by the library's own readers. The upload to /bna1/err needs the backend
 * stand-in; CrashCatchingSDK takes one init per sandbox, so that part belongs in this test too.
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
    public void javaCrashIsRecordedInTheNativeFormatAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int[] ret = {-1};
        BnCrashLib.getInstance().init(app, CrashInitData.getInstance().setAppId("1001").setBis("hwapp")
                .setCh("google").setSdkv("1.2.9.0").setDoMain("http://127.0.0.1"), (code, msg) -> ret[0] = code);
        assertEquals(1, ret[0]);

        long now = System.currentTimeMillis() / 1000;
        crashOnThread(new IllegalStateException("first crash"));
        crashOnThread(new RuntimeException("second crash"));

        JavaCrashCatching java = JavaCrashCatching.getInstance();
        ArrayList<String> records = java.getJavaCrashArray("1001");
        assertEquals(2, records.size());
        // The Java log put in the native log's place is read by NativeCrashCatching record for record.
        File javaLog = new File(app.getExternalFilesDir(""), "java_1001.log");
        File nativeLog = new File(javaLog.getParent(), "native_1001.log");
        Files.write(nativeLog.toPath(), java.getJavaCrashFileContent("1001").getBytes(StandardCharsets.UTF_8));
        ArrayList<String> nativeRecords = NativeCrashCatching.getInstance().getNativeCrashArray("1001");
        assertEquals(records, nativeRecords);

        CrashInitData initData = CrashCatchingSDK.getInstance().getInitData();
        initData.setCh("changed");
        ArrayList<JaltanoProtoFile.SDK3PushlogErr> errs =
                ProtobufUtils.getInstance().getBase64UrlList(initData, records, nativeRecords);
        assertEquals(4, errs.size());
        JaltanoProtoFile.SDK3PushlogErr first = errs.get(0);
        assertEquals("JAVA_CRASH", first.getCls());
        assertEquals("NATIVE_CRASH", errs.get(2).getCls());
        assertEquals("crasherr", first.getEvent());
        // ch, bis, appid and sdkv are those at crash time, from the record's own block.
        assertEquals("google", first.getCh());
        assertEquals("hwapp", first.getBis());
        assertEquals("1001", first.getAppid());
        assertEquals("1.2.9.0", first.getSdkv());
        assertTrue(Math.abs(Long.parseLong(first.getTs()) - now) <= 5);
        assertTrue(first.getMsg().contains("java.lang.IllegalStateException: first crash"));
        assertTrue(errs.get(1).getMsg().contains("second crash"));

        // A log is deleted only once it is empty.
        java.delJavaCrashFile("1001");
        assertTrue(javaLog.exists());
        java.writerJavaCrashContent("1001", "", false);
        java.delJavaCrashFile("1001");
        assertFalse(javaLog.exists());
        nativeLog.delete();
    }
}
