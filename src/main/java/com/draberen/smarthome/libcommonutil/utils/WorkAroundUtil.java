/*
 * Layout adjustments applied to a view tree after it is inflated.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.view.ViewGroup;

public class WorkAroundUtil {

    public static final boolean HARD_CODE_RESOURCE_CONTENT = true;

    /**
     * Forces the child ViewGroup found by resId to full parent width. Calling setLayoutParams
     * again makes the new width take effect on the next layout pass.
     */
    public static void fixComboTitlePosition(ViewGroup rootView, int resId) {
        ViewGroup viewGroup = rootView.findViewById(resId);
        ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewGroup.setLayoutParams(lp);
    }
}
