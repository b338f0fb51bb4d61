/*
 * Vertical LinearLayout that inflates menu_dialog_title_bar into itself and keeps the shadow, the
 * two buttons and the title it finds there. Its setters and getters only forward to those views,
 * so the layout must hold all four ids. getTopShadowHeight lets a caller subtract the shadow's
 * share of the bar's height.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of a menu dialog: a left and a right text button around the title, under a shadow
 * cast upward over the content behind the dialog.
 */
public class MenuDialogTitleBar extends LinearLayout {
    private View mTopShadow;
    private TextView mLeftButton;
    private TextView mTitle;
    private TextView mRightButton;

    public MenuDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated views become this bar's children; the findViewById
        // calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.menu_dialog_title_bar, this, true);
        mTopShadow = findViewById(R.id.menu_dialog_titlebar_top_shadow);
        mLeftButton = (TextView) findViewById(R.id.left_btn);
        mTitle = (TextView) findViewById(R.id.title);
        mRightButton = (TextView) findViewById(R.id.right_btn);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void setTitleSingleLine(boolean singleLine) {
        mTitle.setSingleLine(singleLine);
    }

    public TextView getLeftButton() {
        return mLeftButton;
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void setLeftButtonText(CharSequence text) {
        mLeftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        mRightButton.setText(text);
    }

    /**
     * The value is passed through unchanged: View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the bar loses the shadow's height and getTopShadowHeight
     * then returns 0.
     */
    public void showTopShadow(boolean show) {
        mTopShadow.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Height the shadow takes above the bar, 0 while it is hidden.
     */
    public int getTopShadowHeight() {
        // Reads the layout-param height, not the measured one, so the value is known before
        // layout. An INVISIBLE shadow still counts, since it keeps its space.
        return mTopShadow.getVisibility() == GONE ? 0 : mTopShadow.getLayoutParams().height;
    }
}
