package com.jaltano.sdk.overseas.common.util;

import okio.ByteString;

/**
 * 加密工具
 */
public class Cryptography {

    /**
     * md5, as 32 lowercase hex digits of the UTF-8 bytes. A null input gives "".
     */
    public static String md5(String str) {
        return str == null ? "" : ByteString.encodeUtf8(str).md5().hex();
    }
}
