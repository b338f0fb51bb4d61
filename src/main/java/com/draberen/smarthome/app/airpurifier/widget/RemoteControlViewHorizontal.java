/*
 * A horizontal tick-mark control for the purifier's five modes (close, fast, sleep, auto, manual),
 * which gives each marker the label and icon at the same index. After the base view draws the
 * markers, it can overlay a spinner icon beside the last marker. It chooses the pressed or normal
 * image from how far that marker's label is shifted.
 */
package com.draberen.smarthome.app.airpurifier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.widget.TickMarkHorizontalView;
import com.draberen.smarthome.libcommonutil.utils.UIUtil;

public class RemoteControlViewHorizontal extends TickMarkHorizontalView {

    private boolean drawSpinner = true;
    private Drawable mSpinner;

    /**
     * Field initializers run after the superclass constructor, when mResources is available. The
     * labels and drawables must stay in the same order.
     */
    private final String[] mLabels = {
            getString(R.string.close), getString(R.string.fast),
            getString(R.string.sleep), getString(R.string.auto),
            getString(R.string.manual)
    };

    private final Drawable[] mDrawables = {
            getDrawable(R.drawable.tick_mark_1_close),
            getDrawable(R.drawable.tick_mark_2_fast),
            getDrawable(R.drawable.tick_mark_3_sleep),
            getDrawable(R.drawable.tick_mark_4_auto),
            getDrawable(R.drawable.tick_mark_5_manual)
    };

    private final Drawable SpinnerNormal = getDrawable(R.drawable.spinner_icon_normal);
    private final Drawable SpinnerPressed = getDrawable(R.drawable.spinner_icon_pressed);

    public RemoteControlViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMarkerLabels(mLabels);
        setMarkerDrawables(mDrawables);
        // The intrinsic size of the first marker icon is used as the edge length for every marker.
        setMarkerDrawableEdgeLength(mMarkerDrawables[0].getIntrinsicWidth(),
                mMarkerDrawables[0].getIntrinsicHeight());
        invalidate();
    }

    public RemoteControlViewHorizontal(Context context) {
        this(context, null, 0);
    }

    public RemoteControlViewHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int getColor(int id) {
        return mResources.getColor(id);
    }

    private String getString(int id) {
        return mResources.getString(id);
    }

    @SuppressWarnings("deprecation")
    private Drawable getDrawable(int id) {
        return mResources.getDrawable(id);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawSpinner) {
            drawSpinnerIcon(canvas);
        }
    }

    public void setDrawSpinner(boolean draw) {
        // The flag is only stored, so the change shows on the next draw.
        drawSpinner = draw;
    }

    public void setSpinnerSelect(boolean selected) {
        if (selected) {
            mSpinner = SpinnerPressed;
        } else {
            mSpinner = SpinnerNormal;
        }
    }

    private void drawSpinnerIcon(Canvas canvas) {
        // The spinner belongs to the last marker, at index mMarkerSize - 1, which with these five
        // labels is the manual marker.
        Marker marker = mMarkers.get(mMarkerSize - 1);
        // A label at LABEL_TRANS_Y_MIN selects the pressed image and any other offset selects the
        // normal one, so on each draw this choice overrides any earlier setSpinnerSelect call.
        if (marker.labelTransY == LABEL_TRANS_Y_MIN) {
            setSpinnerSelect(true);
        } else {
            setSpinnerSelect(false);
        }
        int w = mSpinner.getIntrinsicWidth();
        int h = mSpinner.getIntrinsicHeight();
        // y adds the font's top and leading to the label's current shift, and the icon is centred
        // vertically on it, half its height above and half below.
        float y = Math.abs(mLabelFontMetrics.top) + Math.abs(mLabelFontMetrics.leading)
                + marker.labelTransY;
        // The icon sits 10dp to the right of the marker centre. For example, centerX 300, with
        // 10dp as 30px and a 24px-wide icon, gives left 330 and right 354.
        int l = marker.centerX + UIUtil.dp2px(mContext, 10);
        int t = (int) (y - h / 2);
        int r = marker.centerX + UIUtil.dp2px(mContext, 10) + w;
        int b = (int) (y + h / 2);
        mSpinner.setBounds(l, t, r, b);
        mSpinner.draw(canvas);
    }
}
