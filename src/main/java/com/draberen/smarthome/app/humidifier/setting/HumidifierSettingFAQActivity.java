/*
 * Shows a web page under a title bar: onCreate takes the title from getTitleId and places a
 * CanScrollWebViewFragment, set up with getUrl and a fallback error text, into the container. The
 * page is loaded in onResumeFragments, so it loads again each time the screen resumes. getUrl and
 * getTitleId are the two hooks a subclass overrides to show another page with the same layout and
 * back handling.
 */
package com.draberen.smarthome.app.humidifier.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.lib.style.fragment.CanScrollWebViewFragment;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

/**
 * 加湿器常见问题: the help page in a web view under a title bar with a back button.
 */
public class HumidifierSettingFAQActivity extends AppCompatActivity {

    /**
     * Read once when the class loads: a JVM system property replaces the address, otherwise the
     * built-in default is used.
     */
    public static final String FAQ_URL = System.getProperty("smarthome.humidifier.faq.url",
            "http://www.help-site.example/app/humidifier/faq");

    private CanScrollWebViewFragment mWebFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HumidifierSettingFAQActivity.class));
        // Precondition: context must be an Activity, because of the cast used for the entry
        // transition.
        ActivitySwitchUtil.enterSub((Activity) context);
    }

    protected String getUrl() {
        return FAQ_URL;
    }

    protected int getTitleId() {
        return R.string.humidifier_setting_faq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.humidifier_setting_web_activity);
        TitleBarCustom titleBar = findViewById(R.id.humidifier_web_title_bar);
        titleBar.setTitle(getString(getTitleId()));
        titleBar.useBackButton();
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebFragment = new CanScrollWebViewFragment();
        // Only sets the address and error text; loading waits for onResumeFragments.
        mWebFragment.init(getUrl(), getString(R.string.connect_guide_failed));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.humidifier_web_fragment_container, mWebFragment).commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, so coming back from another screen reloads the page.
        mWebFragment.loadUrl();
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }
}
