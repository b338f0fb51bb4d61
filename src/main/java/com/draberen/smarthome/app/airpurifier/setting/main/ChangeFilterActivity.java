/*
 * Shows a filter-replacement guide page in a scrollable web-view fragment, with the page address
 * read from the launching intent. onCreate reads the address, sets the title bar and its back
 * button, then adds the tagged fragment or reuses a restored one and initializes it with that
 * address. Each time fragments resume, the fragment is asked to load its page, and finishing the
 * activity also goes through ActivitySwitchUtil.exitSub.
 */
package com.draberen.smarthome.app.airpurifier.setting.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.fragment.CanScrollWebViewFragment;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

public class ChangeFilterActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the launching code puts the address of the guide page to show.
     */
    public static final String CHANGE_URL = "EXTRA_CHANGE_URL";

    public static final String FILTER_ALL_CHANGE_URL = "http://www.purifier.example/app/replace-both";
    public static final String FILTER_BOTTOM_CHANGE_URL = "http://www.purifier.example/app/replace-lower";
    public static final String FILTER_TOP_CHANGE_URL = "http://www.purifier.example/app/replace-upper";

    private TitleBarCustom mTitleBar;
    private CanScrollWebViewFragment mPurifierFAQFragment;
    private String mChangeUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_guide_activity);
        // If the intent has no such extra, getStringExtra returns null and that null is what the
        // fragment's init receives.
        mChangeUrl = getIntent().getStringExtra(CHANGE_URL);
        findView();
        initView();
        doShowFragment();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Relies on doShowFragment having assigned the field during onCreate, which runs before
        // this callback; the page is loaded again on every resume, not only the first.
        mPurifierFAQFragment.loadUrl();
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.purifier_guide_title_bar);
        mTitleBar.setTitle(getString(R.string.change_filter_guide));
    }

    private void initView() {
        mTitleBar.useBackButton();
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void doShowFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mPurifierFAQFragment == null) {
            // After the activity is recreated, the fragment manager has already restored the
            // fragment under the "FAQ" tag, so it is looked up first to avoid adding a second copy
            // to the container.
            mPurifierFAQFragment = (CanScrollWebViewFragment) getSupportFragmentManager().findFragmentByTag("FAQ");
        }
        if (mPurifierFAQFragment == null) {
            mPurifierFAQFragment = new CanScrollWebViewFragment();
            transaction.add(R.id.purifier_guide_web_fragment_container, mPurifierFAQFragment, "FAQ");
        }
        // init runs before the transaction is committed, also for a restored fragment, so the URL
        // and failure text are set before it is shown.
        mPurifierFAQFragment.init(mChangeUrl, getString(R.string.connect_guide_failed));
        transaction.show(mPurifierFAQFragment)
                .commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish means every way of closing, including the title bar's back button,
        // also calls exitSub after the normal finish.
        ActivitySwitchUtil.exitSub(this);
    }
}
