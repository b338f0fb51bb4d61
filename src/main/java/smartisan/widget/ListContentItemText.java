/*
 * Row that adds a subtitle and an arrow on the right of a ListContentItem. initRightWidget, an
 * override of the base class, looks up the subtitle view. After super has run, the constructor
 * applies the show_arrow attribute (true by default) and the subTitle attribute.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * List row ending in a subtitle and an arrow.
 */
public class ListContentItemText extends ListContentItem {
    private TextView mSubtitle;

    public ListContentItemText(Context context) {
        this(context, null);
    }

    public ListContentItemText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItemText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListContentItemText, defStyle, 0);
        boolean showArrow = a.getBoolean(R.styleable.ListContentItemText_show_arrow, true);
        String subtitle = a.getString(R.styleable.ListContentItemText_subTitle);
        a.recycle();
        // The arrow's visibility is set only when mIsCustomRightView is false; otherwise
        // show_arrow has no effect.
        if (!mIsCustomRightView) {
            findViewById(R.id.arrow).setVisibility(showArrow ? VISIBLE : GONE);
        }
        setSubtitle(subtitle);
    }

    @Override
    protected void initRightWidget() {
        mSubtitle = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    protected int getDefaultRightLayout() {
        return R.layout.list_content_right_subtitle_arrow;
    }

    public void setSubtitle(CharSequence subtitle) {
        // Calls do nothing while mSubtitle is null. A null or empty subtitle makes the view GONE,
        // so it takes no space in the row.
        if (mSubtitle != null) {
            mSubtitle.setText(subtitle);
            mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        }
    }
}
