/*
 * setShadowColorState stores the colors, offsets and radius. updateShadow then re-applies
 * setShadowLayer with the color for the current drawable state. It runs both after that setter and
 * on every drawableStateChanged, so checking the button swaps the shadow color.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.RadioButton;

/**
 * Radio button whose text shadow takes its color from a state list, so checked and unchecked tabs
 * get different shadows.
 */
public class SmartisanRadioShadowButton extends RadioButton {
    private ColorStateList mShadowColors;
    private float mShadowDx;
    private float mShadowDy;
    private float mShadowRadius;

    public SmartisanRadioShadowButton(Context context) {
        super(context);
    }

    /**
     * dx and dy are ints widened to float. For example, dx 0 and dy -1 shift the shadow one pixel
     * up.
     */
    public void setShadowColorState(ColorStateList colors, int dx, int dy, float radius) {
        mShadowColors = colors;
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowRadius = radius;
        updateShadow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateShadow();
    }

    private void updateShadow() {
        // Until setShadowColorState has been called, no shadow is applied here. A state missing
        // from the list falls back to the default color.
        if (mShadowColors != null) {
            setShadowLayer(mShadowRadius, mShadowDx, mShadowDy,
                    mShadowColors.getColorForState(getDrawableState(), mShadowColors.getDefaultColor()));
        }
    }
}
