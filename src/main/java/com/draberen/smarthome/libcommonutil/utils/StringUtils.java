/*
 * String helpers for pinyin initials, case-insensitive highlighting, byte conversion, fixed-width
 * splitting and MAC address formatting. They are independent static methods with no shared state.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.draberen.smarthome.libcommonutil.mitara.t9search.HanziToPinyin;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final String ERROR_RESULT = "ERROR";

    /**
     * HanziToPinyin joins syllables with commas; only the first character of the whole result is
     * returned, upper-cased. ERROR_RESULT is returned when the conversion is empty.
     */
    public static String getFirstPinYin(String str) {
        String pinyinResult = HanziToPinyin.getInstance().toPinyin(str, ",");
        if (!TextUtils.isEmpty(pinyinResult)) {
            return String.valueOf(pinyinResult.charAt(0)).toUpperCase();
        }
        return ERROR_RESULT;
    }

    /**
     * Takes the first character of each comma-separated syllable and upper-cases the joined
     * result, so two syllables give a two-letter string.
     */
    public static String getSpell(String str) {
        String pinyinResult = HanziToPinyin.getInstance().toPinyin(str, ",");
        if (!TextUtils.isEmpty(pinyinResult)) {
            String oriPinyinArray[] = pinyinResult.split(",");
            StringBuilder builder = new StringBuilder();
            for (String pinyin : oriPinyinArray) {
                builder.append(pinyin.charAt(0));
            }
            return builder.toString().toUpperCase();
        }
        return ERROR_RESULT;
    }

    /**
     * Pattern.quote makes regex characters in text literal. Every case-insensitive match gets a
     * red foreground span, and null content yields an empty builder.
     */
    public static SpannableStringBuilder formatHighlight(String content, String text) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(text)) {
            style.append(content == null ? "" : content);
            return style;
        }
        style.append(content);
        Pattern p = Pattern.compile(Pattern.quote(text),
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(style.toString());
        while (m.find()) {
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#d44d44")), m.start(),
                    m.end(), 0);
        }
        return style;
    }

    /**
     * Casts each char to a byte, keeping only its low 8 bits: 'A' becomes 65, and a char above 255
     * loses its high bits. Empty or null input gives an empty array.
     */
    public static byte[] getAsciiIndexs(String valueString) {
        byte[] indexs = new byte[0];
        if (!TextUtils.isEmpty(valueString)) {
            indexs = new byte[valueString.length()];
            for (int i = 0; i < valueString.length(); i ++) {
                indexs[i] = (byte) valueString.charAt(i);
            }
        }
        return indexs;
    }

    /**
     * Decodes with the platform default charset.
     */
    public static String getStringByAscii(byte[] indexs) {
        return new String(indexs);
    }

    /**
     * Falls back to the platform default charset if UTF-8 is reported as unsupported.
     */
    public static byte[] getUtf8Indexs(String valueString) {
        try {
            return valueString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return valueString.getBytes();
        }
    }

    /**
     * Strips one surrounding pair of double quotes only when both ends have one: "abc" becomes
     * abc. A lone quote character is left unchanged because of the length > 1 check.
     */
    public static String removeDoubleQuotes(String src) {
        if (src == null) {
            return "";
        }
        String result = src;
        int length = src.length();
        if (length > 1 && result.charAt(0) == '"' && result.charAt(length - 1) == '"') {
            result = src.substring(1, length - 1);
        }
        return result;
    }

    /**
     * Tests for any character in the range U+4E00 to U+9FA5.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * True for any char whose UTF-8 encoding takes more than one byte, which covers every char
     * above U+007F. If encoding throws, the result stays false.
     */
    public static boolean isChineseChar(char c) {
        boolean result = false;
        try {
            result = String.valueOf(c).getBytes("UTF-8").length > 1;
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * A source of length 10 with len 4 gives ceil(2.5) = 3 pieces of 4, 4 and 2 characters; the
     * last end index is clamped to the length.
     */
    public static String[] splitByLength(String source, int len) {
        String[] result = new String[0];
        if (!TextUtils.isEmpty(source)) {
            int count = (int) Math.ceil(source.length() * 1.0f / len);
            result = new String[count];
            for (int i = 0; i < count; i++) {
                int begin = i * len;
                int end = begin + len;
                if (end > source.length()) {
                    end = source.length();
                }
                result[i] = source.substring(begin, end);
            }
        }
        return result;
    }

    /**
     * Requires exactly 12 hex digits and otherwise throws IllegalArgumentException. A separator
     * follows odd indices 1 to 9, giving five groups, so AABBCCDDEEFF with ":" becomes
     * AA:BB:CC:DD:EE:FF. Stopping at 9 keeps a separator off the end.
     */
    public static String formatMac(String mac, String separator) {
        String nonseparatorMac = mac;
        int macLength = 12;
        String regex = "[0-9a-fA-F]{"+ macLength + "}";
        if (!Pattern.compile(regex).matcher(nonseparatorMac).matches()) {
            throw new IllegalArgumentException("mac format is error");
        }

        StringBuilder formatMacBuilder = new StringBuilder();
        for (int i = 0; i < macLength; i++) {
            formatMacBuilder.append(nonseparatorMac.charAt(i));
            if (((i & 1) == 1) && i <= 9) {
                formatMacBuilder.append(separator);
            }
        }
        return formatMacBuilder.toString();
    }

    /**
     * Accepts six hex pairs joined by ':' or '-', in any case and even mixed, then removes every
     * separator.
     */
    public static String removeFormatMac(String formatMac) {
        String regex = "(([a-f0-9]{2}:)|([a-f0-9]{2}-)){5}[a-f0-9]{2}";
        if (!Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(formatMac).matches()) {
            throw new IllegalArgumentException("mac format is error");
        }
        return formatMac.replaceAll("[:-]", "");
    }
}
