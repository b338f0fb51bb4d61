/*
 * Runs a Bluetooth LE scan filtered by device name or address and hands the platform's scan events
 * to a SearchCallback on the main thread. On API 21 and later, ScanCallback events become Handler
 * messages, and an optional timeout is a delayed message that reaches onScanFailed with
 * SEARCH_FAILED_TIMEOUT; on older versions a legacy scan filtered by one service UUID only logs
 * what it finds. Set the callback before searching and call stopSearch to end a scan, since the
 * timeout only reports failure and does not stop it.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draberen.smarthome.libcommonutil.utils.BluetoothUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 搜索指定特征的ble蓝牙
 */
public class SearchBLEDevice {
    /**
     * Passing this to the constructor means no timeout message is ever scheduled.
     */
    public static final int DEFAULT_TIMEOUT = -1;
    /**
     * Error code given to onScanFailed on timeout; it shares that method with real scan failures,
     * so the value is the only way to tell them apart.
     */
    public static final int SEARCH_FAILED_TIMEOUT = 1000;
    private static final String TAG = SearchBLEDevice.class.getSimpleName();
    private Context mContext;
    private static final int MSG_ON_SCAN_RESULT = 1;
    private static final int MSG_ON_BATCH_SCAN_RESULTS = 2;
    private static final int MSG_ON_SCAN_FAILED = 3;
    private static final int MSG_ON_SCAN_TIMEOUT = 4;
    private BluetoothAdapter mBluetoothAdapter;
    private SearchCallback mCallback;
    /**
     * Bound to the main looper, so every SearchCallback method runs on the UI thread whatever
     * thread the scanner reports on; mCallback is read when a message is handled, so events
     * arriving while it is null are dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mCallback != null) {
                switch (msg.what) {
                    case MSG_ON_SCAN_RESULT:
                        ScanResult result = null;
                        // The cast is guarded by API level so ScanResult is only touched where it
                        // exists; below 21 null would be passed, though only the 21+ path posts
                        // these messages.
                        if (Build.VERSION.SDK_INT >= 21) {
                            result = (ScanResult) msg.obj;
                        }
                        mCallback.onScanResult(result);
                        break;
                    case MSG_ON_BATCH_SCAN_RESULTS:
                        List<ScanResult> results = null;
                        if (Build.VERSION.SDK_INT >= 21) {
                            results = (List<ScanResult>) msg.obj;
                        }
                        mCallback.onBatchScanResults(results);
                        break;
                    case MSG_ON_SCAN_FAILED:
                    case MSG_ON_SCAN_TIMEOUT:
                        // obj holds a boxed Integer, either the platform error code or
                        // SEARCH_FAILED_TIMEOUT.
                        int errorCode = (Integer) msg.obj;
                        mCallback.onScanFailed(errorCode);
                        break;
                }
            }
        }
    };
    private BluetoothDevice device = null;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Milliseconds, passed straight to sendMessageDelayed.
     */
    private int mTimeOut;

    public SearchBLEDevice(Context context) {
        this(context,DEFAULT_TIMEOUT);
    }

    public SearchBLEDevice(Context context, int timeout) {
        // Keeps the application context so the scanner does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mTimeOut = timeout;
        initBluetooth();
    }

    private void initBluetooth() {
        BluetoothManager bluetoothManager
                = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public void setCallback(SearchCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * search by name
     *
     * @param name name
     */
    public void searchDeviceByName(String name) {
        // With address null the filter matches on name alone; if name is also null or empty the
        // filter has no criteria and matches every advertiser.
        startScan(name, null);
    }

    /**
     * search by address
     *
     * @param address address
     */
    public void searchDeviceByAddress(String address) {
        startScan(null, address);
    }

    public void stopSearch() {
        // Pending timeouts are removed before the Bluetooth check, so none reaches onScanFailed
        // after this call even when Bluetooth is off.
        mHandler.removeMessages(MSG_ON_SCAN_TIMEOUT);
        if (!BluetoothUtil.isOpenBluetoothSwitch(mContext)) {
            //当蓝牙未打开的时候不再作任何事情
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Must receive the same ScanCallback instance given to startScan, which is why it is
            // kept in a field.
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            Log.e(TAG, "Stop to scan ble");
        } else {
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    //UUID to search:
    //fda50693-a4e2-4fb1-afcf-c6eb07647825
    private void startScan(String name, String address) {
        // Returns without any callback, so a caller gets no failure notice when Bluetooth is off.
        if (!BluetoothUtil.isOpenBluetoothSwitch(mContext)) {
            //当蓝牙未打开的时候不再作任何事情
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanFilter.Builder builder = new ScanFilter.Builder();
            if (!TextUtils.isEmpty(name)) {
                builder.setDeviceName(name);
            }
            if (!TextUtils.isEmpty(address)) {
                builder.setDeviceAddress(address);
            }
            ScanFilter filter = builder.build();
            List<ScanFilter> filters = new ArrayList<>();
            filters.add(filter);
            ScanSettings settings = new ScanSettings.Builder().build();
            // Each call registers mScanCallback again and, with a timeout set, queues another
            // timeout message; stopSearch removes all queued timeouts at once.
            scanner.startScan(filters, settings, mScanCallback);
            if (mTimeOut != DEFAULT_TIMEOUT){
                sendMessageTimeOut(mTimeOut);
            }
        } else {
            // Legacy path: no timeout is scheduled and results only reach leScanCallback's log,
            // never SearchCallback.
            mBluetoothAdapter.startLeScan(new UUID[]{
                    UUID.fromString("fda50693-a4e2-4fb1-afcf-c6eb07647825")
            }, leScanCallback);
        }
    }

    private void sendMessageTimeOut(int timeOut) {
        Message message = new Message();
        message.what = MSG_ON_SCAN_TIMEOUT;
        message.obj = SEARCH_FAILED_TIMEOUT;
        mHandler.sendMessageDelayed(message,timeOut);
    }

    /**
     * Runs on a platform thread; each event is wrapped in a Message so the callback sees it on the
     * main thread.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            LogUtil.d(BluetoothUtil.dumpScanResultItem(TAG,result));
            Message message = new Message();
            message.what = MSG_ON_SCAN_RESULT;
            message.obj = result;
            mHandler.sendMessage(message);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Message message = new Message();
            message.what = MSG_ON_BATCH_SCAN_RESULTS;
            message.obj = results;
            mHandler.sendMessage(message);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Message message = new Message();
            message.what = MSG_ON_SCAN_FAILED;
            message.obj = errorCode;
            mHandler.sendMessage(message);
        }
    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e(TAG, "scandata:" + NumUtil.bytesToHexString(scanRecord) + " rssi:"
                    + rssi);
        }
    };

    // CallBack
    public interface SearchCallback {
        void onScanResult(ScanResult result);

        void onBatchScanResults(List<ScanResult> results);

        void onScanFailed(int errorCode);
    }

}
