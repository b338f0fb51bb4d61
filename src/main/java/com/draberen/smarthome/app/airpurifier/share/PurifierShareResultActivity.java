/*
 * Shows the share result screen by inflating the purifier_share_result layout when created; it
 * keeps no state and handles no input.
 */
package com.draberen.smarthome.app.airpurifier.share;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.draberen.smarthome.app.airpurifier.R;

public class PurifierShareResultActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_share_result);

    }
}
