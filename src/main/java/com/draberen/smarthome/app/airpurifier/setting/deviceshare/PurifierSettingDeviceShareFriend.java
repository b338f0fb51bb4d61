/*
 * Confirms a share to one phone number and carries it out in two network steps. The number and MAC
 * come from the intent. Pressing share asks ChxRestful for the open id that belongs to the number.
 * mGetOpenIdCallback then resolves the device by MAC and asks ChxRestful to share it with that
 * open id, and mDeviceShareCallBack reports the outcome. Status 200 shows a success toast. Other
 * statuses have their error body parsed into a readable cause for the failure toast. When
 * Config.DEBUG_OPERATION is set, tapping the title bar runs the same open-id lookup and prints the
 * id in a debug text view.
 */
package com.draberen.smarthome.app.airpurifier.setting.deviceshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.OAuthOpenIdResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.utils.XLinkErrorBody;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.io.IOException;

import retrofit2.Response;

public class PurifierSettingDeviceShareFriend extends AppCompatActivity implements View.OnClickListener {

    private String mDeviceShareMac;
    /**
     * Number as normalized by the phone screen. It is shown on screen and used for every open-id
     * lookup.
     */
    private String mFirendPhoneNumber;

    private TitleBarCustom mTitleBar;
    private TextView mFriendDescribe;
    private TextView mBtnShare;

    /**
     * Key the phone screen uses to pass the validated number.
     */
    public static final String EXTRA_FRIEND_PHONE_NUMBER = "extra_friend_phone_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_setting_deviceshare_friend_activity);

        Intent intent = getIntent();
        mDeviceShareMac = intent.getStringExtra(PurifierSettingDeviceShare.DEVICE_SHARE_MAC);
        mFirendPhoneNumber = intent.getStringExtra(EXTRA_FRIEND_PHONE_NUMBER);

        findView();
        initView();
        setupView();
    }

    private void setupView() {
        mFriendDescribe.setText(mFirendPhoneNumber);
    }

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_deviceShare_friend_title);
        mFriendDescribe = (TextView) findViewById(R.id.setting_deviceShare_friend_describe);
        mBtnShare = (TextView) findViewById(R.id.setting_deviceShare_friend_btn_share);
    }

    private void initView() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnShare.setOnClickListener(this);

        // The debug tap is only registered when the flag is set; otherwise the title bar has just
        // its back button.
        if (Config.DEBUG_OPERATION) {
            mTitleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dumpInfo();
                }
            });
        }
    }

    private void dumpInfo() {
        // Declared final so the anonymous callback below can write the lookup result into it.
        final TextView debugInfoView = (TextView) findViewById(R.id.debug_info_tv);
        RESTfulCallback<OAuthOpenIdResponse> getOpenIdCallback = new RESTfulCallback<OAuthOpenIdResponse>() {
            @Override
            public void onStart() {
                LogUtil.d("===== Start to dump =====");
            }

            @Override
            public void onResponse(int status, OAuthOpenIdResponse data) {
                // A null body is treated as no open id found. The debug view is made visible in
                // both branches so the outcome is always shown. onError is empty, so transport
                // failures leave the view as it was.
                if (data != null) {
                    String open_id = data.getOpen_id();
                    LogUtil.d("Get Open Id onResponse status:" + status + "; response:"
                            + data.toString() + "; open_id:" + open_id);
                    debugInfoView.setVisibility(View.VISIBLE);
                    debugInfoView.setText(String.format("open_id: %s;", open_id));
                } else {
                    ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareFriend.this,
                            R.string.toast_failure_query_open_id, Toast.LENGTH_SHORT);
                    debugInfoView.setVisibility(View.VISIBLE);
                    debugInfoView.setText(getString(R.string.toast_failure_query_open_id));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        };

        ChxRestful.getInstance().getOpenIdByPhoneNumber(mFirendPhoneNumber, getOpenIdCallback);
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_deviceShare_friend_btn_share) {
            shareDevice();
        }
    }

    private void shareDevice() {
        // First step only. The share request is made from mGetOpenIdCallback once the open id is
        // known.
        ChxRestful.getInstance().getOpenIdByPhoneNumber(mFirendPhoneNumber, mGetOpenIdCallback);
    }

    /**
     * This field initializer refers to mDeviceShareCallBack, which is declared later. It only
     * reads that field when a response arrives, after construction has set both fields.
     */
    private RESTfulCallback<OAuthOpenIdResponse> mGetOpenIdCallback = new RESTfulCallback<OAuthOpenIdResponse>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(int status, OAuthOpenIdResponse response) {
            if (response != null) {
                String open_id = response.getOpen_id();
                LogUtil.d("Get Open Id onResponse status:" + status + "; response:"
                        + response.toString() + "; open_id:" + open_id);
                // The device is looked up again by the MAC from the intent, at the moment of
                // sharing.
                ChxDevice chxDevice = ChxDeviceManager.getInstance().getDevice(mDeviceShareMac);
                ChxRestful.getInstance().shareDeviceByOpenId(chxDevice, open_id, mDeviceShareCallBack);
            } else {
                ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareFriend.this,
                        R.string.toast_failure_query_open_id, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            LogUtil.e("Get Open Id onError code:" + errorCode + "; info:" + errorMessage);
            ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareFriend.this,
                    R.string.toast_failure_query_open_id, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Receives the raw retrofit Response so that, on failure, the error body can still be read.
     */
    private RESTfulCallback<Response<DeviceApi.ShareDeviceResponse>> mDeviceShareCallBack = new RESTfulCallback<Response<DeviceApi.ShareDeviceResponse>>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(int status, Response<DeviceApi.ShareDeviceResponse> data) {
            // Only 200 is treated as success; every other status goes to error-body parsing.
            if (status == 200) { // Success
                ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareFriend.this,
                        R.string.toast_share_device_success, Toast.LENGTH_SHORT);
            } else {
                try {
                    // errorBody().string() reads the body stream and may throw IOException. Gson
                    // returns null for an empty body, and the next line then falls back to the
                    // status number. For example, a 403 with an empty body puts "403" into the
                    // failure message.
                    XLinkErrorBody body = new Gson().fromJson(data.errorBody().string(), XLinkErrorBody.class);
                    String errorMessage = getString(R.string.toast_share_device_failure,
                            body != null ? getErrorInfo(body) : String.valueOf(status));
                    ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareFriend.this, errorMessage, Toast.LENGTH_SHORT);
                } catch (IOException e) {
                    LogUtil.e("Share device failure exception: " + e);
                } catch (JsonSyntaxException e) {
                    LogUtil.e("Share device failure exception: " + e);
                    ToastShowUtil.showSingleSmartisanToast(PurifierSettingDeviceShareFriend.this,
                            getString(R.string.toast_share_device_failure, String.valueOf(status)), Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Transport-level failure: a plain toast with just the error code.
            Toast.makeText(PurifierSettingDeviceShareFriend.this, "onError code:" + errorCode, Toast.LENGTH_SHORT).show();
        }

        private String getErrorInfo(XLinkErrorBody body) {
            // Maps the numeric code in the parsed error body to the helper's description text.
            String errorCauseStr = XLinkErrorCodeHelper.getErrorCodeDescStr(body.getError().getCode());
            return errorCauseStr;
        }
    };
}
