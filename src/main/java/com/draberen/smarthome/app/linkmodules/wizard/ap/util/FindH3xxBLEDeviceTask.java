/*
 * Finds, among BLE devices advertising a given name, the one whose self-reported MAC equals a
 * target MAC, by connecting to candidates strongest signal first and querying each over GATT. Scan
 * results go into a concurrent map keyed by advertised address. A delayed handler message then
 * starts one consumer thread. That thread picks the strongest unchecked device, connects, and
 * blocks on mWaitForConnectLock until a MAC reply, a failed discovery, the retry limit or
 * stopSearch wakes it. Results and progress go through a main-looper Handler, so every
 * FindH3xxCallback call runs on the main thread. setCallback and then startSearch must come first,
 * since startSearch starts the scan and posts the timeout.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.H3xxBLEATCommand;
import com.draberen.smarthome.lib.smartdevicev2.util.BLEDeviceInfoCache;
import com.draberen.smarthome.lib.smartdevicev2.util.SearchBLEDevice;
import com.draberen.smarthome.libcommonutil.object.TwoTuple;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FindH3xxBLEDeviceTask {
    /**
     * Default and minimum search timeout in milliseconds; the constructor raises any smaller value
     * to this.
     */
    private static final int SEARCH_WAIT_TIMEOUT = 30 * 1000;
    private static final String TAG = FindH3xxBLEDeviceTask.class.getSimpleName();
    private static final int MSG_STOP_SEARCH = 1;
    private static final int MSG_SEND_QUERY_MAC_ADDRESS = 2;
    private static final int MSG_FIND_DEVICE = 3;
    private static final int MSG_START_CONSUMER_THREAD = 4;
    private static final int MSG_UPDATE_PROGRESS = 5;
    /**
     * 待搜索的目标 Mac 地址
     */
    private String mTargetMacAddress = null;
    private SearchBLEDevice mSearchBLEDevice;
    /**
     * Value tuple is (latest scan result, already tried by the consumer thread); concurrent
     * because the scan callback writes while the consumer thread iterates and marks entries.
     */
    private Map<String, TwoTuple<ScanResult, Boolean>> mScanDeviceMap = new ConcurrentHashMap<>();
    /**
     * Last command written; responseChange checks its first byte to decide which request an
     * incoming notification answers.
     */
    private byte[] mCurrentRequest = null;
    /**
     * GATT client of the candidate being checked; replaced on each connect or retry, and closed
     * and nulled by disconnectDevice.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private BluetoothGattCharacteristic gattCharacteristic = null;
    private FindH3xxCallback mFindH3xxCallback;
    private int mSearchWaitTimeOut = 0;
    /**
     * True from startSearch until stopSearch; once false, the consumer loop exits and reconnects
     * stop.
     */
    private boolean mSearching = false;
    /**
     * Bound to the main looper, so callbacks, the consumer-thread start and the stop/find outcomes
     * all run on the main thread, whatever thread posted them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STOP_SEARCH: {
                    // stopSearch also notifies mWaitForConnectLock, waking a consumer thread that
                    // is blocked on a connection.
                    stopSearch();
                    if (mFindH3xxCallback != null) {
                        FindH3xxCallback.ErrType obj = (FindH3xxCallback.ErrType)msg.obj;
                        LogUtil.d("没有找到目标设备:" + obj);
                        mFindH3xxCallback.OnFailure(obj);
                    }
                    break;
                }
                case MSG_SEND_QUERY_MAC_ADDRESS:
                    sendCommand(H3xxBLEATCommand.AT_GET_MAC);
                    break;
                case MSG_FIND_DEVICE: {
                    stopSearch();
                    // ScanResult exists only from API 21, so below it no success is reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ScanResult obj = (ScanResult)msg.obj;
                        LogUtil.d("找到目标设备:" + obj.getDevice().getAddress());
                        mFindH3xxCallback.OnSuccess(obj);
                    }

                    break;
                }
                case MSG_START_CONSUMER_THREAD:
                    startConsumerThread();
                    break;
                case MSG_UPDATE_PROGRESS: {
                    String content = (String)msg.obj;
                    if (mFindH3xxCallback != null) {
                        // Every progress text reaches the callback with " Find" appended.
                        mFindH3xxCallback.OnUpdateState(content + " Find");
                    }
                    break;
                }
            }
        }
    };
    private SearchBLEDevice.SearchCallback searchCallback = new SearchBLEDevice.SearchCallback() {
        @Override
        public void onScanResult(ScanResult result) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            LogUtil.d("扫描返回:" + result.getDevice().getAddress() + " " + result.getRssi());
            BluetoothDevice bluetoothDevice = result.getDevice();
            TwoTuple<ScanResult, Boolean> preTwo =
                    mScanDeviceMap.get(bluetoothDevice.getAddress());
            // First sighting is stored as untried and reported once; the else branch later
            // replaces the scan result (fresh RSSI) but keeps the tried flag, so a device is never
            // checked twice.
            if (preTwo == null) {
                TwoTuple<ScanResult, Boolean> twoTuple =
                        new TwoTuple<>(result, false);
                mScanDeviceMap.put(bluetoothDevice.getAddress(), twoTuple);
                sendMessageUpdateProgress(String.format("发现设备: %s; 强度: %s;", bluetoothDevice.getAddress(),
                        result.getRssi()));
            } else {
                TwoTuple<ScanResult, Boolean> twoTuple =
                        new TwoTuple<>(result, preTwo.second);
                mScanDeviceMap.put(bluetoothDevice.getAddress(), twoTuple);
            }
            // Each result posts another delayed start while no consumer runs; startConsumerThread
            // drops the extras, and the 800 ms delay lets more devices arrive before the first
            // pick.
            if (!mScanDeviceMap.isEmpty() && !mConsumerRunning) {
                // 启动线程，判断最优信号目标设备是否为目标设备。
                mHandler.sendEmptyMessageDelayed(MSG_START_CONSUMER_THREAD, 800);
            }
        }

        // Scan failures are ignored here; the search then ends through the timeout message posted
        // by startSearch.
        @Override
        public void onScanFailed(int errorCode) {

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }
    };
    private Context mContext;
    private int retryCount = 0;
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    LogUtil.d("连接状态:　CONNECTED");
                    // Service discovery must finish before the characteristic can be looked up in
                    // onServicesDiscovered.
                    boolean discoverServices = gatt.discoverServices();
                    LogUtil.d("启动服务发现:" + discoverServices);
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    LogUtil.d("启动服务发现: CONNECTING");
                    sendMessageUpdateProgress(String.format("连接状态: CONNECTING;"));
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    LogUtil.d("启动服务发现: DISCONNECTED");
                    sendMessageUpdateProgress(String.format("连接状态: DISCONNECTED;"));
                    // Any disconnect goes through the retry path, which closes this client and
                    // reconnects while the search is active and fewer than three retries have been
                    // made.
                    retryConnectDevice(gatt.getDevice());
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    LogUtil.d("启动服务发现: DISCONNECTING");
                    sendMessageUpdateProgress(String.format("连接状态: DISCONNECTING;"));
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.d("发现设备: 成功 " + gatt.hashCode());
                // The discovered services live on this client, so sendCommand writes through it.
                mBluetoothGatt = gatt;
                BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
                gattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb"));
                // Indications need both the local registration and writing ENABLE_INDICATION_VALUE
                // into the Client Characteristic Configuration descriptor (0x2902); only then do
                // replies arrive in onCharacteristicChanged.
                gatt.setCharacteristicNotification(gattCharacteristic, true);
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                // Android's GATT client runs one operation at a time, so an immediate write could
                // be rejected. The one-second delay gives the descriptor write time to finish
                // before the MAC query.
                mHandler.sendEmptyMessageDelayed(MSG_SEND_QUERY_MAC_ADDRESS, 1000);
            } else {
                LogUtil.d("服务发现失败，错误码为:" + status);
                // Waking the consumer with mIsTargetDevice still false makes it close this device
                // and move on to the next candidate.
                synchronized (mWaitForConnectLock) {
                    mWaitForConnectLock.notify();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.d("写入状态 " + status + "; receive:" + NumUtil.bytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.d("读取状态　" + status + "; " +
                    NumUtil.bytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            LogUtil.d("接收:　" + NumUtil.bytesToHexString(value));
            // mCurrentRequest is the only link between a notification and the command that caused
            // it.
            responseChange(value, mCurrentRequest);
        }

        private void responseChange(byte[] result, byte[] request) {
            // Only replies to the MAC query are handled; anything else, or any length other than
            // 8, leaves the consumer waiting.
            if (request != null && request[0] == H3xxBLEATCommand.AT_GET_MAC[0]) {
                if (result.length == 8) {
                    // For an 8-byte reply, copyOfRange(result, 2, 8) keeps the last six bytes.
                    // These become NumUtil's hex string and are compared ignoring case, so the
                    // target must be given in that same hex form.
                    String mac = NumUtil.bytesToHexString(Arrays.copyOfRange(result, 2, result.length));
                    // Maps the advertised address to the reported MAC for every device checked,
                    // whether it matches or not.
                    BLEDeviceInfoCache.getInstance().putDeviceInfo(mBluetoothGatt.getDevice().getAddress(), mac);
                    if (mac.equalsIgnoreCase(mTargetMacAddress))
                        mIsTargetDevice = true;
                    else
                        mIsTargetDevice = false;
                    // mIsTargetDevice is set before notify, so the woken consumer thread reads the
                    // result of this check.
                    synchronized (mWaitForConnectLock) {
                        sendMessageUpdateProgress(String.format("Mac: %s; %s;", mac,
                                mIsTargetDevice ? "找到目标设备" : "不是目标设备"));
                        LogUtil.d("检查完成 B " + mIsTargetDevice);
                        mWaitForConnectLock.notify();
                        LogUtil.d("检查完成 E");
                    }
                }
            }
        }
    };
    /**
     * Pairs the consumer thread with the GATT callbacks: it waits after connecting and is notified
     * after a MAC reply, a failed service discovery, the retry limit or a stop of the search.
     */
    private final Object mWaitForConnectLock = new Object();
    private boolean mIsTargetDevice = false;
    private boolean mConsumerRunning = false;

    public FindH3xxBLEDeviceTask(Context context) {
        this(context, SEARCH_WAIT_TIMEOUT);
    }

    public FindH3xxBLEDeviceTask(Context context, int outtime) {
        // Keeps the application context, so the task does not hold on to an Activity passed in.
        mContext = context.getApplicationContext();
        // Example: 10000 becomes 30000, while 60000 is kept.
        mSearchWaitTimeOut = outtime < SEARCH_WAIT_TIMEOUT ? SEARCH_WAIT_TIMEOUT : outtime;
        initBluetooth();
    }

    private void initBluetooth() {
        mSearchBLEDevice = new SearchBLEDevice(mContext);
        mSearchBLEDevice.setCallback(searchCallback);
    }

    public void setCallback(FindH3xxCallback findH3xxCallback) {
        mFindH3xxCallback = findH3xxCallback;
    }

    /**
     * 启动查找设备
     */
    public void startSearch(String targetH3xxName, String targetH3xxMacAddress) {
        // mSearching is set before the scan starts, because the consumer loop and the retry path
        // both end when it is false.
        mSearching = true;
        LogUtil.d("查找设备 " + targetH3xxName + "; " + targetH3xxMacAddress);
        sendMessageUpdateProgress(String.format("查找设备 name: %s; mac: %s", targetH3xxName,
                targetH3xxMacAddress));
        mTargetMacAddress = targetH3xxMacAddress;
        mSearchBLEDevice.searchDeviceByName(targetH3xxName);
        // Posts the overall timeout; a found device removes it, and the consumer's own failures
        // replace it with a zero-delay stop.
        sendMessageToStopSearch(FindH3xxCallback.ErrType.ERR_FOUND_TIMEOUT, mSearchWaitTimeOut);
    }

    private void sendMessageToStopSearch(FindH3xxCallback.ErrType errType, long delay) {
        // Removing pending stops first keeps at most one stop queued, so a later call overrides
        // the original timeout.
        mHandler.removeMessages(MSG_STOP_SEARCH);
        Message message = new Message();
        message.what = MSG_STOP_SEARCH;
        message.obj = errType;
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Progress is posted rather than delivered directly, because it is raised from binder and
     * consumer threads.
     */
    private void sendMessageUpdateProgress(String content) {
        Message message = new Message();
        message.what = MSG_UPDATE_PROGRESS;
        message.obj = content;
        mHandler.sendMessage(message);
    }

    /**
     * 停止搜索设备
     */
    public void stopSearch() {
        LogUtil.d("停止扫描");
        mSearchBLEDevice.stopSearch();
        mSearching = false;
        synchronized (mWaitForConnectLock) {
            // The woken consumer closes its GATT, sees mSearching false on the next pass and
            // exits.
            mWaitForConnectLock.notify();
        }
    }

    private void connectDevice(BluetoothDevice device) {
        // Resets per candidate, so each device gets up to three reconnect attempts.
        retryCount = 0;
        LogUtil.d("连接设备： " + device.getAddress());
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    private void retryConnectDevice(BluetoothDevice device) {
        // The old client is closed before reconnecting, so only one connection to the candidate
        // stays open.
        disconnectDevice();
        if (!mSearching) {
            LogUtil.d("检查线程已终止,停止重试");
            return;
        }
        // After three retries the consumer is woken with mIsTargetDevice still false and moves on
        // to the next device.
        if (retryCount >= 3) {
            LogUtil.d("重连设备超限");
            sendMessageUpdateProgress("重连设备超限");
            synchronized (mWaitForConnectLock) {
                LogUtil.d("检查完成 B");
                mWaitForConnectLock.notify();
                LogUtil.d("检查完成 E");
            }
            return;
        }
        ++retryCount;
        LogUtil.d("尝试重连设备： " + device.getAddress());
        sendMessageUpdateProgress(String.format("尝试重连设备: %s; 第%s次", device.getAddress(), retryCount));
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    private void disconnectDevice() {
        if (mBluetoothGatt != null) {
            LogUtil.d("断开设备： " + mBluetoothGatt.getDevice().getAddress());
            mBluetoothGatt.close();
            // Nulling makes sendCommand skip writes until a new connection is set up.
            mBluetoothGatt = null;
        }
    }

    private void sendCommand(byte[] data) {
        // Writes are silently dropped until services were discovered and a client exists.
        if (gattCharacteristic != null && mBluetoothGatt != null) {
            mCurrentRequest = data;
            gattCharacteristic.setValue(mCurrentRequest);
            mBluetoothGatt.writeCharacteristic(gattCharacteristic);
            LogUtil.d(String.format("发送: %s (%s);", NumUtil.bytesToHexString(mCurrentRequest),
                    H3xxBLEATCommand.getCommandDescribe(mCurrentRequest)));
        }
    }

    private void startConsumerThread() {
        // Runs only from the handler, so the check and set happen on the main thread; the consumer
        // thread clears the flag when it ends.
        if (mConsumerRunning)
            return;
        mConsumerRunning = true;
        new Thread("FindH3xxConsumer") {
            @Override
            public void run() {
                super.run();
                LogUtil.d("消费者线程启动");
                sendMessageUpdateProgress("检查线程启动");
                // Cleared so a match left from an earlier run cannot end this loop at once.
                mIsTargetDevice = false;
                while (true) {
                    if (!mSearching) {
                        // 搜索已停止，直接退出
                        sendMessageUpdateProgress("已终止查找设备");
                        break;
                    }
                    if (mScanDeviceMap.isEmpty()) {
                        sendMessageToStopSearch(FindH3xxCallback.ErrType.ERR_DEVICE_LIST_IS_EMPTY, 0);
                        break;
                    }
                    // null means every scanned device has been tried without a match, so the
                    // search fails with ERR_NO_TARGET_IN_LIST.
                    ScanResult scanResult = getBestDevice(mScanDeviceMap);
                    if (scanResult == null) {
                        sendMessageToStopSearch(FindH3xxCallback.ErrType.ERR_NO_TARGET_IN_LIST, 0);
                        break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        LogUtil.d("最强信号设备: " + scanResult.getDevice().getAddress() +
                                "; rssi:" + scanResult.getRssi());
                        sendMessageUpdateProgress(String.format("最强信号设备 地址: %s; 强度: %s", scanResult.getDevice()
                                .getAddress(), scanResult.getRssi()));
                        // Connecting while holding the lock means no callback can notify before
                        // wait runs: each notifier must take this lock, and wait releases it.
                        synchronized (mWaitForConnectLock) {
                            connectDevice(scanResult.getDevice());
                            try {
                                LogUtil.d("等待确认 B " + mIsTargetDevice);
                                // Skipped when the search has already stopped, since stopSearch's
                                // notify may have come before this wait.
                                if (mSearching) mWaitForConnectLock.wait();
                                LogUtil.d("等待确认 E " + mIsTargetDevice);
                            } catch (InterruptedException e) {
                                LogUtil.e("Wait exception:" + Log.getStackTraceString(e));
                            }
                            // Every candidate is closed after its check, whether or not it
                            // matched.
                            disconnectDevice();
                        }
                        if (!mIsTargetDevice) continue;
                        // A match cancels the timeout; 700 ms later the handler stops the scan and
                        // reports success with this scan result.
                        mHandler.removeMessages(MSG_STOP_SEARCH);
                        Message message = new Message();
                        message.what = MSG_FIND_DEVICE;
                        message.obj = scanResult;
                        mHandler.sendMessageDelayed(message, 700);
                        break;
                    }
                }
                LogUtil.d("消费者线程结束");
                sendMessageUpdateProgress("检查线程结束");
                mConsumerRunning = false;
            }

            // Picks the untried device with the highest RSSI and marks it tried. Example: A at -60
            // and B at -50 untried, C at -40 tried: B is chosen and marked, and the next call
            // returns A.
            private ScanResult getBestDevice(Map<String, TwoTuple<ScanResult, Boolean>> scanDeviceMap) {
                ScanResult bestDevice = null;

                for (TwoTuple<ScanResult, Boolean> tSc : scanDeviceMap.values()) {
                    ScanResult scanResult = tSc.first;
                    Boolean sc = tSc.second;
                    if (sc) continue;
                    if (bestDevice != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Strict comparison keeps the first device met on equal RSSI, so ties
                            // follow the map's iteration order.
                            if (scanResult.getRssi() > bestDevice.getRssi())
                                bestDevice = scanResult;
                        }
                    } else {
                        bestDevice = scanResult;
                    }
                }
                if (bestDevice != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        TwoTuple<ScanResult, Boolean> scanResultBooleanTuple =
                                scanDeviceMap.get(bestDevice.getDevice().getAddress());
                        TwoTuple<ScanResult, Boolean> tSc = new TwoTuple<>(scanResultBooleanTuple
                                .first, true);
                        scanDeviceMap.put(bestDevice.getDevice().getAddress(), tSc);
                    }
                }
                return bestDevice;
            }
        }.start();
    }

    /**
     * All three methods are called from mHandler, so they run on the main thread.
     */
    public interface FindH3xxCallback {
        void OnSuccess(ScanResult scanResult);

        void OnFailure(ErrType errType);

        void OnUpdateState(Object... value);

        /**
         * Timeout elapsed before a match, the scan list was empty, or every scanned device was
         * tried without a match, respectively.
         */
        enum ErrType {
            ERR_FOUND_TIMEOUT,
            ERR_DEVICE_LIST_IS_EMPTY,
            ERR_NO_TARGET_IN_LIST,

        }
    }
}
