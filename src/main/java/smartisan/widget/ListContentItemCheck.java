/*
 * Supplies ListContentItem with the check-icon layout, finds the icon in it, and shows the row's
 * checked state by toggling the icon.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * List row ending in a check mark, shown while the row is checked.
 */
public class ListContentItemCheck extends ListContentItem {
    private ImageView mCheckIcon;

    public ListContentItemCheck(Context context) {
        // Both shorter constructors chain to the three-argument one, with null attributes and
        // style 0.
        this(context, null);
    }

    public ListContentItemCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItemCheck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initRightWidget() {
        mCheckIcon = (ImageView) findViewById(R.id.item_check_icon);
    }

    @Override
    protected int getDefaultRightLayout() {
        return R.layout.list_content_right_image_view;
    }

    public void setChecked(boolean checked) {
        // When the layout has no item_check_icon view, setChecked does nothing.
        if (mCheckIcon != null) {
            // INVISIBLE keeps the icon's space, so the row's text does not shift when the row is
            // unchecked.
            mCheckIcon.setVisibility(checked ? VISIBLE : INVISIBLE);
        }
    }
}
