/*
 * Connects to a humidifier over Bluetooth LE, sends it Wi-Fi provisioning commands, and then finds
 * and adds it through the ChxRestful cloud client, logging every step to an on-screen text view.
 * Pressing the link button scans for a device by name, connects GATT on the first result, enables
 * indications on one characteristic and, three seconds later, asks for the device MAC. When that
 * write is acknowledged, the MAC is stored and a background thread writes the command list,
 * waiting on mWaitForResponseLock, which onCharacteristicWrite notifies. The scan button looks the
 * stored or typed MAC up through the cloud scan and adds the match once the cloud is connected.
 * All delayed steps run as messages on mHandler.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.BoringUtil;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.H3xxBLEATCommand;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.ScanCallbackListener;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.libcommonutil.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DebugLinkHumidifierByBLEActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag shared by every Log.e call and by appendTitleInfo and appendSubInfo.
     */
    private static final String TAG = "wdebug";

    /**
     * Delay in milliseconds before MSG_ADD_DEVICE is handled after a cloud scan match, and between
     * reposts while the cloud is disconnected.
     */
    private static int DELAY_CONNECT_SEND_MSG = 2000;

    /**
     * Handler message codes; with STOP_LESCAN, MSG_SEND_COMMAND_READY and MSG_GET_BLE_MAC they
     * must stay distinct, since one switch in mHandler dispatches all of them.
     */
    private static final int MSG_UPDATE_DEBUG_MESSAGE = 10;
    private static final int MSG_SCAN_DEVICE = 6;
    private static final int MSG_ADD_DEVICE = 7;
    private final String at1 = "0105776c747269";
    private final String at2 = "02086161616173737373";
    private final String at3 = "03020908";
    private final String at4 = "040130";
    private final String[] ats = new String[]{at1, at2, at3, at4};


    private final byte[] at1_b = new byte[]{1, 5, 119, 108, 116, 114, 105};
    private final byte[] at2_b = new byte[]{2, 8, 97, 97, 97, 97, 115, 115, 115, 115};
    /**
     * Fixed payload sent as command AT3 by sendATCommandByIndex.
     */
    private final byte[] at3_b = new byte[]{3, 2, 9, 8};
    /**
     * The two AT4 payloads; sendATCommandByIndex picks one from mTargetIs5G.
     */
    private final byte[] at4_b_24g = new byte[]{4, 1, 48};
    private final byte[] at4_b_5g = new byte[]{4, 1, 49};
    private static final byte AT1 = 1;
    private static final byte AT2 = 2;
    private static final byte AT3 = 3;
    private static final byte AT4 = 4;
    /**
     * BSSID of the Wi-Fi the phone is on at creation; command 8 of the send thread encodes it.
     */
    private String mApMac;


    /**
     * Whole log text, grown by the two append methods and re-rendered in full each time.
     */
    private StringBuilder mSB = new StringBuilder();

    /**
     * Launches this screen; it takes no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DebugLinkHumidifierByBLEActivity.class));
    }

    private Button mBtnSendBleC;
    private ScrollView mDebugScrollRoot;
    private TextView mTvLog;
    private EditText mEdtApName;
    private EditText mEdtApPWD;
    private EditText mEdtDevMac;

    /**
     * Bluetooth setup may open the system enable dialog, so the views are bound first and the
     * Wi-Fi fields filled after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_ble_activity);
        initView();
        initBluetooth();
        setupView();
    }

    /**
     * Drops the link when the screen leaves view; the GATT object stays until onDestroy closes it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Releases the GATT client; any later callback on it cannot reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
    }

    /**
     * If the user turned Bluetooth on from the dialog checkBluetootheSwitch opened, the adapter is
     * fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            initBluetooth();
        }
    }

    /**
     * The scan button uses the typed MAC only while mBleMac is empty, so a MAC already read from
     * the humidifier takes precedence over the text field.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scan_device) {
            String mac = mEdtDevMac.getText().toString().trim();
            if (TextUtils.isEmpty(mBleMac)) {
                mBleMac = mac;
            }
            processStartScanDevice();
        } else if (id == R.id.btn_link_module_humidifier) {
            scanUUID();
        }
    }

    /**
     * Guards the cloud scan: without a MAC it only logs a message and returns.
     */
    private void processStartScanDevice() {
        if (TextUtils.isEmpty(mBleMac)) {
            appendSubInfo("\u65e0\u6cd5\u626b\u63cf\u8bbe\u5907, mac \u4e3a\u7a7a");
            return;
        }
        startScanDeviceTask(mBleMac);
    }

    /**
     * First byte of the last command sent through sendCommand; onCharacteristicWrite compares the
     * written value against it. Writes made by the send thread leave it unchanged.
     */
    private byte mCurCommandIndex = -1;
    /**
     * Created with the no-argument constructor on the activity's main thread, so each case below
     * runs there, whichever thread posted the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Posted three seconds after service discovery; reads the device MAC through the
                // indicated characteristic.
                case MSG_GET_BLE_MAC:
                    sendCommand(H3xxBLEATCommand.AT_GET_MAC);
                    break;
                case MSG_UPDATE_DEBUG_MESSAGE:
                    String str = (String) msg.obj;
                    appendTitleInfo(str);
                    break;
                // Posted four seconds after the AT4 write to begin the cloud lookup of the
                // humidifier.
                case MSG_SCAN_DEVICE:
                    processStartScanDevice();
                    break;
                // Carries the ChxDevice found by the cloud scan in msg.obj.
                case MSG_ADD_DEVICE:
                    String info = "\u4e91\u7aef\u5df2\u8fde\u63a5: " + ChxRestful.getInstance().isConnectCloud();
                    appendSubInfo(info);
                    if (ChxRestful.getInstance().isConnectCloud()) {
                        // Added only when the cloud reports connected; otherwise the branch below
                        // reposts.
                        ChxDevice devObj = (ChxDevice) msg.obj;
                        startAddDeviceTask(devObj);
                    } else if (!isDestroyed()) {
                        // While the cloud link is down, the same device is re-posted every
                        // DELAY_CONNECT_SEND_MSG ms until the activity is destroyed.
                        Message newMsg = Message.obtain(this, MSG_ADD_DEVICE, msg.obj);
                        mHandler.sendMessageDelayed(newMsg, DELAY_CONNECT_SEND_MSG);
                    }
                    break;
                // Posted two seconds after the device MAC is received; startSendThread ignores it
                // if a run is already active.
                case MSG_SEND_COMMAND_READY:
                    appendTitleInfo("\u51c6\u5907\u7ed9\u8bbe\u5907\u914d\u7f51");
                    startSendThread();
                    break;
                // Posted sixty seconds after scanUUID starts; stops whichever scan API that method
                // used.
                case STOP_LESCAN:
                    Log.e(TAG, "Handle message to stop scan ble");
                    if (Build.VERSION.SDK_INT >= 21) {
                        mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                    } else {
                        mBluetoothAdapter.stopLeScan(leScanCallback);
                    }
                    break;
            }
        }
    };

    /**
     * 扫描BLE的回调
     */
    private BluetoothDevice mDevice = null;
    /**
     * API 21+ scan results; the scan filter in scanUUID limits them to devices with the test name.
     */
    private ScanCallback scanCallback = new ScanCallback() {


        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every field of the result is logged before connecting, for debugging.
            dumpDevice(result);
            mDevice = result.getDevice();
            // Scanning stops on the first result, so only one device is ever connected per scan.
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(this);
            // The returned GATT client is stored before any callback, since
            // onConnectionStateChange calls discoverServices on this field. autoConnect is false,
            // so a direct connection is attempted.
            mBluetoothGatt = mDevice.connectGatt(DebugLinkHumidifierByBLEActivity.this, false, mGattCallback);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult each : results) {
                String str = "\u84dd\u7259\u8bbe\u5907 onBatchScanResults:" + each.toString();
                appendSubInfo(str);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            String str = "\u84dd\u7259\u8bbe\u5907\u626b\u63cf\u9519\u8bef:" + errorCode;
            appendSubInfo(str);
        }

        // Builds one multi-line log entry from the device and its advertisement record. It reads
        // getScanRecord without a null check.
        private void dumpDevice(ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String dd = "  Device name: " + device.getName();
            String dd1 = "  Device address: " + device.getAddress();
            String dd2 = "  Device service UUIDs: " + Arrays.toString(device.getUuids());
            ScanRecord scanRecord = result.getScanRecord();
            String rr = "  Record advertise flags: 0x" + Integer.toHexString(scanRecord.getAdvertiseFlags());
            String rr1 = "  Record Tx power level: " + scanRecord.getTxPowerLevel();
            String rr2 = "  Record mDevice name: " + scanRecord.getDeviceName();
            String rr3 = "  Record service UUIDs: " + scanRecord.getServiceUuids();
            String rr4 = "  Record service data: " + scanRecord.getServiceData();
            String rr5 = "  Record Bytes: " + NumUtil.bytesToHexString(scanRecord.getBytes());
            String rr6 = "   Record toString: " + scanRecord.toString();

            String str = dd + "\n" + dd1 + "\n" + dd2 + "\n" + rr + "\n" + rr1 + "\n" + rr2 + "\n" + rr3 + "\n"
                    + rr4 + "\n" + rr5 + "\n" + rr6 + "\n";
            appendSubInfo(str);
        }
    };
    /**
     * Pre-API-21 scan callback; it only logs the raw record and RSSI and never connects.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e(TAG, "scandata:" + NumUtil.bytesToHexString(scanRecord) + " rssi:" + rssi);
        }
    };

    /**
     * Humidifier MAC: read from the device after connection or, if still empty, taken from the MAC
     * text field. processStartScanDevice scans the cloud for it.
     */
    private String mBleMac;

    /**
     * Client configuration descriptor of the characteristic, written in onServicesDiscovered.
     */
    private BluetoothGattDescriptor gattDescriptor;
    /**
     * Characteristic every command is written to; null until services are discovered, which makes
     * sendCommand a no-op before then.
     */
    private BluetoothGattCharacteristic gattCharacteristic;
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        /**
         * 连接状态变化时的回调
         * @param gatt GATT 客户端
         * @param status 状态码
         * @param newState 新状态
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    appendSubInfo("\u8fde\u63a5\u72b6\u6001:\u3000CONNECTED");
                    // Service discovery starts as soon as the link is up; its result arrives in
                    // onServicesDiscovered.
                    String info = "\u542f\u52a8\u670d\u52a1\u53d1\u73b0:" + mBluetoothGatt.discoverServices();
                    appendSubInfo(info);
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    appendSubInfo("\u542f\u52a8\u670d\u52a1\u53d1\u73b0: DISCONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    appendSubInfo("\u542f\u52a8\u670d\u52a1\u53d1\u73b0: CONNECTING");
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    appendSubInfo("\u542f\u52a8\u670d\u52a1\u53d1\u73b0: DISCONNECTING");
                    break;


            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                dumpSupportedGattService(gatt);
                // Service ffa0 and characteristic ffa1 carry all command traffic.
                BluetoothGattService mbbService = gatt.getService(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
                gattCharacteristic = mbbService.getCharacteristic(UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb"));
                // setCharacteristicNotification only enables delivery inside the Android stack;
                // the peripheral is told through the descriptor written below.
                String msg = String.valueOf(gatt.setCharacteristicNotification(gattCharacteristic, true));
                appendSubInfo("\u6210\u529f\u53d1\u73b0\u670d\u52a1 notify " + msg);
                // 0x2902 is the standard Client Characteristic Configuration descriptor; writing
                // the indication value asks the device to send indications.
                gattDescriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(gattDescriptor);

                dumpSupportedGattService(gatt);
                // The MAC request waits three seconds, so the descriptor write can finish first.
                // BluetoothGatt runs one operation at a time, so a write issued while the
                // descriptor write is pending is rejected.
                mHandler.sendEmptyMessageDelayed(MSG_GET_BLE_MAC, 3 * 1000);
            } else {
                Log.e(TAG, "\u670d\u52a1\u53d1\u73b0\u5931\u8d25\uff0c\u9519\u8bef\u7801\u4e3a:" + status);
            }
        }

        // Called when a characteristic write completes; characteristic.getValue() here holds the
        // bytes that were written.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String str = "\u5199\u5165\u56de\u8c03 " + status + "; receive:" + NumUtil.bytesToHexString(characteristic.getValue());
            appendSubInfo(str);
            // Wakes the send thread, which waits on this lock after each successful write, so the
            // next command can go out before its five-second timeout.
            synchronized (mWaitForResponseLock) {
                mWaitForResponseLock.notifyAll();
            }

            // The first byte of each command is its index, so it identifies which write finished.
            byte commandIndex = characteristic.getValue()[0];
            // Only the command last sent through sendCommand advances; any other completion is
            // logged and ignored.
            if (mCurCommandIndex == commandIndex) {
                if (H3xxBLEATCommand.AT_GET_MAC[0] == commandIndex) {

                    // Drops the first four characters of the converted value and keeps the rest as
                    // the MAC; for example, a 16-character string leaves 12 characters.
                    String mac = NumUtil.bytesToHexString(characteristic.getValue());
                    if (mac.length() > 4) {
                        mBleMac = mac.substring(4);

                        String msg = "\u83b7\u5f97\u52a0\u6e7f\u5668 MAC:" + mBleMac;
                        appendSubInfo(msg);
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_COMMAND_READY, 2 * 1000);
                    }

                } else if (commandIndex == AT1) {
                    // AT1 to AT4 chain one after another: each completed write sends the next, and
                    // AT4 ends the chain.
                    sendATCommandByIndex(AT2);
                } else if (commandIndex == AT2) {
                    sendATCommandByIndex(AT3);
                } else if (commandIndex == AT3) {
                    sendATCommandByIndex(AT4);
                }
            } else {
                appendSubInfo("\u975e\u7b49\u5f85\u547d\u4ee4\uff0c\u820d\u5f03");
            }
        }

        // Read and change callbacks only log the value; the provisioning flow does not depend on
        // them.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String str = "\u8bfb\u53d6\u56de\u8c03 " + status + "; receive:" + NumUtil.bytesToHexString(characteristic.getValue());
            appendSubInfo(str);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String str = "\u6570\u636e\u8fd4\u56de\u56de\u8c03:" + NumUtil.bytesToHexString(characteristic.getValue());
            appendSubInfo(str);
        }
    };


    /**
     * Reads the target Wi-Fi from the form and the current network band, then starts the AT1 to
     * AT4 chain that onCharacteristicWrite continues.
     */
    private void processLinkModuleHumidifier() {
        mTargetSSID = mEdtApName.getText().toString();
        mTargetPWD = mEdtApPWD.getText().toString();
        mTargetIs5G = NetUtil.is5GWifi(this);

        String str = "SSID:" + mTargetSSID + "; PWD:" + mTargetPWD + "; is5G:" + mTargetIs5G;
        appendSubInfo(str);
        sendATCommandByIndex(AT1);
    }

    /**
     * Message code for the delayed MAC request posted after service discovery.
     */
    private static final int MSG_GET_BLE_MAC = 9;

    /**
     * Builds the command for one chained step and writes it through sendCommand, which records its
     * index. An index outside AT1 to AT4 leaves cmd null, and nothing is sent.
     */
    private void sendATCommandByIndex(int index) {
        byte[] cmd = null;
        switch (index) {
            case AT1:
                // Unlike the send thread, this path passes the SSID and password to
                // buildTLVCommand uncut.
                cmd = H3xxBLEATCommand.buildTLVCommand((byte) 1, mTargetSSID);
                break;
            case AT2:
                cmd = H3xxBLEATCommand.buildTLVCommand((byte) 2, mTargetPWD);
                break;
            case AT3:
                cmd = at3_b;
                break;
            case AT4:
                // The last step also schedules the cloud scan four seconds later, whether or not
                // the write succeeds.
                cmd = mTargetIs5G ? at4_b_5g : at4_b_24g;
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_DEVICE, 4 * 1000);
                break;
        }
        if (cmd != null) {
            sendCommand(cmd);
        }
    }

    /**
     * Binds the views used by the log and the Wi-Fi form; the scan buttons' click handling is not
     * set up here.
     */
    private void initView() {
        mBtnSendBleC = (Button) findViewById(R.id.btn_link_module_humidifier);
        mDebugScrollRoot = (ScrollView) findViewById(R.id.debug_root);
        mTvLog = (TextView) findViewById(R.id.tv_log);
        mEdtApName = (EditText) findViewById(R.id.edt_ap_name);
        mEdtApPWD = (EditText) findViewById(R.id.edt_ap_pwd);
        mEdtDevMac = (EditText) findViewById(R.id.edt_device_mac);
    }

    /**
     * Pre-fills the form from the phone's current Wi-Fi. The password comes from
     * BoringUtil.getPwdSSID for that SSID, and mApMac is captured once here.
     */
    private void setupView() {
        String apSSID = NetUtil.getCurrentSSID(this);
        mEdtApName.setText(apSSID);
        mEdtApPWD.setText(BoringUtil.getPwdSSID(apSSID));
        mApMac = NetUtil.getCurrentBSSID(this);
    }

    /**
     * Adapter may be null if the device has no Bluetooth; checkBluetootheSwitch handles that by
     * asking to enable it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Fetches the adapter and, if it is missing or off, opens the system enable dialog;
     * onActivityResult calls this again on success.
     */
    private void initBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        checkBluetootheSwitch();
    }

    /**
     * STOP_LESCAN shares the message switch, so its value must differ from the other codes.
     * DELAY_STOP_LESCAN is 60,000 ms. REQUEST_ENABLE_BT tags the enable-Bluetooth request.
     */
    private static final int STOP_LESCAN = 1;
    private static final int DELAY_STOP_LESCAN = 1000 * 60;
    private static final int REQUEST_ENABLE_BT = 1000;

    /**
     * Starts the enable request when the adapter is missing or off; the result comes back through
     * onActivityResult.
     */
    private void checkBluetootheSwitch() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Starts a BLE scan: on API 21+ filtered by device name and handled by scanCallback, otherwise
     * filtered by a service UUID and handled by leScanCallback. A stop is scheduled one minute
     * later in both cases.
     */
    private void scanUUID() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appendTitleInfo("\u626b\u63cf\u84dd\u7259\u8bbe\u5907, \u540d\u79f0:" + TEST_DEVICE_NAME);
            BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            List<ScanFilter> mFilterList = new ArrayList<>();
            // Only advertisements whose device name equals TEST_DEVICE_NAME pass the filter.
            ScanFilter mScanFilter = new ScanFilter.Builder()
                    .setDeviceName(TEST_DEVICE_NAME)
                    .build();
            mFilterList.add(mScanFilter);

            ScanSettings mScanSettings = new ScanSettings.Builder().build();
            mBluetoothLeScanner.startScan(mFilterList, mScanSettings, this.scanCallback);
        } else {
            // The legacy API filters by service UUID instead of by name.
            UUID[] serviceUuids = new UUID[1];
            serviceUuids[0] = UUID.fromString("fda50693-a4e2-4fb1-afcf-c6eb07647825");
            mBluetoothAdapter.startLeScan(serviceUuids, this.leScanCallback);
        }
        // Safety stop after sixty seconds; on API 21+ the scan usually stops earlier, at the first
        // result.
        mHandler.sendEmptyMessageDelayed(STOP_LESCAN, DELAY_STOP_LESCAN);
        Log.e(TAG, "Start scan mDevice: " + TEST_DEVICE_NAME);
    }

    /**
     * Advertised name the API 21+ scan filter matches.
     */
    private static final String TEST_DEVICE_NAME = "BLE-H330";

    /**
     * Message code that starts the send thread.
     */
    private static final int MSG_SEND_COMMAND_READY = 8;

    /**
     * Runs the cloud scan for the given MAC and, on a match, schedules MSG_ADD_DEVICE. Nothing is
     * scanned when no account is logged in.
     */
    private void startScanDeviceTask(String mac) {
        this.appendTitleInfo("\u5f00\u59cb\u626b\u63cf mac:" + mac);
        if (TextUtils.isEmpty(mac)) {
            mac = "";
        }
        // The target is normalised by removing colons and upper-casing; for example,
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
        final String scanMac = mac.replace(":", "").toUpperCase();
        // Without a logged-in account only the title line is logged.
        if (ChxAccountManager.getInstance().getAccount() != null) {
            ChxRestful.getInstance().scanDevice(Config.getProductList(),
                    new ScanCallbackListener() {
                        @Override
                        public void onError(String message) {
                            String msg = "\u626b\u63cf\u9519\u8bef:" + message;
                            appendSubInfo(msg);
                        }

                        @Override
                        public void onStart() {
                            appendSubInfo("\u5f00\u59cb\u626b\u63cf:");
                        }

                        @Override
                        public void onComplete(Object o) {
                            String msg = "\u626b\u63cf\u5b8c\u6210:" + o.toString();
                            appendSubInfo(msg);
                        }

                        @Override
                        public void onScanResult(ChxDevice chxDevice) {
                            String msg = "\u626b\u63cf\u5230:" + chxDevice.getMacAddress();
                            appendSubInfo(msg);

                            // The scanned address is only trimmed and upper-cased, without
                            // removing colons, so it must already be in the colon-free form to
                            // match.
                            if (TextUtils.equals(chxDevice.getMacAddress().trim().toUpperCase(), scanMac.toUpperCase().trim())) {
                                appendSubInfo("\u5df2\u627e\u5230\u8bbe\u5907");
                                // Scanning stops at the first match, so a duplicate report of the
                                // same device is not handled twice.
                                ChxRestful.getInstance().stopScanDevice();
                                Message msgAdd = Message.obtain(mHandler, MSG_ADD_DEVICE, chxDevice);
                                // The add step runs DELAY_CONNECT_SEND_MSG ms later on the main
                                // thread, where MSG_ADD_DEVICE also waits for the cloud
                                // connection.
                                mHandler.sendMessageDelayed(msgAdd, DELAY_CONNECT_SEND_MSG);
                            }
                        }
                    });
        }
    }

    /**
     * Subscribes the found device to the account through ChxRestful and logs each callback.
     */
    private void startAddDeviceTask(ChxDevice chxDevice) {
        this.appendTitleInfo("\u8ba2\u9605\u8bbe\u5907");
        ChxRestful.getInstance().addDevice(chxDevice, new CallbackListener<ChxDevice>() {
            @Override
            public void onError(String message) {
                String msg = "\u8ba2\u9605\u9519\u8bef:" + message;
                appendSubInfo(msg);
                // This error string also gets a short toast with a localized message; every other
                // error is only logged.
                if (TextUtils.equals(message, "ERROR_LOCAL_PAIRING_LIMIT_REACHED")) {
                    String temp = getString(R.string.error_local_pairing_limit_reached);
                    ToastShowUtil.showSingleSmartisanToast(DebugLinkHumidifierByBLEActivity.this, temp, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onStart() {
                String msg = "\u8ba2\u9605\u5f00\u59cb";
                appendSubInfo(msg);
            }

            @Override
            public void onComplete(ChxDevice chxDevice) {
                String msg = "\u8ba2\u9605\u6210\u529f:" + chxDevice.getMacAddress();
                appendSubInfo(msg);
            }
        });
    }


    /**
     * Logs every service, characteristic, property flag and descriptor. The parameter shadows the
     * field of the same name, so this dumps whichever client is passed in.
     */
    private void dumpSupportedGattService(BluetoothGatt mBluetoothGatt) {
        Log.e(TAG, "===========dumpSupportedGattService=========");
        List<BluetoothGattService> serviceList = mBluetoothGatt.getServices();
        for (int n = 0; n < serviceList.size(); n++) {
            BluetoothGattService mbbService = serviceList.get(n);
            Log.e(TAG, n + ":BluetoothGattService UUID=:" + mbbService.getUuid());
            List<BluetoothGattCharacteristic> Characteristiclist = mbbService.getCharacteristics();
            for (int i = 0; i < Characteristiclist.size(); i++) {
                BluetoothGattCharacteristic mbCharacteristic = Characteristiclist.get(i);
                Log.e(TAG, i + ":    BluetoothGattCharacteristic UUID=:" + mbCharacteristic.getUuid());
                int charaProp = mbCharacteristic.getProperties();
                Log.e(TAG, "    charaProp: " + charaProp);
                StringBuilder propSB = new StringBuilder("    \u5c5e\u6027:");
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    propSB.append(" \u53ef\u8bfb");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    propSB.append(" \u53ef\u5199");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    propSB.append(" \u901a\u77e5\u5c5e\u6027");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    propSB.append(" \u6807\u793a");
                }
                Log.e(TAG, propSB.toString());
                List<BluetoothGattDescriptor> DescriptorList = mbCharacteristic.getDescriptors();
                for (BluetoothGattDescriptor dp : DescriptorList) {
                    Log.e(TAG, "descriptor uuid: " + dp.getUuid().toString());
                    Log.e(TAG, "descriptor permission: " + dp.getPermissions());
                    Log.e(TAG, "descriptor value: " + getDescriptorString(dp.getValue()));
                }
            }
        }
    }

    /**
     * Compares array references, not contents, so a label is returned only when the value is the
     * very constant object. Anything else, including null, gives "null".
     */
    private String getDescriptorString(byte[] desValue) {
        String valuedesriptor = "null";
        if (desValue == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) {
            valuedesriptor = "enable indication";
        } else if (desValue == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) {
            valuedesriptor = "enable notification";
        } else if (desValue == BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) {
            valuedesriptor = "disable notification";
        }
        return valuedesriptor;
    }

    /**
     * Both append methods are synchronized because they are called from GATT binder threads as
     * well as the main thread, and they share mSB.
     */
    private synchronized void appendTitleInfo(String title) {
        Log.e(TAG, title);
        mSB.append(String.format("%s %s", getTimeInfo(), title)).append("\n");
        showLogInfo(mSB.toString());
    }

    private synchronized void appendSubInfo(String title) {
        Log.e(TAG, title);
        // Sub entries are indented two spaces under the preceding title entry.
        mSB.append(String.format("  %s %s", getTimeInfo(), title)).append("\n");
        showLogInfo(mSB.toString());
    }


    /**
     * Posts to the UI thread, since callers may run on binder threads; the full log replaces the
     * text each time.
     */
    private void showLogInfo(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvLog.setText(text);
                // Keeps the newest entry visible at the bottom.
                mDebugScrollRoot.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Minutes and seconds only, so entries an hour apart show the same stamp.
     */
    private String getTimeInfo() {
        return TimeUtil.getDateFormat("mm:ss", System.currentTimeMillis());
    }

    /**
     * Writes one command to the characteristic and logs the setValue and writeCharacteristic
     * results. It does nothing before services have been discovered.
     */
    private void sendCommand(byte[] cmd) {
        if (gattCharacteristic != null) {
            // Recorded before the write, so the completion callback can match it.
            mCurCommandIndex = cmd[0];
            boolean result1 = gattCharacteristic.setValue(cmd);
            boolean result2 = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
            String msg = "\u53d1\u9001 raw\uff1a" + NumUtil.bytesToHexString(cmd) + "; " + result1 + "; " + result2;
            appendSubInfo(msg);
        }
    }

    /**
     * Prevents a second send thread while one is running; the thread resets it in its finally
     * block.
     */
    private boolean mSendCommandRunning = false;

    /**
     * Writes each command in H3xxBLEATCommand.LinkModuleAT on a background thread, in list order.
     * After each accepted write it waits up to five seconds for the write callback, then pauses a
     * second. The run stops at the first command that cannot be written.
     */
    private void startSendThread() {
        if (mSendCommandRunning) {
            return;
        }
        mSendCommandRunning = true;
        // Target values are read from the form on the calling thread before the thread starts.
        mTargetSSID = mEdtApName.getText().toString();
        mTargetPWD = mEdtApPWD.getText().toString();
        mTargetIs5G = NetUtil.is5GWifi(this);
        new Thread("SendH3xxBLECommand") {
            @Override
            public void run() {
                super.run();
                try {
                    for (int i = 0; i < H3xxBLEATCommand.LinkModuleAT.size(); i++) {
                        Byte cmdIndex = H3xxBLEATCommand.LinkModuleAT.get(i);
                        // A command counts as sent once writeCharacteristic accepts it; device
                        // replies are not checked here.
                        if (sendCommandToH3xx(cmdIndex)) {
                            synchronized (mWaitForResponseLock) {
                                try {
                                    // Returns when onCharacteristicWrite calls notifyAll or after
                                    // 5,000 ms. A timeout proceeds silently; only an interrupt
                                    // posts the log message.
                                    mWaitForResponseLock.wait(5000);
                                } catch (InterruptedException e) {
                                    sendUpdateDebugMessage("\u7b49\u5f85\u8d85\u65f6");
                                }
                            }
                            // One extra second between commands, on top of the wait for the write
                            // callback.
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            // Five rejected attempts end the whole run, and the remaining commands
                            // are not sent.
                            sendUpdateDebugMessage("\u84dd\u7259\u914d\u7f51\u5931\u8d25");
                            return;
                        }
                    }
                    sendUpdateDebugMessage("\u84dd\u7259\u914d\u7f51\u5b8c\u6210");
                } finally {
                    // Runs on every exit, including an IllegalStateException from
                    // getATCommandByIndex, so a later MSG_SEND_COMMAND_READY can start a new run.
                    mSendCommandRunning = false;
                }
            }

            // Returns true on the first attempt where both setValue and writeCharacteristic
            // succeed. writeCharacteristic returns false while another GATT operation is still
            // pending, which is what the retries wait out.
            private boolean sendCommandToH3xx(byte index) {
                boolean result = false;
                byte[] atCmd = getATCommandByIndex(index);

                // up to 5 attempts, waiting longer after each failed write
                for (int i = 0; i != 5; i++) {
                    boolean rsp1 = gattCharacteristic.setValue(atCmd);
                    boolean rsp2 = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                    String info = String.format("\u53d1\u9001: %s (%s);", NumUtil.bytesToHexString(atCmd),
                            H3xxBLEATCommand.getCommandDescribe(atCmd));
                    LogUtil.d(info);
                    sendUpdateDebugMessage(String.format("%s %s %s", info, rsp1, rsp2));
                    // Both results must be true; a false from either counts as a failed attempt.
                    if (rsp1 && rsp2) {
                        result = true;
                        break;
                    } else {
                        try {
                            // Backoff grows from 6,000 ms after the first failure to 10,000 ms
                            // after the fifth, up to 40 s in all; the last sleep still happens
                            // before returning false.
                            sleep(5000 + (i + 1) * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                return result;
            }

            // Maps a list index to its payload: 1 and 6 split the SSID, 2 and 7 split the
            // password, 3 depends on whether a password exists, 4 on the band, and 8 on mApMac.
            // Any other index throws.
            private byte[] getATCommandByIndex(int index) {
                byte[] cmd = null;
                switch (index) {
                    case 1:
                        String ssid = mTargetSSID;
                        // Command 1 carries at most the first 18 characters; command 6 sends the
                        // rest. For example, a 25-character SSID goes 18 here and 7 in command 6.
                        if (ssid.length() > 18) {
                            ssid = ssid.substring(0, 18);
                        }
                        cmd = H3xxBLEATCommand.buildTLVCommand((byte) 1, H3xxBLEATCommand.buildTLVSsid(ssid));
                        break;

                    case 2:
                        String pwd = mTargetPWD;
                        if (pwd.length() > 18) {
                            pwd = pwd.substring(0, 18);
                        }

                        // An empty password gets a fixed payload instead of an empty TLV field.
                        if (TextUtils.isEmpty(pwd)) {
                            cmd = new byte[]{2, 1, 87};
                        } else {
                            cmd = H3xxBLEATCommand.buildTLVCommand((byte) 2, pwd);
                        }
                        break;

                    case 3:
                        // Checks the full password, not the cut one, to choose between the two
                        // fixed payloads.
                        if (TextUtils.isEmpty(mTargetPWD)) {
                            cmd = H3xxBLEATCommand.AT3_NO_PWD_BYTES;
                        } else {
                            cmd = H3xxBLEATCommand.AT3_PWD_BYTES;
                        }
                        break;

                    case 4:
                        // Band comes from NetUtil.is5GWifi, read when the thread was started.
                        cmd = mTargetIs5G ? H3xxBLEATCommand.AT4_BYTES_5G : H3xxBLEATCommand.AT4_BYTES_24G;
                        break;
                    case 6:
                        // part of the SSID beyond the first 18 characters
                        String ssid1 = "";
                        // Only SSIDs longer than 18 characters have a remainder; otherwise the
                        // fixed three-byte payload below is sent.
                        if (mTargetSSID.length() > 18) {
                            ssid1 = mTargetSSID.substring(18);
                        }
                        // The remainder is empty for SSIDs of 18 characters or fewer, so index 6
                        // is sent with no SSID bytes.
                        if (TextUtils.isEmpty(ssid1)) {
                            cmd = new byte[]{6, 0, 0};
                        } else {
                            cmd = H3xxBLEATCommand.buildTLVCommand((byte) 0x06, H3xxBLEATCommand.buildTLVSsid(ssid1));
                        }
                        break;
                    case 7:
                        // part of the password beyond the first 18 characters
                        String pwd1 = "";
                        if (mTargetPWD.length() > 18) {
                            pwd1 = mTargetPWD.substring(18);
                        }
                        if (TextUtils.isEmpty(pwd1)) {
                            cmd = new byte[]{7, 0, 0};
                        } else {
                            cmd = H3xxBLEATCommand.buildTLVCommand((byte) 7, H3xxBLEATCommand.buildTLVSsid(pwd1));
                        }
                        break;
                    case 8:
                        // Encodes the BSSID captured in setupView.
                        cmd = H3xxBLEATCommand.buildTLVCommand((byte) 8, H3xxBLEATCommand.buildBSSID(mApMac));
                        break;
                    default:
                        // Thrown on the send thread, where it ends the run; the finally block
                        // still clears mSendCommandRunning.
                        throw new IllegalStateException("Command index is error:" + index);
                }
                return cmd;
            }
        }.start();
    }

    /**
     * Lets the send thread log through mHandler, which calls appendTitleInfo on the main thread.
     */
    private void sendUpdateDebugMessage(String showMsg) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_DEBUG_MESSAGE;
        msg.obj = showMsg;
        mHandler.sendMessage(msg);
    }

    /**
     * Wi-Fi target read from the form and NetUtil; written on the main thread and read by the send
     * thread and sendATCommandByIndex.
     */
    private String mTargetSSID = "";
    private String mTargetPWD = "";
    private boolean mTargetIs5G = false;

    /**
     * Lock the send thread waits on after each write and onCharacteristicWrite notifies.
     */
    private final Object mWaitForResponseLock = new Object();
}
