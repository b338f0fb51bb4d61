/*
 * Supplies ListContentItem with the switch layout, finds the switch, and sets its starting state
 * from the isChecked XML attribute. Callers reach the switch directly or through the pass-through
 * setters.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * List row ending in a switch.
 */
public class ListContentItemSwitch extends ListContentItem {
    private Switch mSwitch;

    public ListContentItemSwitch(Context context) {
        this(context, null);
    }

    public ListContentItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItemSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // isChecked defaults to false when neither the attributes nor defStyle set it; the
        // TypedArray is recycled before the switch is touched.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListContentItemSwitch, defStyle, 0);
        boolean checked = a.getBoolean(R.styleable.ListContentItemSwitch_isChecked, false);
        a.recycle();
        // mSwitch is read only after super returns, and when no item_switch view was found it is
        // null and the attribute is dropped.
        if (mSwitch != null) {
            mSwitch.setChecked(checked);
        }
    }

    @Override
    protected void initRightWidget() {
        mSwitch = (Switch) findViewById(R.id.item_switch);
    }

    @Override
    protected int getDefaultRightLayout() {
        return R.layout.list_content_right_switch;
    }

    public Switch getSwitch() {
        return mSwitch;
    }

    public void setChecked(boolean checked) {
        // As with any CompoundButton, a change of state calls the listener already set.
        mSwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }
}
