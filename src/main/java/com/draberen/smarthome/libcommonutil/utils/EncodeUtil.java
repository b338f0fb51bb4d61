/*
 * Hashes text with MD5 and renders the digest as a lower-case hex string.
 */
package com.draberen.smarthome.libcommonutil.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtil {

    /** MD5 of the UTF-8 text as 32 lower-case hex digits; "" for null. */
    public static String parseStrToMd5L32(String str) throws NoSuchAlgorithmException {
        if (str == null) return "";
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // Masking with 0xFF turns each signed byte into 0..255 before formatting. For example, -1
        // prints as "ff".
        for (byte b : digest) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
