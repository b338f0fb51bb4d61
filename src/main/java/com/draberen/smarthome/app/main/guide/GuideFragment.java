/*
 * Web page fragment that exposes GuideJsCaller to the page's scripts and loads its URL once the
 * web view is set up. The void bridge calls are posted to a main-thread Handler. They are
 * forwarded to the GuideJsCallBack if one is set at the time they run. changeTitle answers
 * directly, because the script gets its return value.
 */
package com.draberen.smarthome.app.main.guide;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.draberen.smarthome.lib.style.fragment.NoScrollWebViewFragment;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

/**
 * Guide (help) web page. Its scripts reach the host through GuideJsCallBack under the same bridge
 * name as the mall page; the calls are handed to the main thread.
 */
public class GuideFragment extends NoScrollWebViewFragment {

    public interface GuideJsCallBack {
        void onLoadUrl(String url);

        void goBuy(int index);

        void shareWindow(int index);

        boolean changeTitle();
    }

    private GuideJsCallBack mGuideJsCallBack;
    /**
     * JavascriptInterface methods run on a WebView background thread rather than the UI thread, so
     * callbacks that may touch views go through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void setGuideJsCallBack(GuideJsCallBack callBack) {
        mGuideJsCallBack = callBack;
    }

    @Override
    protected void initWebView() {
        // The interface is added before loadUrl so that the first page already finds the bridge.
        super.initWebView();
        mWebView.addJavascriptInterface(new GuideJsCaller(), "AirCleaner");
        loadUrl();
    }

    private class GuideJsCaller {
        @JavascriptInterface
        public void onLoadUrl(final String url) {
            LogUtil.d("guide onLoadUrl: " + url);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGuideJsCallBack != null) mGuideJsCallBack.onLoadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void goBuy(final int index) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGuideJsCallBack != null) mGuideJsCallBack.goBuy(index);
                }
            });
        }

        @JavascriptInterface
        public void shareWindow(final int index) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGuideJsCallBack != null) mGuideJsCallBack.shareWindow(index);
                }
            });
        }

        /**
         * Runs on the bridge thread and returns false when no callback is set.
         */
        @JavascriptInterface
        public boolean changeTitle() {
            return mGuideJsCallBack != null && mGuideJsCallBack.changeTitle();
        }
    }
}
