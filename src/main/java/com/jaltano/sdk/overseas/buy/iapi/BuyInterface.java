/*
 * Bridges page JavaScript to native code: a page calls sendCpData on the object registered as
 * "android", and it forwards the string to whatever BuyApiInterface was set, or drops it if none
 * was.
 */
package com.jaltano.sdk.overseas.buy.iapi;

import android.webkit.JavascriptInterface;

public class BuyInterface {

    public static final String INTERFACE_NAME = "android";
    private BuyApiInterface quitInterface;


    public interface BuyApiInterface {
        void sendCpData(String data);
    }

    public void setQuitInterface(BuyApiInterface anInterface) {
        quitInterface = anInterface;
    }

    @JavascriptInterface
    public void sendCpData(String data) {
        if(quitInterface != null) {
            quitInterface.sendCpData(data);
        }
    }

}
