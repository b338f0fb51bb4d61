/*
 * Lists nearby device access points found by Wi-Fi scans and lets the user pick one to continue
 * linking on a password screen. onStart registers a receiver and requests a scan. Each
 * scan-results or network-state broadcast passes the raw results to an AsyncTask, which keeps only
 * the entries LinkModuleUtils.isCHXDevice accepts for the current link type and sorts them
 * strongest first. The task then feeds them to the list adapter, the tip text and the device-icon
 * animation, and requests another scan, so scanning repeats while the activity is started. Picking
 * an entry checks that ChxDeviceManager does not already know the device and that any saved
 * network with the same SSID can be removed, then opens LinkModuleAPPasswordActivity for a result.
 * That result is copied back as this activity's result, and a successful link closes the screen.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;
import com.draberen.smarthome.app.linkmodules.wizard.ap.anim.ScanDeviceView;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleUtils;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.animator.callback.OnLayoutCallback;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Discription: 模组联网：启动SCAN，同时显示列表到界面上
 */
public class LinkModuleAPListActivity extends BaseAppCompatActivity {

    private static final String TAG = LinkModuleAPListActivity.class.getSimpleName();
    /**
     * Request code for the password screen; onActivityResult hands only results with this code to
     * handleLinkModuleResult.
     */
    public static final int REQUEST_LINK_MODULE = 1000;
    public static final String KEY_EXTRA_SCANRESULT_LIST = "SCAN_RESULT_LIST";
    private static final int TYPE_DIALOG_GPS = 1; // GPS 定位未打开 Dialog
    private static final int TYPE_DIALOG_LOCAL = 2; // 用户没有允许 Permission

    TitleBarCustom mTitleBar;
    private WifiManager mWifiManager = null;
    TextView mTipUserInfo01;
    HFModuleAdapter mHFModuleAdapter = null;
    ListView mScanSSIDList;
    LinearLayout mEmptyView;
    /**
     * The parse task currently in flight. parserScanResultList starts a new one only when this is
     * null or already cancelled; onStop cancels it.
     */
    private ParserScanResultTask mUpScanResultTask = null;
    /**
     * Flipped by every third tap on the title bar in debug builds; when true the adapter shows raw
     * SSIDs instead of product names.
     */
    private boolean mShowDebugInfo = false;
    private RelativeLayout mAnimRoot;
    private ScanResultControl mScanResultControl;
    /**
     * Read from the link_module_type extra and defaults to 1 when the extra is absent; it drives
     * filtering, tip text and, for value 2, the scan-result images.
     */
    private int mLinkType; // 当前需要联网的类型：空气净化器、加湿器
    /**
     * One shared hint dialog, kept so a second GPS or permission hint is not stacked on top of one
     * already showing.
     */
    private DialogFactory.IAlertDialog mPermissionDialog;

    final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 111;
    /**
     * Counts consecutive empty scan results and is reset to 0 by any non-empty one; the
     * location-permission hint needs more than three in a row.
     */
    private int mCountResultIsZero = 0;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException. The device
     * type travels as link_module_type and initGetIntent reads it back; 2 is passed to the base
     * class's setSceneSwitchType.
     */
    public static void startForResult(Context context, int deviceType, int requestCode) {
        Intent i = new Intent(context, LinkModuleAPListActivity.class);
        i.setPackage(context.getPackageName());
        i.putExtra("link_module_type", deviceType);
        setSceneSwitchType(i, 2);
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_module_ap_list_activity);
        initGetIntent(getIntent());
        initView();
        // Only the application context is used for the Wi-Fi service. The manager is needed from
        // onStart on, because no scan is requested during onCreate.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private void initGetIntent(Intent intent) {
        mLinkType = intent.getIntExtra("link_module_type", 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop. Registering it before the
        // scan request keeps the results broadcast from being missed.
        registerReceiver(mReceiver, mFilter);
        scanSelfDeviceSSID();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only takes effect after ScanResultControl has seen layout complete; before that,
        // onLayoutComplete starts the animation itself.
        mScanResultControl.startAnim();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering first stops new broadcasts from starting parses. Cancelling the task then
        // keeps its onPostExecute, which would request the next scan, from running.
        unregisterReceiver(mReceiver);
        stopScanSSIDTask();
        mScanResultControl.stopAnim();
    }


