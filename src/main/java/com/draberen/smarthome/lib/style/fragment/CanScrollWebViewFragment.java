/*
 * Web view fragment using the scrolling layout, which wraps the web view in a vertical scroll
 * container whose over-scroll mode is set from canOverScroll.
 */
package com.draberen.smarthome.lib.style.fragment;

import android.webkit.WebView;

import com.draberen.smarthome.lib.style.R;
import com.draberen.smarthome.lib.style.widget.ScrollViewVertical;

public class CanScrollWebViewFragment extends BaseWebViewFragment {
    protected ScrollViewVertical mWebViewScrollVertical;

    @Override
    protected int rootLayoutId() {
        return R.layout.webview_layout_canscroll;
    }

    @Override
    protected void findView() {
        super.findView();
        // findView runs before initView in onCreateView, so the container is bound by the time
        // initView uses it.
        mWebViewScrollVertical = (ScrollViewVertical) myFindViewById(R.id.web_container_scrollView);
    }

    /**
     * Subclasses return false to turn over-scroll off.
     */
    protected boolean canOverScroll() {
        return true;
    }

    @Override
    protected void initView() {
        mWebViewScrollVertical.setOverScrollMode(canOverScroll() ? WebView.OVER_SCROLL_ALWAYS : WebView.OVER_SCROLL_NEVER);
        super.initView();
    }
}
