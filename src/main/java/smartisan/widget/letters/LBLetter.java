/*
 * Holds one entry of the letters bar: its kind, its label and, for symbols only, three bitmaps
 * that LettersBar picks by ICON_STATUS index when drawing. Instances come only from the static
 * factories.
 */
package smartisan.widget.letters;

import android.graphics.Bitmap;

public class LBLetter {

	public static final int TYPE_LETTER = 0;
	public static final int TYPE_LOCALE_LETTER = 1;
	public static final int TYPE_SYMBOL = 2;
	/**
	 * ICON_STATUS values double as indexes into a symbol's bitmap array, so they must stay 0, 1
	 * and 2.
	 */
	public static final int ICON_STATUS_NORMAL = 0;
	public static final int ICON_STATUS_HOLDER = 1;
	public static final int ICON_STATUS_TOUCHED = 2;

	private int type;

	private String letter;

	private Bitmap[] letterBitmaps;

	private LBLetter(int type, String letter, Bitmap[] letterBitmaps) {
		this.type = type;
		this.letter = letter;
		// Only symbols keep the array; other types leave letterBitmaps null whatever is passed.
		if (type == TYPE_SYMBOL) {
			if (letterBitmaps != null && letterBitmaps.length == 3) {
				this.letterBitmaps = letterBitmaps;
			} else {
				throw new IllegalStateException("symbol must have 3 bitmaps!");
			}
		}

	}

	public int getType() {
		return type;
	}

	public String getLetter() {
		return letter;
	}

	public Bitmap[] getLetterBitmaps() {
		return letterBitmaps;
	}

	public static LBLetter fromLetter(String letter) {
		return new LBLetter(TYPE_LETTER, letter, null);
	}

	public static LBLetter fromLocaleLetter(String letter) {
		return new LBLetter(TYPE_LOCALE_LETTER, letter, null);
	}

	public static LBLetter fromSymbol(String letter, Bitmap[] letterBitmaps) {
		return new LBLetter(TYPE_SYMBOL, letter, letterBitmaps);
	}

	/**
	 * Shared entry for '#', built as a plain letter.
	 */
	public static LBLetter POUND = fromLetter("#");

}
