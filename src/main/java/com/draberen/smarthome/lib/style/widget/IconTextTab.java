/*
 * A compound tab button that inflates a layout with an icon above a text label into itself and
 * fills them from XML attributes. It shows the label in bold while the tab is selected. Each
 * attribute is applied only when it is set, so otherwise the inflated layout's own values stay.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

/**
 * 自定义带图标的Tab按钮
 */
public class IconTextTab extends RelativeLayout {

    private Context mContext;
    private Resources mResources;

    private View mRoot;
    private ImageView mTopIcon;
    private TextView mBottomText;

    public IconTextTab(Context context) {
        this(context, null);
    }

    public IconTextTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public IconTextTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        mResources = mContext.getResources();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With attachToRoot true, this RelativeLayout becomes the parent and the returned view is
        // this layout itself, so the lookups below search inside it.
        mRoot = inflater.inflate(R.layout.icon_text_tab_layout, this, true);

        mTopIcon = (ImageView) mRoot.findViewById(R.id.icon_text_tab_icon);
        mBottomText = (TextView) mRoot.findViewById(R.id.icon_text_tab_text);

        // The shorter constructors pass 0 for defStyleAttr, and defStyleRes is 0, so values come
        // only from attrs and the theme.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.IconTextTab, defStyleAttr, 0);
        Drawable icon = typedArray.getDrawable(R.styleable.IconTextTab_topIcon);
        if (icon != null) {
            // Set as the background rather than the image source, so the drawable is stretched to
            // the ImageView's bounds.
            mTopIcon.setBackground(icon);
        }
        String text = typedArray.getString(R.styleable.IconTextTab_bottomText);
        if (text != null) {
            mBottomText.setText(text);
        }
        ColorStateList list = typedArray.getColorStateList(R.styleable.IconTextTab_bottomTextColor);
        if (list != null) {
            mBottomText.setTextColor(list);
        }
        // The TypedArray must not be read after recycle.
        typedArray.recycle();
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super first passes the selected state on to the children, so a ColorStateList on
        // the label can switch color as well.
        super.setSelected(selected);
        if (selected) {
            // A null family keeps the default typeface and applies only the bold style.
            mBottomText.setTypeface(null, Typeface.BOLD);
        } else {
            mBottomText.setTypeface(null, Typeface.NORMAL);
        }
    }
}
