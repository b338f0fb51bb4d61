/*
 * A TextView that picks its own horizontal alignment. It re-checks after the text, text appearance
 * or text size changes, and in the three-argument constructor. Text wider than the tips_max_width
 * dimension is left-aligned, and anything else is centered.
 */
package mitara.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TipsView extends TextView {

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsView(Context context) {
        super(context);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextAlignMode();
    }

    /**
     * Measures with a new Paint that copies only the text size, so typeface and other paint
     * settings are ignored. Null text counts as width 0.
     */
    private float caculateTextWidth() {
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        if (getText() == null) {
            return 0;
        } else {
            return paint.measureText(getText().toString());
        }
    }

    private void setTextAlignMode() {
        float maxWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.tips_max_width);
        // For example, text measuring 300px against a 240px limit goes left, while text exactly at
        // the limit stays centered.
        if (caculateTextWidth() > maxWidth) {
            this.setGravity(Gravity.LEFT);
        } else {
            this.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Runs after super so the newly set text is what gets measured.
        super.setText(text, type);
        setTextAlignMode();
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        setTextAlignMode();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Runs after super so the measurement uses the new size.
        super.setTextSize(unit, size);
        setTextAlignMode();
    }

}
