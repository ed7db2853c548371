package com.jaltano.bnnative;

import android.content.Context;

/**
 * Stand-in for a native (JNI) text encoder. Its library is not available here, and its algorithm
 * is not known, so it encodes nothing: textEncode always throws. Only private methods of
 * OverseasApiClient that nothing calls reach it.
 */
public class BnFmdsz {
    public String textEncode(Context context, String text, String nonce) {
        throw new UnsupportedOperationException("BnFmdsz: the native library is not available here");
    }
}
