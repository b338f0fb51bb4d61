/*
 * Shows the legal statement from a bundled HTML asset in a WebView, with network loads blocked and
 * JavaScript off; the title bar's back button closes the screen.
 */
package com.draberen.smarthome.app.main.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;

/**
 * The legal statement, a page bundled in the assets.
 */
public class AccountLegalStatementActivity extends AppCompatActivity {
    private static final String LEGAL_STATEMENT_URL = "file:///android_asset/legal_statement.html";

    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_statements);
        TitleBarCustom titleBar = (TitleBarCustom) findViewById(R.id.main_account_statements_title_bar);
        titleBar.setTitle(getString(R.string.main_account_legalStatement));
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebview = (WebView) findViewById(R.id.main_account_statements_content);
        // With network loads blocked the page can show only what the local asset holds, and none
        // of its remote resources.
        mWebview.getSettings().setBlockNetworkLoads(true);
        mWebview.getSettings().setJavaScriptEnabled(false);
        mWebview.loadUrl(LEGAL_STATEMENT_URL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown so its resources are freed
        // together with the screen.
        mWebview.destroy();
    }
}
