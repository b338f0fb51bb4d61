/*
 * Builds a list row with an optional icon, a title, a summary and a SwitchEx, configured from XML
 * attributes in the constructor. The constructor sets the icon, the text sizes, the title color,
 * the summary and the initial checked state, then attaches an internal change listener to the
 * switch. That internal listener forwards each change to whatever listener
 * setOnCheckedChangeListener last stored, so the client listener can be replaced at any time
 * without touching the switch. setEnabled pushes the enabled state down to the title, summary and
 * switch.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/***
 * A listitem with a switch widget on it.
 * 
 * @hide
 */
public class ItemSwitch extends LinearLayout {
    private static final String TAG = "ItemSwitch";

    protected SwitchEx mSwitch;
    protected TextView mTitle;
    protected TextView mSummary;
    /**
     * Holds the client callback; while it is null, switch changes are not forwarded.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public ItemSwitch(Context context) {
        // This constructor inflates the layout the same way as the XML constructors.
        this(context, null);
    }

    public ItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View containView = mLayoutInflater.inflate(
                R.layout.item_switch_layout, this, true);
        ImageView mIcon = (ImageView) containView
                .findViewById(R.id.item_switch_icon);
        mTitle = (TextView) containView.findViewById(R.id.item_switch_title);
        mSummary = (TextView) containView
                .findViewById(R.id.item_switch_summary);
        mSwitch = (SwitchEx) containView.findViewById(R.id.item_switch);

        // Read the values from XML layout, use defStyle if attrs is null.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ItemSwitch, defStyle, 0);
        Drawable icon = a.getDrawable(R.styleable.ItemSwitch_itemSwitchIcon);
        // Without an icon attribute the icon view is GONE, so it takes no space in the row.
        if (null == icon) {
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setImageDrawable(icon);
        }
        // -1 marks an absent attribute, so only positive sizes are applied, in raw pixels, to the
        // title here and to the summary below.
        int titleSize = a.getDimensionPixelSize(
                R.styleable.ItemSwitch_itemSwitchTitleSize, -1);
        if (titleSize > 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        int summarySize = a.getDimensionPixelSize(
                R.styleable.ItemSwitch_itemSwitchSummarySize, -1);
        if (summarySize > 0) {
            mSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
        }
        mTitle.setText(a.getText(R.styleable.ItemSwitch_itemSwitchTitle));
        ColorStateList titleColor = a
                .getColorStateList(R.styleable.ItemSwitch_itemSwitchTitleColor);
        if (titleColor != null)
            mTitle.setTextColor(titleColor);

        CharSequence text = a.getText(R.styleable.ItemSwitch_itemSwitchSummary);
        // The summary becomes visible only when the attribute supplies text; otherwise it keeps
        // the layout's own visibility.
        if (text != null) {
            mSummary.setVisibility(View.VISIBLE);
            mSummary.setText(text);
        }
        boolean isEnable = a.getBoolean(
                R.styleable.ItemSwitch_itemSwitchIsEnable, false);
        // The initial state is set before the internal listener is attached below, so it fires no
        // callback.
        mSwitch.setChecked(isEnable);
        a.recycle();

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(mOnCheckedChangeListener != null){
                    // Tags the switch with this row's id before forwarding, so one listener shared
                    // by several rows can tell them apart through getTag(). For example, a row
                    // with id 5 delivers a button whose tag is 5. The button passed on is the
                    // SwitchEx, not the row.
                    buttonView.setTag(getId());
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public void setButtonDrawable(int resid) {
        mSwitch.setButtonDrawable(resid);
    }

    /**
     * @param summary Sets the text of the Summary.
     */
    public void setSummary(CharSequence summary) {
        // Unlike the XML path, this always shows the summary, even for empty text.
        mSummary.setVisibility(View.VISIBLE);
        mSummary.setText(summary);
    }

    /**
     * @param resid The message to use.
     */
    public void setSummary(int resid) {
        mSummary.setVisibility(View.VISIBLE);
        mSummary.setText(resid);
    }

    /**
     * Register a callback to be invoked when the checked state of this button
     * changes.
     * 
     * @param listener
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Only stores the reference; the switch's own listener, set in the constructor, reads it
        // on each change.
        this.mOnCheckedChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    /**
     * @return the status of switch.
     */
    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /**
     * @return the switch inside listitem.
     */
    public SwitchEx getSwitch() {
        return mSwitch;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // A ViewGroup does not pass its enabled state to its children, so each child is set
        // explicitly. A child that is still null is skipped.
        super.setEnabled(enabled);
        if (mSummary != null) {
            mSummary.setEnabled(enabled);
        }
        if (mSwitch != null) {
            mSwitch.setEnabled(enabled);
        }
        if (mTitle != null) {
            mTitle.setEnabled(enabled);
        }
    }
}
