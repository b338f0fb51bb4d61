/*
 * Offers two buttons that start password sign-in or registration for a result, each with the
 * sub-screen enter transition. A RESULT_OK from either child returns RESULT_OK upward and closes
 * the chooser. Every finish plays the module exit transition.
 */
package com.draberen.smarthome.app.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

/**
 * The sign-in chooser: password sign-in or registration. A signed-in result from either closes it.
 */
public class LoginRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These request codes tell the two children apart only at launch; onActivityResult looks at
     * the result code alone.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_REGISTER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_register_activity);
        TitleBarCustom titleBar = (TitleBarCustom) findViewById(R.id.login_register_title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_register_btn_login).setOnClickListener(this);
        findViewById(R.id.login_register_btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the login button opens registration.
        if (v.getId() == R.id.login_register_btn_login) {
            startActivityForResult(new Intent(this, AccountLoginActivity.class), REQUEST_LOGIN);
        } else {
            startActivityForResult(new Intent(this, AccountRegisterActivity.class), REQUEST_REGISTER);
        }
        // Runs after the launch so the enter transition applies to the child screen that is
        // opening.
        ActivitySwitchUtil.enterSub(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child leaves the chooser open so the user can try the other path.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the module exit transition, while the child screens use exitSub.
        ActivitySwitchUtil.exitModule(this);
    }
}
