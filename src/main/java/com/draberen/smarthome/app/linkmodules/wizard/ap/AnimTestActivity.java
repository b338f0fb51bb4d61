/*
 * Steps a LinkDeviceViewControl, built over the anim_root view, through its states, one press of
 * btn_test at a time. The status counter picks which call to make and wraps after the fourth
 * press, so the cycle of idle, process, success and failure repeats.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.wizard.ap.anim.LinkDeviceViewControl;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class AnimTestActivity extends Activity implements View.OnClickListener {
    private LinkDeviceViewControl mAnimControl = null;
    /**
     * Index of the next state to show; it moves through 0 to 3 and then wraps.
     */
    private int status = 0;

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("wdebug activity onStar");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anim_test_activity);
        initView();
    }

    private void initView() {
        View rootView = findViewById(R.id.anim_root);
        mAnimControl = new LinkDeviceViewControl(rootView);
        findViewById(R.id.btn_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test:
                // Post-increment: on the first press status is 0, so setIdle runs and status
                // becomes 1. On the fourth press, case 3 runs and status is then reset to 0, which
                // overrides the increment to 4.
                switch (status++) {
                    case 0:
                        mAnimControl.setIdle();
                        break;
                    case 1:
                        mAnimControl.startProcess();
                        break;
                    case 2:
                        mAnimControl.setLinkResult(true);
                        break;
                    case 3:
                        mAnimControl.setLinkResult(false);
                        status = 0;
                        break;
                }

                break;
        }
    }
}
