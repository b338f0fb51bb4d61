/*
 * Drives one Wi-Fi provisioning run for a module. It moves the phone onto the module's own access
 * point, or reaches the module over BLE, and hands it the target network's SSID and password. It
 * then switches the phone back and, through ChxRestful, finds, adds, connects and finishes setting
 * up the device. Progress is a chain of delayed messages on mNetworkHandler, several of which poll
 * and reschedule themselves, while mProcessStatus records the stage so the same wait message acts
 * differently in S1 and S3. A broadcast receiver notices when the phone joins the module's access
 * point and starts the command-mode handshake, whose outcome comes back through
 * SATCommandListener. AsyncTasks and plain threads do the blocking socket work and meet the
 * listener on the mAtResponse monitor; success and failure both end in startNextStep.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.linkmodules.ErrorInfoActivity;
import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.android.Repeater;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.model.ATCommandListener;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.model.HFATCommand;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.model.Module;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.model.NetworkProtocol;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.net.UdpBroadcast;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.net.UdpUnicast;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;
import com.draberen.smarthome.app.linkmodules.wizard.ap.anim.LinkDeviceViewControl;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.ATResponse;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.BoringUtil;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.BuildA3xxPropertyTask;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.BuildH3xxPropertyTask;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.FindH3xxBLEDeviceTask;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleInfo;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleUtils;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.SendH3xxATCommandTask;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.SendH3xxBLECommandTask;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.BLEDeviceInfoCache;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.ScanCallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.SearchBLEDevice;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.tracker.SmartHomeTracker;
import com.draberen.smarthome.libcommonutil.utils.AdaptationUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.BluetoothUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.LogcatWriter;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;
import com.draberen.smarthome.libcommonutil.utils.TimeUtil;
import com.draberen.smarthome.libcommonutil.utils.VibratorUtil;
import com.draberen.smarthome.libcommonutil.utils.Ziper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * Returns its outcome to the starter of startForResult under key_link_module_result_state and
 * link_module_type. It stays registered for Wi-Fi broadcasts from onCreate until onDestroy, and
 * all UI and handler work runs on the main thread.
 */
