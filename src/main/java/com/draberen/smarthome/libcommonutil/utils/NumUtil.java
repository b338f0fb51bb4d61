package com.draberen.smarthome.libcommonutil.utils;

import java.nio.charset.StandardCharsets;

public class NumUtil {

    /** Big-endian, unsigned bytes; at most the last 4 bytes count. */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        if (bytes == null) return value;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Big-endian 4 bytes, e.g. 1 gives 00 00 00 01. */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** Upper-case hex, two digits a byte; "" for null. */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) return sb.toString();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Whitespace is skipped; an odd count of digits gets a leading 0. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) return new byte[0];
        hex = hex.replaceAll("\\s", "");
        if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
        if (hex.length() % 2 != 0) hex = "0" + hex;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** The int as 8 hex digits, e.g. 2 gives "00000002". */
    public static String AddZeroToEightDigit(int value) {
        return String.format("%08X", value);
    }

    public static String assicBytesToString(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.US_ASCII);
    }

    /** True for null, empty or all-zero arrays. */
    public static boolean bytesIsZero(byte[] bytes) {
        if (bytes == null) return true;
        for (byte b : bytes) {
            if (b != 0) return false;
        }
        return true;
    }

    /** Pads a non-empty string with leading zeros up to length; an empty string stays empty. */
    public static String fillZeroBefore(String str, int length) {
        if (str == null || str.isEmpty()) return str;
        StringBuilder sb = new StringBuilder();
        for (int i = str.length(); i < length; i++) sb.append('0');
        return sb.append(str).toString();
    }
}
