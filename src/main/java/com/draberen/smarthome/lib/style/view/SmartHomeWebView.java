/*
 * WebView that sets up its settings and clients in init and forwards page events to a single
 * SmartHomeWebViewListener: page finished, load errors, url overrides and extra request headers. A
 * page title containing "error" is also reported as a load error. The host calls hookActivity and
 * init before loading, as BaseWebViewFragment does, because the back key falls back to the hooked
 * activity.
 */
package com.draberen.smarthome.lib.style.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.util.Map;

public class SmartHomeWebView extends WebView {
    private WebSettings mSettings;
    private SmartHomeWebViewListener mSmartHomeWebViewListener;

    public interface SmartHomeWebViewListener {
        /**
         * Returning true means the url was handled and the web view loads nothing for it.
         */
        boolean dealOverrideUrlLoading(String url);

        /**
         * 自定义header
         *
         * @return
         */
        Map<String, String> getHeader();

        void loadError(WebView view, int errorCode, String description);

        void onPageFinished();
    }

    public SmartHomeWebView(Context context) {
        super(context);
    }

    public SmartHomeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmartHomeWebViewListener(SmartHomeWebViewListener smartHomeWebViewListener) {
        mSmartHomeWebViewListener = smartHomeWebViewListener;
    }

    private Activity mActivity;

    public void hookActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before loading, as it installs the clients that report to the listener; the
     * listener itself may be set afterwards.
     */
    public void init() {

        mSettings = getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setAllowFileAccess(true);
        // User agent comes from AndroidUtil rather than the WebView default.
        mSettings.setUserAgentString(AndroidUtil.getUserAgent(getContext()));
        mSettings.setAppCacheEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setDatabaseEnabled(true);
        // The app cache is kept in the app's cache directory.
        mSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        // Cache mode is chosen once, from the network state when init runs.
        initCacheMode();
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.d("title: " + title);
                // Case-insensitive check: a title such as "404 Error" is reported with error code
                // 0 and the title as description.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    mSmartHomeWebViewListener.loadError(view, 0, title);
                }
            }
        });
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mSmartHomeWebViewListener != null) {
                    mSmartHomeWebViewListener.onPageFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("url : " + url);
                if (mSmartHomeWebViewListener != null && mSmartHomeWebViewListener.dealOverrideUrlLoading(url)) {
                    LogUtil.d("subclass has deal,url =" + url);
                    return true;
                }
                if (mSmartHomeWebViewListener != null && mSmartHomeWebViewListener.getHeader() != null) {
                    loadUrl(url, mSmartHomeWebViewListener.getHeader());
                } else {
                    loadUrl(url);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // On API 21 and above the request url goes through the string overload so both
                // paths behave the same.
                if (Build.VERSION.SDK_INT >= 21) {
                    String overrideUrl = request.getUrl().toString();
                    return shouldOverrideUrlLoading(view, overrideUrl);
                }
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse
                    errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= 21) {
                    // HTTP errors are only logged; the listener is not told.
                    LogUtil.d(errorResponse.getResponseHeaders().toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d("errorCode : " + errorCode);
                LogUtil.d("description : " + description);
                // Network-level errors move the host into its error state.
                mSmartHomeWebViewListener.loadError(view, errorCode, description);
            }
        });
    }

    /**
     * When offline, cached content is used even if stale and the network is tried only on a cache
     * miss.
     */
    private void initCacheMode() {
        if (NetUtil.isNetworkConnected(getContext())) {
            mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the page history; with no history left it goes to the hooked
        // activity, and in both cases the key is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

            if (canGoBack()) {
                goBack();
            } else {
                mActivity.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