public class LinkModuleAPActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = LinkModuleAPActivity.class.getSimpleName();

    /**
     * What-codes dispatched by mNetworkHandler. The values only have to differ from one another;
     * MonitorHandler reuses 10 and 11 for its own codes without clashing because it is a separate
     * Handler with its own queue.
     */
    private static final int MSG_WAIT_CONNECT_SSID = 0;
    private static final int MSG_SEND_AT_COMMAND = 1;
    private static final int MSG_PREPARE_CONNECT = 2;
    private static final int MSG_ENTER_CMD = 3;
    private static final int MSG_RETRY_ENTER_CMD = 4;
    private static final int MSG_ADD_DEVICE = 7;
    private static final int MSG_CONNECT_DEVICE = 9;
    private static final int MSG_SCAN_DEVICE = 8;
    private static final int MSG_SEND_MESSAGE_TO_MCU = 10;
    private static final int MSG_SUBSCRIBE_DEVICE_SUCCESS = 11;
    private static final int MSG_DISMISS_DLG = 6;
    private static final int MSG_SHOW_MESSAGE_DIALOG = 12;
    private static final int MSG_START_NEXT_ACTIVITY = 13;

    // AT命令发送结果
    private static final int RESULT_SUCCESS = 0;
    /**
     * Negative codes mark failure. SendATCommandTask.onPostExecute retries the send on
     * RESULT_CMD_MODE_FAILED, but ends the run with a failure result and dialog on the other two.
     */
    private static final int RESULT_CMD_MODE_FAILED = -1;
    private static final int RESULT_RESPONSE_ERROR = -2;
    private static final int RESULT_RESPONSE_TIME_OUT = -3;

    /**
     * Delays in milliseconds: 3000 between polls for the expected SSID, 2000 before most follow-up
     * steps and resends, and 1000 before the MCU notice and before entering command mode.
     */
    private static int DELAY_WAIT_CONNECT_SSID_MSG = 3000;
    private static int DELAY_CONNECT_SEND_MSG = 2000;
    private static int DELAY_SEND_MSG_MCU = 1000;

    private static final String OPEN_CMD_IP = "OPEN_CMD_IP";
    /**
     * Taken from the application context so the service reference does not hold on to this
     * activity.
     */
    private WifiManager mWifiManager = null;
    /**
     * Refreshed by the receiver on scan and Wi-Fi state broadcasts.
     */
    private WifiInfo mCurWifiInfo = null;
    /**
     * 1 selects the A3xx access-point flow and 2 the H3xx flow; any other value starts only the
     * animation and the debug log in startLinkModule.
     */
    private int mLinkType;

    private ViewGroup mResultRoot = null;
    private LinkDeviceViewControl mAnimControl = null;
    private LinkResultInfoControl mLinkModuleControl = null;
    private DebugControl mDebugControl = null;
    private ScrollView mDebugScrollRoot;
    private TextView mBtnConnect;
    private TitleBarCustom mTitleBar;
    private DialogFactory.IAlertDialog mOpenWifiListDialog;

    /**
     * At most one instance of each task is kept: sendAtCommand cancels the previous one before
     * starting a new one, and onDestroy cancels both.
     */
    private SendATCommandTask mSendATCommandTask = null;
    private SendH3xxATCommandImplTask mSendH3xxATCommandImplTask = null;
    private SATCommandListener mATCommandListener;

    /**
     * Target network details copied from LinkModuleInfo in initGetIntent and handed unchanged to
     * the AT, H3xx and BLE tasks.
     */
    private String mTargetSSID = null;
    private String mTargetPwd = null;
    private String mTargetMac = null;
    private boolean mTargetIs5G = false;

    private int mScanCount = 0;
    /**
     * MAC addresses reported during the current device scan. It is cleared when each scan starts
     * and only feeds the log line.
     */
    private List<String> mScanDeviceList = new ArrayList<>();

    /**
     * The module's own access point SSID, and the MAC derived from that SSID and the formatted
     * BSSID by LinkModuleUtils.getDeviceAPMac.
     */
    private String mChangHuXiSSID;
    private String mChangHuXiAPMac;

    /**
     * Snapshot of configured networks, refreshed on each scan-results broadcast.
     */
    List<WifiConfiguration> mWifiConfiguration = null;

    /**
     * Sends AT commands over mUdpUnicast and reports replies and mode changes to
     * mATCommandListener.
     */
    private HFATCommand mHFATCommand;
    private UdpUnicast mUdpUnicast;
    /**
     * Created without an explicit Looper inside onCreate, so it binds to the main thread's looper
     * and every message below is handled on the UI thread.
     */
    private Handler mNetworkHandler;

    /**
     * UDP broadcast used to discover the module when no Module has been saved for the current
     * network key.
     */
    private UdpBroadcast mScanBroadcast;
    /**
     * Shared reply slot and lock between sendAtCmd, which waits on it, and
     * SATCommandListener.onResponse, which fills it and calls notifyAll. Every access must hold
     * its monitor.
     */
    private StringBuffer mAtResponse = new StringBuffer();
    /**
     * Known modules, with the one found most recently placed at index 0.
     */
    private List<Module> mModuleList;
    /**
     * Periodic AT+VER sender started after command mode is entered. sendAtCmd pauses it so that no
     * AT+VER goes out while a reply is awaited.
     */
    private Repeater mTestCmdRepeater;
    /**
     * Time of the last AT command. onResponse only accepts +ok or +ERR that arrives within 2000 ms
     * of it.
     */
    private long mLastCMD;
    /**
     * Set by onEnterCMDMode. processA3xxAP skips the module lookup while it is true, and
     * MSG_SEND_AT_COMMAND waits until it becomes true.
     */
    private boolean mIsCMDMode = false;
    /**
     * Count of failed command-mode attempts. MSG_ENTER_CMD resets it to 0, and above 3
     * onEnterCMDMode logs the failure text.
     */
    private int mFailedTimes;
    /**
     * Set in onDestroy so that a late onEnterCMDMode failure schedules no further retry.
     */
    private boolean mIsExit = false;

    private LinkModuleInfo mLinkModuleInfo;

    /**
     * Poll counts, not times. With the 3000 ms poll, 3 polls trigger a reconnect attempt (about 9
     * s), 40 polls a toast (about 2 min) and 80 polls the final give-up dialog (about 4 min).
     */
    private int MAX_WAIT_TIME = 3;
    private int MAX_WAIT_TIME_SHOW_TOAST = 20 * 2;
    private int MAX_WAIT_TIME_BREAK = 20 * 2 * 2;

    private int mTitleClickCount = 0;
    private DialogFactory.IAlertDialog mATCommandFailDialog;
    private DialogFactory.IAlertDialog mMessageDialog;

    private ScanResult mChangHuXiAP = null;

    /**
     * Stages of one run: S1 waits for the module's access point, S2 sends the AT commands, S3
     * waits to get back on the target network, then S4 scans, S5 adds, and S6 means a result is
     * shown.
     */
    private enum LinkProcess {
        None, S1_WaitChangeSSID, S2_SendCMD, S3_WaitChangeSSID, S4_ScanDevice, S5_AddDevice, S6_Complete
    }

    private LinkProcess mProcessStatus = LinkProcess.None;
    private boolean PRINT_DEBUG_INFO = false;
    /**
     * Per-instance prefix, so log lines from two activity instances can be told apart.
     */
    private String mSelfTag = "";

    /**
     * Request code passed to requestPermissions by checkPermission.
     */
    final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 111;

    /**
     * Field initializers run before a constructor body, so mFilter, declared further down, already
     * exists here. The filter is registered in onCreate.
     */
    public LinkModuleAPActivity() {
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//监听wifi是开关变化的状态
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);//监听wifi是否搜索完成
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
    }

    /**
     * Starts the screen without a LINK_MODULE_INFO extra, which initGetIntent reads.
     */
    public static void startTest(Context context) {
        Intent startAP = new Intent(context, LinkModuleAPActivity.class);
        context.startActivity(startAP);
    }

    /**
     * Stores the info under the LINK_MODULE_INFO key that initGetIntent reads back; the result
     * arrives in the caller's onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, LinkModuleInfo info, int requestCode) {
        Intent startAP = new Intent(activity, LinkModuleAPActivity.class);
        startAP.putExtra("LINK_MODULE_INFO", info);
        setSceneSwitchType(startAP, 2);
        activity.startActivityForResult(startAP, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the intent fields must be read before initHFModel and initView, and the
        // receiver is registered last so a broadcast never finds the handler, sockets or views
        // unset.
        super.onCreate(savedInstanceState);
        mSelfTag = String.valueOf(hashCode());
        setContentView(R.layout.link_module_ap_activity);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initGetIntent(getIntent());

        // Asks for a fresh Wi-Fi scan early, so getScanResultBySSID has current results when the
        // AT commands are sent.
        startScanSSID();

        initHFModel();
        initView();

        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startLinkModule moves the status off None, so returning to the screen later does not
        // start a second run.
        if (mProcessStatus == LinkProcess.None) {
            startLinkModule();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(mSelfTag + " onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(mSelfTag + " onDestroy");
        // Set first so a command-mode failure reported while the activity shuts down does not
        // queue another retry.
        mIsExit = true;
        if (null != mSendATCommandTask) {
            mSendATCommandTask.cancel(true);
        }
        if (null != mSendH3xxATCommandImplTask) {
            mSendH3xxATCommandImplTask.cancel(true);
        }
        // stopLinkModule clears the handler queue and sends AT+Q before closing the sockets. The
        // process-wide network binding is then released, and the receiver is unregistered to match
        // the registerReceiver call in onCreate.
        stopLinkModule();
        resetUseNetworkToWifi(this);
        unregisterReceiver(mReceiver);
    }

    /**
     * Requires the intent to carry a LinkModuleInfo under LINK_MODULE_INFO, as startForResult
     * provides; every later step reads these fields.
     */
    private void initGetIntent(Intent intent) {
        mLinkModuleInfo = intent.getParcelableExtra("LINK_MODULE_INFO");
        mTargetSSID = mLinkModuleInfo.getTargetSSID();
        mTargetPwd = mLinkModuleInfo.getTargetPwd();
        mTargetMac = mLinkModuleInfo.getTargetBSSID();
        mTargetIs5G = mLinkModuleInfo.isTargetIs5GWifi();

        mChangHuXiSSID = mLinkModuleInfo.getDeviceSSID();
        // The module MAC is worked out from the device SSID together with its formatted BSSID.
        // This value is the one later matched against scan results and BLE caches.
        mChangHuXiAPMac = LinkModuleUtils.getDeviceAPMac(mLinkModuleInfo.getDeviceSSID(), mLinkModuleInfo.getDeviceFormatBSSID());
        mLinkType = mLinkModuleInfo.getLinkType();
        LogUtil.e("target module ChangHuXi SSID:" + mLinkModuleInfo.getDeviceSSID() + "; MAC:" + mLinkModuleInfo.getDeviceBSSID());
    }

    /**
     * Builds the result panel and debug panel controllers before the dialogs and title bar, since
     * the title bar's debug toggle refers to mDebugControl.
     */
    private void initView() {
        mBtnConnect = (TextView) findViewById(R.id.btn_connect);
        mBtnConnect.setOnClickListener(this);
        mTitleBar = (TitleBarCustom) findViewById(R.id.link_module_ap_act_title_bar);
        mTitleBar.setOnClickListener(this);

        mResultRoot = (ViewGroup) findViewById(R.id.layout_result_root);
        mLinkModuleControl = new LinkResultInfoControl(this, mResultRoot);
        mDebugScrollRoot = (ScrollView) findViewById(R.id.debug_root);
        mDebugControl = new DebugControl(mDebugScrollRoot);

        View animRoot = findViewById(R.id.anim_root);
        // The animation controller is given the link type, so it can show the flow for A3xx or
        // H3xx.
        mAnimControl = new LinkDeviceViewControl(animRoot, mLinkType);

        initDialog();
        initTitleBar();

    }

    /**
     * Three reusable dialogs. The message dialog's button ends the activity with a result, the AT
     * failure dialog only closes itself, and the Wi-Fi dialog opens the system Wi-Fi settings so
     * the user can switch networks by hand.
     */
    private void initDialog() {
        mMessageDialog = DialogFactory.buildAlertDialog(this).setTitle(R.string.dialog_title_remind)
                .setCancelable(false).setCancelableOutside(false)
                .setNegativeButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopAndFinish();
                    }
                });

        mATCommandFailDialog = DialogFactory.buildAlertDialog(this).setTitle(R.string.dialog_title_remind)
                .setCancelable(false).setCancelableOutside(false)
                .setNegativeButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mATCommandFailDialog.dismiss();
                    }
                });

        mOpenWifiListDialog = DialogFactory.buildAlertDialog(this).setTitle(R.string.dialog_title_remind)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_remove_ssid, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetUtil.gotoWifiServiceSettings(LinkModuleAPActivity.this);
                        mOpenWifiListDialog.dismiss();
                    }
                });
    }

    /**
     * The left button goes through backToUp, so leaving mid-run asks for confirmation.
     */
    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToUp();
            }
        });

        // Replaces the listener set in initView. Only in debug builds does the title bar toggle
        // the debug log.
        if (Config.DEBUG_OPERATION) {
            mTitleBar.setOnClickListener(new View.OnClickListener() {
                int mDebugClickCnt = 0;

                @Override
                public void onClick(View v) {
                    mDebugClickCnt++;
                    // Every third click shows the log and resets the count; any other click hides
                    // it again. Example: clicks 1 and 2 hide the log, click 3 shows it, and click
                    // 4 hides it.
                    if (mDebugClickCnt == 3) {
                        mDebugClickCnt = 0;
                        mDebugControl.setDebugMode(true);
                    } else {
                        mDebugControl.setDebugMode(false);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_target_ssid || id == R.id.edt_pwd) {
            return;
        }
        if (id == R.id.btn_connect) {
            if (mProcessStatus == LinkProcess.None) {
                startLinkModule();
            } else {
                backToUp();
            }
        } else if (id == R.id.btn_test) {
            // The test button passes an empty MAC, so the scan adds the first device it reports
            // rather than a specific module.
            sendMessageScanDevice("");
        }

    }

    private void backToUp() {
        // Before a run starts, or once a result is shown, leaving returns the result straight
        // away; in between, a confirmation menu is shown first.
        if (mProcessStatus == LinkProcess.None || mProcessStatus == LinkProcess.S6_Complete) {
            stopAndFinish();
        } else {
            DialogFactory.buildMenuDialog(LinkModuleAPActivity.this).setTitle(R.string.dlg_title_stop_link_device)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishes without calling setResult, so the caller receives whatever
                            // result was last set, or RESULT_CANCELED if none was.
                            finish();
                        }
                    }).show();
        }

    }

    /**
     * Starts a device-list sync, then returns RESULT_OK with the shown success flag and the link
     * type.
     */
    private void stopAndFinish() {
        ChxRestful.getInstance().startSyncDeviceList(null);
        Intent intent = new Intent();
        intent.putExtra("key_link_module_result_state", mLinkModuleControl.getResult());
        intent.putExtra("link_module_type", mLinkType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        backToUp();
    }

    private void startLinkModule() {
        // Sets S1 before dispatching, because the wait handler and the receiver branch on the
        // status. The button is disabled until startNextStep enables it again.
        mAnimControl.startProcess();
        mProcessStatus = LinkProcess.S1_WaitChangeSSID;
        mBtnConnect.setEnabled(false);

        mDebugControl.start();
        mDebugControl.appendTitleInfo("配网信息");
        mDebugControl.appendSubInfo("目标热点:" + mTargetSSID);
        mDebugControl.appendSubInfo(String.format("目标热点信号强度:%s (%s)", NetUtil.getWifiLevel(mLinkModuleInfo.getDeviceLevel())
                , mLinkModuleInfo.getDeviceLevel()));
        // Only a mask is logged, never the password text; an empty password is shown as empty.
        mDebugControl.appendSubInfo("目标密码:" + (TextUtils.isEmpty(mTargetPwd) ? "" : "******"));

        mDebugControl.appendSubInfo("设备热点:" + mChangHuXiSSID);
        mDebugControl.appendSubInfo("设备MAC:" + mChangHuXiAPMac);
        mDebugControl.appendTitleInfo("Step1: 配网");


        AndroidUtil.dumpPhoneInfo(LinkModuleAPActivity.this);
        switch (mLinkType) {
            case 1:
                startLinkModuleA3xxAP();
                break;
            case 2:
                processLinkModuleH3xx();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the switch to the module's access point, then polls the connection via
     * MSG_WAIT_CONNECT_SSID after 2000 ms. The changeSSID result is only logged, and the polling
     * loop retries the switch.
     */
    private void startLinkModuleA3xxAP() {
        boolean result = changeSSID(mLinkModuleInfo.getDeviceSSID());
        LogUtil.d(mSelfTag + " Change SSID " + mLinkModuleInfo.getDeviceSSID() + "; result : " + result);
        Message msg = Message.obtain();
        msg.what = MSG_WAIT_CONNECT_SSID;
        msg.obj = mLinkModuleInfo.getDeviceSSID();
        mNetworkHandler.sendMessageDelayed(msg, DELAY_CONNECT_SEND_MSG);
    }


    private void processLinkModuleH3xx() {
        /** 蓝牙模式下的配网过程
         *
         * 1 使用Mac地址从缓冲中获取地址
         *  a 找不到启动扫描处理
         *  b 找到再次使用Mac地址扫描
         *  b-1 找到启动处理
         *  b-2 找不到从缓冲中清除，重复步骤一。
         *
         *  2 启动处理
         *  a 蓝牙设备找不到时启动AP热点配网
         *
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && BluetoothUtil.isOpenBluetoothSwitch(LinkModuleAPActivity.this)) {
            // 使用 BLE 发送 配网命令

            //1 查询Mac地址 缓存中是否有
            String address = BLEDeviceInfoCache.getInstance().getBleAddress(mChangHuXiAPMac);
            // Cache miss: search by broadcast for a device named BLE-H330 with this MAC. When the
            // search fails, the flow falls back to the access-point path.
            if (TextUtils.isEmpty(address)) {
                // 缓冲中都找不到，需要启用广播扫描。
                FindH3xxBLEDeviceTask find = new FindH3xxBLEDeviceTask(LinkModuleAPActivity.this, 60 * 1000);
                find.setCallback(new FindH3xxBLEDeviceTask.FindH3xxCallback() {

                    @Override
                    public void OnUpdateState(Object... values) {
                        mDebugControl.appendSubInfo(String.valueOf(values[0]));
                    }

                    @Override
                    public void OnSuccess(android.bluetooth.le.ScanResult result) {
                        mDebugControl.appendSubInfo("启动蓝牙配网");
                        startLinkModuleBLE(result);
                    }

                    @Override
                    public void OnFailure(ErrType errType) {
                        mDebugControl.appendSubInfo("未找到蓝牙设备 启动AP配网 " + errType);
                        startLinkModuleH3xxAP();
                    }
                });
                find.startSearch("BLE-H330", mChangHuXiAPMac);
            } else {
                mDebugControl.appendSubInfo("缓存中找到配网设备信息 add:" + address + "; mac:" + mChangHuXiAPMac);
                // 使用缓存中的地址继续扫描，如果找到就马上进行配网。
                final String bleAddress = address;
                // Cache hit: scan directly for the cached address. The first result stops the scan
                // and starts BLE provisioning.
                final SearchBLEDevice searchBLEDevice = new SearchBLEDevice(LinkModuleAPActivity.this, 30 * 1000);
                searchBLEDevice.setCallback(new SearchBLEDevice.SearchCallback() {

                    @Override
                    public void onScanResult(android.bluetooth.le.ScanResult result) {
                        mDebugControl.appendSubInfo("启动蓝牙配网2");
                        searchBLEDevice.stopSearch();
                        startLinkModuleBLE(result);
                    }

                    @Override
                    public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                        mDebugControl.appendSubInfo("无效返回2");
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        mDebugControl.appendSubInfo("未找到蓝牙设备 启动AP配网2 " + errorCode);
                        //移出缓冲，返回开始的逻辑。
                        searchBLEDevice.stopSearch();
                        // A failed direct scan drops the cached address and re-enters this method.
                        // With the entry gone, the next pass takes the broadcast-search branch.
                        BLEDeviceInfoCache.getInstance().removeBleAddress(bleAddress);
                        processLinkModuleH3xx();
                    }
                });
                // 需要立即处理，所以在这里启用定点扫描
                searchBLEDevice.searchDeviceByAddress(bleAddress);
            }

        } else {
            // 使用AP热点 发送 配网命令
            startLinkModuleH3xxAP();
        }
    }

    /**
     * Same start as the A3xx path. Once the phone is on the module's access point, the S1 wait
     * leads to MSG_SEND_AT_COMMAND, which picks the H3xx task by SSID.
     */
    private void startLinkModuleH3xxAP() {
        boolean res = changeSSID(mLinkModuleInfo.getDeviceSSID());
        LogUtil.d(mSelfTag + " Change SSID " + mLinkModuleInfo.getDeviceSSID() + "; result : " + res);
        Message msg = Message.obtain();
        msg.what = MSG_WAIT_CONNECT_SSID;
        msg.obj = mLinkModuleInfo.getDeviceSSID();
        mNetworkHandler.sendMessageDelayed(msg, DELAY_CONNECT_SEND_MSG);
    }

    /**
     * Sends the target network settings to the module over the BLE connection found in the scan
     * result.
     */
    private void startLinkModuleBLE(android.bluetooth.le.ScanResult result) {
        SendH3xxBLECommandTask task = new SendH3xxBLECommandTask(LinkModuleAPActivity.this, mChangHuXiAPMac, mTargetSSID, mTargetPwd,
                mTargetMac, mTargetIs5G, result);
        task.setmCallback(new SendH3xxBLECommandTask.SendH3xxBLECallback() {
            @Override
            public void OnUpdateState(Object... values) {
                mDebugControl.appendSubInfo(String.valueOf(values[0]));
            }

            @Override
            public void OnSuccess(android.bluetooth.le.ScanResult result) {
                mDebugControl.appendSubInfo("蓝牙配网成功");
                // On success the phone switches back to the target network and the flow continues
                // in S3, as in the access-point paths.
                sendMessageToScanDev();
            }

            @Override
            public void OnFailure(ErrType errType) {
                mDebugControl.appendSubInfo("蓝牙配网失败");
                // A failure marks the run failed and also shows the reason in the AT failure
                // dialog.
                linkModuleFailure(mChangHuXiAPMac, "蓝牙配网失败");
                showDialogATCommandFail("蓝牙配网失败");
            }
        });
        task.start();
    }

    /**
     * Clears every pending step and stops any device scan or add still in progress in ChxRestful.
     */
    private void stopLinkModule() {
        closeActions();
        mNetworkHandler.removeCallbacksAndMessages(null);
        ChxRestful.getInstance().stopScanDevice();
        ChxRestful.getInstance().stopAddDevice();
    }

    /**
     * Lists distinct SSIDs, strongest first. Signal levels are bucketed into 0–99 by
     * calculateSignalLevel, so networks in the same bucket keep no defined order. Hidden networks
     * appear as "No SSID, mac:" plus the BSSID.
     */
    private List<String> getScanResultList() {
        List<String> ssidList = new ArrayList<>();
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        // 按信号强度从强到弱排序
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return WifiManager.calculateSignalLevel(rhs.level, 100)
                        - WifiManager.calculateSignalLevel(lhs.level, 100);
            }
        });
        for (ScanResult result : scanResults) {
            if (ssidList.indexOf(result.SSID) < 0) {
                if (TextUtils.isEmpty(result.SSID)) {
                    ssidList.add("No SSID, mac:" + result.BSSID);
                    continue;
                }
                ssidList.add(result.SSID);
            }
        }
        return ssidList;
    }

    private boolean checkPermission() {
        // Logs both location permission states, then requests both permissions under
        // REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
        int permissionCheckFineLocation = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        LogUtil.d(mSelfTag + " check permission ACCESS_FINE_LOCATION:" + permissionCheckFineLocation);
        int permissionCheckCoarseLocation = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        LogUtil.d(mSelfTag + " check permission ACCESS_COARSE_LOCATION:" + permissionCheckCoarseLocation);
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

        if (permissions[0] == null && permissions[1] == null) {
            return true;
        }
        LogUtil.d(mSelfTag + " regist Permission");
        requestPermissions(permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        return false;
    }

    /**
     * Runs from the receiver each time the phone reports CONNECTED on the A3xx module's access
     * point. Any pending MCU notice is replaced by one new notice after 1000 ms.
     */
    private void processA3xxAP(Context context) {
        //AP方式与目标热点建立连接，启动MCU通信管理
        mNetworkHandler.removeMessages(MSG_SEND_MESSAGE_TO_MCU);
        mNetworkHandler.sendEmptyMessageDelayed(MSG_SEND_MESSAGE_TO_MCU, DELAY_SEND_MSG_MCU);

        // Once the module is in command mode, a reconnect only sends the MCU notice and leaves the
        // handshake alone.
        if (!mIsCMDMode) {
            //AP模式下需要把网络同步设置为与WiFi一致
            bindUseNetworkToWifi(context, mLinkModuleInfo.getDeviceSSID());
            // A module saved earlier for this network key, the access point's BSSID, lets the
            // broadcast discovery be skipped.
            Module module = Utils.getDevice(LinkModuleAPActivity.this, generateNetworkKey());
            if (null != module) {
                if (null == mModuleList) {
                    mModuleList = new ArrayList<>();
                    mModuleList.add(module);
                } else {
                    // The newest module goes first, which is where later code reads from.
                    mModuleList.add(0, module);
                }
                LogUtil.d(mSelfTag + " will enter cmd modul.ip:" + module.getIp() + "; cur connect ip:"
                        + Utils.intToIpAddress(mWifiManager.getConnectionInfo().getIpAddress()));
                enterCMD(module.getIp());
            } else {
                LogUtil.d(mSelfTag + " Start to broadcast to find module info...");
                setTitle("Start to broadcast to find module info...");
                // No saved module: broadcast a discovery request. mScanBroadcast.onReceived saves
                // the reply and reconnects, so the next CONNECTED broadcast finds it here.
                if (!scanHFModule()) {
                    LogUtil.e(mSelfTag + " 本地没有扫描记录，发起扫描open时失败");
                }
            }
        }
    }

    /**
     * Removes any pending enter or retry message before queuing one, so only one command-mode
     * attempt is ever waiting. It fires after 1000 ms.
     */
    private void enterCMD(String ip) {
        Message msg = Message.obtain();
        msg.what = MSG_ENTER_CMD;
        msg.obj = ip;
        mNetworkHandler.removeMessages(MSG_ENTER_CMD);
        mNetworkHandler.removeMessages(MSG_RETRY_ENTER_CMD);
        mNetworkHandler.sendMessageDelayed(msg, DELAY_SEND_MSG_MCU);
    }

    /**
     * Compares with the quotes removed from the scan result SSID; an empty or null SSID yields
     * false without scanning the list.
     */
    private boolean isExistAP_HF(WifiManager wifiManager, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult result : results) {
            if (ssid.equals(Utils.removeDoubleQuotes(result.SSID))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the scan entry for the network the phone is connected to, with quotes removed from the
     * connection SSID. Returns null when it is not in the list.
     */
    private ScanResult getWifiScanResult(WifiManager wifiManager, WifiInfo wifiInfo) {
        List<ScanResult> results = wifiManager.getScanResults();
        for (ScanResult result : results) {
            if (result.SSID.equals(Utils.removeDoubleQuotes(wifiInfo.getSSID()))) {//当前连接的WiFi
                return result;
            }
        }
        return null;
    }

    /**
     * Schedules MSG_SEND_AT_COMMAND after 2000 ms. The handler decides again whether the device is
     * ready.
     */
    private void retrySendAtCommand() {
        mNetworkHandler.sendEmptyMessageDelayed(MSG_SEND_AT_COMMAND, DELAY_CONNECT_SEND_MSG);
    }

    /**
     * The scan result is needed because the A3xx task builds the WSKEY command from it. The task
     * is chosen from the device SSID: A3xx gets the in-file AT task, H3xx gets
     * SendH3xxATCommandImplTask.
     */
    private void sendAtCommand() throws IllegalAccessException {
        ScanResult result = getScanResultBySSID(mTargetSSID);
        // If the target SSID is not in the latest scan results, no task is started; a new scan is
        // requested and the send is tried again.
        if (null != result) {
            String deviceSSID = mLinkModuleInfo.getDeviceSSID();
            NetUtil.is5GWifi(this);
            // 如果是AP热点的，需要使用线程方式启动AT命令处理逻辑。
            if (ChxUtils.isA3xxSSID(deviceSSID, mChangHuXiAPMac)) {
                if (mSendATCommandTask != null) {
                    mSendATCommandTask.cancel(true);
                }
                mSendATCommandTask = new SendATCommandTask(mChangHuXiAPMac, mTargetSSID, mTargetPwd);
                mSendATCommandTask.execute(result);
            } else if (ChxUtils.isH3xxSSID(deviceSSID)) {
                if (mSendH3xxATCommandImplTask != null) {
                    mSendH3xxATCommandImplTask.cancel(true);
                }
                mSendH3xxATCommandImplTask = new SendH3xxATCommandImplTask(mChangHuXiAPMac, mTargetSSID, mTargetPwd, mTargetMac, mTargetIs5G);
                mSendH3xxATCommandImplTask.execute();
            } else {
                // Neither SSID pattern matched. The handler catches this and only logs it, so the
                // run stops moving at this point.
                throw new IllegalAccessException("Unknown device typs:" + deviceSSID);
            }
        } else {
            startScanSSID();
            retrySendAtCommand();
        }
    }

    /**
     * Returns the first scan entry whose SSID equals the target, ignoring case. When one SSID
     * appears under several BSSIDs, whichever the scan list holds first is used.
     */
    private ScanResult getScanResultBySSID(String targetSSID) {
        String SSID = targetSSID;
        List<ScanResult> results = mWifiManager.getScanResults();
        for (ScanResult result : results) {
            if (TextUtils.equals(result.SSID.toLowerCase(), SSID.toLowerCase())) {
                return result;
            }
        }
        return null;
    }

    private enum StepProcess {
        Step0, Step1, Step2, Step3
    }

    /**
     * Broadcasts a three-byte notice to the MCU on the Wi-Fi broadcast address. It does blocking
     * socket I/O, so it is called from a worker thread or doInBackground, never directly on the UI
     * thread.
     */
    private void sendMessageToMCU(final StepProcess step) {
        LogUtil.d(mSelfTag + " Send message to MCU ip:255.255.255.255; step:" + step);
        DatagramSocket socket = null;
        try {
            InetAddress address;
            address = InetAddress.getByName(Utils.broadcastIp());
            byte[] data = null;
            switch (step) {
                case Step0:
                    byte data0[] = {(byte) 0x01, (byte) 0x01, (byte) 0x00};
                    data = data0;
                    break;
                case Step1:
                    byte data1[] = {(byte) 0x01, (byte) 0x01, (byte) 0x01};
                    data = data1;
                    break;
                case Step2:
                    byte data2[] = {(byte) 0x01, (byte) 0x01, (byte) 0x02};
                    data = data2;
                    break;
                case Step3:
                    byte data3[] = {(byte) 0x01, (byte) 0x01, (byte) 0x03};
                    data = data3;
                    break;
                default:
                    data = null;
                    break;
            }
            // The port is read from the smarthome.mcu.port system property and falls back to 6879
            // when that is unset.
            DatagramPacket packet = new DatagramPacket(data, data.length, address, Integer.getInteger("smarthome.mcu.port", 6879));
            socket = new DatagramSocket();
            socket.send(packet);
        } catch (IOException e) {
            LogUtil.d(mSelfTag + " Send message to MCU is fail:" + e);
            e.printStackTrace();
        } finally {
            // The socket is closed even when send fails; failures are only logged.
            if (null != socket) {
                socket.close();
            }
        }
    }

    /**
     * Leaves command mode with AT+Q before closing both sockets. It also stops the keep-alive
     * repeater, and clears the handler queue again, since it can be called on its own from
     * onPostExecute.
     */
    private void closeActions() {
        mNetworkHandler.removeCallbacksAndMessages(null);
        mUdpUnicast.send("AT+Q\r");
        mScanBroadcast.close();
        mUdpUnicast.close();
        if (null != mTestCmdRepeater) {
            mTestCmdRepeater.pause();
        }
    }

    /**
     * Switches the phone back to the target network and enters S3. The same wait message then
     * leads to a device scan instead of an AT send.
     */
    private void sendMessageToScanDev() {
        String connectSSID = mTargetSSID;
        changeSSID(connectSSID);
        mProcessStatus = LinkProcess.S3_WaitChangeSSID;
        // 等待手机切换回目标热点
        Message msg = Message.obtain(mNetworkHandler, MSG_WAIT_CONNECT_SSID, connectSSID);
        mNetworkHandler.sendMessageDelayed(msg, DELAY_CONNECT_SEND_MSG);
    }

    private void sendMessageScanDevice(String macStr) {
        // Releases the process binding to the module's network before scanning, so the scan and
        // cloud calls use the phone's normal default network.
        resetUseNetworkToWifi(this);
        Message msg = Message.obtain(mNetworkHandler, MSG_SCAN_DEVICE, macStr);
        mNetworkHandler.sendMessageDelayed(msg, DELAY_CONNECT_SEND_MSG);
    }

    /**
     * Each scan starts with an empty seen-list and sets S4. Without a logged-in account nothing is
     * scanned and the run waits at S4.
     */
    private void startScanDeviceTask(final String deviceScanMac) {
        mScanDeviceList.clear();
        mProcessStatus = LinkProcess.S4_ScanDevice;

        if (null != ChxAccountManager.getInstance().getAccount()) {
            ChxRestful.getInstance().stopScanDevice();
            LogUtil.d(mSelfTag + " will scan local device by XLink");
            //扫描本地设备
            String productId = LinkModuleUtils.getProductId(mLinkType);
            ChxRestful.getInstance().scanDevice(productId, new ScanCallbackListener() {
                private boolean findTarget = false;

                @Override
                public void onScanResult(ChxDevice chxDevice) {
                    mScanCount = 0;
                    String macAddress = chxDevice.getMacAddress();
                    mScanDeviceList.add(macAddress);
                    LogUtil.d(mSelfTag + " Scan.onScanResult mac address list: " + macAddress + "; target mac: " + deviceScanMac + "; list:"
                            + Arrays.toString(mScanDeviceList.toArray()));
                    // An empty target MAC accepts every device found, and each one reported posts
                    // its own MSG_ADD_DEVICE.
                    if (TextUtils.isEmpty(deviceScanMac)) {
                        Message msg = Message.obtain(mNetworkHandler, MSG_ADD_DEVICE, chxDevice);
                        msg.sendToTarget();
                    } else if (TextUtils.equals(deviceScanMac.toUpperCase().trim(), macAddress.toUpperCase().trim())) {
                        mDebugControl.appendSubInfo("找到目标:" + macAddress + "; 马上启动配对");
                        findTarget = true;
                        ChxRestful.getInstance().stopScanDevice();
                        Message msg = Message.obtain(mNetworkHandler, MSG_ADD_DEVICE, chxDevice);
                        msg.sendToTarget();
                    } else {
                        mDebugControl.appendSubInfo("报告!!找到了: " + macAddress + "; 可惜不是，客观表急...");
                    }
                }

                @Override
                public void onError(String error) {
                    LogUtil.d(mSelfTag + " Scan.onError error:" + error);
                    // After the target is found, a later scan error is ignored; otherwise the run
                    // would be marked failed after a successful match.
                    if (findTarget) {
                        LogUtil.d(mSelfTag + " Find the target :" + deviceScanMac + " return the error.");
                        return;
                    }
                    mDebugControl.appendSubInfo("扫描失败:" + error);
                    String errorStr = "ERROR_TASK_TIMEOUT";
                    String reason = error;
                    // A scan timeout is reported with likely causes listed; any other error text
                    // is shown as is.
                    if (TextUtils.equals(error, errorStr)) {
                        reason = "Wi-Fi 密码错误\n 设备断电\n";
                    }
                    String subInfo = String.format("扫描设备失败，可能的原因如下:%n %s%n %s", reason, error);
                    linkModuleFailure(deviceScanMac, subInfo);
                }

                @Override
                public void onStart() {
                    LogUtil.d(mSelfTag + " Scan.onStart onStart");
                    mDebugControl.appendTitleInfo("Step2: 扫描设备 开始 " + deviceScanMac);
                }

                @Override
                public void onComplete(Object object) {
                    LogUtil.d(mSelfTag + " Scan.onComplete onComplete:" + object);
                }
            });
        }
    }

    /**
     * Adds the device through ChxRestful. On success it starts a device-list sync and, without
     * waiting for it, posts MSG_CONNECT_DEVICE.
     */
    private void startAddDeviceTask(final ChxDevice mCurrentDev) {
        ChxRestful.getInstance().addDevice(mCurrentDev, new CallbackListener<ChxDevice>() {
            @Override
            public void onError(String error) {
                mDebugControl.appendSubInfo("订阅设备 失败:" + error);
                LogUtil.d(mSelfTag + " Add device callback onError:\n" + error);
                // The pairing-limit error is replaced by its localized text and also shown as a
                // toast before the run is marked failed.
                if (TextUtils.equals(error, "ERROR_LOCAL_PAIRING_LIMIT_REACHED")) {
                    error = getString(R.string.error_local_pairing_limit_reached);
                    ToastShowUtil.showSingleSmartisanToast(LinkModuleAPActivity.this, error, Toast.LENGTH_SHORT);
                }
                linkModuleFailure(mCurrentDev.getMacAddress(), "添加设备错误:" + error);
                mDebugControl.appendSubInfo(String.format("目标热点信号强度:%s (%s)", NetUtil.getWifiLevel(mLinkModuleInfo.getDeviceLevel())
                        , mLinkModuleInfo.getDeviceLevel()));

            }

            @Override
            public void onStart() {
                mDebugControl.appendTitleInfo("Step3: 订阅设备 开始");

                LogUtil.d(mSelfTag + " Add device callback onStart.");
            }

            @Override
            public void onComplete(final ChxDevice chxDevice) {
                mDebugControl.appendSubInfo("订阅设备 成功");
                LogUtil.d(mSelfTag + " Add device callback onComplete device: " + chxDevice.getMacAddress());
                ChxRestful.getInstance().startSyncDeviceList(new CallbackListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(Object o) {
                        // Once the sync completes, a device object is built from the added device
                        // and asked for all its data points.
                        AbstractDevice device = AbstractDevice.buildDevice(chxDevice);
                        device.forceGetAllDP();
                    }

                    @Override
                    public void onError(String s) {

                    }
                });
                Message msg = Message.obtain(mNetworkHandler, MSG_CONNECT_DEVICE, chxDevice);
                msg.sendToTarget();
            }
        });
    }

    /**
     * A device already connected goes straight to the post-subscribe step; otherwise it connects
     * first and a connect error fails the run.
     */
    private void connectDevice(final ChxDevice mCurrentDev) {
        if (mCurrentDev.isConnected()) {
            LogUtil.d(mSelfTag + " Device:" + mCurrentDev.getMacAddress() + " has connected.");
            Message msg = Message.obtain(mNetworkHandler, MSG_SUBSCRIBE_DEVICE_SUCCESS, mCurrentDev);
            msg.sendToTarget();
        } else {
            ChxRestful.getInstance().connectDevice(mCurrentDev, new CallbackListener() {
                @Override
                public void onStart() {
                    LogUtil.d(mSelfTag + " Connect device processing...");
                }

                @Override
                public void onComplete(Object o) {
                    ChxDevice chxDevice = (ChxDevice) o;
                    Message msg = Message.obtain(mNetworkHandler, MSG_SUBSCRIBE_DEVICE_SUCCESS, chxDevice);
                    msg.sendToTarget();
                }

                @Override
                public void onError(String s) {
                    LogUtil.d(mSelfTag + " connect device callback onError: " + s);

                    linkModuleFailure(mCurrentDev.getMacAddress(), "连接设备时出错:" + s);
                }
            });
        }
    }

    /**
     * Creates the UDP and AT plumbing, the step handler and the discovery broadcaster. It must run
     * before startLinkModule, which posts to mNetworkHandler.
     */
    private void initHFModel() {
        mATCommandListener = new SATCommandListener();
        mUdpUnicast = new UdpUnicast();
        mUdpUnicast.setPort(Utils.getUdpPort(this));
        mHFATCommand = new HFATCommand(mUdpUnicast);
        mHFATCommand.setListener(mATCommandListener);

        mNetworkHandler = new Handler() {
            // Poll counter shared by the SSID wait, the AT-send wait and the add-device wait. Each
            // branch resets it when it succeeds, and the thresholds below are multiples of it.
            int waitCount = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_WAIT_CONNECT_SSID:
                        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
                        String waitConnectionSSID = (String) msg.obj;
                        String ssid = NetUtil.getCurrentSSID(getApplicationContext());
                        LogUtil.d(mSelfTag + " MSG_WAIT_CONNECT_SSID targetSSID:" + waitConnectionSSID + "; currentSSID:" + ssid + "; SupplicantState:" + connectionInfo.getSupplicantState());
                        mDebugControl.appendSubInfo("当前热点:" + ssid + "　" + connectionInfo.getSupplicantState());
                        // Connected means the supplicant reports COMPLETED and the current SSID
                        // equals the SSID carried in msg.obj. The stage then picks the next step:
                        // S1 sends AT commands, S3 scans for the module MAC.
                        if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED && TextUtils.equals(waitConnectionSSID, ssid)) {
                            waitCount = 0;
                            if (mProcessStatus == LinkProcess.S1_WaitChangeSSID) {
                                retrySendAtCommand();
                            } else if (mProcessStatus == LinkProcess.S3_WaitChangeSSID) {
                                sendMessageScanDevice(mChangHuXiAPMac);
                            }
                        } else {
                            LogUtil.d(mSelfTag + " process status:" + mProcessStatus + "; wait connect ssid:" + waitConnectionSSID + "; times:" + waitCount);
                            if (mProcessStatus == LinkProcess.S1_WaitChangeSSID) {
                                // In S1, 80 failed polls (about 4 min) show the give-up dialog and
                                // return without rescheduling, which ends the polling. Every 40th
                                // poll before that shows a toast. Example: at 40 a toast appears,
                                // and at 80 the dialog appears.
                                if (waitCount != 0 && waitCount % MAX_WAIT_TIME_BREAK == 0) {
                                    showMessage(getString(R.string.toast_no_target));
                                    return;
                                } else if (waitCount != 0 && waitCount % MAX_WAIT_TIME_SHOW_TOAST == 0) {
                                    ToastShowUtil.showSingleSmartisanToast(LinkModuleAPActivity.this, R.string.toast_no_target, Toast.LENGTH_SHORT);
                                }
                            }

                            //步骤3 如果当前状态不在指定的热点上，给出提示让用户手动切换热点。
                            if (mProcessStatus == LinkProcess.S3_WaitChangeSSID &&
                                    !TextUtils.equals(waitConnectionSSID, ssid)) {
                                // In S3, every 10th poll, starting with the first, prompts the
                                // user to switch by hand. The wording depends on whether the phone
                                // sits on another network (COMPLETED) or on none (DISCONNECTED).
                                if (connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                    //已经链接已知热点
                                    if (waitCount % 10 == 0) {
                                        String message = getString(R.string.dialog_message_change_ssid_by_manual,
                                                ssid, waitConnectionSSID);
                                        showDialogToChangeSSID(message);
                                    }
                                } else if (connectionInfo.getSupplicantState() == SupplicantState.DISCONNECTED) {
                                    if (waitCount % 10 == 0) {
                                        String message = getString(R.string.dialog_message_change_ssid_by_manual2,
                                                waitConnectionSSID);
                                        showDialogToChangeSSID(message);
                                    }
                                }
                            }

                            // Every third failed poll asks for the switch again, first dropping
                            // and reconnecting Wi-Fi on models that AdaptationUtil flags.
                            if (waitCount != 0 && waitCount % MAX_WAIT_TIME == 0) {
                                if (AdaptationUtil.needReconnectWifi(AdaptationUtil.getProductModule())) {
                                    boolean result = mWifiManager.disconnect();
                                    mWifiManager.reconnect();
                                    LogUtil.d(mSelfTag + " Wait to connect ap: " + waitConnectionSSID + ", disconnect it. result: " + result);
                                }
                                boolean res = changeSSID(waitConnectionSSID);
                                mDebugControl.appendSubInfo("尝试切换热点至:" + waitConnectionSSID + "; 请求结果:" + res);
                                LogUtil.d(mSelfTag + " Wait to connect ap: " + waitConnectionSSID + ", reconnect it. result: " + res);
                            }
                            // A copy is posted because the looper recycles msg once handleMessage
                            // returns; obtain(msg) keeps the what-code and the SSID in obj.
                            Message message = Message.obtain(msg);
                            mNetworkHandler.sendMessageDelayed(message, DELAY_WAIT_CONNECT_SSID_MSG);
                            waitCount++;
                        }

                        break;
                    case MSG_ENTER_CMD:
                        // Points the unicast socket at the module's IP and opens it. The failure
                        // count is reset so this attempt starts from zero.
                        final String ip = (String) msg.obj;
                        mUdpUnicast.setIp(ip);
                        mUdpUnicast.open();

                        mFailedTimes = 0;
                        LogUtil.d(mSelfTag + " Will enter the cmd mode, ip is : " + ip);

                        // enterCMDMode does network I/O, so it runs on a new thread; the outcome
                        // returns through SATCommandListener.onEnterCMDMode.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d(mSelfTag + " Send AT Command to enter CMD mode.");
                                mHFATCommand.enterCMDMode();
                            }
                        }).start();
                        break;
                    case MSG_RETRY_ENTER_CMD:
                        LogUtil.d(mSelfTag + " Retry enter cmd, time:" + mFailedTimes);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // If AT+Q can be sent, the module is given 300 ms to leave command
                                // mode before a fresh attempt.
                                if (mUdpUnicast.send("AT+Q\r")) {
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        LogUtil.d(mSelfTag + " Exit cmd mode before retry enter.");
                                    }
                                    mHFATCommand.enterCMDMode();
                                    LogUtil.d(mSelfTag + " exit cmd mode retry enter cmd");
                                } else {
                                    // If AT+Q cannot be sent, Wi-Fi is turned off and back on
                                    // after 600 ms. Rejoining the module's access point fires the
                                    // CONNECTED broadcast, which leads back into processA3xxAP.
                                    mWifiManager.setWifiEnabled(false);
                                    try {
                                        Thread.sleep(600);
                                    } catch (InterruptedException e) {
                                        LogUtil.d(mSelfTag + " Fail to exit cmd mode, reopen wifi enabled.");
                                    }
                                    mWifiManager.setWifiEnabled(true);
                                    mWifiManager.reassociate();
                                    LogUtil.d(mSelfTag + " exit cmd mode failure, retry reset the wifi enable.");
                                }
                            }
                        }).start();
                        break;
                    case MSG_SEND_AT_COMMAND:
                        // H3xx modules need no command-mode handshake, so the send starts as soon
                        // as this message arrives.
                        if (ChxUtils.isH3xxSSID(mChangHuXiSSID)) {
                            mDebugControl.appendSubInfo("准备给加湿器发配网信息");
                            try {
                                sendAtCommand();
                            } catch (IllegalAccessException ex) {
                                LogUtil.d(mSelfTag + " process A3xx IllegalAccessException:" + Log.getStackTraceString(ex));
                            }
                        } else if (ChxUtils.isA3xxSSID(mChangHuXiSSID, mChangHuXiAPMac)) {
                            // A3xx modules must be in command mode first. Until then this message
                            // reschedules itself every 2000 ms.
                            if (mIsCMDMode) {
                                mDebugControl.appendSubInfo("设备进入CMD模式");
                                waitCount = 0;
                                try {
                                    sendAtCommand();
                                } catch (IllegalAccessException ex) {
                                    LogUtil.d(mSelfTag + " process A3xx IllegalAccessException:" + Log.getStackTraceString(ex));
                                }
                            } else {
                                mDebugControl.appendSubInfo("等待设备进入CMD模式...");
                                String ws = NetUtil.getCurrentSSID(getApplicationContext());
                                // The 40 and 80 poll thresholds only apply while the phone is off
                                // the module's access point; the counter still grows on every
                                // pass.
                                if (!TextUtils.equals(mChangHuXiSSID, ws)) {
                                    if (waitCount != 0 && waitCount % MAX_WAIT_TIME_BREAK == 0) {
                                        showMessage(getString(R.string.toast_no_target));
                                        return;
                                    } else if (waitCount != 0 && waitCount % MAX_WAIT_TIME_SHOW_TOAST == 0) {
                                        ToastShowUtil.showSingleSmartisanToast(LinkModuleAPActivity.this, R.string.toast_no_target, Toast.LENGTH_SHORT);
                                    }
                                }

                                waitCount++;
                                LogUtil.d(mSelfTag + " Device not in CMD mode, Delay " + DELAY_CONNECT_SEND_MSG + "ms to connect it.");
                                retrySendAtCommand();
                            }
                        }

                        break;
                    case MSG_SCAN_DEVICE:
                        final String deviceMacAddress = (String) msg.obj;
                        startScanDeviceTask(deviceMacAddress);
                        break;
                    case MSG_ADD_DEVICE:
                        // Adding a device needs the cloud connection. Otherwise this message
                        // reposts itself every 2000 ms, asking for a device-list sync on every
                        // 80th pass.
                        if (ChxRestful.getInstance().isConnectCloud()) {
                            waitCount = 0;
                            LogUtil.d(mSelfTag + " The XLink cloud has been connected");
                            final ChxDevice addDevice = (ChxDevice) msg.obj;
                            startAddDeviceTask(addDevice);
                        } else {
                            LogUtil.d(mSelfTag + " The XLink cloud is not connect, wait the state to connected, count:" + waitCount);
                            // After 160 waits (about 5 min) the add is tried anyway, and the
                            // counter is reset.
                            if (waitCount == MAX_WAIT_TIME_BREAK * 2) {
                                waitCount = 0;
                                mDebugControl.appendSubInfo("没有同步到云端连接，尝试订阅设备");
                                final ChxDevice device = (ChxDevice) msg.obj;
                                startAddDeviceTask(device);
                                break;
                            } else if (++waitCount % MAX_WAIT_TIME_BREAK == 0) {
                                ChxRestful.getInstance().startSyncDeviceList(null);
                                mDebugControl.appendSubInfo("等待与云端连接，同步一次状态..." + "(" + waitCount + ")");
                            } else {
                                mDebugControl.appendSubInfo("等待与云端连接，表急...");
                            }
                            Message message = Message.obtain(mNetworkHandler, MSG_ADD_DEVICE, msg.obj);
                            mNetworkHandler.sendMessageDelayed(message, DELAY_CONNECT_SEND_MSG);
                        }

                        break;
                    case MSG_CONNECT_DEVICE:
                        LogUtil.d(mSelfTag + " handle message MSG_CONNECT_DEVICE");
                        ChxDevice connectDevice = (ChxDevice) msg.obj;
                        connectDevice(connectDevice);
                        break;
                    case MSG_SEND_MESSAGE_TO_MCU:
                        // sendMessageToMCU blocks on a socket, so it runs off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendMessageToMCU(StepProcess.Step0);
                            }
                        }).start();
                        break;
                    case MSG_SUBSCRIBE_DEVICE_SUCCESS:
                        ChxDevice mCurrentDev = (ChxDevice) msg.obj;
                        LogUtil.d(mSelfTag + " Connect device onComplete device: " + mCurrentDev.getMacAddress());
                        // Reached after connect, or straight away when the device was already
                        // connected; it starts building the device's extra properties.
                        startBuildPropertyTask(LinkModuleAPActivity.this, mCurrentDev);
                        break;
                    case MSG_SHOW_MESSAGE_DIALOG:
                        String message = (String) msg.obj;
                        showMessage(message);
                        break;
                    case MSG_START_NEXT_ACTIVITY:
                        ChxDevice device = (ChxDevice) msg.obj;
                        // Final success step; an empty sub-info is passed because a success shows
                        // none.
                        linkModuleSuccessful(device.getMacAddress(), "");
                        break;
                    default:
                        break;
                }
            }
        };

        mScanBroadcast = new UdpBroadcast() {
            @Override
            synchronized public void onReceived(List<DatagramPacket> packets) {
                // The broadcaster is closed as soon as a reply batch arrives, so each scanHFModule
                // call yields one batch.
                mScanBroadcast.close();
                mModuleList = Utils.decodePackets(LinkModuleAPActivity.this, packets);
                if (null != mModuleList && mModuleList.size() > 0 && mModuleList.get(0) != null) {
                    LogUtil.d(mSelfTag + " Receive module info: " + mModuleList.get(0) + "; size:" + mModuleList.size());
                    // The first module is saved under the current network key, then the phone
                    // drops and rejoins the module's access point. The resulting CONNECTED
                    // broadcast makes processA3xxAP find the saved module under the same key.
                    Utils.saveDevice(LinkModuleAPActivity.this, generateNetworkKey(), mModuleList.get(0));
                    mWifiManager.disconnect();
                    changeSSID(mLinkModuleInfo.getDeviceSSID());
                } else {
                    LogUtil.d(mSelfTag + " ScanBroadcast: not find any module info");
                    // An empty or undecodable batch triggers another discovery broadcast.
                    if (!scanHFModule()) {
                        LogUtil.e(mSelfTag + " 没有扫描到设备，重启Open失败。");
                    }
                }
                if (null == mModuleList) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (Module module : mModuleList) {
                    sb.append(module.toString());
                    sb.append("\n");
                }
                sb.append("list.size:" + mModuleList.size());
            }
        };
    }

    //================================================================

    private final IntentFilter mFilter = new IntentFilter();

    /**
     * Declared after the constructor, but still created before the constructor body runs because
     * field initializers run first.
     */
    private final BroadcastReceiver mReceiver = new NetWorkStateChangeHandleReceive();

    private void startScanSSID() {
        // Before API 23 the cached results are also logged; the scan request itself is made on
        // every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            LogUtil.d(mSelfTag + " scanResult size:" + scanResults.size());
            for (ScanResult result : scanResults) {
                LogUtil.d(mSelfTag + " result:" + result.toString());
            }
        }
        mWifiManager.startScan();
    }

    /**
     * Only NETWORK_STATE_CHANGED_ACTION drives the flow. The scan and Wi-Fi state actions only
     * refresh the cached configuration and connection info.
     */
    private class NetWorkStateChangeHandleReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            //wifi列表改变，打开，断开
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                mWifiConfiguration = mWifiManager.getConfiguredNetworks();
                mCurWifiInfo = mWifiManager.getConnectionInfo();
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                mCurWifiInfo = mWifiManager.getConnectionInfo();
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                final NetworkInfo.DetailedState state = ((NetworkInfo) intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO)).getDetailedState();
                final String ssid = Utils.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());

                LogUtil.d(mSelfTag + " onReceive NETWORK_STATE_CHANGED_ACTION ssid:" + ssid);
                LogUtil.d(mSelfTag + "     state:" + state);
                // 已连接到设备热点时开始处理
                boolean status = state == NetworkInfo.DetailedState.CONNECTED;
                if (status) {
                    if (!TextUtils.isEmpty(ssid) && ssid.equals(mLinkModuleInfo.getDeviceSSID())) {
                        if (ChxUtils.isA3xxSSID(ssid, mChangHuXiAPMac)) {
                            processA3xxAP(context);
                        } else if (ChxUtils.isH3xxSSID(ssid)) {

                        }
                    }
                }
            } else if (intent.getAction().equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
            }
        }
    }

    /**
     * On API 23 and later, binds the whole process to the active network, but only when its SSID
     * matches; otherwise it just logs. resetUseNetworkToWifi undoes the binding.
     */
    private void bindUseNetworkToWifi(Context context, String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = null;
            String curSSID = NetUtil.getCurrentSSID(context);
            if (ssid.equals(curSSID)) {
                network = connectivityManager.getActiveNetwork();
            }
            if (network != null) {
                boolean result = connectivityManager.bindProcessToNetwork(network);
                LogUtil.d("wdebug success:" + result);
                mDebugControl.appendSubInfo(String.format("绑定设备 %s %s", ssid, result));
            } else {
                LogUtil.e("Can not find target " + ssid);
            }
        }
    }

    private void showDialogToChangeSSID(String message) {
        // Skips when the dialog is already up, so repeated polls do not stack dialogs, and after
        // destruction, when showing a window would fail.
        if (mOpenWifiListDialog.isShowing() || isDestroyed()) {
            return;
        }
        mOpenWifiListDialog.setMessage(message);
        mOpenWifiListDialog.show();
    }

    private void showMessage(String message) {
        if (mMessageDialog.isShowing() || isDestroyed()) {
            return;
        }
        mMessageDialog.setMessage(message);
        mMessageDialog.show();
    }

    private void showDialogATCommandFail(String message) {
        if (mATCommandFailDialog.isShowing() || isDestroyed()) {
            return;
        }
        mATCommandFailDialog.setMessage(message);
        mATCommandFailDialog.show();

    }

    /**
     * Removes the saved configuration for the SSID. Returns false when no configuration matches.
     */
    private boolean removeSSID(String ssid) {
        LogUtil.d(mSelfTag + " removeSSID " + ssid);
        WifiConfiguration config = getWifiConfiguration(ssid);
        if (null != config) {
            return mWifiManager.removeNetwork(config.networkId);
        }
        return false;
    }

    /**
     * Uses the saved configuration when one exists. Otherwise it builds an open-network
     * configuration with the SSID quoted, so Dev-1 becomes "Dev-1", and connects through
     * connectWifi.
     */
    private boolean changeSSID(final String targetSSID) {
        WifiConfiguration config = getWifiConfiguration(targetSSID);
        if (null == config) {
            config = new WifiConfiguration();
            config.SSID = "\"" + Utils.removeDoubleQuotes(targetSSID) + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        LogUtil.d(mSelfTag + " changeSSID SSID:" + config.SSID);
        return connectWifi(config);
    }

    private boolean scanHFModule() {
        // Opens the broadcast socket, then sends the discovery command. The return value reflects
        // only whether the open succeeded.
        boolean result = mScanBroadcast.open();
        mScanBroadcast.send(Utils.getCMDScanModules(this));
        return result;
    }

    private void linkModuleFailure(String mac, String subInfo) {
        // The binding is released first so the rest of the run uses the default network.
        resetUseNetworkToWifi(this);
        startNextStep(mac, false, subInfo);
    }

    private void linkModuleSuccessful(String mac, String subInfo) {
        startNextStep(mac, true, subInfo);
        VibratorUtil.sendEffect(this, 15);
    }

    /**
     * On failure the device is first removed from ChxDeviceManager, so a half-added device is not
     * kept. In both cases the status becomes S6, the result panel is filled without the sub-info
     * line, and the connect button is re-enabled.
     */
    private void startNextStep(String mac, boolean successful, String subInfo) {
        if (!successful) {
            LogUtil.d("Remove the mac: " + mac + " from local manager.");
            ChxDeviceManager.getInstance().removeDevice(mac);
        }
        mDebugControl.appendTitleInfo("配网" + (successful
                ? "成功 ^_^ " + BoringUtil.getWordPleasant()
                : "失败 T_T " + BoringUtil.getWordUnpleasant()));
        mDebugControl.end();
        mProcessStatus = LinkProcess.S6_Complete;
        mAnimControl.setLinkResult(successful);
        LogUtil.d(mSelfTag + " startSuccessful macAddress:" + mac + "; successful:" + successful + "; subInfo:" + subInfo);
        mLinkModuleControl.setMac(mac);
        mLinkModuleControl.setResult(successful);
        mLinkModuleControl.setSubInfo(subInfo);
        mLinkModuleControl.setupView(false);
        mBtnConnect.setEnabled(true);
    }

    /**
     * Matches a saved configuration by the raw or the quoted SSID, since configured SSIDs are
     * normally stored in quotes. An empty SSID returns null at once.
     */
    private WifiConfiguration getWifiConfiguration(String targetSSID) {
        WifiConfiguration config = null;
        if (TextUtils.isEmpty(targetSSID)) {
            return config;
        }
        List<WifiConfiguration> configedNetworks = mWifiManager.getConfiguredNetworks();
        if (null != configedNetworks) {
            for (WifiConfiguration wc : configedNetworks) {
                if (wc.SSID.equals(targetSSID) || wc.SSID.equals("\"" + targetSSID + "\"")) {
                    config = wc;
                    break;
                }
            }
        }
        return config;
    }

    /**
     * Uses reflection to set the configuration's creatorUid field to this process's UID, logging
     * the value before and after. A missing or inaccessible field is only printed.
     */
    private boolean RefWifiConfiguration(WifiConfiguration config) {
        if (config == null) {
            return false;
        }
        try {
            Field creatorUid = WifiConfiguration.class.getDeclaredField("creatorUid");
            creatorUid.setAccessible(true);
            LogUtil.d(mSelfTag + " pre uid:" + creatorUid.getInt(config));
            creatorUid.set(config, android.os.Process.myUid());
            LogUtil.d(mSelfTag + " after uid:" + creatorUid.getInt(config) + "; my Uid:" + android.os.Process.myUid());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 指定配置好的网络进行连接
     */
    private boolean connectWifi(WifiConfiguration config) {
        return connectWifiByRefMethod(config);
    }

    /**
     * Plain SDK connect: disconnect, enable the network with the others disabled, then reconnect.
     * It returns the reconnect result, or false when config is null.
     */
    private boolean connectWifiSDK(WifiConfiguration config) {
        boolean result = false;
        if (null != config) {
            boolean result1 = mWifiManager.disconnect();
            LogUtil.d(mSelfTag + " disconnect result:" + result1);
            result1 = mWifiManager.enableNetwork(config.networkId, true);
            LogUtil.d(mSelfTag + " changeSSID:" + config.SSID + "; result:" + result1);
            result1 = mWifiManager.reconnect();
            result = result1;
            LogUtil.d(mSelfTag + " changeSSID:" + config.SSID + "; reconnect:" + result1);

        }
        return result;
    }

    /**
     * Looks up a declared method named connect whose first parameter is a WifiConfiguration, and
     * calls it with that configuration and null as its second argument. If no such method exists,
     * nothing is called; call errors are only logged.
     */
    private boolean connectWifiByRefMethod(WifiConfiguration config) {
        boolean result = true;
        Method[] methods =
                mWifiManager.getClass().getDeclaredMethods();
        Method conMethod = null;
        for (Method method : methods) {
            if ("connect".equalsIgnoreCase(method.getName())) {
                //找到connect方法
                Class<?>[] paramClasses = method.getParameterTypes();
                if (null != paramClasses
                        && paramClasses.length > 0
                        && WifiConfiguration.class.getName()
                        .equalsIgnoreCase(paramClasses[0].getName())) {
                    conMethod = method;
                    break;
                }
            }
        }
        if (null != conMethod) {
            try {
                conMethod.invoke(mWifiManager, config, null);
            } catch (Exception ex) {
                LogUtil.d(mSelfTag + " Connect wifi by refmethod exception: " + ex.toString());
            }
        }
        return result;
    }

    /**
     * Walks the interfaces and takes the first address of each one that has any, stopping at the
     * first non-loopback address. The result is that address as colon-separated hex, or null when
     * the interfaces cannot be listed.
     */
    public static String getMachineIpAddress() {
        String macAddess = null;
        InetAddress curInetaddress = null;
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (null == networkInterfaces) {
            return null;
        }
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface curNetworkInterface = networkInterfaces.nextElement();
            Enumeration<InetAddress> addresses = curNetworkInterface.getInetAddresses();
            if (!addresses.hasMoreElements()) {
                continue;
            }
            curInetaddress = addresses.nextElement();
            macAddess = bytesToString(curInetaddress.getAddress());
            if (!curInetaddress.isLoopbackAddress()) {
                break;
            }
        }
        return macAddess;
    }

    /**
     * Two upper-case hex digits per byte, joined by colons. Example: {10, 0, 0, 1} gives
     * "0A:00:00:01". A negative byte such as (byte) 0xC0 prints as "C0".
     */
    private static String bytesToString(byte[] bytes) {
        if (null == bytes || bytes.length == 0) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            ret.append(String.format("%02X:", aByte));
        }
        if (ret.length() > 0) {
            ret.deleteCharAt(ret.length() - 1);
        }
        return ret.toString();
    }

    /**
     * Keys saved modules by the connected access point's BSSID; with no BSSID it falls back to
     * Utils.getSettingApSSID.
     */
    private String generateNetworkKey() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (null != info && null != info.getBSSID()) {
            return info.getBSSID();
        }
        return Utils.getSettingApSSID(this);
    }

    private static final int REQUEST_CODE = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes any child result straight on as this activity's result, and closes only for
        // REQUEST_CODE.
        setResult(resultCode, data);
        if (requestCode == REQUEST_CODE) {
            finish();
        }
    }

    /**
     * Success is shown 2000 ms after the property task reports the device ready.
     */
    private void sendMessageToNextActivity(ChxDevice mCurrentDev) {
        Message msg = Message.obtain(mNetworkHandler, MSG_START_NEXT_ACTIVITY, mCurrentDev);
        mNetworkHandler.sendMessageDelayed(msg, DELAY_CONNECT_SEND_MSG);
    }

    private void processH3xxAP(Context context) {

    }

    private void startBuildPropertyTask(Context context, ChxDevice device) {
        // A3xx devices get the A3xx property task and its title line in the log; all others get
        // the H3xx task.
        if (ChxUtils.isA3XX(device.getProductId())) {
            mDebugControl.appendTitleInfo("Step4: 生成设备附加信息");
            BuildA3xxPropertyImplTask task = new BuildA3xxPropertyImplTask(LinkModuleAPActivity.this, device);
            task.execute();
        } else {
            BuildH3xxPropertyImplTask task = new BuildH3xxPropertyImplTask(LinkModuleAPActivity.this, device);
            task.execute();
        }
    }

    private void resetUseNetworkToWifi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Passing null clears the process binding, so sockets follow the system default
            // network again.
            boolean result = connectivityManager.bindProcessToNetwork(null);
            LogUtil.d("resetUseNetworkToWifi success:" + result);
        }
    }

    /**
     * Binds the process to whatever network is active, without checking its SSID.
     */
    private void bindUseNetworkToWifi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network curWifiNet = connectivityManager.getActiveNetwork();
            boolean result = connectivityManager.bindProcessToNetwork(curWifiNet);
            LogUtil.d("bindUseNetworkToWifi success:" + result);
        }
    }

    /**
     * Runs the A3xx AT exchange on a background thread. It goes in order: test, station mode,
     * SSID, key, then restart, with an MCU step notice after each of the middle three. The first
     * failure returns a coded ATResponse.
     */
    private class SendATCommandTask extends AsyncTask {
        public static final String SCAN_DEVICE_MAC = "scan_device_mac";
        protected String mDeviceMacAddress;
        // 用于发送给Wi-Fi模组的热点信息
        private String mTargetSSID;
        private String mTargetPWD;

        public SendATCommandTask(String deviceMacAddress, String targetSSID, String targetPWD) {
            mDeviceMacAddress = deviceMacAddress;
            mTargetSSID = targetSSID;
            mTargetPWD = targetPWD;
            // The status moves to S2 when the task is built, not when it runs.
            mProcessStatus = LinkProcess.S2_SendCMD;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            ATResponse response = (ATResponse) values[0];
            mDebugControl.appendSubInfo(response.toString());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The target's scan entry, passed in execute by sendAtCommand, is needed to build the
            // WSKEY command.
            ScanResult targetScanResult = (ScanResult) params[0];
            StringBuffer responseBuffer = new StringBuffer();
            LogUtil.d(mSelfTag + " SendATCommandTask, targetSSID:" + mTargetSSID + "； pwd：" + (TextUtils.isEmpty(mTargetPWD) ? "" : "******"));
            // If the AT+ test gets no +ok, the task asks the module to enter command mode again
            // and waits up to 15 s on mAtResponse. It only fails if nothing at all has arrived by
            // then.
            if (!sendAtCmd("AT+\r", responseBuffer)) {
                synchronized (mAtResponse) {
                    LogUtil.d(mSelfTag + " Try to enter into cmd mode again");
                    mFailedTimes = 0;
                    if (null != mTestCmdRepeater) {
                        mTestCmdRepeater.pause();
                    }
                    mAtResponse.setLength(0);
                    mHFATCommand.enterCMDMode();
                    try {
                        mAtResponse.wait(15000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (mAtResponse.toString().trim().equals("")) {
                    LogUtil.d(mSelfTag + " Enter into cmd mode failed");
                    // This result makes onPostExecute keep the module's access point and
                    // reschedule the send, instead of ending the run.
                    ATResponse response = new ATResponse(RESULT_CMD_MODE_FAILED, "AT+\r", mAtResponse.toString());
                    publishProgress(response);
                    return response;
                }
            } else {
                LogUtil.d("Send CMD_TEST: Success;");
            }
            publishProgress(new ATResponse(RESULT_SUCCESS, "AT+\r", mAtResponse.toString()));

            responseBuffer.setLength(0);
            String cmdStaStr = "AT+WMODE=STA\r\n";
            if (!sendAtCmd(cmdStaStr, responseBuffer)) {
                int resultType = RESULT_RESPONSE_TIME_OUT;
                // sendAtCmd puts exactly "+ERR" into the buffer when the module rejected the
                // command; an empty buffer means no usable reply, which is treated as a timeout.
                if (responseBuffer.toString().equals("+ERR")) {
                    resultType = RESULT_RESPONSE_ERROR;
                }
                ATResponse response = new ATResponse(resultType, cmdStaStr, responseBuffer.toString());
                LogUtil.d(mSelfTag + response.toString());
                publishProgress(response);
                return response;
            }
            LogUtil.d("Send CMD_STA: Success; command:" + cmdStaStr + ";");
            publishProgress(new ATResponse(RESULT_SUCCESS, cmdStaStr, mAtResponse.toString()));

            //让mcu进行下一步
            sendMessageToMCU(StepProcess.Step1);

            responseBuffer.setLength(0);
            String ssidEncode = mTargetSSID;
            try {
                byte[] r_bytes = mTargetSSID.getBytes("utf-8");
                ssidEncode = new String(r_bytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("Send AT Command SSID exception:" + e);
            }
            String cmdWssidString = Utils.generateWsssid(ssidEncode);
            if (!sendAtCmd(cmdWssidString, responseBuffer)) {
                int resultType = RESULT_RESPONSE_TIME_OUT;
                if (responseBuffer.toString().equals("+ERR")) {
                    resultType = RESULT_RESPONSE_ERROR;
                }
                ATResponse response = new ATResponse(resultType, cmdWssidString, responseBuffer.toString());
                LogUtil.d(mSelfTag + response.toString());
                publishProgress(response);
                return response;
            }
            LogUtil.d("Send AT+WSSSID: Success; command:" + cmdWssidString + ";");
            publishProgress(new ATResponse(RESULT_SUCCESS, cmdWssidString, mAtResponse.toString()));

            //让mcu进行下一步
            sendMessageToMCU(StepProcess.Step2);

            responseBuffer.setLength(0);
            String cmdWskey = Utils.generateWskeyCmd(targetScanResult, mTargetPWD);
            // The password is masked in anything shown or logged. An empty password leaves the
            // command unchanged, since replace with an empty target would insert the mask between
            // every character.
            String shownWskey = TextUtils.isEmpty(mTargetPWD) ? cmdWskey : cmdWskey.replace(mTargetPWD, "******");
            if (!sendAtCmd(cmdWskey, responseBuffer)) {
                int resultType = RESULT_RESPONSE_TIME_OUT;
                if (responseBuffer.toString().equals("+ERR")) {
                    resultType = RESULT_RESPONSE_ERROR;
                }
                ATResponse response = new ATResponse(resultType, shownWskey, responseBuffer.toString());
                LogUtil.d(mSelfTag + response.toString());
                publishProgress(response);
                return response;
            }
            LogUtil.d("Send AT+WSKEY: Success;");
            publishProgress(new ATResponse(RESULT_SUCCESS, shownWskey, mAtResponse.toString()));

            //让mcu进行下一步
            sendMessageToMCU(StepProcess.Step3);

            // The restart command gets no reply, so nothing is checked. The 300 ms sleep gives it
            // time to go out before the task ends and the sockets close.
            sendAtCmd("AT+Z\r", null);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            publishProgress(new ATResponse(RESULT_SUCCESS, "AT+Z\r", mAtResponse.toString()));

            return new ATResponse(RESULT_SUCCESS, "Success", null);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            ATResponse atResponse = (ATResponse) result;
            //断开wifi 以便后续操作
            if (null == atResponse || atResponse.getResponseType() != RESULT_CMD_MODE_FAILED) {
                mWifiManager.disconnect();
                boolean res = removeSSID(mLinkModuleInfo.getDeviceSSID());
                LogUtil.d(mSelfTag + " Remove the SSID: " + mLinkModuleInfo.getDeviceSSID() + " , result: " + res);
            }
            if (null != atResponse) {
                switch (atResponse.getResponseType()) {
                    case RESULT_RESPONSE_ERROR:
                        mDebugControl.appendSubInfo("配网结果 RESULT_RESPONSE_ERROR");
                        closeActions();
                        linkModuleFailure(mDeviceMacAddress, atResponse.toString());
                        showDialogATCommandFail(atResponse.toString());
                        break;
                    case RESULT_RESPONSE_TIME_OUT:
                        mDebugControl.appendSubInfo("配网结果 RESULT_RESPONSE_TIME_OUT");
                        closeActions();
                        linkModuleFailure(mDeviceMacAddress, atResponse.toString());
                        showDialogATCommandFail(atResponse.toString());
                        break;
                    case RESULT_CMD_MODE_FAILED:
                        mDebugControl.appendSubInfo("配网结果 RESULT_CMD_MODE_FAILED");
                        // Retries the whole send 2000 ms later via MSG_SEND_AT_COMMAND.
                        retrySendAtCommand();
                        break;
                    case RESULT_SUCCESS:
                        mDebugControl.appendSubInfo("配网成功");
                        LogUtil.d(mSelfTag + " \n================================ A3xx Link Module By AP is Success ==================\n");
                        // Leaves command mode and closes the sockets before switching back to the
                        // target network for the scan.
                        closeActions();
                        sendMessageToScanDev();
                        break;
                    default:
                        break;
                }
            }
        }

        //发送AT指令，超时时间2S, 如果发送"AT+Z\r"为命令结束发送没有回复
        private boolean sendAtCmd(String cmd, StringBuffer response) {
            if (mTestCmdRepeater != null) {
                mTestCmdRepeater.pause();
            }
            boolean success = false;

            int loopCount = 2;
            int count = 0;
            while (count < loopCount) {
                // The buffer is cleared and the command sent while holding the monitor, so a fast
                // reply cannot be notified before wait begins.
                synchronized (mAtResponse) {
                    mAtResponse.setLength(0);
                    if (null != mHFATCommand) {
                        mLastCMD = System.currentTimeMillis();
                        mHFATCommand.send(cmd);
                    }
                    // The restart command is marked successful without waiting. Because the loop
                    // does not break here, it goes out on both passes.
                    if ("AT+Z\r".equals(cmd)) {
                        success = true;
                    } else {
                        try {
                            mAtResponse.wait(2000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        String reply = mAtResponse.toString().trim();
                        if (reply.equals("+ok")) {
                            if (response != null)
                                response.append("+ok");
                            success = true;
                            break;
                        } else if (reply.startsWith("+ERR")) {
                            if (response != null)
                                response.append("+ERR");
                            break;
                        }
                    }
                }
                count++;
            }
            // The keep-alive restarts after a delay, so its AT+VER does not follow straight after
            // the command.
            if (mTestCmdRepeater != null) {
                mTestCmdRepeater.resumeWithDelay();
            }
            return success;
        }
    }

    /**
     * Shows a no-target toast if the run is still in S1, or still in S2, two minutes (120000 ms)
     * after the matching start method was called.
     */
    private class MonitorHandler extends Handler {
        public static final int MSG_MONITOR_SSID_CHANG_HU_XI = 10;
        public static final int MSG_MONITOR_DEVICE_CMD_STATUS = 11;
        public static final int DELAY_CHECK_PROCESS_STATUS = 2 * 60 * 1000;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.d(mSelfTag + " MonitorHandler Msg " + msg.what);
            switch (msg.what) {
                case MSG_MONITOR_SSID_CHANG_HU_XI:
                    if (mProcessStatus == LinkProcess.S1_WaitChangeSSID) {
                        ToastShowUtil.showSingleSmartisanToast(LinkModuleAPActivity.this, R.string.toast_no_target, Toast.LENGTH_SHORT);
                    }
                    break;
                case MSG_MONITOR_DEVICE_CMD_STATUS:
                    if (mProcessStatus == LinkProcess.S2_SendCMD) {
                        ToastShowUtil.showSingleSmartisanToast(LinkModuleAPActivity.this, R.string.toast_no_target, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }

        public void startMonitorProcessS1() {
            // The hasMessages check keeps repeated starts from queuing more than one check.
            if (!hasMessages(MSG_MONITOR_SSID_CHANG_HU_XI)) {
                sendEmptyMessageDelayed(MSG_MONITOR_SSID_CHANG_HU_XI, DELAY_CHECK_PROCESS_STATUS);
            }
        }

        public void stopMonitorProcessS1() {
            removeMessages(MSG_MONITOR_SSID_CHANG_HU_XI);
        }

        public void startMonitorProcessS2() {
            if (!hasMessages(MSG_MONITOR_DEVICE_CMD_STATUS)) {
                sendEmptyMessageDelayed(MSG_MONITOR_DEVICE_CMD_STATUS, DELAY_CHECK_PROCESS_STATUS);
            }
        }

        public void stopMonitorProcessS2() {
            removeMessages(MSG_MONITOR_DEVICE_CMD_STATUS);
        }
    }

    /**
     * Code 1 from the property task is a progress line for the debug log; code 2 carries the
     * finished device and leads to the success step.
     */
    private class BuildA3xxPropertyImplTask extends BuildA3xxPropertyTask {
        public BuildA3xxPropertyImplTask(Activity activity, ChxDevice device) {
            super(activity, device);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            int msg = (Integer) values[0];
            switch (msg) {
                case 1:
                    String progressMsg = (String) values[1];
                    mDebugControl.appendSubInfo(progressMsg);
                    break;
                case 2:
                    ChxDevice device = (ChxDevice) values[1];
                    sendMessageToNextActivity(device);
                    break;
            }
        }
    }

    /**
     * Same progress handling as the A3xx variant, for the H3xx property task.
     */
    private class BuildH3xxPropertyImplTask extends BuildH3xxPropertyTask {
        public BuildH3xxPropertyImplTask(Activity activity, ChxDevice device) {
            super(activity, device);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            int msg = (Integer) values[0];
            switch (msg) {
                case 1:
                    String progressMsg = (String) values[1];
                    mDebugControl.appendSubInfo(progressMsg);
                    break;
                case 2:
                    ChxDevice device = (ChxDevice) values[1];
                    sendMessageToNextActivity(device);
                    break;
            }
        }
    }

    /**
     * Runs the H3xx AT exchange implemented in SendH3xxATCommandTask and feeds its text progress
     * into the debug log.
     */
    private class SendH3xxATCommandImplTask extends SendH3xxATCommandTask {
        public SendH3xxATCommandImplTask(String deviceMac, String targetSSID, String targetPWD, String targetBssid, boolean is5G) {
            super(LinkModuleAPActivity.this, deviceMac, targetSSID, targetPWD, targetBssid, is5G);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Binds the process to the module's network before the background work starts, so its
            // sockets go over that network.
            bindUseNetworkToWifi(LinkModuleAPActivity.this, mLinkModuleInfo.getDeviceSSID());
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            String msg = (String) values[0];
            mDebugControl.appendSubInfo(msg);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The module's access point is left and its configuration removed whatever the result,
            // so the phone can return to the target network or stay off the module.
            mWifiManager.disconnect();
            removeSSID(mLinkModuleInfo.getDeviceSSID());
            // The parent task's result is a Boolean send success. A failure uses the inherited
            // device MAC to mark the run failed.
            boolean sendSuccess = (Boolean) result;
            if (sendSuccess) {
                mDebugControl.appendSubInfo("配网成功");
                LogUtil.d(mSelfTag + " \n================================ H3xx Link Module By AP is Success ==================\n");
                sendMessageToScanDev();
            } else {
                LogUtil.d(mSelfTag + " \n================================ H3xx Link Module By AP is Failure ==================\n");
                mDebugControl.appendSubInfo("配网失败");
                String subInfo = "配网失败";
                linkModuleFailure(mDeviceMacAddress, subInfo);
                showDialogATCommandFail(subInfo);
            }
        }
    }

    /**
     * Holds and shows the final result. The outer activity fills it through the setters, then
     * calls setupView, and stopAndFinish reads getResult for the returned intent.
     */
    private class LinkResultInfoControl {
        private String mMac;
        private View mRoot = null;
        private boolean mResult = false;
        private String mSubInfo = "";
        private Context mContext = null;
        private TextView mTvLinkResultSubInfo = null;
        private TextView mTvLinkResultInfo = null;
        private TextView mTVHelp = null;
        private TextView mTVShareWithDevelop = null;

        public LinkResultInfoControl(Context context, View root) {
            mContext = context;
            mRoot = root;
            initView(root);
        }

        public boolean getResult() {
            return mResult;
        }

        public void setMac(String macStr) {
            mMac = macStr;
        }

        public void setResult(boolean result) {
            mResult = result;
        }

        public String getSubInfo() {
            return mSubInfo;
        }

        public void setSubInfo(String subInfo) {
            mSubInfo = subInfo;
        }

        private void initView(View root) {
            mTvLinkResultInfo = (TextView) root.findViewById(R.id.connect_result_info);
            mTvLinkResultSubInfo = (TextView) root.findViewById(R.id.connect_result_sub_info);
            mTVHelp = (TextView) root.findViewById(R.id.connect_result_failure_reason);
            mTVShareWithDevelop = (TextView) root.findViewById(R.id.connect_result_failure_reason_share);

            // The help link records a tracker event, then opens the failure-reason screen with the
            // same LinkModuleInfo.
            mTVHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*
                    * 采集埋点后打开[配网失败原因]界面
                    * */
                    SmartHomeTracker.getInstance().event("0004");
                    Intent intent = new Intent();
                    intent.setClass(mContext, ErrorInfoActivity.class);
                    intent.putExtra("LINK_MODULE_INFO", mLinkModuleInfo);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Success hides the help and share links. Failure shows the failure text in its colour,
         * the help link and the share link, and the sub-info only when showSubInfo is true.
         */
        private void setupView(boolean showSubInfo) {
            if (mResult) {
                mTvLinkResultInfo.setText(R.string.device_link_successful);
                mTvLinkResultSubInfo.setVisibility(View.GONE);

                mTVHelp.setVisibility(View.GONE);
                mTVShareWithDevelop.setVisibility(View.GONE);
            } else {
                if (showSubInfo) {
                    mTvLinkResultSubInfo.setText(mSubInfo);
                    mTvLinkResultSubInfo.setVisibility(View.VISIBLE);
                }
                mTvLinkResultInfo.setText(R.string.link_device_failure);
                mTvLinkResultInfo.setTextColor(LinkModuleAPActivity.this.getResources().getColor(R.color.Link_module_failure));
                mTVHelp.setVisibility(View.VISIBLE);
                initShareWithDevelop();
                initHelpLink();
            }
        }

        private void initHelpLink() {
            mTVHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mTVHelp.getPaint().setAntiAlias(true);//抗锯齿
            mTVHelp.setText(mContext.getString(R.string.connect_result_failure_reason));
            mTVHelp.setTextColor(mContext.getResources().getColor(R.color.LinkModuleTextColorPrimary));
        }

        private void initShareWithDevelop() {
            mTVShareWithDevelop.setVisibility(View.VISIBLE);
            mTVShareWithDevelop.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mTVShareWithDevelop.getPaint().setAntiAlias(true);//抗锯齿
            mTVShareWithDevelop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmailWithLogFile();
                }
            });
        }

        /**
         * Builds a send intent with the recipients, subject, a body from buildLogContentBody and
         * the zipped logcat as attachment, then lets the user pick a mail app.
         */
        private void sendEmailWithLogFile() {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // 指定发送对象
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    Config.DEBUG_OPERATION ? new String[]{"dev1@mail.example", "dev2@mail.example", "dev3@mail.example"} : new String[]{"support@mail.example"});
            // 邮件标题
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "畅呼吸 Android 版配网失败日志反馈");
            // 邮件内容
            emailIntent.putExtra(Intent.EXTRA_TEXT, buildLogContentBody());
            String logPathFile = LogcatWriter.getInstance(mContext).getPathLogcat();
            try {
                File file = new File(LogcatWriter.getInstance(mContext).getPathLogcatZip());
                // The log is compressed only when no zip exists yet, so an older zip is reused as
                // is; a compression error is only printed.
                if (!file.exists()) {
                    Ziper.GZIPER.compress(logPathFile, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 附件
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                    "com.draberen.smarthome.provider.file", new File(LogcatWriter.getInstance(mContext).getPathLogcatZip())));
            // Grants the mail app read access to the content URI from FileProvider, which it needs
            // to open the attachment.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType("message/rfc822");
            Intent chooser = Intent.createChooser(emailIntent, "选择一个邮件应用");
            // 调用系统的邮件系统
            mContext.startActivity(chooser);
        }


        /**
         * Body with app version, Android version, phone model and the module MAC, plus blank
         * fields for the user to fill in. The app version stays null if it cannot be read.
         */
        private String buildLogContentBody() {
            StringBuilder builder = new StringBuilder();
            String versionName = null;
            try {
                versionName = String.format("%s", AndroidUtil.getAppVersionName(mContext));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionNumber = String.valueOf(Build.VERSION.RELEASE);
            String phoneInfo = Build.BRAND + " : " + Build.MODEL;
            // 畅呼吸版本号
            builder.append("畅呼吸版本号 : " + versionName + "\n")
                    // Android 版本号
                    .append("Android 版本号 : " + versionNumber + "\n")
                    // 手机型号
                    .append("手机型号 : " + phoneInfo + "\n")
                    // 净化器 Mac 地址
                    .append("净化器 Mac 地址 : " + mMac + "\n")
                    .append("联系方式 : 选填，此联系方式仅用于可能的回访，请放心输入\n")
                    .append("称呼 : 先生/女士");
            return builder.toString();
        }
    }

    /**
     * Collects the timestamped run log shown in the debug panel and also writes each line to
     * LogUtil. The text keeps growing for the whole run.
     */
    private class DebugControl {
        private ScrollView mScrollRoot = null;
        private boolean mDebugMode;
        private TextView mDebugInfo = null;
        private long mStartTimestamp = 0;
        private StringBuilder mInfo = null;

        public DebugControl(ScrollView root) {
            mScrollRoot = root;
            mDebugInfo = (TextView) findViewById(R.id.debug_info_tv);
            mInfo = new StringBuilder();
        }

        public void start() {
            mStartTimestamp = System.currentTimeMillis();
        }

        public void end() {
            // Elapsed time in seconds from start; for example, 12345 ms shows as 12.345 s.
            appendTitleInfo(String.format("配网耗时: %s s", (System.currentTimeMillis() - mStartTimestamp) / 1000f));
        }

        public void appendTitleInfo(final String info) {
            appendInfo(String.format("%s %s", getTimeInfo(), info));
        }

        public void appendSubInfo(final String info) {
            appendInfo(String.format("  %s %s", getTimeInfo(), info));
        }

        /**
         * Posts to the UI thread because background tasks and listener callbacks also log. Line
         * breaks are stripped, so each entry stays a single line.
         */
        private void appendInfo(final String info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 日志中有换行符，需要移除
                    String newInfo = info.replaceAll("\n", "");
                    newInfo = newInfo.replace("\r", "");
                    mInfo.append(newInfo).append("\n");
                    LogUtil.d(mSelfTag + " " + newInfo);
                    mDebugInfo.setText(mInfo.toString());
                    mScrollRoot.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        public void clearInfo() {
            mInfo.setLength(0);
        }

        /**
         * Only controls whether the panel is visible; lines keep being collected either way.
         */
        public void setDebugMode(boolean debug) {
            mDebugMode = debug;
            mScrollRoot.setVisibility(mDebugMode ? View.VISIBLE : View.GONE);
        }

        /**
         * Minutes and seconds only, so entries more than an hour apart share the same label.
         */
        private String getTimeInfo() {
            return TimeUtil.getDateFormat("mm:ss", System.currentTimeMillis());
        }
    }

    /**
     * Receives the module's AT events. Command-mode results set mIsCMDMode and start the
     * keep-alive or a retry, and replies are handed to any thread waiting on mAtResponse.
     */
    private class SATCommandListener implements ATCommandListener {

        @Override
        public void onEnterCMDMode(boolean isCmdMode) {
            LogUtil.d(mSelfTag + " ATCommandListener.onEnterCMDMode: " + isCmdMode);
            // Written from this callback and read on the UI thread by MSG_SEND_AT_COMMAND, which
            // waits for true.
            mIsCMDMode = isCmdMode;
            mDebugControl.appendSubInfo("设备进入CMD模式 " + mIsCMDMode);
            if (isCmdMode) {
                if (null != mTestCmdRepeater) {
                    mTestCmdRepeater.pause();
                }
                // Replaces any earlier repeater with one that sends AT+VER every 30000 ms to keep
                // command mode alive.
                mTestCmdRepeater = new Repeater(1000 * 30) {
                    @Override
                    public void repeateAction() {
                        LogUtil.d(mSelfTag + " TestCmdRepeater");
                        mHFATCommand.send("AT+VER\r\n");
                    }
                };
                mTestCmdRepeater.resume();

            } else {
                // Each failure counts toward the threshold and, unless the activity is closing,
                // queues MSG_RETRY_ENTER_CMD after 1000 ms.
                mFailedTimes++;
                if (mFailedTimes > 3) {
                    final String message = getString(R.string.enter_cmd_mode_failed);
                    LogUtil.d(mSelfTag + " onEnterCMDMode failure times:" + mFailedTimes + "; info:" + message);
                }
                if (!mIsExit) {
                    LogUtil.d(mSelfTag + " Retry to enter CMD mode again for times");
                    mNetworkHandler.sendEmptyMessageDelayed(MSG_RETRY_ENTER_CMD, 1000);
                }
            }
        }

        @Override
        public void onExitCMDMode(boolean isCmdMode, NetworkProtocol protocol) {
            LogUtil.d(mSelfTag + " ATCommandListener.onExitCMDMode:" + isCmdMode);
        }

        @Override
        public void onSendFile(boolean isBegin) {
            LogUtil.d(mSelfTag + " ATCommandListener.onSendFile:" + isBegin);
        }

        @Override
        public void onReload(boolean isOk) {
            LogUtil.d(mSelfTag + " ATCommandListener.onReload:" + isOk);
        }

        @Override
        public void onReset(boolean result) {
            LogUtil.d(mSelfTag + " ATCommandListener.onReset:" + result);
        }

        @Override
        public void onResponse(String response) {
            long currentTime = System.currentTimeMillis();
            LogUtil.d(mSelfTag + " ATCommandListener.onResponse:" + response + "; take time: " + (currentTime - mLastCMD) + "ms");
            String reply = response.trim();
            mDebugControl.appendSubInfo("设备回复 " + reply);
            // 发送命令后2秒内收到+ok或+ERR时，唤醒等待回复的线程
            if ((reply.equals("+ok") || reply.startsWith("+ERR"))
                    && currentTime - mLastCMD < 2000) {
                // Replaces the slot content with this reply and wakes all waiters. sendAtCmd then
                // reads the reply and decides success, error or retry.
                synchronized (mAtResponse) {
                    mAtResponse.setLength(0);
                    mAtResponse.append(reply);
                    mAtResponse.notifyAll();
                }
            }
        }

        @Override
        public void onResponseOfSendFile(String response) {
            LogUtil.d(mSelfTag + " ATCommandListener.onResponseOfSendFile:" + response);
        }
    }
}
