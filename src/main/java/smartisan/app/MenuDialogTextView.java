/*
 * A menu item label that, once laid out wider than the device's shorter screen side, ignores
 * touches in a 93 dp strip at each end. A press that starts in a strip is swallowed. A gesture
 * that drifts into one is unpressed and consumed before the superclass can treat it as a click.
 */
package smartisan.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 
 * <b>Description:</b>
 * <p>
 * TextView of a menu dialog item.<br>
 * When wider than the screen, touches within limitX of the left or right edge are ignored.
 * <hr>
 * 
 */
public class MenuDialogTextView extends TextView {
    private float limitX;

    private int screenWidth;

    public MenuDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // 93 dp converted to pixels with a rounding bias. At density 2 this is 186.5, so a 1200 px
        // wide view accepts presses only for x from 186.5 to 1013.5.
        limitX = 93 * metrics.density + 0.5f;
        // The shorter display side, so the threshold is the same in portrait and landscape.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int width = getWidth();
        if (width <= screenWidth) {
            return super.onTouchEvent(event);
        }

        final float x = event.getX();
        final int action = event.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if ((x >= limitX) && (x <= width - limitX)) {
                break;
            }
            return true;

        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Returning true here also stops an UP outside the band from reaching the superclass,
            // so it never clicks.
            if ((x < limitX) || (x > width - limitX)) {
                setPressed(false);
                return true;
            }
            break;
        default:
            break;
        }

        return super.onTouchEvent(event);
    }
}