    private final IntentFilter mFilter;

    {
        // An instance initializer runs before the constructor body, so the filter is ready before
        // onStart registers it. Only the scan-results and network-state actions are acted on by
        // HandleReceive; the other two arrive and fall through.
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
    }

    private final BroadcastReceiver mReceiver = new HandleReceive();

    /**
     * The adapter must exist before the click listener reads from it. ScanResultControl must be
     * built from mAnimRoot before initScanDeviceInfoWithLinkType walks the same root.
     */
    private void initView() {
        mTipUserInfo01 = (TextView) findViewById(R.id.tv_tip_user_info_01);
        mScanSSIDList = (ListView) findViewById(R.id.list);
        mTitleBar = (TitleBarCustom) findViewById(R.id.link_module_ap_list_title_bar);
        mHFModuleAdapter = new HFModuleAdapter(this);
        mScanSSIDList.setAdapter(mHFModuleAdapter);
        mScanSSIDList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A row tap goes through the same checks as the row's connect button.
                startNextStep(mHFModuleAdapter.getItem(position));
            }
        });
        mScanSSIDList.setEmptyView(mEmptyView);
        mAnimRoot = (RelativeLayout) findViewById(R.id.layout_anim_root);
        mScanResultControl = new ScanResultControl(mAnimRoot);
        initTitleBar();
        initScanDeviceInfoWithLinkType();
    }

    /**
     * 根据配置的联网对象显示对应的联网图片：加湿器使用加湿器的扫描结果图片
     */
    private void initScanDeviceInfoWithLinkType() {
        // Only type 2 swaps images: every ImageView child of the animation root gets the
        // humidifier scan-result background. Other types keep the layout's default images.
        if (mLinkType == 2) {
            for (int i = 0; i < mAnimRoot.getChildCount(); i++) {
                View view = mAnimRoot.getChildAt(i);
                if (view instanceof ImageView) {
                    view.setBackground(getResources().getDrawable(R.drawable.link_module_humidifier_scan_result));
                }
            }
        }
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Reports success with the same result key that handleLinkModuleResult reads, then closes
        // without the exit animation.
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 通知联网结果成功
                Intent data = new Intent();
                data.putExtra("key_link_module_result_state", true);
                setResult(Activity.RESULT_OK, data);
                finishWithoutAnim();
            }
        });
        // Debug builds only. The tap counter lives in the anonymous listener and wraps back to 0
        // at three, so taps 3, 6, 9 and so on each toggle the debug text and redraw the list.
        if (Config.DEBUG_OPERATION) {
            mTitleBar.setOnClickListener(new View.OnClickListener() {
                public int mDebugClickCnt;

                @Override
                public void onClick(View view) {
                    mDebugClickCnt++;
                    if (mDebugClickCnt == 3) {
                        mDebugClickCnt = 0;
                        mShowDebugInfo = !mShowDebugInfo;
                        mHFModuleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * When the Wi-Fi service check fails, a dialog is shown and no scan is requested here. Results
     * can still arrive later through network-state broadcasts.
     */
    private void scanSelfDeviceSSID() {
        if (!isAvailableScanSelfDevice(this)) {
            return;
        }
        mWifiManager.startScan();
    }

    /**
     * 检查是否允许扫描设备（WIFI 是否打开），不允许时弹出提示框
     */
    private boolean isAvailableScanSelfDevice(Activity activity) {
        if (!NetUtil.isOpenWifiService(activity)) {
            LogUtil.e("The Wifi or gps is not available.");
            // Both cancel flags are turned off, so the user answers through one of the two
            // buttons.
            final DialogFactory.IAlertDialog alertDialog = DialogFactory.buildAlertDialog(activity);
            alertDialog.setTitle(R.string.hint)
                    .setCancelable(false)
                    .setCancelableOutside(false)
                    .setMessage(R.string.linkMode_scan_device_need_permission_message)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.linkmodule_open_setting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NetUtil.openGPSSettings(activity);
                            alertDialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult grantResults:" + Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // grantResults follows the request order from checkPermission: fine location
                // first, then coarse. A scan is requested only when both are granted; any other
                // answer is just logged.
                if (permissions.length == 2 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mWifiManager.startScan();
                } else {
                    Log.e(TAG, "perssion deny");
                    Log.e(TAG, "permssion deny");
                }
            }
            return;
        }
    }

    /**
     * Asks for fine and coarse location together under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS; the
     * answer arrives in onRequestPermissionsResult. Both array entries are constants, so the
     * request branch runs and false is returned.
     */
    private boolean checkPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (permissions[0] != null || permissions[1] != null) {
            requestPermissions(permissions,
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Runs on the main thread for each relevant broadcast. Example: with GPS on and Wi-Fi on and
     * connected, the fourth empty list in a row brings the count to 4 and shows the
     * location-permission hint. With GPS off, the GPS hint appears on the first empty list. A
     * non-empty list resets the count and closes any open hint.
     */
    private void parserScanResultList(List<ScanResult> scanResultList) {
        Log.e("wdebug", "list.size:" + scanResultList.size() + "; count:" + mCountResultIsZero);
        if (scanResultList.size() == 0) {
            // 检查是否允许GPS, Wifi
            mCountResultIsZero++;
            if (!NetUtil.isOpenLocGPSService(this)) {
                showMessageAllowPermission(TYPE_DIALOG_GPS);
            } else if (NetUtil.isOpenWifiService(this) && NetUtil.isNetworkConnected(this)) {
                if (mCountResultIsZero > 3) {
                    // 权限拒绝了
                    showMessageAllowPermission(TYPE_DIALOG_LOCAL);
                }
            }
        } else {
            mCountResultIsZero = 0;
            dismissPermissionDialog();
        }
        // A task that is still pending or running is not cancelled, so this broadcast's results
        // are dropped. Each finished task cancels itself in onPostExecute, which lets the next
        // broadcast start a fresh one.
        if (mUpScanResultTask != null && !mUpScanResultTask.isCancelled()) {
            LogUtil.d("mUpScanResultTask not cancel");
            return;
        }
        // A new instance is needed each time because an AsyncTask can be executed only once.
        mUpScanResultTask = new ParserScanResultTask();
        // Each task runs on the platform's parallel thread pool, so parses never queue behind one
        // another.
        mUpScanResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scanResultList);
    }

    /**
     * If a hint is already showing, it is kept and this request is ignored, even when the type
     * differs. Both types put "confirm" on the negative button; only the GPS one also opens
     * location settings.
     */
    private void showMessageAllowPermission(final int typeDialog) {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        DialogFactory.IAlertDialog builder = DialogFactory.buildAlertDialog(this);
        mPermissionDialog = builder
                .setTitle(R.string.dialog_title_remind)
                .setCancelable(false)
                .setCancelableOutside(false);
        switch (typeDialog) {
            case TYPE_DIALOG_GPS:
                String message = getString(R.string.dialog_message_open_gps);
                mPermissionDialog.setMessage(message);
                mPermissionDialog.setNegativeButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetUtil.openGPSSettings(LinkModuleAPListActivity.this);
                        mPermissionDialog.dismiss();
                    }
                });
                break;
            case TYPE_DIALOG_LOCAL:
                String message_local = getString(R.string.dialog_message_no_permission_local);
                mPermissionDialog.setMessage(message_local);
                mPermissionDialog.setNegativeButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPermissionDialog.dismiss();
                    }
                });
                break;
        }
        mPermissionDialog.show();
    }

    private void dismissPermissionDialog() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
        }
    }

    private class HandleReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ||
                    intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // A network-state change also re-reads getScanResults, so the last known results
                // are filtered again even without a new scan.
                parserScanResultList(mWifiManager.getScanResults());
            }
        }
    }

    private void stopScanSSIDTask() {
        if (mUpScanResultTask != null) {
            // cancel(true) may interrupt doInBackground and makes AsyncTask call onCancelled
            // instead of onPostExecute, so neither the list update nor the follow-up scan happens.
            mUpScanResultTask.cancel(true);
        }
    }

    /**
     * 解析扫描SSID，更新列表
     */
    private class ParserScanResultTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<ScanResult> doInBackground(Object[] objects) {
            List<ScanResult> scanResultList = (List<ScanResult>) objects[0];
            List<ScanResult> scanSortList = new ArrayList<>();
            // Walks the results from last to first. Quotes are stripped from each SSID and the
            // BSSID is upper-cased before isCHXDevice decides whether the entry belongs to the
            // current link type.
            for (int i = scanResultList.size() - 1; i >= 0; i--) {
                ScanResult scan = scanResultList.get(i);
                LogUtil.e("scanResultList " + i + ":" + scanResultList.size() + "; name: " + scan.SSID + "; BSSID: " + scan.BSSID);
                if (LinkModuleUtils.isCHXDevice(Utils.removeDoubleQuotes(scan.SSID),
                        scan.BSSID.toUpperCase(), mLinkType)) {
                    scanSortList.add(scan);
                }
            }
            // calculateSignalLevel maps RSSI onto 0 to 99, and signal2 minus signal1 sorts in
            // descending order without risk of overflow. For example, an entry at -40 dBm ranks
            // above one at -70 dBm. The sort is stable, so equal levels keep the reversed scan
            // order.
            if (scanSortList.size() > 1) {
                Collections.sort(scanSortList, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult scanResult, ScanResult t1) {
                        int signal1 = WifiManager.calculateSignalLevel(scanResult.level, 100);
                        int signal2 = WifiManager.calculateSignalLevel(t1.level, 100);
                        // 信号强的在前
                        return signal2 - signal1;
                    }
                });
            }
            return scanSortList;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread, so views can be updated here. Requesting the next scan
            // keeps the loop going, and cancel(true) marks this finished task as cancelled so
            // parserScanResultList's guard admits the next one.
            List<ScanResult> listResult = (List<ScanResult>) o;
            updateScanResultAdapter(listResult);
            mWifiManager.startScan();
            cancel(true);
        }
    }

    private void updateScanResultAdapter(List<ScanResult> scanResults) {
        // The same count drives both the tip text and the icon animation, which caps it at five;
        // the adapter then keeps the list itself.
        mTipUserInfo01.setText(getProductScanTip(scanResults.size()));
        mScanResultControl.showDevice(scanResults.size());
        mHFModuleAdapter.setData(scanResults);
    }

    /**
     * 获取扫描结果的提示文字
     *
     * @param scanCount 扫描到设备的数量
     */
    private String getProductScanTip(int scanCount) {
        // Example: type 1 with three results formats link_module_ap_list_tip_result_info with 3
        // and the a3xx product name. With zero results the plain tip is used. Types other than 1
        // or 2 get the fixed fallback text.
        if (scanCount == 0) {
            if (mLinkType == 1) {
                String name = getString(R.string.product_scan_name_a3xx);
                return getString(R.string.link_module_ap_list_tip_info, name);
            } else if (mLinkType == 2) {
                String name = getString(R.string.product_scan_name_h3xx);
                return getString(R.string.link_module_ap_list_tip_info, name);
            }
        } else {
            if (mLinkType == 1) {
                String name = getString(R.string.product_scan_name_a3xx);
                return getString(R.string.link_module_ap_list_tip_result_info, scanCount, name);
            } else if (mLinkType == 2) {
                String name = getString(R.string.product_scan_name_h3xx);
                return getString(R.string.link_module_ap_list_tip_result_info, scanCount, name);
            }
        }
        return "新设备";
    }

    private void startNextStep(ScanResult deviceInfo) {
        if (deviceInfo != null) {
            // The BSSID is upper-cased before the MAC is derived, so the lookup key has a single
            // case form. The SSID is upper-cased because isExistInSaveList compares it with
            // upper-cased saved SSIDs.
            String deviceMacUp = LinkModuleUtils.getDeviceAPMac(deviceInfo.SSID, deviceInfo.BSSID.toUpperCase());
            if (!checkCapacity(deviceMacUp, deviceInfo.SSID.toUpperCase())) {
                return;
            }

            // 跳转到输入密码界面
            LinkModuleAPPasswordActivity.start(this, deviceInfo, mLinkType, REQUEST_LINK_MODULE);
        }
    }

    /**
     * 检查设备情况
     *
     * @return true: 可以启动下一步， false 不能启动下一步
     */
    private boolean checkCapacity(String macAddress, String ssid) {
        // Returns false in two cases: the device is already known to ChxDeviceManager (a toast is
        // shown), or a saved network with the same SSID cannot be removed (a dialog points to
        // Wi-Fi settings). Otherwise it returns true.
        if (ChxDeviceManager.getInstance().getDevice(macAddress) != null) {
            // 设备已经绑定过
            ToastShowUtil.showSingleSmartisanToast(this, R.string.toast_link_device_deny, Toast.LENGTH_SHORT);
            return false;
        }
        // 已保存的网络中存在该SSID时尝试删除
        if (isExistInSaveList(ssid)) {
            // 删除失败时需要用户到 WiFi 设置界面手动删除该SSID信息
            if (!removeSSID(ssid)) {
                LogUtil.d(" Remove SSID " + ssid + " false. need remove it by manual.");
                final DialogFactory.IAlertDialog dialog = DialogFactory.buildAlertDialog(this);
                dialog.setTitle(R.string.dialog_title_remind)
                        .setMessage(R.string.dlg_remove_ssid_message)
                        .setPositiveButton(R.string.dialog_btn_remove_ssid, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NetUtil.gotoWifiServiceSettings(LinkModuleAPListActivity.this);
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * 查找是否在已经保存的列表中有SSID
     *
     * @param bSSID 待查找的SSID
     */
    private boolean isExistInSaveList(String bSSID) {
        // getConfiguredNetworks can return null, for instance while Wi-Fi is off, which is treated
        // as no match. Each saved SSID has its quotes stripped and is upper-cased, then must equal
        // the argument exactly.
        List<WifiConfiguration> mWifiConfiguration = mWifiManager.getConfiguredNetworks();
        if (mWifiConfiguration == null) {
            return false;
        }
        for (WifiConfiguration configuration : mWifiConfiguration) {
            String configSSID = Utils.removeDoubleQuotes(configuration.SSID).toUpperCase();
            if (TextUtils.equals(configSSID, bSSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除SSID
     *
     * @param ssid 待删除的SSID
     */
    private boolean removeSSID(String ssid) {
        // Finding no matching configuration counts as success, since there is nothing left to
        // remove. Otherwise the result is whatever removeNetwork reports for that network id.
        WifiConfiguration mConfiguration = getWifiConfiguration(ssid);
        if (mConfiguration != null) {
            return mWifiManager.removeNetwork(mConfiguration.networkId);
        }
        return true;
    }

    /**
     * 获取该SSID的配置信息
     *
     * @param ssid to search
     */
    private WifiConfiguration getWifiConfiguration(String ssid) {
        // An empty or null SSID matches nothing.
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        List<WifiConfiguration> lists = mWifiManager.getConfiguredNetworks();
        if (null != lists) {
            for (WifiConfiguration config : lists) {
                // Matches with or without surrounding quotes, ignoring case. For example, "ABC"
                // matches a saved "\"abc\"".
                if (config.SSID.equalsIgnoreCase(ssid)
                        || config.SSID.equalsIgnoreCase("\"" + ssid
                        + "\"")) {
                    return config;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the password screen, including a cancel, empties the list and requests a
        // new scan, so stale entries are not picked again.
        clearScanResult();
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_LINK_MODULE) {
            handleLinkModuleResult(data);
        }
    }

    /**
     * The child's intent becomes this activity's result with RESULT_OK whatever the outcome. The
     * screen closes only on success; after a failure the user stays here and can pick another
     * device.
     */
    private void handleLinkModuleResult(Intent data) {
        boolean linkResult = data.getBooleanExtra("key_link_module_result_state", false);
        LogUtil.d("Handle link module state:" + linkResult + "; describe:" + data.getStringExtra("key_link_module_result_describe"));
        setResult(Activity.RESULT_OK, data);
        if (linkResult) {
            finish();
        }
    }

    /**
     * 清空列表中已显示的扫描结果并重新扫描
     */
    private void clearScanResult() {
        updateScanResultAdapter(new ArrayList<ScanResult>());
        mWifiManager.startScan();
    }

    /**
     * setData replaces the list reference instead of copying it. Every item id is 0, and rows are
     * addressed by position.
     */
    private class HFModuleAdapter extends BaseAdapter {
        List<ScanResult> mData = new ArrayList<>();
        private LayoutInflater mInflater;

        public HFModuleAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<ScanResult> list) {
            this.mData = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ScanResult getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled rows reuse their holder from the view tag. The button listener is set again on
         * every bind, so it always points at the row's current item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ScanWifiResultViewHolder holder = null;
            if (convertView == null) {
                holder = new ScanWifiResultViewHolder();
                view = mInflater.inflate(R.layout.scan_result_hf_item, null);
                holder.img = (ImageView) view.findViewById(R.id.device_icon);
                holder.title = (TextView) view.findViewById(R.id.item_device_name);
                holder.btn = (TextView) view.findViewById(R.id.item_btn_connect);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ScanWifiResultViewHolder) view.getTag();
            }

            final ScanResult item = mData.get(position);
            // The debug view shows the raw SSID; the normal view shows a product name string, or
            // the unknown name for entries that neither SSID check recognises.
            if (mShowDebugInfo) {
                if (ChxUtils.isA3xxSSID(item.SSID, item.BSSID)) {
                    holder.title.setText(item.SSID);
                    holder.img.setImageDrawable(view.getResources().getDrawable(R.drawable.item_icon_air_purifier));
                } else if (ChxUtils.isH3xxSSID(item.SSID)) {
                    holder.title.setText(item.SSID);
                    holder.img.setImageDrawable(view.getResources().getDrawable(R.drawable.item_icon_humidifier));
                }
            } else {
                if (ChxUtils.isA3xxSSID(item.SSID, item.BSSID)) {
                    holder.title.setText(R.string.chx_purifier_name);
                    holder.img.setImageDrawable(view.getResources().getDrawable(R.drawable.item_icon_air_purifier));
                } else if (ChxUtils.isH3xxSSID(item.SSID)) {
                    holder.title.setText(R.string.chx_humidifier_name);
                    holder.img.setImageDrawable(view.getResources().getDrawable(R.drawable.item_icon_humidifier));
                } else {
                    holder.title.setText(R.string.chx_unknown_name);
                }
            }
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNextStep(item);
                }
            });
            return view;
        }
    }

    /**
     * Shows up to five device icons around a scan animation. Drawing starts only after
     * ScanDeviceView reports layout complete through OnLayoutCallback.
     */
    private static class ScanResultControl implements OnLayoutCallback {

        private static final int MAX_DEVICE_COUNT = 5;
        private RelativeLayout mRoot = null;
        private ScanDeviceView mScanDeviceAnim;
        private ImageView mDev01, mDev02, mDev03, mDev04, mDev05;
        private List<View> mDevList = new ArrayList<>();
        /**
         * Set by onLayoutComplete; until then startAnim does nothing.
         */
        private boolean mIsCompleteLayout = false;
        /**
         * The icon count last shown. A repeated count returns early, so the layout transitions do
         * not replay.
         */
        private int mLastestCount = 0;

        public ScanResultControl(RelativeLayout root) {
            mRoot = root;
            initAnim();
            findView();
        }

        private void initAnim() {
            // When icons become visible they scale in vertically with an overshoot, and when they
            // go they shrink out; neighbouring views shift over 100 and 200 ms. The animators have
            // no target because LayoutTransition applies them to each changing child.
            LayoutTransition lt = new LayoutTransition();
            lt.setDuration(LayoutTransition.CHANGE_APPEARING, 100);
            lt.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);
            ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "scaleY", 0f, 1f).setDuration(lt.getDuration(LayoutTransition.APPEARING));
            animIn.setInterpolator(new OvershootInterpolator(1.2f));
            lt.setAnimator(LayoutTransition.APPEARING, animIn);
            ObjectAnimator animout = ObjectAnimator.ofFloat(null, "scaleY", 1f, 0f).setDuration(lt.getDuration(LayoutTransition.DISAPPEARING));
            lt.setAnimator(LayoutTransition.DISAPPEARING, animout);
            mRoot.setLayoutTransition(lt);

        }

        private void findView() {
            mScanDeviceAnim = mRoot.findViewById(R.id.link_module_ap_list_anim_view);
            // Registering here is what lets ScanDeviceView call onLayoutComplete and start the
            // animation.
            mScanDeviceAnim.setCallbackListener(this);
            mDev01 = mRoot.findViewById(R.id.anim_device_scan_1);
            mDev02 = mRoot.findViewById(R.id.anim_device_scan_2);
            mDev03 = mRoot.findViewById(R.id.anim_device_scan_3);
            mDev04 = mRoot.findViewById(R.id.anim_device_scan_4);
            mDev05 = mRoot.findViewById(R.id.anim_device_scan_5);
            // The list order decides which icons appear first: a count of 2 shows only the first
            // two.
            mDevList.add(mDev01);
            mDevList.add(mDev02);
            mDevList.add(mDev03);
            mDevList.add(mDev04);
            mDevList.add(mDev05);
        }

        public void startAnim() {
            if (mIsCompleteLayout) {
                mScanDeviceAnim.startDraw();
                mScanDeviceAnim.invalidate();
            }
        }

        public void stopAnim() {
            mScanDeviceAnim.stopDraw();
        }

        /**
         * Example: seven devices are capped to five and all icons show. A later count of 3 hides
         * icons four and five, and another 3 returns early. A count of 0 hides every icon.
         */
        public void showDevice(int deviceCount) {
            if (deviceCount > MAX_DEVICE_COUNT) {
                deviceCount = MAX_DEVICE_COUNT;
            }
            if (mLastestCount == deviceCount) {
                return;
            }
            mLastestCount = deviceCount;
            if (deviceCount == 0) {
                clearDevice();
                return;
            }
            for (int i = 0; i < MAX_DEVICE_COUNT; i++) {
                if (i < deviceCount) {
                    mDevList.get(i).setVisibility(View.VISIBLE);
                } else {
                    mDevList.get(i).setVisibility(View.GONE);
                }
            }
        }

        public void clearDevice() {
            for (int i = 0; i < MAX_DEVICE_COUNT; i++) {
                mDevList.get(i).setVisibility(View.GONE);
            }
        }

        @Override
        public void onLayoutComplete() {
            // Covers an onResume that ran before layout finished, when startAnim had nothing to
            // start.
            mIsCompleteLayout = true;
            startAnim();
        }
    }

}
