/*
 * Shows a filter replacement guide page in a plain web view fragment below a title bar whose left
 * button closes it. The guide address arrives as an intent extra set by startByType. onCreate
 * stores the address, binds the title bar and attaches the fragment, and onResumeFragments loads
 * the page. A fragment restored after recreation is found by the "FAQ" tag and reused.
 */
package com.draberen.smarthome.app.airpurifier.buy_replace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.fragment.NoScrollWebViewFragment;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

import smartisan.widget.SmartisanComboTitleBar;

public class ChangeFilterActivity extends AppCompatActivity {

    public static final String CHANGE_URL = "EXTRA_CHANGE_URL";
    /**
     * Each value is a system property when it is set, otherwise the built-in host, followed by the
     * guide path and anchor.
     */
    public static final String FILTER_ALL_CHANGE_URL = System.getProperty("smarthome.filter.guide.url", "http://www.guide.example") + "/app/guide/#anzhuang";
    public static final String FILTER_TOP_CHANGE_URL = System.getProperty("smarthome.filter.guide.url", "http://www.guide.example") + "/app/guide/#anzhuang";
    public static final String FILTER_BOTTOM_CHANGE_URL = System.getProperty("smarthome.filter.guide.url", "http://www.guide.example") + "/app/guide/#anzhuang";

    private SmartisanComboTitleBar mTitleBar;
    private NoScrollWebViewFragment mPurifierFAQFragment;
    /**
     * Read from the intent in onCreate before doShowFragment runs, since doShowFragment passes it
     * to the fragment.
     */
    private String mChangeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_guide_activity);
        Intent intent = getIntent();
        mChangeUrl = intent.getStringExtra(CHANGE_URL);
        // findView has to run before initView, which uses mTitleBar.
        findView();
        initView();
        doShowFragment();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, so the guide page loads again each time the activity comes back to
        // the front. The fragment is set up in onCreate, so it is not null here.
        mPurifierFAQFragment.loadUrl();
    }

    private void findView() {
        mTitleBar = (SmartisanComboTitleBar) findViewById(R.id.purifier_guide_title_bar);
    }

    private void initView() {
        mTitleBar.setCenterContentText(getString(R.string.change_filter_guide));
        mTitleBar.setTitleShadowVisibility(false);
        mTitleBar.setSecondaryBarShadowVisibility(false);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doShowFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The field is always null here on a new activity instance; a fragment restored after
        // recreation is reused, so the add below runs only when no fragment exists yet.
        if (mPurifierFAQFragment == null) {
            mPurifierFAQFragment = (NoScrollWebViewFragment) getSupportFragmentManager().findFragmentByTag("FAQ");
        }
        if (mPurifierFAQFragment == null) {
            mPurifierFAQFragment = new NoScrollWebViewFragment();
            transaction.add(R.id.purifier_guide_web_fragment_container, mPurifierFAQFragment, "FAQ");
        }
        // init runs for restored fragments too, so they get the URL from the current intent.
        mPurifierFAQFragment.init(mChangeUrl, getString(R.string.connect_guide_failed));
        transaction.show(mPurifierFAQFragment)
                .commit();
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(ChangeFilterActivity.this);
    }

    public static void startByType(Context context, boolean needUpFilter, boolean needBelowFilter) {
        Intent intent = new Intent();
        intent.setClass(context, ChangeFilterActivity.class);
        String changeUrl = null;
        // Any call without needUpFilter, including (false, false), takes the bottom address.
        if (needUpFilter && needBelowFilter) {
            changeUrl = FILTER_ALL_CHANGE_URL;
        } else if (needUpFilter) {
            changeUrl = FILTER_TOP_CHANGE_URL;
        } else {
            changeUrl = FILTER_BOTTOM_CHANGE_URL;
        }
        intent.putExtra(CHANGE_URL, changeUrl);
        context.startActivity(intent);
    }
}
