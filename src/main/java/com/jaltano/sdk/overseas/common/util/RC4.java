package com.jaltano.sdk.overseas.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * RC4 加解密: 服务端返回的 user_id / password 为 RC4(UTF-8 文本, key = pay sign) 后的 Base64
 */
public class RC4 {

    /**
     * 解密服务端字段: Base64 解码后 RC4, 得到 UTF-8 文本. An empty input gives "".
     */
    public static String decodeRC4(String data, String key) {
        if (data == null || data.length() == 0) {
            return "";
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return new String(rc4(bytes, key), StandardCharsets.UTF_8);
    }

    /**
     * 加密: RC4 of the UTF-8 bytes of data (the caller Base64-encodes the result).
     */
    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return rc4(data.getBytes(StandardCharsets.UTF_8), key);
    }

    private static byte[] rc4(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        int x = 0;
        int y = 0;
        for (int n = 0; n < data.length; n++) {
            x = (x + 1) & 0xff;
            y = (y + s[x]) & 0xff;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            out[n] = (byte) (data[n] ^ s[(s[x] + s[y]) & 0xff]);
        }
        return out;
    }
}
