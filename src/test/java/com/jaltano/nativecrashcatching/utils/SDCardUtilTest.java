package com.jaltano.nativecrashcatching.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDCardUtilTest {

    @Test
    public void crashRecordsAreAppendedReadAndOnlyEmptyFilesDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        SDCardUtil util = SDCardUtil.getInstance();
        util.writerCrashContent(context, "native_1001.log", "@#$---first---@#$\n", false);
        util.writerCrashContent(context, "native_1001.log", "@#$---second---@#$\n", true);
        File file = new File(util.getAppPath(context), "native_1001.log");

        assertEquals("@#$---first---@#$\n@#$---second---@#$\n", util.getCrashContent(file));
        assertFalse(util.delSDCard(file));

        util.writerCrashContent(file, "", false);
        assertTrue(util.delSDCard(file));
        assertEquals("", util.getCrashContent(file));
    }
}
