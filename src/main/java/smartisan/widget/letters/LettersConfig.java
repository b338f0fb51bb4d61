/*
 * Supplies the label tables for the letters bar by language code and tells which positions hold
 * native-script entries. Labels starting with '.' are drawn by LettersBar as dots rather than
 * text; every table ends with '#', and the non-English ones follow their native entries with a run
 * of Latin labels.
 */
package smartisan.widget.letters;

import java.util.Locale;

public class LettersConfig {

	
	private static String[] ENGLISH_LETTERS = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private static String[] KOREA_LETTERS = new String[] { "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T", "V", ".W",
			"Y", ".Z", "#"};
	private static String[] JAPANESE_LETTERS = new String[] {"あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T", "V", ".W",
		"Y", ".Z", "#"};
	private static String[] RUSSIAN_LETTERS = new String[]{"\u0410", ".\u0411", "\u0413", ".\u0414", "\u0417", ".\u0418", "\u041a", ".\u041b", "\u041d", ".\u041e", "\u0421", ".\u0422", "\u0424", ".\u0425", "\u0427", ".\u0428", "\u044b", ".\u044c", "A", ".B", "D", ".E", "G", ".F", "J", ".K", "M", ".N", "P", ".Q", "S", ".T", "V", ".W",
			"Y", ".Z", "#"};
	
	/**
	 * Matches the codes from Locale.KOREA, Locale.JAPAN and "ru"; any other value, including null,
	 * gets the English table. The shared static array itself is returned, so a caller's changes
	 * reach every later caller.
	 */
	public static String[] lettersByLanguage(String lang) {

		if (Locale.KOREA.getLanguage().equals(lang)) {
			return KOREA_LETTERS;
		} else if (Locale.JAPAN.getLanguage().equals(lang)) {
			return JAPANESE_LETTERS;
		} else if ("ru".equals(lang)) {
			return RUSSIAN_LETTERS;
		}

		return ENGLISH_LETTERS;
	}
	
	/**
	 * Korean, Japanese and Russian count as local for the indexes of their leading native-script
	 * entries, 14, 10 and 18. Any other language gives false.
	 */
	public static boolean isLocaleLetter(String lang, int letterIndex) {
		// Each bound equals the count of native entries at the head of that language's table, so
		// editing a table needs its bound here changed too.
		if(Locale.KOREA.getLanguage().equals(lang)) {
			if(letterIndex >= 14) {
				return false;
			} else {
				return true;
			}
		} else if(Locale.JAPAN.getLanguage().equals(lang)) {
			if(letterIndex >= 10) {
				return false;
			} else {
				return true;
			}
		} else if("ru".equals(lang)) {
			if(letterIndex >= 18) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
