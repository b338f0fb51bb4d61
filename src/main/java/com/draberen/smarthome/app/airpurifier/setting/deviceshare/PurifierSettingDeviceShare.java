/*
 * Lists who the device has already been shared with, and leads to the screens that share it
 * further or show one share. The device MAC arrives as an intent extra and is resolved to a
 * ChxDevice once in onCreate. Every onStart reloads the share records through ChxRestful, and the
 * callback fills the adapter that initViews installed. Tapping the phone entry opens the
 * phone-number screen with the same MAC. Tapping a row opens the detail screen with that row's
 * invite code, time and name.
 */
package com.draberen.smarthome.app.airpurifier.setting.deviceshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.deviceshare.adapter.ShareUserAdapter;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.ShareDeviceListResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PurifierSettingDeviceShare extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the device MAC. The phone, friend and detail screens read it back with
     * the same key.
     */
    public static final String DEVICE_SHARE_MAC = "device_share_mac";
    private String mDeviceShareMac = null;
    private ChxDevice mChxDevice = null;

    private TitleBarCustom mTitleBar;
    private View mShareDeviceByPhoneNumber;
    private ListView mShareList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_setting_deviceshare_activity);

        mDeviceShareMac = getIntent().getStringExtra(DEVICE_SHARE_MAC);
        // Resolves the MAC to a device once. If the manager returns null, the activity is
        // finished.
        mChxDevice = ChxDeviceManager.getInstance().getDevice(mDeviceShareMac);
        if (mChxDevice == null) {
            LogUtil.e("Finish the device share activity, the mac device is not exist. mac:" + mDeviceShareMac);
            finish();
        }

        findViews();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, not only the first, so the list is reloaded on return from the
        // other screens, for example after an invite is cancelled in the detail screen.
        fetchUserList();
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the ActivitySwitchUtil.enterSub call made when this flow's screens are
        // opened. Back-button and normal finishes both pass through here.
        ActivitySwitchUtil.exitSub(this);
    }

    public void findViews() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_deviceShare_title);
        mShareDeviceByPhoneNumber = findViewById(R.id.setting_deviceShare_shareTo_phone);
        mShareList = (ListView) findViewById(R.id.setting_deviceShare_list);
        // Row taps are routed to onItemClick.
        mShareList.setOnItemClickListener(this);
    }

    public void initViews() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mShareDeviceByPhoneNumber.setOnClickListener(this);

        // The adapter starts with no data. updateUserList later fetches it back from the ListView
        // and casts it, so it must stay a ShareUserAdapter.
        ShareUserAdapter adapter = new ShareUserAdapter(this);
        mShareList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_deviceShare_shareTo_phone) {
            // Start pick activity
            startPickActivity();
        }
    }

    private void startPickActivity() {
        Intent intent = new Intent(this, PurifierSettingDeviceSharePhone.class);
        intent.putExtra(DEVICE_SHARE_MAC, mDeviceShareMac);
        startActivity(intent);
        ActivitySwitchUtil.enterSub(this);
    }

    private void fetchUserList() {
        // onResponse passes the payload on whatever the status is. onError only logs, so the rows
        // already shown stay in place.
        RESTfulCallback<List<ShareDeviceListResponse>> fetchRestCallback = new RESTfulCallback<List<ShareDeviceListResponse>>() {
            @Override
            public void onStart() {
                LogUtil.d("fetch user onStart");
            }

            @Override
            public void onResponse(int status, List<ShareDeviceListResponse> datas) {
                LogUtil.d("fetch user onResponse status:" + status);
                updateUserList(datas);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.d("fetch user onError code:" + errorCode + "; info:" + errorMessage);
            }
        };

        // Asks for the share records of the device resolved in onCreate.
        ChxRestful.getInstance().getDeviceShareList(mChxDevice, fetchRestCallback);
    }

    private void updateUserList(List<ShareDeviceListResponse> datas) {
        List<ShareDeviceListResponse> deviceList = datas;
        // A null payload becomes an empty list, so the adapter is cleared rather than handed null.
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        ShareUserAdapter adapter = (ShareUserAdapter) mShareList.getAdapter();
        adapter.setData(deviceList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item at the tapped position is taken from the adapter and cast to
        // ShareDeviceListResponse.
        Object item = mShareList.getAdapter().getItem(position);
        ShareDeviceListResponse clickedShareInfo = (ShareDeviceListResponse) item;
        Intent intent = new Intent(this, PurifierSettingDeviceShareDetail.class);
        // The MAC is taken from the resolved device rather than the incoming extra. The next three
        // extras use the keys the detail screen reads.
        intent.putExtra(DEVICE_SHARE_MAC, mChxDevice.getMacAddress());
        intent.putExtra(PurifierSettingDeviceShareDetail.EXTRA_DEVICE_SHARE_INVITE_CODE, clickedShareInfo.invite_code);
        intent.putExtra(PurifierSettingDeviceShareDetail.EXTRA_DEVICE_SHARE_INVITE_TIME, clickedShareInfo.gen_date);
        intent.putExtra(PurifierSettingDeviceShareDetail.EXTRA_DEVICE_SHARE_INVITE_NAME, clickedShareInfo.to_name);
        startActivity(intent);
        ActivitySwitchUtil.enterSub(this);
    }
}
