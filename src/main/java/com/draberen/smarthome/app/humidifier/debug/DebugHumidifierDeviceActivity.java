/*
 * Connects to one BLE humidifier over GATT, sends it byte commands and shows each reply decoded
 * into text, for manual testing on a debug screen. The ScanResult from the intent gives the
 * device: setupInfo connects, the callback discovers services, takes one fixed characteristic,
 * turns on indications and then queries the mode. Buttons, two command grids, a hex text field and
 * a Wi-Fi test all end in sendCommand, which records the request in mCurrentRequest. Replies come
 * back in onCharacteristicChanged and are posted to mHandler, which updates views on the main
 * thread. mHandler also runs a progress-dialog tick, reconnects after a drop and shows UDP text
 * picked up by a background receive thread.
 */
package com.draberen.smarthome.app.humidifier.debug;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.app.humidifier.debug.adapter.DebugCommandAdapter;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.H3xxBLEATCommand;
import com.draberen.smarthome.lib.smartdevicev2.util.BLEDeviceInfoCache;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.libcommonutil.utils.StringUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import smartisan.widget.SmartisanComboTitleBar;

public class DebugHumidifierDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ble_debug";

    /**
     * Message codes handled only by mHandler; they need to be distinct from each other and nothing
     * more.
     */
    private static final int MSG_UPDATE_DIG_INFO = 5;
    private static final int MSG_DISMISS_DLG = 6;
    private static final int MSG_SEND_QUERY_STATE = 7;
    private static final int MSG_SEND_COMMAND_READY = 8;
    private static final int MSG_RESPONSE_AT = 9;
    private static final int MSG_CONNECT_DEVICE = 10;
    private static final int MSG_RECEIVE_UDP_MESSAGE =11 ;

    /**
     * Bundle keys in a MSG_UPDATE_DIG_INFO message: the dialog text and a seconds counter that
     * goes up on each tick.
     */
    private static final String HANDLER_MSG_DIALOG_CONTENT = "key_progress_dialog_content";
    private static final String HANDLER_MSG_COUNT_DOWN = "key_count_down";

    /**
     * Set only on API 21 and above, because start attaches the extra only there. Each use that
     * calls getDevice on it is behind an SDK_INT check.
     */
    private ScanResult mScanResult;

    /**
     * Set from connectGatt and set again on successful discovery; disconnectDevice clears it.
     * sendCommand needs this and gattCharacteristic both non-null.
     */
    private BluetoothGatt mBluetoothGatt = null;
    private BluetoothGattDescriptor gattDescriptor = null;
    private BluetoothGattCharacteristic gattCharacteristic = null;

    /**
     * The last command sent. Replies carry no link to their request, so every reply is read
     * against this value. A non-null value also marks that at least one command went out, and the
     * disconnect handler uses that to decide whether to reconnect.
     */
    private byte[] mCurrentRequest = null;
    /**
     * The last reply passed to responseCommand; isTestMode reads it.
     */
    private byte[] mCurrentResponse = null;

    private TextView mTvDeviceInfo;
    private TextView mTvSendCommand;
    private TextView mTvResponseCommand;
    private EditText mEdtATCommand;
    private EditText mEdtWifiTestSendValue;
    private EditText mEdtUpgrade;

    private LinearLayout mRootControl;
    private LinearLayout mRootControl1;
    private LinearLayout mRootUpgrade;

    private View mBtnEnterTestMode;
    private View mBtnExitTestMode;

    private GridView mGVCommand;
    private GridView mGVCommand2;

    private DialogFactory.IProgressDialog mProgressDialog;

    /**
     * A Handler built with no argument uses the looper of the thread that creates it. The activity
     * is created on the main thread, so every case here runs there, and the GATT and UDP threads
     * post here instead of touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_DIG_INFO:
                    // The tick reposts itself, so returning here, before the repost, also ends the
                    // chain once the activity is destroyed.
                    if (isDestroyed()) {
                        return;
                    }

                    // The counter starts at 0 in showProgressDialog and goes up by one each
                    // second. The dialog shows the text followed by 0, then 1, then 2, until
                    // MSG_DISMISS_DLG removes the pending tick.
                    int countDown = msg.getData().getInt(HANDLER_MSG_COUNT_DOWN);
                    int s = countDown;
                    String content = String.format("%s %s",
                            msg.getData().getString(HANDLER_MSG_DIALOG_CONTENT),
                            s);

                    mProgressDialog.setMessage(content);
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }

                    // The bundle is updated before Message.obtain(msg) copies the message, so the
                    // copy posted for the next second carries the higher count. A copy is needed
                    // because the handled message goes back to the pool after handleMessage
                    // returns.
                    msg.getData().putInt(HANDLER_MSG_COUNT_DOWN, ++countDown);
                    sendMessageDelayed(Message.obtain(msg),
                            DateUtils.SECOND_IN_MILLIS);
                    break;

                case MSG_DISMISS_DLG:
                    // Pending ticks are removed first. Otherwise the next tick would find the
                    // dialog hidden and show it again.
                    removeMessages(MSG_UPDATE_DIG_INFO);
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;

                case MSG_SEND_QUERY_STATE:
                    processQueryDeviceState();
                    break;

                // Runs 500 ms after an AT_GET_MODE write and chooses the layout from whatever
                // reply has arrived by then. In test mode both control rows and the exit button
                // show. Otherwise only the first row and the enter button show. The upgrade row
                // shows in both cases.
                case MSG_SEND_COMMAND_READY:
                    if (isTestMode()) {
                        mRootControl.setVisibility(View.VISIBLE);
                        mRootControl1.setVisibility(View.VISIBLE);
                        mBtnEnterTestMode.setVisibility(View.GONE);
                        mBtnExitTestMode.setVisibility(View.VISIBLE);
                        mRootUpgrade.setVisibility(View.VISIBLE);
                    } else {
                        mRootControl.setVisibility(View.VISIBLE);
                        mRootControl1.setVisibility(View.GONE);
                        mBtnEnterTestMode.setVisibility(View.VISIBLE);
                        mBtnExitTestMode.setVisibility(View.GONE);
                        mRootUpgrade.setVisibility(View.VISIBLE);
                    }
                    break;

                // msg.obj is the copy of the characteristic value made in onCharacteristicChanged.
                case MSG_RESPONSE_AT:
                    responseCommand((byte[]) msg.obj);
                    break;


                // Posted after an unexpected disconnect. It needs API 21 because the device comes
                // from mScanResult, which is only set there. It reconnects to the same scanned
                // device, and the discovery callback dismisses the reconnect dialog.
                case MSG_CONNECT_DEVICE:
                    if (Build.VERSION.SDK_INT < 21) {
                        return;
                    }

                    connectDevice(mScanResult.getDevice());
                    ToastShowUtil.showSingleSmartisanToast(DebugHumidifierDeviceActivity.this,
                            "连接设备", Toast.LENGTH_SHORT);
                    break;

                // Logs the receiveInfo field, which the receive thread overwrites on each packet.
                // The toast text is msg.obj decoded with the platform default charset.
                case MSG_RECEIVE_UDP_MESSAGE:
                    Log.e(TAG, "Udp receive:" + NumUtil.bytesToHexString(receiveInfo));
                    byte[] message = (byte[]) msg.obj;
                    String rec = new String(message);
                    Toast.makeText(DebugHumidifierDeviceActivity.this, rec,Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * True only when the last request was enter-test-mode or get-mode and the hex of the whole
     * last reply equals the fixed string, ignoring case. After any other request it is false,
     * whatever the reply.
     */
    private boolean isTestMode() {
        if ( Arrays.equals(mCurrentRequest, H3xxBLEATCommand.AT_ENTER_TEST_MODE)
                || Arrays.equals(mCurrentRequest, H3xxBLEATCommand.AT_GET_MODE)
                ) {
            String testMode = "0F0101";
            String currentMode = NumUtil.bytesToHexString(mCurrentResponse);
            return currentMode.equalsIgnoreCase(testMode);
        }

        return false;
    }

    /**
     * ScanResult exists only from API 21, so on older versions the activity starts without a
     * device and setupInfo returns early.
     */
    public static void start(Context context, ScanResult scanResult) {
        Intent intent = new Intent(context, DebugHumidifierDeviceActivity.class);

        if (Build.VERSION.SDK_INT >= 21) {
            intent.putExtra("BLE_SCAN_RESULT", scanResult);
        }

        context.startActivity(intent);
    }

    /**
     * Order matters: the views and the dialog must exist before setupInfo starts the connection,
     * because GATT callbacks post messages that use both. The UDP receive thread starts before the
     * connection and does not depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScanResult = getIntent().getParcelableExtra("BLE_SCAN_RESULT");
        setContentView(R.layout.activity_debug_humidifier_device);

        initView();
        initDialog();
        initObserverThread();

        setupView();
        setupInfo();
    }


    /**
     * 获取Udp消息
     */
    private byte[] receiveInfo;
    /**
     * Loop flag for UdpReceiveThread. The thread sets it true when it starts and onDestroy sets it
     * false. It is checked only between receives, so the thread ends within about the 2 s socket
     * timeout after destroy.
     */
    private boolean listenStatus = false;
    /**
     * Read from the system property smarthome.h3xx.udp.port. Integer.getInteger gives 7321 when
     * the property is missing or is not an integer. UdpSendThread sends to the same port.
     */
    private static final int RECEIVE_PORT = Integer.getInteger("smarthome.h3xx.udp.port", 7321);
    /**
     * Starts a receive thread only while the flag is false. The flag is set inside the thread, not
     * here.
     */
    private void initObserverThread() {
        if (!listenStatus) {
            UdpReceiveThread udpReceiverThread = new UdpReceiveThread();
            udpReceiverThread.start();
        }
    }

    /**
     * 获取UDP消息线程
     */
    public class UdpReceiveThread extends Thread {
        /**
         * Each pass binds a new socket on RECEIVE_PORT, waits up to 2 s for one datagram, and
         * closes the socket in finally. A timeout is silent and only loops so that listenStatus is
         * checked again. Any other exception, such as the port being taken, is logged and the loop
         * tries again straight away.
         */
        @Override
        public void run() {
            listenStatus = true;
            DatagramSocket socket = null;
            while (listenStatus) {
                try {
                    socket = new DatagramSocket(RECEIVE_PORT);
                    socket.setSoTimeout(2000);
                    // A datagram longer than 512 bytes is cut to the buffer size. copyOf then
                    // trims to the real length, so a 5-byte packet gives a 5-byte array.
                    byte[] receiveByte = new byte[512];
                    DatagramPacket packet = new DatagramPacket(receiveByte, receiveByte.length);
                    socket.receive(packet);
                    receiveInfo = Arrays.copyOf(packet.getData(), packet.getLength());
                    Message message = new Message() ;
                    message.what = MSG_RECEIVE_UDP_MESSAGE ;
                    message.obj = receiveInfo ;
                    mHandler.sendMessage(message);
                } catch (SocketTimeoutException e) {
                } catch (Exception e) {
                    Log.d(TAG, "Receive Udp exception:" + e);
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        }
    }

    /**
     * All pending messages are removed first so no tick, reconnect or mode query runs after
     * destroy. The GATT client is then closed and the receive loop is told to stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);

        Log.e(TAG, "onDestroy: close " + ((mBluetoothGatt == null) ? "null" : mBluetoothGatt.hashCode()));
        disconnectDevice();
        listenStatus = false;
    }

    /**
     * Dispatches by view id. Enter-test-mode also queues a mode query 5 s later so the layout
     * follows the device's new mode. The free-text button sends the field parsed as hex and then
     * clears it. The reset toast shows as soon as the write is queued, not when a reply arrives.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_get_mac) {
            sendCommand(H3xxBLEATCommand.AT_GET_MAC);

        } else if (view.getId() == R.id.btn_get_mode) {
            processQueryDeviceState();

        } else if (view.getId() == R.id.btn_entry_test_mode) {
            sendCommand(H3xxBLEATCommand.AT_ENTER_TEST_MODE);
            mHandler.sendEmptyMessageDelayed(MSG_SEND_QUERY_STATE,
                    DateUtils.SECOND_IN_MILLIS * 5);

        } else if (view.getId() == R.id.btn_exit_test_mode) {
            sendCommand(H3xxBLEATCommand.AT_EXIT_TEST_MODE);

        } else if (view.getId() == R.id.btn_wifi_test) {
            processTestWifi();

        } else if ( view.getId() == R.id.btn_upgrade_device ) {
            processUpgradeDevice();

        } else if ( view.getId() == R.id.btn_send ) {
            sendCommand(NumUtil.hexStringToBytes(mEdtATCommand.getText().toString()));
            mEdtATCommand.setText("");

        } else if ( view.getId() == R.id.btn_reset_device ) {
            sendCommand(H3xxBLEATCommand.AT_RESET_DEVICE);
            ToastShowUtil.showSingleSmartisanToast(this,"重置成功，加湿器将会重启。", Toast.LENGTH_LONG);

        } else if ( view.getId() == R.id.btn_get_version ) {
            sendCommand(H3xxBLEATCommand.AT_GET_VERSION);

        } else if ( view.getId() == R.id.btn_debug_state ) {
            sendCommand(H3xxBLEATCommand.AT_DEBUG_STATE);
        }
    }

    /**
     * The field is parsed as hex and the cast keeps the low 8 bits, so "1A" gives 26 and "1FF"
     * gives 511, sent as 0xFF. An empty field sends 0. Text such as "zz" shows a toast and sends
     * nothing.
     */
    private void processUpgradeDevice() {
        String param = mEdtUpgrade.getText().toString();
        byte value = 0;

        try {
            if (!TextUtils.isEmpty(param)) {
                value = (byte) Integer.parseInt(param, 16);
            }

        } catch (NumberFormatException e) {
            ToastShowUtil.showSingleSmartisanToast(this, "请输入有效的16进制数值", Toast.LENGTH_SHORT);
            return;
        }

        sendCommand(H3xxBLEATCommand.buildUpgradeCommand(value));
    }

    /**
     * The 500 ms delay gives the device time to answer before MSG_SEND_COMMAND_READY reads the
     * reply through isTestMode.
     */
    private void processQueryDeviceState() {
        sendCommand(H3xxBLEATCommand.AT_GET_MODE);
        mHandler.sendEmptyMessageDelayed(MSG_SEND_COMMAND_READY, 500);
    }

    /**
     * Runs on its own thread because it sleeps 2 s between its two writes. The first write is a
     * TLV of this phone's IP under the IP header and the second is a TLV of the typed text, or
     * "6868" when empty, under the content header. sendCommand does not clear the reply view for
     * content-header writes, so replies to the second write build up in responseCommand.
     */
    private void processTestWifi() {

        // send host ip
        new Thread() {
            @Override
            public void run() {
                super.run();
                String ip = NetUtil.getIPAddress(getApplicationContext());
                byte[] buf = H3xxBLEATCommand.buildTLVCommand(H3xxBLEATCommand.AT_WIFI_TEST_SEND_IP_HEADER[0], ip);
                sendCommand(buf);

                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String inputValue = mEdtWifiTestSendValue.getText().toString();
                if ( TextUtils.isEmpty(inputValue) ) {
                    inputValue = "6868" ;
                }
                byte[] content = H3xxBLEATCommand.buildTLVCommand(H3xxBLEATCommand.AT_WIFI_TEST_SEND_CONTENT_HEADER[0], inputValue);
                sendCommand(content);

            }
        }.start();
    }

    /**
     * Removes any running tick before starting a new one at 0, so two counters never run together.
     */
    private void showProgressDialog(String dialogKey) {
        mHandler.removeMessages(MSG_UPDATE_DIG_INFO);
        Message update = new Message();
        update.what = MSG_UPDATE_DIG_INFO;
        update.getData().putString(HANDLER_MSG_DIALOG_CONTENT, dialogKey);
        update.getData().putInt(HANDLER_MSG_COUNT_DOWN, 0);
        mHandler.sendMessage(update);
    }

    /**
     * Does nothing until discovery has set the characteristic, and that includes the time spent
     * reconnecting. The request is stored before the write so the reply can be matched to it.
     * Views change through runOnUiThread because processTestWifi calls this from a background
     * thread.
     */
    private void sendCommand(final byte[] command) {
        if (gattCharacteristic == null || mBluetoothGatt == null) {
            return;
        }

        mCurrentRequest = command;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String txt = String.format("%s (%s)",
                        NumUtil.bytesToHexString(mCurrentRequest),
                        H3xxBLEATCommand.getCommandDescribe(command));

                mTvSendCommand.setText(txt);

                // Replies to content-header writes are added to the existing text, so the view is
                // kept for those and cleared for every other command.
                if ( H3xxBLEATCommand.AT_WIFI_TEST_SEND_CONTENT_HEADER[0] != command[0] ) {
                    mTvResponseCommand.setText("");
                }
            }
        });

        // The bytes are stored on the characteristic object and then written. The device's answer
        // comes back later through onCharacteristicChanged, not from this call.
        gattCharacteristic.setValue(mCurrentRequest);
        mBluetoothGatt.writeCharacteristic(gattCharacteristic);

        String log = "发送:　" + NumUtil.bytesToHexString(mCurrentRequest)
                + " (" + H3xxBLEATCommand.getCommandDescribe(mCurrentRequest) + ")";

        Log.e(TAG, log);
    }

    /**
     * The description is built against the current request. A reply whose first byte is the
     * content header goes on a new line under the existing text, and any other reply replaces the
     * text. Before any request has been sent, the text is always replaced.
     */
    private void responseCommand(byte[] value) {
        CharSequence desc = getResponse(value, mCurrentRequest);

        mCurrentResponse = value ;
        if (mCurrentRequest != null) {
            if ( value[0] == H3xxBLEATCommand.AT_WIFI_TEST_SEND_CONTENT_HEADER[0]) {
                String str = mTvResponseCommand.getText().toString();
                String con = str + "\n" + desc;
                mTvResponseCommand.setText(con);
            } else {
                mTvResponseCommand.setText(desc);
            }
        } else {
            mTvResponseCommand.setText(desc);
        }
    }

    /**
     * Builds three lines: the whole reply in hex, the hex after its first four characters, and the
     * description in red. When the hex is four characters or fewer, content stays null and
     * String.format prints it as "null".
     */
    private CharSequence getResponse(byte[] value, byte[] currentCommand) {
        String raw = NumUtil.bytesToHexString(value);
        String content = null;
        if (raw.length() > 4) {
            content = raw.substring(4);
        }

        String desc = getResponseDescribe(value, currentCommand);
        String format = " 原始信息: %s;%n 内容: %s;%n 描述: %s;";

        String text = String.format(format,
                NumUtil.bytesToHexString(value), content, desc);

        SpannableString spannableString = new SpannableString(text);

        // The red span starts at the first place the description text appears in the full string.
        int offset = text.indexOf(desc);

        // 红色字体
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(span, offset, offset+ desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Picks a decoder by the first byte of the current request, and each decoder checks the reply
     * length. Reply bytes 0 and 1 are skipped, so the readings start at index 2. Any request or
     * reply that no branch handles leaves ret empty and falls to the fallback at the end. Both the
     * binder thread (for logging) and the main thread call this.
     */
    private String getResponseDescribe(byte[] value, byte[] currentCommand) {
        StringBuilder ret = new StringBuilder();

        String txt;

        if (currentCommand != null) {
            if (currentCommand[0] == H3xxBLEATCommand.AT_GET_MAC[0]) {
                // An 8-byte reply gives the six bytes from index 2 in hex. On API 21 and above
                // they are cached under the scanned device's address.
                if ( value.length == 8 ) {
                    txt = NumUtil.bytesToHexString(Arrays.copyOfRange(value, 2, value.length));
                    ret.append("Mac " + txt);

                    if (Build.VERSION.SDK_INT >= 21) {
                        BLEDeviceInfoCache.getInstance().putDeviceInfo(mScanResult.getDevice().getAddress(), txt);
                    }
                }

            } else if (currentCommand[0] == H3xxBLEATCommand.AT_GET_MODE[0]) {
                if ( value.length == 3 ) {
                    ret.append((value[2] == 0x01) ? "测试模式" : "正常模式");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_GET_SENSOR_WATER_PRESSURE[0] ) {
                // The two reading bytes go into buf in reverse order before conversion, and the
                // result is compared with the fixed threshold 208.
                if ( value.length == 4 ) {
                    byte[] buf = new byte[2];
                    buf[1] = value[2];
                    buf[0] = value[3];

                    int num = NumUtil.byteArrayToInt(buf);
                    ret.append((num >= 208) ? "正常" : "不正常");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_GET_SENSOR[0] ) {
                if ( value.length == 3 ) {
                    ret.append((value[2] == 0x01) ? "倾倒" : "未倾倒");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_GET_STATE_DOOR[0] ) {
                if ( value.length == 3 ) {
                    ret.append((value[2] == 0x00) ? "没有闭合" : "门磁闭合");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_GET_STATE_BOTTOM_WATER_LEVEL[0] ) {
                if ( value.length == 3 ) {
                    ret.append((value[2] == 0x00) ? "不在下水位"
                            : "浮漂处于下水位");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_GET_STATE_TOP_WATER_LEVEL[0] ) {
                if ( value.length == 3 ) {
                    ret.append((value[2] == 0x00) ? "不在上水位"
                            : "浮漂处于上水位");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_OPEN_WATER_PUMP[0]
                    || currentCommand[0] == H3xxBLEATCommand.AT_CLOSE_WATER_PUMP[0] ) {
                // The label comes from the reply byte, not the request, so 0x00 gives the
                // open-pump label even after a close request.
                if ( value.length == 3 ) {
                    ret.append((value[2] == 0x00) ? "打开水泵" : "关闭水泵");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_OPEN_SOLENOID_VALVE[0]
                    || currentCommand[0] == H3xxBLEATCommand.AT_CLOSE_SOLENOID_VALVE[0] ) {
                if ( value.length == 3 ) {
                    ret.append((value[2] == 0x00) ? "打开电磁阀" : "关闭电磁阀");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_GET_KEY_VALUE[0] ) {
                // Each set bit adds its label with no separator, so 0x03 gives the power-key label
                // followed by the mode-key label. A byte with only higher bits set, such as 0x10,
                // adds nothing and goes to the fallback.
                if ( value.length == 3 ) {
                    byte values = value[2];

                    if ((values & 0x01) > 0) {
                        ret.append("开关机键");
                    }

                    if ((values & 0x02) > 0) {
                        ret.append("模式键");
                    }

                    if ((values & 0x04) > 0) {
                        ret.append("wifi键");
                    }

                    if ((values & 0x08) > 0) {
                        ret.append("清洁键");
                    }

                    if ( values == 0 ) {
                        ret.append("您啥也没按");
                    }
                }

            } else if (currentCommand[0] == H3xxBLEATCommand.AT_OPEN_LED[0]) {
                if ( value.length == 3 ) {
                    ret.append(value[2] == 0 ? "通讯成功" : "通讯失败");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_TEST_MOTOR[0] ) {
                if ( value.length == 3 ) {
                    ret.append(value[2] == 0 ? "通讯成功" : "通讯失败");
                }

            } else if (currentCommand[0] == H3xxBLEATCommand.AT_TEST_BUZZER[0]) {
                if ( value.length == 3 ) {
                    ret.append(value[2] == 0 ? "通讯成功" : "通讯失败");
                }

            } else if (currentCommand[0] == H3xxBLEATCommand.AT_GET_WIFI_STATE[0]) {
                if ( value.length == 3 ) {
                    ret.append(value[2] == 0 ? "吸合" : "没吸合");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_WIFI_TEST_SEND_IP_HEADER[0] ) {
                // No length check here: every byte from index 2 is cast to a char. A 2-byte reply
                // gives just the label, and because ret is then not empty the fallback is skipped.
                ret.append(" 本机ip ");

                for (int i = 2; i < value.length; i++) {
                    ret.append((char) value[i]);
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_WIFI_TEST_SEND_CONTENT_HEADER[0]) {
                ret.append(" 随机字 ");

                for (int i = 2; i < value.length; i++) {
                    ret.append((char) value[i]);
                }

            } else if (currentCommand[0] == H3xxBLEATCommand.AT_OPERATION_PUMP[0]) {
                // Codes 0 to 3 have labels. Any other byte prints as a signed decimal, so 0xFF
                // shows as -1.
                if ( value.length == 3 ) {
                    if (value[2] == 0x00) {
                        ret.append("完成");

                    } else if (value[2] == 0x01) {
                        ret.append("未读到下水位");

                    } else if (value[2] == 0x02) {
                        ret.append("未读到上水位");

                    } else if (value[2] == 0x03) {
                        ret.append("未抽到低水位");

                    } else {
                        ret.append("未定义 (" + value[2] + ")");
                    }
                }

            } else if (currentCommand[0] == H3xxBLEATCommand.AT_GET_TEMP_HUMIDIFY[0]) {
                // Each pair of bytes is reversed, converted and divided by 10, so a raw reading of
                // 456 shows as 45.6. The floats are printed with Float.toString.
                if ( value.length == 6) {
                    byte[] buf1 = new byte[2];
                    buf1[1] = value[2];
                    buf1[0] = value[3];
                    byte[] buf2 = new byte[2];
                    buf2[1] = value[4];
                    buf2[0] = value[5];

                    float h = NumUtil.byteArrayToInt(buf1) / 10f;
                    float t = NumUtil.byteArrayToInt(buf2) / 10f;

                    ret.append(String.format("湿度: %s; 温度: %s", h, t));
                }

            } else if (currentCommand[0] == H3xxBLEATCommand.AT_TEST_Add_WATER[0]) {
                if ( value.length == 3) {
                    ret.append((value[2] == 0x00) ? "检测到加水" : "没有加水");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_TEST_Add_WATER_FULL[0]) {
                if ( value.length == 3) {
                    ret.append((value[2] == 0x00) ? "检测到水满" : "没有加满");
                }

            } else if ( currentCommand[0] == H3xxBLEATCommand.AT_UPGRADE_DEVICE[0] ) {
                // Within this branch the whole request chooses the reading. A request that starts
                // with this byte but equals none of the three leaves ret empty and goes to the
                // fallback. The version bytes print as signed decimals, and a 3-byte reply gives
                // only the OTA part.
                if ( Arrays.equals(mCurrentRequest, H3xxBLEATCommand.AT_GET_VERSION)) {
                    if ( value.length > 2 ) {
                        ret.append("OTA版本: " + value[2]);
                    }

                    if ( value.length > 3 ) {
                        ret.append(" 内部版本: " + value[3]);
                    }
                } else if ( Arrays.equals(mCurrentRequest, H3xxBLEATCommand.AT_UPGRADE_DEVICE) ) {
                    ret.append("升级");
                } else if ( Arrays.equals(mCurrentRequest, H3xxBLEATCommand.AT_DEBUG_STATE)
                        && value.length >= 5 ) {
                    // Bytes 2 to 4 are read, so a reply shorter than five bytes goes to the
                    // fallback. A udp or tcp byte of -1 marks failure. Wifi 1, udp 0, tcp
                    // -1 gives "wifi 已连接 | udp socket 建立成功 | tcp socket 建立失败".
                    byte wifiState = value[2];
                    byte udpState = value[3];
                    byte tcpState = value[4];

                    if ( wifiState == 0 ) {
                        ret.append("wifi 未连接");
                    } else if ( wifiState == 1 ) {
                        ret.append("wifi 已连接");
                    } else {
                        ret.append("未知状态");
                    }

                    if ( wifiState == 1 ) {
                        ret.append(" | ");
                        if ( udpState == -1 ) {
                            ret.append("udp socket 建立失败");
                        } else {
                            ret.append("udp socket 建立成功");
                        }
                    }

                    // The tcp part depends only on the udp byte, so wifi 0, udp 0, tcp 0 gives
                    // "wifi 未连接 | tcp socket 建立成功".
                    if ( udpState != -1 ) {
                        ret.append(" | ");
                        if ( tcpState == -1 ) {
                            ret.append("tcp socket 建立失败");
                        } else {
                            ret.append("tcp socket 建立成功");
                        }
                    }
                }
            }
        }

        // Used whenever no branch appended anything. Bytes after the first two go through
        // StringUtils.getStringByAscii, and a reply of two bytes or fewer gives "error".
        if ( ret.length() == 0 ) {
            if ( value.length > 2) {
                value = Arrays.copyOfRange(value, 2, value.length);
                ret.append("未知指令: ").append(StringUtils.getStringByAscii(value)).append("(Ascii)");
            } else {
                ret.append("error");
            }
        }

        return ret.toString();
    }

    /**
     * Only finds views and sets up the title bar. Listeners and adapters are set in setupView.
     */
    private void initView() {
        mTvDeviceInfo = (TextView) findViewById(R.id.tv_debug_device_info);
        mRootControl = (LinearLayout) findViewById(R.id.root_control);
        mRootControl1 = (LinearLayout) findViewById(R.id.root_control_1);
        mRootUpgrade = (LinearLayout) findViewById(R.id.layout_upgrade_root);
        mTvSendCommand = (TextView) findViewById(R.id.tv_send_command);
        mTvResponseCommand = (TextView) findViewById(R.id.tv_response_command);
        mEdtATCommand = (EditText) findViewById(R.id.edt_at_command);
        mEdtWifiTestSendValue = (EditText) findViewById(R.id.edt_wifi_test_send_value);
        mEdtUpgrade = (EditText) findViewById(R.id.edt_upgrade_device);

        mBtnEnterTestMode = findViewById(R.id.btn_entry_test_mode);
        mBtnExitTestMode = findViewById(R.id.btn_exit_test_mode);

        mGVCommand = (GridView) findViewById(R.id.grid_command_list);
        mGVCommand2 = (GridView) findViewById(R.id.grid_command_list2);
        initTitleBar();
    }

    /**
     * Both grids use DebugCommandAdapter with arguments 1 and 2. Each item is a command byte
     * array, and a tap on either grid goes through clickItem.
     */
    private void setupView() {
        final DebugCommandAdapter adapter = new DebugCommandAdapter(this, 1);
        mGVCommand.setAdapter(adapter);
        mGVCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                byte[] command = adapter.getItem(position);
                clickItem(command);
            }
        });

        final DebugCommandAdapter adapter1 = new DebugCommandAdapter(this, 2);
        mGVCommand2.setAdapter(adapter1);
        mGVCommand2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                byte[] command = adapter1.getItem(position);
                clickItem(command);
            }
        });
    }

    /**
     * Maps an item by its first byte to a command constant, so the bytes sent are the constant's,
     * not the item's. Where commands share a first byte, the whole array decides. For the pump and
     * valve, anything other than the exact open array sends close, and an enter-mode-byte item
     * that matches none of the three sends nothing. The IP-header item runs the whole Wi-Fi test.
     * Unlike onClick, entering test mode here queues no mode query.
     */
    private void clickItem(byte[] command) {
         if ( command[0] == H3xxBLEATCommand.AT_GET_MAC[0] ) {
            sendCommand(H3xxBLEATCommand.AT_GET_MAC);

        } else if ( command[0] == H3xxBLEATCommand.AT_GET_MODE[0] ) {
            processQueryDeviceState();

        } else if ( command[0] == H3xxBLEATCommand.AT_ENTER_TEST_MODE[0] ) {
            if ( Arrays.equals(command, H3xxBLEATCommand.AT_ENTER_TEST_MODE) ) {
                sendCommand(H3xxBLEATCommand.AT_ENTER_TEST_MODE);
            } else if ( Arrays.equals(command, H3xxBLEATCommand.AT_EXIT_TEST_MODE) ) {
                sendCommand(H3xxBLEATCommand.AT_EXIT_TEST_MODE);
            } else if ( Arrays.equals(command, H3xxBLEATCommand.AT_RESET_DEVICE) ) {
                sendCommand(H3xxBLEATCommand.AT_RESET_DEVICE);
            }


        } else if ( command[0] == H3xxBLEATCommand.AT_GET_SENSOR_WATER_PRESSURE[0] ) {
            sendCommand(H3xxBLEATCommand.AT_GET_SENSOR_WATER_PRESSURE);

        } else if (command[0] == H3xxBLEATCommand.AT_GET_SENSOR[0]) {
            sendCommand(H3xxBLEATCommand.AT_GET_SENSOR);

        } else if (command[0] == H3xxBLEATCommand.AT_GET_STATE_DOOR[0]) {
            sendCommand(H3xxBLEATCommand.AT_GET_STATE_DOOR);

        } else if ( command[0] == H3xxBLEATCommand.AT_GET_STATE_BOTTOM_WATER_LEVEL[0] ) {
            sendCommand(H3xxBLEATCommand.AT_GET_STATE_BOTTOM_WATER_LEVEL);

        } else if ( command[0] == H3xxBLEATCommand.AT_GET_STATE_TOP_WATER_LEVEL[0] ) {
            sendCommand(H3xxBLEATCommand.AT_GET_STATE_TOP_WATER_LEVEL);

        } else if ( command[0] == H3xxBLEATCommand.AT_OPEN_WATER_PUMP[0] ) {
            if ( Arrays.equals(command, H3xxBLEATCommand.AT_OPEN_WATER_PUMP) ) {
                sendCommand(H3xxBLEATCommand.AT_OPEN_WATER_PUMP);
            } else {
                sendCommand(H3xxBLEATCommand.AT_CLOSE_WATER_PUMP);
            }

        } else if ( command[0] == H3xxBLEATCommand.AT_OPEN_SOLENOID_VALVE[0] ) {
            if ( Arrays.equals(command, H3xxBLEATCommand.AT_OPEN_SOLENOID_VALVE) ) {
                sendCommand(H3xxBLEATCommand.AT_OPEN_SOLENOID_VALVE);
            } else {
                sendCommand(H3xxBLEATCommand.AT_CLOSE_SOLENOID_VALVE);
            }

        } else if ( command[0] == H3xxBLEATCommand.AT_GET_KEY_VALUE[0] ) {
            sendCommand(H3xxBLEATCommand.AT_GET_KEY_VALUE);

        } else if (command[0] == H3xxBLEATCommand.AT_OPEN_LED[0]) {
            sendCommand(H3xxBLEATCommand.AT_OPEN_LED);

        } else if ( command[0] == H3xxBLEATCommand.AT_TEST_MOTOR[0] ) {
            sendCommand(H3xxBLEATCommand.AT_TEST_MOTOR);

        } else if ( command[0] == H3xxBLEATCommand.AT_TEST_BUZZER[0] ) {
            sendCommand(H3xxBLEATCommand.AT_TEST_BUZZER);

        } else if ( command[0] == H3xxBLEATCommand.AT_GET_WIFI_STATE[0] ) {
            sendCommand(H3xxBLEATCommand.AT_GET_WIFI_STATE);

        } else if ( command[0] == H3xxBLEATCommand.AT_WIFI_TEST_SEND_IP_HEADER[0] ) {
            processTestWifi();

        } else if ( command[0] == H3xxBLEATCommand.AT_OPERATION_PUMP[0] ) {
            sendCommand(H3xxBLEATCommand.AT_OPERATION_PUMP);

        } else if ( command[0] == H3xxBLEATCommand.AT_GET_TEMP_HUMIDIFY[0] ) {
            sendCommand(H3xxBLEATCommand.AT_GET_TEMP_HUMIDIFY);

        } else if (command[0] == H3xxBLEATCommand.AT_TEST_Add_WATER[0]) {
            sendCommand(H3xxBLEATCommand.AT_TEST_Add_WATER);

        } else if (command[0] == H3xxBLEATCommand.AT_TEST_Add_WATER_FULL[0]) {
            sendCommand(H3xxBLEATCommand.AT_TEST_Add_WATER_FULL);

        }
    }

    /**
     * The title bar's left button finishes the activity, and onDestroy then closes the connection.
     */
    private void initTitleBar() {
        SmartisanComboTitleBar titleBar = (SmartisanComboTitleBar) findViewById(R.id.debug_device_title_bar);
        titleBar.setSecondaryBarShadowVisibility(false);
        titleBar.setTitleShadowVisibility(false);

        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the device's name, address and UUIDs, then starts the connection. Arrays.toString
     * prints "null" when getUuids returns null. Below API 21 there is no scan result, so nothing
     * is shown or connected.
     */
    private void setupInfo() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        BluetoothDevice bluetoothDevice = mScanResult.getDevice();

        StringBuilder ret = new StringBuilder();
        ret.append("基本信息").append("\n");

        ret.append("   名称: ").append(bluetoothDevice.getName()).append("\n");
        ret.append("   地址: ").append(bluetoothDevice.getAddress()).append("\n");
        ret.append("   UUIDs: ").append(Arrays.toString(bluetoothDevice.getUuids())).append("\n");


        mTvDeviceInfo.setText(ret.toString());
        connectDevice(bluetoothDevice);
    }

    /**
     * close releases the GATT client. Nulling the characteristic too makes sendCommand a no-op
     * until the next successful discovery. It is called from onDestroy, on disconnect and when
     * discovery fails.
     */
    private void disconnectDevice() {
        Log.e(TAG, "close device " + ((mBluetoothGatt == null) ? "null" : mBluetoothGatt.hashCode()));
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            gattCharacteristic = null;
        }
    }

    /**
     * autoConnect false asks for a direct connection attempt. The callbacks run off the main
     * thread, so they hand view work to mHandler. The order is: connected, discoverServices,
     * onServicesDiscovered sets up the characteristic, and then a mode query.
     */
    private void connectDevice(BluetoothDevice device) {
        Log.e(TAG, "connectGatt device:" + device.getAddress());
        mBluetoothGatt = device.connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.e(TAG, "连接状态:\u3000CONNECTED");
                        boolean success = gatt.discoverServices();
                        Log.e(TAG, "启动服务发现" + ":" + success);
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        Log.e(TAG, "启动服务发现" + ": " + "CONNECTING");
                        break;
                    // Clean up first, then reconnect only if a command has been sent. A drop
                    // before the first command just closes the connection with no dialog.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.e(TAG, "启动服务发现" + ": " + "DISCONNECTED");
                        disconnectDevice();

                        if ( mCurrentRequest != null ) {
                            showProgressDialog("蓝牙已断开,尝试重连...");
                            mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Log.e(TAG, "启动服务发现" + ": " + "DISCONNECTING");
                        // 正在断开连接
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // setCharacteristicNotification turns on local delivery of changes, and writing
                // ENABLE_INDICATION_VALUE to the descriptor asks the device to send indications.
                // Both are needed before replies reach onCharacteristicChanged.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e(TAG, "发现设备: 成功" + " " + gatt.hashCode());
                    // gattCharacteristic is set only after discovery succeeds.
                    // Until then sendCommand does nothing, and that includes the time spent
                    // reconnecting.
                    mBluetoothGatt = gatt;

                    mHandler.sendEmptyMessage(MSG_DISMISS_DLG);

                    BluetoothGattService service = gatt
                            .getService(UUID
                                    .fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
                    gattCharacteristic = service.getCharacteristic(
                            UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb"));
                    gatt.setCharacteristicNotification(gattCharacteristic, true);
                    gattDescriptor = gattCharacteristic.getDescriptor(
                            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(gattDescriptor);

                    // The 400 ms delay gives the descriptor write time to finish before the first
                    // characteristic write, the mode query.
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_QUERY_STATE, 400);

                } else {
                    Log.e(TAG, "服务发现失败，错误码为:" + status);
                    disconnectDevice();
                }
            }

            // Logs only. Write status is not used to decide anything.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.e(TAG, "写入状态 " + status
                        + "; receive:" + NumUtil.bytesToHexString(characteristic.getValue()));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                Log.e(TAG, "读取状态\u3000" + status + "; " + NumUtil.bytesToHexString(characteristic.getValue()));
            }

            // Every reply from the device arrives here. It is logged with a description built
            // against the current request and then handed to the main thread.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] recebyte = characteristic.getValue();
                String rececv = NumUtil.bytesToHexString(recebyte);
                Log.e(TAG, "返回数据\u3000" + rececv
                        + " (" + getResponseDescribe(recebyte, mCurrentRequest) + ")");

                Message msg = new Message();
                msg.what  = MSG_RESPONSE_AT;
                // A copy of the value is passed, and it is shown later on the main thread, where
                // the views are updated.
                msg.obj = recebyte.clone();
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Logs each discovered service, each characteristic's UUID and property bits as labels, and
     * each descriptor's UUID, permissions and value label.
     */
    private void dumpSupportedGattService(BluetoothGatt gatt) {
        Log.e(TAG, "===========dumpSupportedGattService=========");

        List<BluetoothGattService> serviceList = gatt.getServices();
        for (int i = 0; i < serviceList.size(); i++) {
            BluetoothGattService serv = serviceList.get(i);
            Log.e(TAG, i + ":BluetoothGattService UUID=:"
                    + serv.getUuid());

            List<BluetoothGattCharacteristic> GattCharacteristicList = serv
                    .getCharacteristics();
            for (int j = 0; j < GattCharacteristicList.size(); j++) {
                BluetoothGattCharacteristic chara = GattCharacteristicList
                        .get(j);
                Log.e(TAG, j + ":    BluetoothGattCharacteristic UUID=:"
                        + chara.getUuid());

                int charaProp = chara.getProperties();
                Log.e(TAG, "    charaProp: " + charaProp);

                StringBuilder charaAttr = new StringBuilder();
                charaAttr.append("    属性:");

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    charaAttr.append(" 可读");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    charaAttr.append(" 可写");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    charaAttr.append(" 通知属性");
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    charaAttr.append(" 标示");
                }
                Log.e(TAG, charaAttr.toString());

                List<BluetoothGattDescriptor> GattDescriptorList = chara
                        .getDescriptors();

                for (BluetoothGattDescriptor descriptor : GattDescriptorList) {
                    Log.e(TAG,
                            "descriptor uuid: "
                                    + descriptor.getUuid().toString());
                    Log.e(TAG,
                            "descriptor permission: "
                                    + descriptor.getPermissions());
                    Log.e(TAG,
                            "descriptor value: "
                                    + getDescriptorString(descriptor.getValue()));
                }
            }
        }
    }

    /**
     * Matches by array identity with ==, so only the three constant arrays themselves get a label.
     * Any other array, including null, gives the text "null".
     */
    private String getDescriptorString(byte[] value) {
        if (value == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) {
            return "enable indication";
        } else if (value == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) {
            return "enable notification";
        } else if (value == BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) {
            return "disable notification";
        } else {
            return "null";
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so only MSG_DISMISS_DLG
     * closes it. showProgressDialog's tick replaces the first text.
     */
    private void initDialog() {
        mProgressDialog = DialogFactory.buildProgressDialog(this);
        mProgressDialog.setMessage("连接中...")
                .setCancelable(false)
                .setCancelableOutside(false);
    }

    /**
     * 发送UDP信息线程
     */
    public class UdpSendThread extends Thread {
        /**
         * Sends a fixed text as a single datagram to this device's own IP on RECEIVE_PORT, so the
         * receive thread here picks it up and shows it as a toast. getBytes uses the default
         * charset, the same one the toast's String decoding uses.
         */
        @Override
        public void run() {
            try {
                String str = "My Name is tester";
                byte[] buf = str.getBytes();
                DatagramSocket ds = new DatagramSocket();

                String ip = NetUtil.getIPAddress(getApplicationContext());
                InetAddress addr = InetAddress.getByName(ip) ;
                DatagramPacket dp = new DatagramPacket(buf, buf.length, addr, RECEIVE_PORT);
                ds.send(dp);
                ds.close();
                Log.e(TAG, "Send UDP success");
            } catch (Exception e) {
                Log.e(TAG, "Send UDP exception, e:" + e);
            }
        }
    }

}
