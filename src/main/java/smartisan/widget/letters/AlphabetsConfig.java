package smartisan.widget.letters;

import java.util.Locale;

/**
 * The alphabet grid of QuickBarEx by language, three cells per row. An entry is a letter, the
 * SYMBOL cell (drawn as an arrow), an empty PLACEHOLDER cell, or a letter with the DISABLED_PREFIX,
 * shown greyed and not clickable. Surnames are offered for Chinese (pinyin initials, in a grid of
 * single characters) and Japanese (kana rows, in a flow of names of any length).
 */
public class AlphabetsConfig {

    public static final String SYMBOL = "^";
    public static final String PLACEHOLDER = " ";
    public static final String DISABLED_PREFIX = "-";
    private static final int NUM_COLUMNS = 3;
    private static final int SURNAME_GRID = 0;
    private static final int SURNAME_FLOW = 1;
    private static final int SURNAME_NONE = -1;

    private static final String[] LATIN = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    // No pinyin syllable starts with i, u or v.
    private static final String[] PINYIN = {"A", "B", "C", "D", "E", "F", "G", "H", "-I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "-U", "-V", "W", "X", "Y", "Z", "#"};
    private static final String[] KANA = {"あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ",
            PLACEHOLDER, "#", SYMBOL};

    public static String[] alphabetsByLanguage(String lang) {
        if (Locale.CHINESE.getLanguage().equals(lang)) {
            return PINYIN;
        } else if (Locale.JAPANESE.getLanguage().equals(lang)) {
            return KANA;
        }
        return LATIN;
    }

    /** Korean and Russian have a letters bar but no alphabet grid. */
    public static boolean isAlphabetsSupportedByLanguage(String lang) {
        return !Locale.KOREAN.getLanguage().equals(lang) && !"ru".equals(lang);
    }

    public static float numRowsByLanguage(String lang) {
        return alphabetsByLanguage(lang).length / (float) NUM_COLUMNS;
    }

    /** 1 for surnames in a flow layout, 0 for a grid, -1 when the language has none. */
    public static int surnameTypeSupportedByLanguage(String lang) {
        if (Locale.CHINESE.getLanguage().equals(lang)) {
            return SURNAME_GRID;
        } else if (Locale.JAPANESE.getLanguage().equals(lang)) {
            return SURNAME_FLOW;
        }
        return SURNAME_NONE;
    }

    public static boolean isSurnameSupportedByLanguage(String lang, String letter) {
        return surnameTypeSupportedByLanguage(lang) != SURNAME_NONE && letter != null
                && !isSymbol(letter) && !isPlaceholder(letter) && !isDisabled(letter)
                && !"#".equals(letter);
    }

    public static boolean isSymbol(String letter) {
        return SYMBOL.equals(letter);
    }

    public static boolean isPlaceholder(String letter) {
        return PLACEHOLDER.equals(letter);
    }

    public static boolean isDisabled(String letter) {
        return letter != null && letter.length() > 1 && letter.startsWith(DISABLED_PREFIX);
    }

    public static boolean isRussianAlphabet(String letter) {
        return letter != null && letter.length() > 0
                && Character.UnicodeBlock.of(letter.charAt(0)) == Character.UnicodeBlock.CYRILLIC;
    }
}
