/*
 * Web view fragment that only supplies the non-scrolling layout to the base class.
 */
package com.draberen.smarthome.lib.style.fragment;

import com.draberen.smarthome.lib.style.R;

public class NoScrollWebViewFragment extends BaseWebViewFragment {

    @Override
    protected int rootLayoutId() {
        return R.layout.webview_layout_noscroll;
    }
}
