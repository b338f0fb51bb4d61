/*
 * Converts text to lower-case toneless pinyin for searching, through one lazily built singleton
 * that holds an ICU transliterator. toPinyin walks the text by code point and collects the current
 * part in a buffer. The static append helper moves that buffer into the result, with a separator
 * before each part after the first, and then empties the buffer.
 */
package com.draberen.smarthome.libcommonutil.mitara.t9search;

import android.icu.text.Transliterator;

public class HanziToPinyin {
    private static HanziToPinyin sInstance;
    private final Transliterator mHanToLatin;

    private HanziToPinyin() {
        // The ICU chain turns Han into Latin letters using the Names rules, strips the accents to
        // ASCII and lower-cases the result, which gives readings such as "zhong".
        mHanToLatin = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * Each Chinese character becomes its toneless pinyin, each run of other letters/digits stays one
     * part; parts are joined by separator and spaces/punctuation dropped: "中国 TV" gives "zhong,guo,tv".
     */
    public String toPinyin(String text, String separator) {
        StringBuilder result = new StringBuilder();
        if (text == null) return result.toString();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // The index advances by the code point's char count, so characters outside the BMP,
            // which are surrogate pairs, are read whole.
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                append(result, run, separator);
                // The pending run is flushed before and after this step, so each Han character
                // becomes a part of its own. trim drops any spaces the transliterator adds around
                // the reading.
                run.append(mHanToLatin.transliterate(new String(Character.toChars(cp))).trim());
                append(result, run, separator);
            } else if (Character.isLetterOrDigit(cp)) {
                run.appendCodePoint(Character.toLowerCase(cp));
            } else {
                append(result, run, separator);
            }
        }
        append(result, run, separator);
        return result.toString();
    }

    private static void append(StringBuilder result, StringBuilder part, String separator) {
        if (part.length() == 0) return;
        // The separator goes in only between parts, so an empty result or a leading or trailing
        // separator never comes out. For example, "a b" gives "a,b".
        if (result.length() > 0) result.append(separator);
        result.append(part);
        part.setLength(0);
    }
}
