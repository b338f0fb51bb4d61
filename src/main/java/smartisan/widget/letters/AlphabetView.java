package smartisan.widget.letters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One cell of the QuickBarEx alphabet grid: a bold, centred letter.
 */
public class AlphabetView extends TextView {

    public AlphabetView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        setTextColor(0xB3000000);
    }
}
