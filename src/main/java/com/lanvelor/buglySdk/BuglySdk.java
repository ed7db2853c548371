/*
 * Starts crash reporting against the current Cocos2d-x activity when onCreate runs, and tags later
 * reports with a user id given to setUserId.
 */
package com.lanvelor.buglySdk;

import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BuglySdk {

  /*对外接口部分*/
    public static void onCreate(Bundle bundle)
    {
        CrashReport.initCrashReport(Cocos2dxHelper.getActivity());
    }

    public static void setUserId(String userId)
    {
        CrashReport.setUserId(userId);
    }

}
