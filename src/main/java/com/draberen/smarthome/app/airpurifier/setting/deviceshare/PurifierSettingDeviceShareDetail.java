/*
 * Shows one device-share invite, with the recipient's name and when the invite was generated, and
 * lets the owner cancel it. onCreate reads the MAC, invite code, time and name from the intent. It
 * then runs findView, initView and setupView in that order, because setupView writes into views
 * that findView looks up. Pressing cancel sends the invite code to
 * ChxRestful.deleteDeviceShareRecord. A 200 response shows a success toast and closes the screen.
 * Any other status, or an error, shows a failure toast and keeps the screen open.
 */
package com.draberen.smarthome.app.airpurifier.setting.deviceshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.DateUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class PurifierSettingDeviceShareDetail extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys the list screen fills from the tapped share record when it opens this screen.
     */
    public static final String EXTRA_DEVICE_SHARE_INVITE_CODE = "extra_device_share_invite_code";
    public static final String EXTRA_DEVICE_SHARE_INVITE_TIME = "extra_device_share_invite_time";
    public static final String EXTRA_DEVICE_SHARE_INVITE_NAME = "extra_device_share_invite_name";

    private String mDeviceShareMac;
    private String mInviteCode;
    /**
     * Invite time as a long, formatted for display by DateUtil.longToDate.
     */
    private long mInviteTimestamp;
    private String mUserName;

    private TitleBarCustom mTitleBar;
    private TextView mShareDescribe;
    private TextView mShareTimestamp;
    private TextView mBtnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_setting_deviceshare_detail_activity);

        Intent intent = getIntent();
        mDeviceShareMac = intent.getStringExtra(PurifierSettingDeviceShare.DEVICE_SHARE_MAC);
        mInviteCode = intent.getStringExtra(EXTRA_DEVICE_SHARE_INVITE_CODE);
        // -1 is used when the extra is absent, and it still goes through the date formatting in
        // setupView.
        mInviteTimestamp = intent.getLongExtra(EXTRA_DEVICE_SHARE_INVITE_TIME, -1);
        mUserName = intent.getStringExtra(EXTRA_DEVICE_SHARE_INVITE_NAME);

        findView();
        initView();
        setupView();
    }

    private void setupView() {
        mShareDescribe.setText(mUserName);

        String formatTimestamp = DateUtil.longToDate(mInviteTimestamp);
        // The formatted date becomes the format argument of the device_share_time string resource.
        String timestamp = getString(R.string.device_share_time, formatTimestamp);
        mShareTimestamp.setText(timestamp);
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_deviceShare_detail_title);
        mShareDescribe = (TextView) findViewById(R.id.setting_deviceShare_detail_describe);
        mShareTimestamp = (TextView) findViewById(R.id.setting_deviceShare_detail_timestamp);
        // The view that cancels the invite; onClick matches its id.
        mBtnShare = (TextView) findViewById(R.id.setting_deviceShare_detail_btn_cancel);
    }

    private void initView() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnShare.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the enterSub call the list screen makes when it opens this one.
        ActivitySwitchUtil.exitSub(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_deviceShare_detail_btn_cancel) {
            // Passes the invite code read from the intent in onCreate.
            cancelInvite(mInviteCode);
        }
    }

    private void cancelInvite(String inviteCode) {
        RESTfulCallback<String> restCallback = new RESTfulCallback<String>() {
            @Override
            public void onStart() {
                LogUtil.d("cancel invite onStart");
            }

            @Override
            public void onResponse(int status, String data) {
                LogUtil.d("cancel invite onResponse status:" + status);
                // Only status 200 counts as success. Finishing returns to the list screen, whose
                // onStart fetches the records again.
                if (status == 200) {
                    ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareDetail.this, "取消分享 成功", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareDetail.this, "取消分享 失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Transport errors are logged and shown as a failure toast; the screen stays open.
                LogUtil.d("cancel invite onError code:" + errorCode);
                ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareDetail.this, "取消分享 失败", Toast.LENGTH_SHORT);
            }
        };

        // Only the invite code identifies the record to delete.
        ChxRestful.getInstance().deleteDeviceShareRecord(inviteCode, restCallback);
    }
}
