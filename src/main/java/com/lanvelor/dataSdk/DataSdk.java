/*
 * Provides a static onCreate entry point that ignores its bundle and performs no work.
 */
package com.lanvelor.dataSdk;

import android.os.Bundle;

public class DataSdk {
    /*对外接口部分*/
    public static void onCreate(Bundle bundle)
    {
        
    }

}
