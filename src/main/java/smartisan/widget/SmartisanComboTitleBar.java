/*
 * Inflates combo_title_layout into itself and sets the title from the centerContentRef attribute.
 * For each drawable in the optional rightIconArray resource, it adds one SmartisanButton to the
 * right container, keeping the buttons in mRightButtons in array order. Callers attach listeners
 * through getLeftButton and getRightButtonList. setRightButtonEnable acts on every right button at
 * once, and the two shadow setters look up their views by id on each call.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar with a back button on the left, a centred title and one icon button on the right for
 * each drawable of the rightIconArray attribute, in that order. Two shadows lie under the bar:
 * the title's and the secondary bar's.
 */
public class SmartisanComboTitleBar extends RelativeLayout {
    private SmartisanButton mLeftButton;
    private TextView mCenterContent;
    private LinearLayout mRightContainer;
    /**
     * Holds the buttons in the same order as the right container's children. The getter hands out
     * this live list, so changing the list adds or removes no views.
     */
    private final List<SmartisanButton> mRightButtons = new ArrayList<SmartisanButton>();

    public SmartisanComboTitleBar(Context context) {
        this(context, null);
    }

    public SmartisanComboTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.combo_title_layout, this, true);
        mLeftButton = (SmartisanButton) findViewById(R.id.smartisan_id_combo_titlebar_left_btn);
        mCenterContent = (TextView) findViewById(R.id.smartisan_sb_txt_title);
        mRightContainer = (LinearLayout) findViewById(R.id.right_container);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartisanComboTitleBar);
        mCenterContent.setText(a.getText(R.styleable.SmartisanComboTitleBar_centerContentRef));
        // A result of 0 means the attribute is absent, and then no right buttons are added.
        int iconArray = a.getResourceId(R.styleable.SmartisanComboTitleBar_rightIconArray, 0);
        a.recycle();
        if (iconArray != 0) {
            TypedArray icons = getResources().obtainTypedArray(iconArray);
            for (int i = 0; i < icons.length(); i++) {
                addRightButton(icons.getResourceId(i, 0));
            }
            icons.recycle();
        }
    }

    private void addRightButton(int iconResId) {
        SmartisanButton button = new SmartisanButton(getContext());
        button.setImageResource(iconResId);
        button.setBackgroundResource(R.drawable.selector_title_button_normal);
        // Width is WRAP_CONTENT and height MATCH_PARENT, so each button is as wide as its icon and
        // background and as tall as the container. The buttons line up in the order they are
        // added.
        mRightContainer.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRightButtons.add(button);
    }

    public SmartisanButton getLeftButton() {
        return mLeftButton;
    }

    public List<SmartisanButton> getRightButtonList() {
        return mRightButtons;
    }

    public void setCenterContentText(CharSequence text) {
        mCenterContent.setText(text);
    }

    public void setRightButtonEnable(boolean enable) {
        for (SmartisanButton button : mRightButtons) {
            button.setEnabled(enable);
        }
    }

    public void setTitleShadowVisibility(boolean visible) {
        findViewById(R.id.id_smartisan_bar_shadow).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSecondaryBarShadowVisibility(boolean visible) {
        findViewById(R.id.secondary_bar_shadow).setVisibility(visible ? VISIBLE : GONE);
    }
}
