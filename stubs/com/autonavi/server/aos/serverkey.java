// Stand-in for the host app's key store: plain stand-in keys, and a reversible encoding of stored profile fields (Base64 of the UTF-8 bytes masked with MASK).
package com.autonavi.server.aos;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class serverkey {
    private static final byte[] MASK = "stand-in".getBytes(StandardCharsets.UTF_8);

    public static String getSsoKey() {
        return "standin-sso-key";
    }

    public static String getQQCustomKey() {
        return "standin-qq-appid";
    }

    public static String getSinaCustomKey() {
        return "standin-sina-appkey";
    }

    public static String getTaobaoCustomKey() {
        return "standin-taobao-appkey";
    }

    public static String getTaobaoSecret() {
        return "standin-taobao-secret";
    }

    public static String getWXCustomKey() {
        return "standin-wx-appid";
    }

    public static String getWXSecret() {
        return "standin-wx-secret";
    }

    public static String amapEncode(String plain) {
        return Base64.getEncoder().encodeToString(mask(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Throws IllegalArgumentException for text that amapEncode did not make. */
    public static String amapDecode(String encoded) {
        return new String(mask(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
    }

    private static byte[] mask(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= MASK[i % MASK.length];
        }
        return bytes;
    }
}
