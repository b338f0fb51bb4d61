package com.draberen.smarthome.app.main.profile.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.draberen.smarthome.app.main.R;

/**
 * Host of the home screens: starts with the home list; the list, detail, devices, picker and
 * invitation fragments replace each other in home_fragment_container on the back stack.
 */
public class HomeMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main_activity);
        // The other fragments find the list by this tag, so it is added once, under it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_fragment_container, new HomeListFragment(), HomeListFragment.TAG)
                    .commit();
        }
    }
}
