/*
 * ImageButton type with no behaviour of its own; both constructors only pass through to
 * ImageButton.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Icon button of the title bars.
 */
public class SmartisanButton extends ImageButton {

    public SmartisanButton(Context context) {
        super(context);
    }

    public SmartisanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
