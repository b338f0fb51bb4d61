/*
 * Shows a dialog for a device share invitation carried in the intent and answers it through
 * ChxRestful with the invite code parsed from the event payload. Either button dismisses the
 * dialog and starts one REST call. That call's Callback closes the activity once a reply or an
 * error arrives, and a successful accept also starts a device list sync. An intent of another
 * event type, or one without an event or payload, closes the activity at once.
 */
package com.draberen.smarthome.app.main.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.xlink.listener.XLinkListener;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import cn.aldevia.sdk.v5.model.EventNotify;
import cn.aldevia.sdk.v5.module.notify.EventNotifyHelper;

/**
 * Started by XLinkListener when the cloud pushes a device share: the user accepts or denies the
 * invitation. After an accept the device list is synced again, so the shared device joins it.
 */
public class ShareDialogActivity extends AppCompatActivity {

    /**
     * Invite code parsed in onCreate; both button handlers send it.
     */
    private String mInviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotify event = (EventNotify) getIntent().getSerializableExtra(XLinkListener.EventConstant.INTENT_EVENT_VALUE);
        // A wrong event type, or no event or payload to parse, ends the activity before any dialog
        // is built.
        if (getIntent().getIntExtra(XLinkListener.EventConstant.INTENT_EVENT_TYPE, 0) != XLinkListener.EventConstant.EVENT_SHARE_DEVICE
                || event == null || event.payload == null) {
            finish();
            return;
        }
        mInviteCode = EventNotifyHelper.parseDeviceShareNotify(event.payload).invite_code;
        final DialogFactory.IAlertDialog dialog = DialogFactory.buildAlertDialog(this);
        dialog.setMessage(R.string.share_dialog_message)
                .setNegativeButton(R.string.share_dialog_deny, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ChxRestful.getInstance().shareDeviceDeny(mInviteCode, "", new Callback(false));
                    }
                })
                .setPositiveButton(R.string.share_dialog_accept, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ChxRestful.getInstance().shareDeviceAccept(mInviteCode, new Callback(true));
                    }
                })
                .setCancelable(false)
                .setCancelableOutside(false);
        dialog.show();
    }

    private class Callback implements RESTfulCallback<String> {
        private final boolean mAccept;

        Callback(boolean accept) {
            mAccept = accept;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(int status, String body) {
            LogUtil.d("share " + (mAccept ? "accept" : "deny") + " status:" + status);
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and start the sync,
            // while 403 gives 4 and does not. A deny never syncs.
            if (mAccept && status / 100 == 2) {
                ChxRestful.getInstance().startSyncDeviceList(null);
            }
            finish();
        }

        @Override
        public void onError(int errorCode, String errorInfo) {
            LogUtil.e("share " + (mAccept ? "accept" : "deny") + " failed:" + errorCode + " " + errorInfo);
            finish();
        }
    }
}
