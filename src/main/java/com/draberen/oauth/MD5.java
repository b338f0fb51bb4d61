/*
 * Hashing helpers: toMd5 and toMd5Upper return a lowercase or uppercase hex MD5 digest, md5Base64
 * returns it in Base64, and bin2hex hashes a string with SHA-256 and returns uppercase hex.
 */
package com.draberen.oauth;

import android.util.Base64;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String toMd5Upper(byte[] data) {
        return toMd5(data).toUpperCase();
    }

    public static String toMd5(byte[] datas) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(datas);
            return toHexString(md.digest(), "");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHexString(byte[] b, String seperator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking gives 0..255, and single-digit values get a leading zero, so byte 0x0A
            // becomes "0a" and every byte yields two characters.
            int v = b[i] & 0xFF;
            if (Integer.toHexString(v).length() == 1) {
                sb.append("0");
                sb.append(Integer.toHexString(v));
            } else {
                sb.append(Integer.toHexString(v));
            }
        }
        return sb.toString();
    }

    public static String md5Base64(byte[] input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(input);
            byte[] digest = messageDigest.digest();
            // Flag 2 is Base64.NO_WRAP, so the output has no line breaks.
            return new String(Base64.encode(digest, 2));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] getHash(String data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        // getBytes uses the platform default charset.
        return digest.digest(data.getBytes());
    }

    public static String bin2hex(String data) {
        byte[] bytes = getHash(data);
        // Signum 1 treats the bytes as a positive number, and the width 2 * 32 = 64 zero-pads the
        // result to exactly 64 uppercase hex characters.
        return String.format("%0" + (bytes.length * 2) + "X", new BigInteger(1, bytes));
    }
}
