/*
 * Lets the user choose how to link a module with two radio buttons, and the start button opens the
 * matching wizard. It opens the smart-link wizard when rbtnSl is checked and the AP list
 * otherwise.
 */
package com.draberen.smarthome.app.linkmodules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.draberen.smarthome.app.linkmodules.wizard.ap.LinkModuleAPListActivity;
import com.draberen.smarthome.app.linkmodules.wizard.smartlink.WizardLinkModuleSLActivitry;

public class LinkModulesMainActivity extends AppCompatActivity {

    private Context mContext;
    private RadioButton rbtnAp;
    private RadioButton rbtnSl;
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the anonymous click listener can build its intents.
        mContext = this;

        setContentView(R.layout.activity_wizard_main);

        findView();
        initView();
    }

    private void findView() {
        rbtnAp = (RadioButton) findViewById(R.id.rbtn_ap);
        rbtnSl = (RadioButton) findViewById(R.id.rbtn_sl);
        btnStart = (Button) findViewById(R.id.btn_start);
    }

    private void initView() {
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // rbtnAp is never read, so any state except rbtnSl checked, including neither
                // button checked, starts the AP list.
                if (rbtnSl.isChecked()) {
                    Intent intentSL = new Intent(mContext, WizardLinkModuleSLActivitry.class);
                    startActivity(intentSL);
                } else {
                    Intent intentAp = new Intent(mContext, LinkModuleAPListActivity.class);
                    startActivity(intentAp);
                }
            }
        });
    }
}
