/*
 * Provisions a BLE humidifier module with Wi-Fi settings. It opens a GATT connection to the
 * scanned device, enables indications on one fixed characteristic, then runs a worker thread that
 * writes a list of command frames built from the target SSID, password, band flag and BSSID.
 * Progress, success and failure are posted as messages to a main-looper Handler, which invokes the
 * callback on the main thread. mBluetoothGatt and gattCharacteristic are shared by the GATT
 * callbacks and the worker, and mWaitForResponseLock links write completion to the worker's wait.
 * Call setmCallback before start, because messages that arrive while mCallback is null are
 * dropped.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.H3xxBLEATCommand;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.UUID;

public class SendH3xxBLECommandTask {
    private static final String TAG = SendH3xxBLECommandTask.class.getSimpleName();

    // handler msg
    private static final int MSG_BLE_CONNECTED = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_SEND_SUCCESS = 3;
    private static final int MSG_SEND_FAILURE = 4;

    private SendH3xxBLECallback mCallback = null;
    private byte[] mCurrentRequest = null;
    /**
     * Set to true when the worker starts and never cleared in this class, so one instance sends
     * the sequence at most once and later disconnects are not retried.
     */
    private boolean mSendCommandRunning = false;
    private final Object mWaitForResponseLock = new Object();
    /**
     * Replaced on every connect or reconnect and nulled by disconnectDevice; the worker reads it
     * without the lock.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Filled in onServicesDiscovered; every command write reuses this object by setting its value
     * first.
     */
    private BluetoothGattCharacteristic gattCharacteristic = null;
    private ScanResult mBLEScanResult = null;

    private Context mContext;
    protected String mDeviceMacAddress;
    private String mTargetSSID;
    private String mTargetPWD;
    private String mTargetMac;
    private boolean mTargetIs5G = false;

    /**
     * Because this Handler runs on the main looper, startSendThread and every callback run on the
     * main thread, even when the event came from a GATT callback or the worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) { //主线程中处理消息并回调
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    String currentStep = (String) msg.obj;
                    if (mCallback != null) {
                        mCallback.OnUpdateState(currentStep);
                    }
                    break;
                case MSG_BLE_CONNECTED:
                    startSendThread();
                    break;
                case MSG_SEND_SUCCESS:
                    // Success is only reported on API 21 and above, the same condition start needs
                    // before it does anything.
                    if (mCallback != null && Build.VERSION.SDK_INT >= 21) {
                        ScanResult result = (ScanResult) msg.obj;
                        mCallback.OnSuccess(result);
                    }
                    break;
                case MSG_SEND_FAILURE:
                    if (mCallback != null) {
                        SendH3xxBLECallback.ErrType errType = (SendH3xxBLECallback.ErrType) msg.obj;
                        mCallback.OnFailure(errType);
                    }
                    break;
            }
        }
    };

    public interface SendH3xxBLECallback {
        /**
         * Every call from this class passes a single String progress line.
         */
        void OnUpdateState(Object... argsText);

        void OnSuccess(ScanResult bluetoothDevice);

        void OnFailure(ErrType errType);

        enum ErrType {
            SEND_COMMAND_FAILURE,
            CAN_NOT_CONNECT_DEVICE;
        }
    }

    public void setmCallback(SendH3xxBLECallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * 通过Handler在主线程通知进度
     */
    private void sendMessageUpdateProgress(String stateText) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_PROGRESS;
        msg.obj = stateText;
        mHandler.sendMessage(msg);
    }

    private void sendMessageSuccess(ScanResult scanResult) {
        Message msg = new Message();
        msg.what = MSG_SEND_SUCCESS;
        msg.obj = scanResult;
        mHandler.sendMessage(msg);
    }

    private void sendMessageFailure(SendH3xxBLECallback.ErrType errType) {
        Message msg = new Message();
        msg.what = MSG_SEND_FAILURE;
        msg.obj = errType;
        mHandler.sendMessage(msg);
    }

    /**
     * targetSSID and targetPWD must be non-null, since the frame builder calls length() on them;
     * on API 21 and above scanResult must also be non-null, because start reads its device.
     */
    public SendH3xxBLECommandTask(Context context, String deviceMac, String targetSSID, String targetPWD, String targetMac, boolean isTarget5G, ScanResult scanResult) {
        mContext = context;
        mDeviceMacAddress = deviceMac;
        mTargetSSID = targetSSID;
        mTargetPWD = targetPWD;
        mTargetMac = targetMac;
        mTargetIs5G = isTarget5G;
        mBLEScanResult = scanResult;
    }

    /**
     * Below API 21 this does nothing and no callback ever fires.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= 21) {
            BluetoothDevice device = mBLEScanResult.getDevice();
            connectDevice(device);
        }
    }

    /**
     * Counts reconnects since the last connectDevice call, which resets it to zero.
     */
    private int retryCount = 0;

    private void connectDevice(BluetoothDevice device) {
        retryCount = 0;
        LogUtil.d("连接设备： " + device.getAddress());
        String info = String.format("连接设备: %s; >>>", device.getAddress());
        sendMessageUpdateProgress(info);

        // autoConnect is false, so this is a direct connection attempt. The result arrives in
        // mGattCallback.onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    /**
     * 重连接
     */
    private void retryConnectDevice(BluetoothDevice device) {
        // Once the worker is running, a disconnect is not retried here; the worker notices it when
        // connect() returns false.
        if (mSendCommandRunning) {
            sendMessageUpdateProgress("配网线程进行中，放弃重连");
            return;
        }
        // After the initial attempt plus three reconnects, the fourth disconnect reports
        // CAN_NOT_CONNECT_DEVICE, so there are at most four connection attempts.
        if (retryCount >= 3) {
            LogUtil.d("重连设备超限");
            sendMessageUpdateProgress("重连设备超限");
            disconnectDevice();
            sendMessageFailure(SendH3xxBLECallback.ErrType.CAN_NOT_CONNECT_DEVICE);
            return;
        }
        retryCount++;
        LogUtil.d("尝试重连设备： " + device.getAddress());
        String info = String.format("尝试重连设备: %s; 第%s次", device.getAddress(), retryCount);
        sendMessageUpdateProgress(info);
        // The previous client is closed before a new one is opened, so each task holds one GATT
        // client at a time.
        disconnectDevice();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    /**
     * 断开连接
     */
    private void disconnectDevice() {
        // The null check lets this run more than once without harm; the worker's finally block and
        // the failure paths can both reach it.
        if (mBluetoothGatt != null) {
            LogUtil.d("断开设备： " + mBluetoothGatt.getDevice().getAddress());
            String info = String.format("断开设备: %s; <<<", mBluetoothGatt.getDevice().getAddress());
            sendMessageUpdateProgress(info);
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }


    /**
     * Android delivers these callbacks on a binder thread, so the methods they call touch shared
     * fields from a thread other than the main thread or the worker.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    LogUtil.d("连接状态:　CONNECTED");
                    // The connection is not usable until services are discovered; the next step is
                    // onServicesDiscovered.
                    boolean result = gatt.discoverServices();
                    LogUtil.d("启动服务发现:" + result);
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    LogUtil.d("启动服务发现: DISCONNECTED");
                    String info = String.format("连接状态: DISCONNECTED;");
                    sendMessageUpdateProgress(info);
                    // Any disconnect goes through the retry path, whether it happens during the
                    // first connect or later.
                    retryConnectDevice(gatt.getDevice());
                    break;
                case BluetoothGatt.STATE_CONNECTING:
                    LogUtil.d("启动服务发现: CONNECTING");
                    info = String.format("连接状态: CONNECTING;");
                    sendMessageUpdateProgress(info);
                    break;
                case BluetoothGatt.STATE_DISCONNECTING:
                    LogUtil.d("启动服务发现: DISCONNECTING");
                    info = String.format("连接状态: DISCONNECTING;");
                    sendMessageUpdateProgress(info);
                    break;
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.d("发现设备: 成功 " + gatt.hashCode());
                // mBluetoothGatt already holds the client from connectGatt; it is set again here.
                mBluetoothGatt = gatt;
                BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
                gattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb"));
                gatt.setCharacteristicNotification(gattCharacteristic, true);
                // 0x2902 is the standard Client Characteristic Configuration descriptor. Writing
                // ENABLE_INDICATION_VALUE to it makes replies from the device arrive in
                // onCharacteristicChanged.
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                // The one-second delay gives the descriptor write time to finish before the worker
                // starts writing, because Android rejects a GATT write issued while another
                // operation is still pending.
                mHandler.sendEmptyMessageDelayed(MSG_BLE_CONNECTED, 1000);
            } else {
                LogUtil.d("服务发现失败，错误码为:" + status);
                // On a discovery error the client is closed first, so no later disconnect callback
                // can start a retry after the failure is reported.
                disconnectDevice();
                sendMessageFailure(SendH3xxBLECallback.ErrType.CAN_NOT_CONNECT_DEVICE);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            byte[] writeBytes = characteristic.getValue();
            // A first byte of 2 or 7 marks the frames that carry password parts in
            // getATCommandByIndex, so their bytes are masked in the log and the progress text.
            String shownBytes = writeBytes[0] == 2 || writeBytes[0] == 7 ? "******" : NumUtil.bytesToHexString(writeBytes);
            LogUtil.d("写入状态 " + status + "; receive:" + shownBytes);
            sendMessageUpdateProgress("接收: " + shownBytes);
            // This wakes the worker blocked in wait(5000) for the current write. If no waiter is
            // present, the notify has no effect.
            synchronized (mWaitForResponseLock) {
                mWaitForResponseLock.notify();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.d("读取状态　" + status + "; " + NumUtil.bytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Indicated replies are only logged and shown as progress; they do not advance or stop
            // the command sequence.
            byte[] value = characteristic.getValue();
            LogUtil.d("接收:　" + NumUtil.bytesToHexString(value));
            sendMessageUpdateProgress("接收: " + NumUtil.bytesToHexString(value));
        }

        private void responseChange(byte[] currentRequest, byte[] response) {

        }
    };

    /**
     * This runs on the main thread through MSG_BLE_CONNECTED. The flag stops a second worker if
     * services are discovered again after a reconnect.
     */
    private void startSendThread() {
        if (mSendCommandRunning)
            return;
        mSendCommandRunning = true;

        Thread SendBLECommand = new Thread("SendH3xxBLECommand") {
            @Override
            public void run() {
                super.run();
                try {
                    int index = 0;
                    // Each list entry is a command code that getATCommandByIndex turns into a
                    // frame, and the codes are sent in list order.
                    while (index < H3xxBLEATCommand.LinkModuleAT.size()) {
                        // connect() on the existing GATT serves as a liveness check. When it
                        // fails, the loop stops and posts SEND_COMMAND_FAILURE.
                        if (!mBluetoothGatt.connect()) {
                            sendMessageUpdateProgress("蓝牙设备已断开");
                            sendMessageFailure(SendH3xxBLECallback.ErrType.SEND_COMMAND_FAILURE);
                            break;
                        }
                        // After an accepted write, the worker waits up to 5 s for
                        // onCharacteristicWrite and then pauses 1 s before the next command.
                        if (sendCommandToH3xx(H3xxBLEATCommand.LinkModuleAT.get(index))) {
                            synchronized (mWaitForResponseLock) {
                                try {
                                    mWaitForResponseLock.wait(5000);
                                } catch (InterruptedException ex) {
                                    sendMessageUpdateProgress("等待超时");
                                }
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ex) {
                            }
                        } else {
                            sendMessageFailure(SendH3xxBLECallback.ErrType.SEND_COMMAND_FAILURE);
                            return;
                        }
                        // Success is posted after the last command's pause. For example, with
                        // eight codes it is posted while index is 7.
                        if (index == H3xxBLEATCommand.LinkModuleAT.size() - 1)
                            sendMessageSuccess(mBLEScanResult);
                        index++;
                    }
                } finally {
                    // The client is closed on every exit path: success, failure, or an exception
                    // such as an unknown command code.
                    disconnectDevice();
                }
            }

            // Returns true on the first attempt where both setValue and writeCharacteristic
            // succeed. It gives up after five attempts, or as soon as the client is null or
            // connect() fails.
            private boolean sendCommandToH3xx(byte command) {
                int sendCount = 0;
                boolean result = false;

                byte[] currentCommandBytes = getATCommandByIndex(command);
                while (mBluetoothGatt != null && mBluetoothGatt.connect()) {
                    if (sendCount == 5) {
                        return result;
                    }
                    sendCount++;
                    mCurrentRequest = currentCommandBytes;
                    boolean setValue = gattCharacteristic.setValue(mCurrentRequest);
                    boolean writeResult = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                    // Codes 2 and 7 carry password parts, so they are masked in the same way as in
                    // onCharacteristicWrite.
                    String shownRequest = command == 2 || command == 7 ? "******" : NumUtil.bytesToHexString(mCurrentRequest);
                    String x = String.format("发送: %s (%s);", shownRequest, H3xxBLEATCommand.getCommandDescribe(mCurrentRequest));
                    LogUtil.d(x);

                    sendMessageUpdateProgress(String.format("%s %s %s", x, setValue, writeResult));
                    if (setValue && writeResult) {
                        result = true;
                        return result;
                    }
                    try {
                        // sendCount has already been incremented here, so the waits are 6, 7, 8, 9
                        // and 10 s. Five failed attempts take about 40 s in total.
                        sleep(5000 + sendCount * 1000);
                    } catch (InterruptedException ex) {
                        // retry on interruption
                    }
                }

                sendMessageUpdateProgress("蓝牙设备已断开");
                return result;
            }

            // The argument is a command code, not a list position. Code 5 and any unmapped code
            // throw IllegalStateException, which ends the worker after its finally block.
            private byte[] getATCommandByIndex(int index) {
                byte[] bytes;
                switch (index) {
                    case 1:
                        String ssid = mTargetSSID;
                        // The SSID is split at 18 characters: the head goes in command 1 and the
                        // tail in command 6. A 25-character SSID sends 18 characters here and 7
                        // later, while a 10-character SSID sends everything here.
                        if (ssid.length() > 18) {
                            ssid = ssid.substring(0, 18);
                        }
                        bytes = H3xxBLEATCommand.buildTLVCommand((byte) 0x01,H3xxBLEATCommand.buildTLVSsid(ssid));
                        break;
                    case 2:
                        String pwd = mTargetPWD;
                        // The password is split at 18 characters in the same way as the SSID. An
                        // empty password sends the fixed three-byte frame instead of an encoded
                        // one.
                        if (mTargetPWD.length() > 18) {
                            pwd = pwd.substring(0, 18);
                        }
                        if (TextUtils.isEmpty(pwd)) {
                            bytes = new byte[]{0x02, 0x01, 0x57};
                        } else {
                            bytes = H3xxBLEATCommand.buildTLVCommand((byte) 0x02,pwd);
                        }
                        break;
                    case 3:
                        // Command 3 picks one of two prebuilt frames depending on whether a
                        // password was supplied.
                        if (TextUtils.isEmpty(mTargetPWD)) {
                            bytes = H3xxBLEATCommand.AT3_NO_PWD_BYTES;
                        } else {
                            bytes = H3xxBLEATCommand.AT3_PWD_BYTES;
                        }
                        break;
                    case 4:
                        // The band flag passed to the constructor picks the 5 GHz or 2.4 GHz
                        // frame.
                        bytes = mTargetIs5G?H3xxBLEATCommand.AT4_BYTES_5G:H3xxBLEATCommand.AT4_BYTES_24G;
                        break;
                    case 6:
                        // When the SSID is 18 characters or shorter there is no tail, so the frame
                        // {0x06, 0x00, 0x00} is sent.
                        ssid = mTargetSSID;
                        if (ssid.length() > 18) {
                            ssid = ssid.substring(18);
                        } else {
                            ssid = "";
                        }
                        if (TextUtils.isEmpty(ssid)) {
                            bytes = new byte[]{0x06, 0x00, 0x00};
                        } else {
                            bytes = H3xxBLEATCommand.buildTLVCommand((byte) 0x06,H3xxBLEATCommand.buildTLVSsid(ssid));
                        }
                        break;
                    case 7:
                        pwd = mTargetPWD;
                        // The password tail beyond 18 characters goes in command 7 and is encoded
                        // with buildTLVSsid, unlike the head in command 2. A short password
                        // produces the frame {0x07, 0x00, 0x00}.
                        if (pwd.length() > 18) {
                            pwd = pwd.substring(18);
                        } else {
                            pwd = "";
                        }
                        if (TextUtils.isEmpty(pwd)) {
                            bytes = new byte[]{0x07, 0x00, 0x00};
                        } else {
                            bytes = H3xxBLEATCommand.buildTLVCommand((byte) 0x07,H3xxBLEATCommand.buildTLVSsid(pwd));
                        }
                        break;
                    case 8:
                        // The target MAC string is converted by buildBSSID and wrapped as command
                        // 8.
                        bytes = H3xxBLEATCommand.buildTLVCommand((byte) 0x08,H3xxBLEATCommand.buildBSSID(mTargetMac));
                        break;
                    default:
                        throw new IllegalStateException("Command index is error:" + index);
                }
                return bytes;
            }
        };
        SendBLECommand.start();
    }
}
