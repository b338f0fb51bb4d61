/*
 * Hosts a GuideFragment that loads the URL from the starting intent and is given a failure message
 * string. The fragment's title bar back button closes the activity.
 */
package com.draberen.smarthome.app.main.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.main.R;

/**
 * Shows one page of the guide, given by the extra EXTRA_STRING_GUIDE_URL, with a back button.
 */
public class GuideActivity extends AppCompatActivity {
    public static final String EXTRA_STRING_GUIDE_URL = "EXTRA_STRING_GUIDE_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            GuideFragment fragment = new GuideFragment();
            fragment.init(getIntent().getStringExtra(EXTRA_STRING_GUIDE_URL), getString(R.string.connect_guide_failed));
            fragment.useTitleBarBack(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.guide_container, fragment).commit();
        }
    }
}
