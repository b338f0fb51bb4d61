/*
 * A GridView that reports which cell is being pressed to a listener, then passes the event on to
 * normal GridView handling. The cell's position is reported while the finger stays on the cell it
 * went down on, and -1 after it leaves, lifts or cancels. mPrePosition holds the last reported
 * value, so only changes are sent. The listener is called without a null check, so
 * setOnPressChangeListener has to come before any touch.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class SurnameGridView extends GridView {
    private int mTouchedPosition = -1;
    private int mPrePosition = -1;
    private OnPressChangeListener mPressChangeListener;
    public SurnameGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int tempPosition = -1;
        // Gives -1 when the point is not over any cell.
        int position = pointToPosition(x, y);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mTouchedPosition = position;
            tempPosition = position;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            tempPosition = -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // Sliding back onto the original cell reports it again.
            if (mTouchedPosition == position) {
                tempPosition = mTouchedPosition;
            } else {
                tempPosition = -1;
            }
            break;
        default:
            break;
        }
        // Suppresses repeats, so a long move over one cell reports it only once.
        if (mPrePosition != tempPosition) {
            mPressChangeListener.onTouched(tempPosition);
            mPrePosition = tempPosition;
        }

        return super.onTouchEvent(event);
    }

    public static interface OnPressChangeListener {
        public void onTouched(int currentPosition);
    }

    public void setOnPressChangeListener(OnPressChangeListener listener) {
        mPressChangeListener = listener;
    }
}
