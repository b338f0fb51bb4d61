/*
 * onCreate checks that the repository holds the humidifier with the given address, registers for
 * data point events and starts a BLE scan by SENSOR_NAME. The first scan result stops the scan and
 * calls requestPairing, which stores the sensor's name and address through JT_HT_Device, sets
 * mPairing, sends the pair request and posts a timeout message. Pairing ends in finishPairing,
 * either when a data point event shows hasPaired() or when the timeout fires and hasPaired() gives
 * the result. While mPairing is set, scan results and failures are ignored; failures bring back
 * the action button for another scan.
 */
package com.draberen.smarthome.app.humidifier.pairing;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.app.humidifier.main.HumidifierParamRepository;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.JT_HT_Device;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.SearchBLEDevice;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.BluetoothUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加蓝牙温湿度计: scans for the sensor nearby, stores its name and address in the humidifier's
 * "ble_info" property, asks the humidifier to pair with it (data point 37 = 1) and waits for the
 * BLE state data point to report it paired, at most PAIRING_TIMEOUT ms.
 */
public class PairingMainActivity extends AppCompatActivity {
    public static final String EXTRA_DEVICE_MAC_ADDR = "DEVICE_MAC_ADDR";
    public static final String SENSOR_NAME = "JT-HT-V1";
    /**
     * Both values are milliseconds: the first goes to SearchBLEDevice, the second is the handler
     * delay.
     */
    public static final int SCAN_TIMEOUT = 30000;
    public static final int PAIRING_TIMEOUT = 30000;
    /**
     * Ties onActivityResult to the Bluetooth enable prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1000;
    private static final int MSG_PAIRING_TIMEOUT = 1;

    private String mDevMacAddress;
    private HumidifierDevice mHumidifierDevice;
    private SearchBLEDevice mSearchBLEDevice;
    /**
     * True from requestPairing until finishPairing; while it is set, scan callbacks are skipped
     * and data point events may complete pairing.
     */
    private boolean mPairing = false;

