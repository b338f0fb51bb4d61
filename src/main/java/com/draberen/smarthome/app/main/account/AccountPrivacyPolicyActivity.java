/*
 * Shows a privacy-policy HTML page that is bundled in the app's assets, inside a WebView, and
 * picks the page from the country of the device's default locale. onCreate inflates the layout,
 * binds the title bar and web view, then sets up the title and back button before it configures
 * the web view and loads the page. The page's asset URL is loaded only if that asset can actually
 * be opened; otherwise the web view stays blank. onDestroy tears the web view down.
 */
package com.draberen.smarthome.app.main.account;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AccountPrivacyPolicyActivity extends AppCompatActivity {
    private static final String PRIVACY_POLICY_FILE_NAME = "smartisan_os_privacy_policy.html";
    private static final String PRIVACY_POLICY_FILE_NAME_EN = "smartisan_os_privacy_policy_en.html";
    /**
     * Asset URL scheme of the platform; getInfoFile prepends it to a file name to build the URL
     * given to WebView.loadUrl.
     */
    private static final String ASSETS_FILE_PREFIX = "file:///android_asset/";

    private Context mContext;
    private Resources mResources;

    private TitleBarCustom mTitleBar;
    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mResources = getResources();
        setContentView(R.layout.account_statements);

        findView();
        initView();
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.main_account_statements_title_bar);
        mWebview = (WebView) findViewById(R.id.main_account_statements_content);
    }

    private void initView() {
        initTitleBar();
        initWebView();
    }

    private void initTitleBar() {
        mTitleBar.setTitle(mResources.getString(R.string.main_account_privacyPolicy));
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        WebSettings settings = mWebview.getSettings();
        // Form data is not stored, network loads are blocked and JavaScript is off, so the local
        // page cannot fetch remote resources or run scripts.
        settings.setSaveFormData(false);
        settings.setBlockNetworkLoads(true);
        settings.setJavaScriptEnabled(false);
        loadUrl();
    }

    private void loadUrl() {
        String file = getInfoFile();
        // getInfoFile returns null when the locale has no country or the asset is missing, and
        // then nothing is loaded.
        if (mWebview != null && file != null) {
            mWebview.loadUrl(file);
        }
    }

    private String getInfoFile() {
        // Example: country "CN" picks the first file name, "US" picks the _en file, and an empty
        // country (a locale with no region) leaves fileName null, so no URL is returned.
        String country = Locale.getDefault().getCountry();
        String fileName = null;
        if (!TextUtils.isEmpty(country)) {
            if (country.equals("CN")) {
                fileName = PRIVACY_POLICY_FILE_NAME;
            } else {
                fileName = PRIVACY_POLICY_FILE_NAME_EN;
            }
        }

        if (fileName != null && isAssetFileExist(fileName)) {
            return ASSETS_FILE_PREFIX + fileName;
        }
        return null;
    }

    private boolean isAssetFileExist(String fileName) {
        AssetManager assetManager = getResources().getAssets();
        boolean rv = false;
        InputStream inputStream = null;
        try {
            // Opens the asset only as an existence probe and closes it at once; a missing asset
            // throws IOException, which yields false.
            inputStream = assetManager.open(fileName);
            if (inputStream != null) {
                inputStream.close();
                rv = true;
            }
        } catch (IOException e) {
            rv = false;
        }
        return rv;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebview != null) {
            // Child views are removed before destroy so the web view is released when the activity
            // ends.
            mWebview.removeAllViews();
            mWebview.destroy();
        }
    }
}
