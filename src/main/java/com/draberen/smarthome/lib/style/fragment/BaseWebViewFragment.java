/*
 * Hosts a SmartHomeWebView in a subclass-supplied layout and switches between loading, retry and
 * content views as pages load. onCreateView inflates the layout, findView binds the views and
 * title bar, and initView configures the web view and registers this fragment as its listener, so
 * page-finished and error callbacks drive setCurrentStatus. A url is set with init or
 * loadUrl(String), and loading needs the view to exist because mWebView is bound only in findView.
 * The retry button sets isRetry, which makes later loads reload the current page, and subclasses
 * can take over retries through dealRetry.
 */
package com.draberen.smarthome.lib.style.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.draberen.smarthome.lib.style.R;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.view.SmartHomeWebView;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.util.Map;

/**
 * Subclasses supply the layout and may override the title bar, retry and url-override hooks; the
 * listener methods below are called by the web view.
 */
public abstract class BaseWebViewFragment extends Fragment implements SmartHomeWebView.SmartHomeWebViewListener {
    protected SmartHomeWebView mWebView;
    private TitleBarCustom mTitleBar;
    private View.OnClickListener mBackListener;
    private View mRoot;
    private View mRetryBtn;
    private View mRetryRoot;
    private View mLoadingRoot;
    private String mUrl;
    private String mRetryHintText;
    /**
     * True once the retry button is pressed; cleared in onCreateView and by loadUrl(String).
     */
    private boolean isRetry;

    /**
     * Read only by setCurrentStatus; a value outside these three matches no case and changes
     * nothing.
     */
    protected static final int STATUS_LOAD_ERROR = -1;
    protected static final int STATUS_LOADING = 0;
    protected static final int STATUS_COMPLETE = 1;

    public static final String BLANK_URL = "about:blank";

    /**
     * The layout must contain web_container, web_retry_root, web_retry_btn and web_loading_root,
     * which are used without null checks; the title bar may be missing.
     */
    protected abstract int rootLayoutId();

    /**
     * 如果不想使用webview默认的标题栏，重载以自定义
     *
     * @param customTitlebar
     */
    protected void initTitleBar(TitleBarCustom customTitlebar) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public SmartHomeWebView getWebView() {
        return mWebView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRoot = inflater.inflate(rootLayoutId(), container, false);
        findView();
        initView();
        isRetry = false;
        return mRoot;
    }

    /**
     * Only stores the values; nothing is loaded until loadUrl is called.
     */
    public void init(String url, String hintText) {
        mUrl = url;
        mRetryHintText = hintText;
    }

    /**
     * mUrl must be set first, since the cookie is stored for that url; the result only says
     * whether any cookie exists for mUrl afterwards, not that this one was accepted.
     */
    public boolean setCookie(String cookieStr) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(mUrl, cookieStr);
        boolean isSuccess = isCookieExist();

        // Before Lollipop cookies are pushed to storage through CookieSyncManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getActivity()).sync();
        }

        return isSuccess;
    }

    private boolean isCookieExist() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(mUrl);
        return !TextUtils.isEmpty(cookieStr);
    }

    public void useTitleBarBack(View.OnClickListener backListener) {
        mBackListener = backListener;
    }

    public void loadUrl(String url) {
        mUrl = url;
        // A new url must be loaded fresh, so the retry flag is cleared before loading.
        isRetry = false;
        loadUrl();
    }

    public void loadUrl() {
        if (mUrl == null) {
            LogUtil.e("url is null direct to about:blank");
            mUrl = BLANK_URL;
        }
        // Shows the loading view and hides the retry view; the web view's own visibility is left
        // as it is.
        setCurrentStatus(STATUS_LOADING);
        // Once the retry button has been pressed, the current page is reloaded instead of loading
        // mUrl again. isRetry stays true until the view is recreated or a new url is loaded.
        if (isRetry) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(mUrl);
        }
    }


    protected void findView() {
        mTitleBar = (TitleBarCustom) myFindViewById(R.id.webview_title_bar);
        mWebView = (SmartHomeWebView) myFindViewById(R.id.web_container);
        mRetryRoot = myFindViewById(R.id.web_retry_root);
        mRetryBtn = myFindViewById(R.id.web_retry_btn);
        mLoadingRoot = myFindViewById(R.id.web_loading_root);
        // The back button is wired only when both a title bar exists and useTitleBarBack ran
        // before the view was created.
        if (mTitleBar != null && mBackListener != null) {
            mTitleBar.useBackButton();
            mTitleBar.setLeftBtnClickListener(mBackListener);
        }
        //for subclass extend
        initTitleBar(mTitleBar);
    }

    protected void initView() {
        initWebView();
        // dealRetry returning true means the retry was handled, so no load starts; by default that
        // happens when there is no network.
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRetry = true;
                if (!dealRetry()) {
                    loadUrl();
                }
            }
        });
    }

    protected boolean dealRetry() {
        // validNetWork has already shown the toast and the error state when it returns false.
        return !validNetWork();
    }

    protected View myFindViewById(int id) {
        return mRoot.findViewById(id);
    }

    protected void initWebView() {
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.hookActivity(getActivity());
        // Colour 0 is fully transparent, so the layout behind shows until the page draws.
        mWebView.setBackgroundColor(0);
        mWebView.init();
        mWebView.setSmartHomeWebViewListener(this);
    }

    @Override

    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean dealOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public Map<String, String> getHeader() {
        // Null means links are loaded without extra headers.
        return null;
    }

    @Override
    public void loadError(WebView view, int errorCode, String description) {
        setCurrentStatus(STATUS_LOAD_ERROR);
    }

    @Override
    public void onPageFinished() {
        setCurrentStatus(STATUS_COMPLETE);
    }

    protected boolean validNetWork() {
        if (!NetUtil.isNetworkConnected(getContext())) {
            ToastShowUtil.showSmartisanToast(getContext(), R.string.no_network_error, Toast.LENGTH_LONG);
            setCurrentStatus(STATUS_LOAD_ERROR);
            return false;
        }
        return true;
    }


    /**
     * For a normal load the order is LOADING then COMPLETE; after an error the web view stays GONE
     * until a COMPLETE status shows it again, because LOADING does not touch it.
     */
    private void setCurrentStatus(int currentStatus) {
        switch (currentStatus) {
            case STATUS_LOADING:
                mRetryRoot.setVisibility(View.GONE);
                mLoadingRoot.setVisibility(View.VISIBLE);
                break;
            case STATUS_LOAD_ERROR:
                mWebView.setVisibility(View.GONE);
                mRetryRoot.setVisibility(View.VISIBLE);
                mLoadingRoot.setVisibility(View.GONE);
                break;
            case STATUS_COMPLETE:
                mWebView.setVisibility(View.VISIBLE);
                mLoadingRoot.setVisibility(View.GONE);
                break;
        }
    }
}
