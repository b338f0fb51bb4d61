/*
 * Holds fixed index label tables and picks one by language code. The Korean, Japanese and Russian
 * tables start with native letters followed by a Latin section. In that section, entries starting
 * with "." are drawn by LettersBar.drawLetter as a dot icon rather than as text. isLocaleLetter
 * gives the length of each native section.
 */
package mitara.widget.letters;

import java.util.Locale;

public class LettersConfig {
    /**
     * A through Z followed by "#", 27 entries in all.
     */
    private static String[] ENGLISH_LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
    private static String[] KOREA_LETTERS = {
            "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ",
            "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T",
            "V", ".W", "Y", ".Z", "#"
    };
    private static String[] JAPANESE_LETTERS = {
            "あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ",
            "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T",
            "V", ".W", "Y", ".Z", "#"
    };
    private static String[] RUSSIAN_LETTERS = {
            "\u0410", ".\u0411", "\u0413", ".\u0414", "\u0417", ".\u0418", "\u041a", ".\u041b", "\u041d", ".\u041e", "\u0421", ".\u0422", "\u0424",
            ".\u0425", "\u0427", ".\u0428", "\u044b", ".\u044c",
            "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T",
            "V", ".W", "Y", ".Z", "#"
    };

    public static String[] lettersByLanguage(String language) {
        // The constant is compared with equals, so a null or unknown code falls back to English.
        // The stored static array itself is returned, so any change a caller makes is seen by
        // every later caller.
        return Locale.KOREA.getLanguage().equals(language) ?
                KOREA_LETTERS : Locale.JAPAN.getLanguage().equals(language) ?
                JAPANESE_LETTERS : "ru".equals(language) ?
                RUSSIAN_LETTERS  : ENGLISH_LETTERS;
    }

    /**
     * True for positions before a fixed per-language count: Korean 14, Japanese 10 and Russian 18,
     * matching their leading native entries. Every other language gives false.
     */
    public static boolean isLocaleLetter(String language, int position) {
        if (Locale.KOREA.getLanguage().equals(language)) {
            return position < 14;
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            return position < 10;
        } else if ("ru".equals(language)) {
            return position < 18;
        }
        return false;
    }
}
