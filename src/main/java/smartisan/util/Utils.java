package smartisan.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Locale;

/**
 * Util class.
 */
public class Utils {
	public static int dipTopx(Context context, double dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up for non-negative input. 1.7 dp at density
		// 1.5 gives 2.55 + 0.5, which becomes 3.
		return (int) (dipValue * scale + 0.5);
	}

	/**
	 * get TextView's textWidth
	 * 
	 * @param textView
	 * @return TextView's textWidth
	 */
	public static float calculateTextWidth(TextView textView) {
		if (textView == null) {
			return 0;
		}
		float tw = 0;
		// Only the text size is copied from the view. Its typeface and other paint settings do not
		// affect the measured width.
		Paint paint = new Paint();
		paint.setTextSize(textView.getTextSize());
		if (textView.getText() == null) {
			return 0;
		}
		String text = textView.getText().toString();
		tw = paint.measureText(text);
		return tw;
	}

	/**
	 * get drawable's width, return 0 when drawable is null
	 * 
	 * @param drawable
	 * @return drawable's width
	 */
	public static int getDrawableWidth(Drawable drawable) {
		if (drawable == null) {
			return 0;
		}
		// Returns -1 for drawables that have no intrinsic width.
		return drawable.getIntrinsicWidth();
	}

	/**
	 * get drawable's height, return 0 when drawable is null
	 * 
	 * @param drawable
	 * @return drawable's height
	 */
	public static int getDrawableHeight(Drawable drawable) {
		if (drawable == null) {
			return 0;
		}
		return drawable.getIntrinsicHeight();
	}

	/**
	 * throws new IllegalArgumentException if expression is false
	 */
	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * get text's height, return 0 when string is empty or painter is null
	 * 
	 * @param painter
	 * @param str
	 * @return text's height.
	 */
	public static int getTextHeight(Paint painter, String str) {
		if (TextUtils.isEmpty(str) || painter == null) {
			return 0;
		}
		Rect bounds = new Rect();
		// This is the tight bounds of the glyphs, not the font's line height, so "a" and "Ag" give
		// different heights.
		painter.getTextBounds(str, 0, str.length(), bounds);
		return bounds.height();
	}

	public static void setMaxTextSizeForTextView(TextView tv, float maxSize) {
	}


	public static String getBestDateTimePattern(String key, Locale locale){
		return null;
	}
}