    private TextView mStatusText;
    private View mProgress;
    private TextView mBtnAction;

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * activity, the main thread, and the timeout runs alongside UI code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAIRING_TIMEOUT) {
                // The device state is checked one last time, so a pairing that finished without an
                // event in time still counts as success.
                finishPairing(mHumidifierDevice.hasPaired());
            }
        }
    };

    public static void start(Activity activity, String mac) {
        Intent intent = new Intent(activity, PairingMainActivity.class);
        intent.putExtra(EXTRA_DEVICE_MAC_ADDR, mac);
        activity.startActivity(intent);
        // Applies the sub-screen entry transition; the finish() override applies the matching
        // exit.
        ActivitySwitchUtil.enterSub(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevMacAddress = getIntent().getStringExtra(EXTRA_DEVICE_MAC_ADDR);
        mHumidifierDevice = HumidifierParamRepository.getInstance().getDevice();
        // The main screen holds the humidifier in the repository; without it there is nothing to pair.
        if (mHumidifierDevice == null || !mHumidifierDevice.getMacAddress().equals(mDevMacAddress)) {
            // Leaving before mSearchBLEDevice is created makes onDestroy skip the bus unregister,
            // matching the fact that it never registered.
            finish();
            return;
        }
        setContentView(R.layout.humidifier_pairing_activity);
        TitleBarCustom titleBar = findViewById(R.id.pairing_title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStatusText = findViewById(R.id.pairing_status_text);
        mProgress = findViewById(R.id.pairing_progress);
        mBtnAction = findViewById(R.id.pairing_action);
        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        // The scan carries its own timeout, reported through onScanFailed with
        // SEARCH_FAILED_TIMEOUT.
        mSearchBLEDevice = new SearchBLEDevice(this, SCAN_TIMEOUT);
        mSearchBLEDevice.setCallback(mSearchCallback);
        // Registered before the first scan, and onDestroy unregisters under the same
        // mSearchBLEDevice null check.
        EventBus.getDefault().register(this);
        startSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so finishPairing cannot run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mSearchBLEDevice != null) {
            // The callback is cleared before stopping, so a late result cannot start a pairing.
            mSearchBLEDevice.setCallback(null);
            mSearchBLEDevice.stopSearch();
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read; the switch state is checked again, so declining the prompt
        // leaves the Bluetooth-off state with the action button.
        if (requestCode == REQUEST_ENABLE_BT && BluetoothUtil.isOpenBluetoothSwitch(this)) {
            startSearch();
        }
    }

    private void startSearch() {
        // With Bluetooth off, the off message and action button are shown, the enable prompt is
        // requested, and scanning resumes from onActivityResult.
        if (!BluetoothUtil.isOpenBluetoothSwitch(this)) {
            showState(R.string.pairing_bluetooth_off, false);
            BluetoothUtil.requestBluetoothSwitch(this, REQUEST_ENABLE_BT, true);
            return;
        }
        showState(R.string.pairing_searching, true);
        // Stopping first means a retry from the action button always begins from a stopped scan.
        mSearchBLEDevice.stopSearch();
        mSearchBLEDevice.searchDeviceByName(SENSOR_NAME);
    }

    /**
     * busy shows the progress and hides the action button; idle does the reverse, so a retry is
     * offered only when nothing is running.
     */
    private void showState(int textId, boolean busy) {
        mStatusText.setText(textId);
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        mBtnAction.setVisibility(busy ? View.GONE : View.VISIBLE);
    }

    /** Found: the sensor's identity goes to the humidifier's property, then the pairing request. */
    private void requestPairing(BluetoothDevice sensor) {
        // The raw ChxDevice is fetched again for the property write; if the manager no longer has
        // it, name and address are not stored, but the pair request is still sent.
        ChxDevice chxDevice = ChxDeviceManager.getInstance().getDevice(mDevMacAddress);
        if (chxDevice != null) {
            JT_HT_Device jtHtDevice = new JT_HT_Device(chxDevice);
            jtHtDevice.setName(sensor.getName());
            jtHtDevice.setAddress(sensor.getAddress());
        }
        // Set before sending, so any further scan results are already ignored.
        mPairing = true;
        showState(R.string.pairing_connecting, true);
        mHumidifierDevice.requestPairJTHT();
        // Example: the request goes out at time t; if no paired event arrives by t + 30000 ms, the
        // handler calls finishPairing(hasPaired()).
        mHandler.sendEmptyMessageDelayed(MSG_PAIRING_TIMEOUT, PAIRING_TIMEOUT);
    }

    private void finishPairing(boolean success) {
        mPairing = false;
        // Removing the timeout stops a success by event from also running the timeout path later.
        mHandler.removeMessages(MSG_PAIRING_TIMEOUT);
        if (success) {
            ToastShowUtil.showSingleSmartisanToast(this, R.string.pairing_add_success, Toast.LENGTH_SHORT);
            // Success closes the screen; failure keeps it open with the action button for another
            // scan.
            finish();
        } else {
            showState(R.string.pairing_add_failure, false);
            ToastShowUtil.showSingleSmartisanToast(this, R.string.pairing_add_failure, Toast.LENGTH_SHORT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        // All three must hold: a request is in progress, the event is for this humidifier, and its
        // BLE state is already paired; other data point updates leave the wait running.
        if (mPairing && mDevMacAddress.equals(event.getMacAddress()) && mHumidifierDevice.hasPaired()) {
            finishPairing(true);
        }
    }

    private SearchBLEDevice.SearchCallback mSearchCallback = new SearchBLEDevice.SearchCallback() {
        @Override
        public void onScanResult(ScanResult result) {
            // Null results, and results that arrive during pairing, are skipped; the scan was
            // started with SENSOR_NAME, so the first result is taken as the sensor.
            if (mPairing || result == null) {
                return;
            }
            mSearchBLEDevice.stopSearch();
            requestPairing(result.getDevice());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (mPairing) {
                return;
            }
            mSearchBLEDevice.stopSearch();
            // A timeout means no sensor was found within SCAN_TIMEOUT; any other code is shown as
            // a search failure.
            showState(errorCode == SearchBLEDevice.SEARCH_FAILED_TIMEOUT
                    ? R.string.pairing_not_found : R.string.pairing_search_failure, false);
        }
    };
}
