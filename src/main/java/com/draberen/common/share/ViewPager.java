package com.draberen.common.share;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the share sheet; the support ViewPager under the name the dialog uses.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
