/*
 * Reads the account name and the event type from the intent and shows a dialog. A single-sign
 * kick-off gets the kick-off message; every other type gets the token-expired message. The sign-in
 * button opens OAuthLoginActivity when LoginApi reports both cloud sync support and a cloud login;
 * otherwise it opens LoginRegisterActivity. Any dismissal of the dialog finishes the activity, and
 * onDestroy removes that listener before dismissing.
 */
package com.draberen.smarthome.app.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.draberen.oauth.LoginApi;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.account.LoginRegisterActivity;
import com.draberen.smarthome.app.main.account.OAuthLoginActivity;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkListener;

/**
 * Tells the user that the cloud ended the session (signed in elsewhere, or expired) and offers to
 * sign in again.
 */
public class EventDialogActivity extends AppCompatActivity {
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(XLinkListener.EventConstant.INTENT_EVENT_ACCOUNT_NAME);
        // When the type extra is missing, the event is treated as an expired token.
        int type = getIntent().getIntExtra(XLinkListener.EventConstant.INTENT_EVENT_TYPE,
                XLinkListener.EventConstant.EVENT_TOKEN_EXPIRED);
        int message = type == XLinkListener.EventConstant.EVENT_SINGLE_SIGN_KICK_OFF
                ? R.string.event_logout_kick_off : R.string.event_logout_token_expired;
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.event_logout_title)
                .setMessage(getString(message, account == null ? "" : account))
                .setPositiveButton(R.string.event_logout_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        if (LoginApi.isCloudSyncSupport(EventDialogActivity.this)
                                && LoginApi.isSmartisanCloudLogin(EventDialogActivity.this)) {
                            intent.setClass(EventDialogActivity.this, OAuthLoginActivity.class);
                        } else {
                            intent.setClass(EventDialogActivity.this, LoginRegisterActivity.class);
                        }
                        // The button click also dismisses the dialog, which finishes this
                        // activity.
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so that dismissing during teardown does not call finish on
        // an activity already being destroyed.
        mDialog.setOnDismissListener(null);
        mDialog.dismiss();
        super.onDestroy();
    }
}
