/*
 * Shows a web help page explaining why a module connection failed, picking the page from the link
 * type carried in the launching intent. onCreate reads that type, sets up the title bar, then
 * attaches a CanScrollWebViewFragment tagged "Error" or reuses one already attached, and calls
 * init on it. onResumeFragments then tells the fragment to load its URL, so init has to run first.
 * Leaving goes through finish, which also calls ActivitySwitchUtil.exitModule.
 */
package com.draberen.smarthome.app.linkmodules;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleInfo;
import com.draberen.smarthome.lib.style.fragment.CanScrollWebViewFragment;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

import smartisan.widget.SmartisanComboTitleBar;

public class ErrorInfoActivity extends AppCompatActivity {
    /**
     * The base comes from the system property when it is set, else from the built-in default, and
     * a fixed suffix is appended; both URLs are built once, when the class loads.
     */
    private static final String ERROR_AIRPURIFIER_INFO_URL = System.getProperty("smarthome.connect.help.url", "http://www.vendor.example/app/connect/") + "jinghuaqi";
    private static final String ERROR_HUMIDIFIER_INFO_URL = System.getProperty("smarthome.connect.help.url", "http://www.vendor.example/app/connect/") + "jiashiqi";

    private SmartisanComboTitleBar mTitleBar;
    private CanScrollWebViewFragment mPurifierErrorInfoFragment;

    private int mLinkType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.purifier_guide_activity);

        // The intent must carry this extra; without it linkModuleInfo is null and the next line
        // throws.
        LinkModuleInfo linkModuleInfo = getIntent().getParcelableExtra("LINK_MODULE_INFO");
        mLinkType = linkModuleInfo.getLinkType();

        findView();
        initView();

        doShowFragment();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // loadUrl is called on every resume, after doShowFragment has already given the fragment
        // its URL in onCreate.
        mPurifierErrorInfoFragment.loadUrl();
    }

    private void findView(){
        mTitleBar = (SmartisanComboTitleBar) findViewById(R.id.purifier_guide_title_bar);

        mTitleBar.setCenterContentText(getString(R.string.connect_result_failure_reason));
    }

    private void initView(){
        mTitleBar.setTitleShadowVisibility(false);
        mTitleBar.setSecondaryBarShadowVisibility(false);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void doShowFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // After recreation the fragment manager restores the tagged fragment, so it is reused
        // instead of adding a second copy.
        mPurifierErrorInfoFragment = (CanScrollWebViewFragment) fragmentManager.findFragmentByTag("Error");
        boolean isNewFragment = mPurifierErrorInfoFragment == null;
        if(isNewFragment){
            mPurifierErrorInfoFragment = new CanScrollWebViewFragment();
        }

        String infoUrl = ERROR_AIRPURIFIER_INFO_URL;

        // link type 2 is the humidifier
        if(mLinkType == 2){
            infoUrl = ERROR_HUMIDIFIER_INFO_URL;
        }

        // init runs on both new and restored fragments, so the URL always matches the current link
        // type.
        mPurifierErrorInfoFragment.init(infoUrl, getString(R.string.connect_guide_failed));

        // Only a new fragment is added; a restored one is already attached.
        if(isNewFragment){
            transaction.add(R.id.purifier_guide_web_fragment_container, mPurifierErrorInfoFragment, "Error").show(mPurifierErrorInfoFragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after each finish, including the title bar's back button.
        ActivitySwitchUtil.exitModule(this);
    }
}
