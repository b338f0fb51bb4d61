/*
 * Horizontal row holding an optional text label, an optional icon and a divider, inflated from one
 * layout into this LinearLayout. Passing null to setText or setIconDrawable hides that child, and
 * passing a non-null value shows it again. setDevideVisible shows or hides the divider and moves
 * the icon: the icon gets no left margin next to the divider and the editor's horizontal padding
 * without it.
 */
package smartisan.widget.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartisan.widget.R;

class EditorRightIconWidget extends LinearLayout {

    private TextView mLabel;
    private ImageView mIcon;
    private View mDevide;

    public EditorRightIconWidget(Context context) {
        this(context, null);
    }

    public EditorRightIconWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorRightIconWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row keeps at least this height even when the label and the icon are both hidden.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.editor_left_right_widget_min_height));

        View viewContainer = LayoutInflater.from(context).inflate(
                R.layout.editor_right_icon_widget_layout, this, true);
        mLabel = (TextView) viewContainer.findViewById(R.id.label);
        mIcon = (ImageView) viewContainer.findViewById(R.id.icon);
        // The divider is hidden or shown only through setDevideVisible.
        mDevide = viewContainer.findViewById(R.id.devide);
    }

    public void setText(CharSequence label) {
        if (null == label) {
            mLabel.setVisibility(View.GONE);
        } else {
            mLabel.setVisibility(View.VISIBLE);
            mLabel.setText(label);
        }
    }

    public void setText(int resId) {
        setText(getResources().getString(resId));
    }

    public void setIconDrawable(Drawable icon) {
        if (null == icon) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageDrawable(icon);
        }
    }

    /**
     * Unlike setIconDrawable, this leaves visibility alone, so an icon hidden by a null drawable
     * stays hidden.
     */
    public void setIconResource(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setWidth(int width) {
        // The cast requires this row's layout params to be LinearLayout.LayoutParams, or none;
        // with none, new params with wrap_content height are made.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) getLayoutParams();
        if (null == p) {
            p = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        } else {
            p.width = width;
        }
        setLayoutParams(p);
    }

    public void setDevideVisible(boolean visible) {
        mDevide.setVisibility(visible ? View.VISIBLE : View.GONE);
        setLeftMargin(visible ? 0 : getResources().getDimensionPixelOffset(
                R.dimen.editor_horizontal_padding));
    }

    private void setLeftMargin(int leftMargin) {
        // The cast requires the icon's layout params to be MarginLayoutParams, which depends on
        // its parent in the inflated layout.
        MarginLayoutParams lp = (MarginLayoutParams) mIcon.getLayoutParams();
        lp.leftMargin = leftMargin;
        mIcon.setLayoutParams(lp);
    }
}
