/*
 * Debug screen that looks up the device by the address passed in the intent, wraps it as a
 * HumidifierDevice and shows its dump text. The text is redrawn in onStart and on each
 * DataPointUpdateEvent carrying the same address, received on the main thread between onStart and
 * onStop. The refresh button asks the device for all data points, and the replies come back as
 * those events. If the address is unknown, the activity finishes before any view is set.
 */
package com.draberen.smarthome.app.humidifier.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import smartisan.widget.SmartisanComboTitleBar;

/**
 * 数据点调试页面: every data point of one humidifier with its name and meaning, refreshed on each
 * report; the button asks the device to send all of them again.
 */
public class DebugHumidifierDPActivity extends AppCompatActivity {
    private static final String EXTRA_DEVICE_MAC_ADDR = "DEVICE_MAC_ADDR";

    private String mMacAddress;
    private HumidifierDevice mHumidifierDevice;
    private TextView mTvDpInfo;

    /**
     * Callers pass the device address, the only extra this screen reads.
     */
    public static void start(Activity activity, String mac) {
        Intent intent = new Intent(activity, DebugHumidifierDPActivity.class);
        intent.putExtra(EXTRA_DEVICE_MAC_ADDR, mac);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMacAddress = getIntent().getStringExtra(EXTRA_DEVICE_MAC_ADDR);
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mMacAddress);
        // Unknown address: finish at once; onStart sees the null device field and skips its work.
        if (device == null) {
            finish();
            return;
        }
        mHumidifierDevice = new HumidifierDevice(device);
        setContentView(R.layout.activity_debug_humidifier_dp);
        mTvDpInfo = (TextView) findViewById(R.id.tv_debug_dp_info);
        SmartisanComboTitleBar titleBar = (SmartisanComboTitleBar) findViewById(R.id.debug_device_title_bar);
        titleBar.setCenterContentText(mHumidifierDevice.getName());
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_refresh_dp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHumidifierDevice.forceGetAllDP();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reached after finish() in onCreate, when no views were inflated, so nothing is shown and
        // the bus stays unregistered.
        if (mHumidifierDevice == null) {
            return;
        }
        mTvDpInfo.setText(mHumidifierDevice.getDumpInfo());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked because onStart may have returned before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        // Events are filtered by address, so updates for other devices do not redraw this screen.
        if (mMacAddress.equals(event.getMacAddress())) {
            mTvDpInfo.setText(mHumidifierDevice.getDumpInfo());
        }
    }
}
