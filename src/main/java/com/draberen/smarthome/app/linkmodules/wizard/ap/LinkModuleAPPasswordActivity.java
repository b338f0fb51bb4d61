/*
 * Collects the home Wi-Fi password that a link module will be given and hands the gathered network
 * and device details to the next wizard step. start() packs the device's scan result, the link
 * type and the currently connected SSID into the intent, and onCreate reads them back. A receiver
 * registered for the activity's lifetime keeps the SSID label in step with whichever non-device
 * network the phone joins. Tapping connect builds a LinkModuleInfo and goes either to the system
 * Wi-Fi list screen or straight to LinkModuleAPActivity, depending on whether the platform can
 * switch access points. Any result from those screens is passed back to the caller and this screen
 * closes.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.ic.hf.ap.util.Utils;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.BoringUtil;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleInfo;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinkModuleAPPasswordActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Request code used for both follow-on screens; onActivityResult here and in
     * LinkModuleAPStartSystemActivity finishes when it comes back.
     */
    public static final int REQUEST_LINK_MODULE = 1000;

    private EditText mEdtPwd;
    private TextView mBtnConnect;
    private TextView mTvSSID;

    private LinearLayout layoutInput;

    private TitleBarCustom mTitleBar;
    private ImageView mContentImage;

    private WifiManager mWifiManager = null;

    /**
     * SSID of the network the module should join, shown in mTvSSID; it starts from the intent and
     * is replaced by the receiver when the phone connects to another non-device network.
     */
    private String mSSID_Name = null;
    /**
     * Scan result of the device's own access point; it may be null, in which case the placeholder
     * string "null" and level 0 are sent on instead.
     */
    private ScanResult mChangHuXiScanResult = null;
    private int mLinkType;
    /**
     * When false, checkValid skips the 5 GHz warning; only the debug triple-tap on the title bar
     * toggles it.
     */
    private boolean mCheckSwitch = true;

    /**
     * Bit flags OR-ed together in checkValid; with both set the value is 0x11, which selects the
     * combined warning message.
     */
    private static final int VALID_5G_AP = 0x1;
    private static final int VALID_CONTAIN_SPECIAL_CHAR = 0x10;
    /**
     * Characters that make checkValid reject the target SSID and that escapeStr encodes in the
     * password.
     */
    private List<CharSequence> mSpecialCharList = new ArrayList<>(Arrays.asList("=", "?", ","));

    /**
     * Launches the screen for a result; the context must be an Activity because of the cast below.
     * The current Wi-Fi SSID, with quotes removed, becomes the initial target; if there is no
     * Wi-Fi info, TARGET_SSID is left out and the label starts empty.
     */
    public static void start(Context context, ScanResult scanResult, int linkType, int requestCode) {
        Intent intent = new Intent(context, LinkModuleAPPasswordActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("SCAN_RESULT", scanResult);
        intent.putExtra("link_module_type", linkType);

        WifiInfo info = NetUtil.getCurrentWifiInfo(context);
        if (info != null) {
            intent.putExtra("TARGET_SSID", Utils.removeDoubleQuotes(info.getSSID()));
        }

        setSceneSwitchType(intent, 2);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private final IntentFilter mFilter = new IntentFilter();
    private final BroadcastReceiver mReceiver;

    /**
     * Reacts only to Wi-Fi state changes that reach CONNECTED, and ignores connections to the
     * device's own AP so the label keeps showing the home network.
     */
    private class NetWorkStateChangeHandleReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                return;
            }
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
                return;
            }
            //无论发什么后续处理我们只关心当前连接的是不是晨曦设备的ap,如果是则不进行后续处理
            if (LinkModuleUtils.isCHXDevice(Utils.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID()),
                    mWifiManager.getConnectionInfo().getBSSID(), mLinkType)) {
                return;
            }
            mSSID_Name = Utils.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());
            updateView(mSSID_Name);
        }
    }

    /**
     * The filter and receiver are built at construction so onCreate can register them and
     * onDestroy can unregister the same instance.
     */
    public LinkModuleAPPasswordActivity() {
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mReceiver = new NetWorkStateChangeHandleReceive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_module_ap_password_activity);
        // Paired with unregisterReceiver in onDestroy; moving the registration elsewhere needs a
        // matching change there.
        registerReceiver(mReceiver, mFilter);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initGetIntent(getIntent());
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Looks up the views and then shows the intent SSID through updateView, so it must run after
     * initGetIntent has set mSSID_Name.
     */
    private void initView() {
        mTvSSID = findViewById(R.id.tv_target_ssid);
        mEdtPwd = findViewById(R.id.edt_pwd);

        mBtnConnect = findViewById(R.id.btn_connect);
        mBtnConnect.setOnClickListener(this);
        layoutInput = findViewById(R.id.layout_input);
        layoutInput.setOnClickListener(this);
        mTitleBar = findViewById(R.id.link_module_ap_act_title_bar);
        // In debug builds, initTitleBar replaces this listener with the triple-tap counter.
        mTitleBar.setOnClickListener(this);
        mContentImage = findViewById(R.id.link_module_ap_img);

        mEdtPwd.requestFocus();
        mEdtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AndroidUtil.hiddenSoftInput(LinkModuleAPPasswordActivity.this, mEdtPwd);
                }
            }
        });

        initTitleBar();
        updateView(mSSID_Name);

        initLayoutDataWithLinkType();
    }

    private void initTitleBar() {
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Debug only: every third tap on the title bar shows the current SSID, frequency and
        // BSSID, and flips mCheckSwitch; the counter then restarts at zero.
        if (Config.DEBUG_OPERATION) {
            mTitleBar.setOnClickListener(new View.OnClickListener() {
                public int mDebugClickCnt = 0;

                @Override
                public void onClick(View view) {
                    mDebugClickCnt++;
                    if (mDebugClickCnt == 3) {
                        mDebugClickCnt = 0;
                        ToastShowUtil.showSingleSmartisanToast(LinkModuleAPPasswordActivity.this,
                                getCurrentSSIDInfo(), Toast.LENGTH_LONG);
                        //点击标题栏三次开关5G路由器的提示
                        mCheckSwitch = !mCheckSwitch;
                    }
                }
            });
        }
    }

    private void initGetIntent(Intent intent) {
        mChangHuXiScanResult = intent.getParcelableExtra("SCAN_RESULT");
        mSSID_Name = intent.getStringExtra("TARGET_SSID");
        // Link type defaults to 1 when the extra is missing.
        mLinkType = intent.getIntExtra("link_module_type", 1);
    }

    private void initLayoutDataWithLinkType() {
        // Only link type 2 gets its own title, subtitle and image; any other type keeps the
        // layout's defaults.
        if (mLinkType == 2) {
            TextView title = findViewById(R.id.link_ap_input_passwork_title);
            title.setText(R.string.link_module_ap_humidifier_input_password_title);
            TextView subTitle = findViewById(R.id.link_ap_input_passwork_sub_title);
            subTitle.setText(R.string.link_module_ap_humidifier_input_password_sub_title);
            ImageView conImg = findViewById(R.id.link_module_ap_img);
            conImg.setImageDrawable(getResources().getDrawable(R.drawable.link_module_humidifier_normal));
        }
    }

    // 更新Views
    private void updateView(String ssid) {
        // The password is cleared only when the shown SSID actually changes, so a repeated
        // CONNECTED broadcast for the same network keeps what the user typed. An empty SSID clears
        // the password but leaves the previous label in place.
        if (!TextUtils.isEmpty(ssid)) {
            final String oldSSID = mTvSSID.getText().toString();
            ssid = Utils.removeDoubleQuotes(ssid);
            if (!TextUtils.equals(oldSSID, ssid)) {
                mTvSSID.setText(ssid);
                mEdtPwd.getText().clear(); // SSID变化，密码框清空文字
            }
            if (Config.DEBUG_OPERATION) {
                autoFillPwd(ssid);
            }
        } else {
            mEdtPwd.getText().clear(); // SSID和密码同时被清空
        }

    }

    /**
     * Debug helper that replaces the password with a value BoringUtil derives from the SSID and
     * puts the cursor at its end.
     */
    private void autoFillPwd(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        final String assumedPwd = BoringUtil.getPwdSSID(ssid);//for test
        mEdtPwd.getText().clear();
        mEdtPwd.setText(assumedPwd);
        mEdtPwd.setSelection(mEdtPwd.getText().length());//光标移到文本最后
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_connect) {
            processStartNextActivity();
        }
    }

    /**
     * Takes the target network from the label, the password field and the current connection, and
     * the device data from the scan result. When the platform cannot switch access points itself,
     * the user goes to pick the device in the system Wi-Fi list; otherwise the device type decides
     * the next step.
     */
    private void processStartNextActivity() {
        String deviceSsid = "null";
        if (mChangHuXiScanResult != null) {
            deviceSsid = mChangHuXiScanResult.SSID;
        }

        String mac_ssid = mChangHuXiScanResult == null ? "null" : mChangHuXiScanResult.BSSID;
        String targetSsid = mTvSSID.getText().toString();
        String ssid_pwd = mEdtPwd.getText().toString();
        int level = mChangHuXiScanResult == null ? 0 : mChangHuXiScanResult.level;

        LinkModuleInfo linkModuleInfo = new LinkModuleInfo();
        linkModuleInfo.setTargetSSID(targetSsid);
        linkModuleInfo.setTargetBSSID(NetUtil.getCurrentBSSID(this));
        linkModuleInfo.setTargetPwd(ssid_pwd);
        // The 5 GHz state is read from the phone's current connection at tap time, not from the
        // SSID shown in the label.
        linkModuleInfo.setTargetIs5GWifi(NetUtil.is5GWifi(this));

        linkModuleInfo.setDeviceSSID(deviceSsid);
        linkModuleInfo.setDeviceBSSID(mac_ssid);
        linkModuleInfo.setDeviceLevel(level);
        linkModuleInfo.setLinkType(mLinkType);

        if (!AndroidUtil.isSupportChangeAP()) {
            LinkModuleAPStartSystemActivity.startForResult(this, linkModuleInfo, REQUEST_LINK_MODULE);
        } else {
            startActivityByDeviceType(linkModuleInfo);
        }
    }

    /**
     * A3xx devices must pass checkValid and have their password escaped before
     * LinkModuleAPActivity starts, while H3xx devices go straight on with the raw password. A
     * device matching neither stays on this screen.
     */
    private void startActivityByDeviceType(LinkModuleInfo linkModuleInfo) {
        if (ChxUtils.isA3xxSSID(linkModuleInfo.getDeviceSSID(),
                mChangHuXiScanResult == null ? "null" : mChangHuXiScanResult.BSSID)) {
            if (checkValid()) {
                linkModuleInfo.setTargetPwd(escapeStr(linkModuleInfo.getTargetPwd()));
                LinkModuleAPActivity.startForResult(this, linkModuleInfo, REQUEST_LINK_MODULE);
            }
        } else if (ChxUtils.isH3xxSSID(linkModuleInfo.getDeviceSSID())) {
            LinkModuleAPActivity.startForResult(this, linkModuleInfo, REQUEST_LINK_MODULE);
        }
    }

    /**
     * Replaces each ",", "?" and "=" with two backslashes followed by that character's hex code.
     * The arguments are regex replacements, in which each pair of backslashes yields one, so "a=b"
     * becomes "a\\3Db".
     */
    private String escapeStr(String str) {
        str = str.replaceAll(",", "\\\\\\\\2C");
        str = str.replaceAll("\\?", "\\\\\\\\3F");
        str = str.replaceAll("=", "\\\\\\\\3D");
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code and data are forwarded unchanged to whoever started this screen,
        // whatever the request code.
        setResult(resultCode, data);
        switch (requestCode) {
            case REQUEST_LINK_MODULE:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the debug toast text by upper-casing the connected SSID and matching it
     * case-insensitively against the last scan; it returns an empty string if there is no match.
     */
    private String getCurrentSSIDInfo() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null) {
            String ssidName = Utils.removeDoubleQuotes(info.getSSID());
            ssidName = ssidName.toUpperCase();
            List<ScanResult> scanResultList = mWifiManager.getScanResults();
            for (ScanResult scanResult : scanResultList) {
                if (scanResult.SSID.equalsIgnoreCase(ssidName)) {
                    return String.format("SSID: %s;%n frequency: %s;%n mac: %s;",
                            ssidName, scanResult.frequency, scanResult.BSSID.toUpperCase());
                }
            }
        }
        return "";
    }

    private boolean hasSpecialChar(String str) {
        for (CharSequence charSequence : mSpecialCharList) {
            if (str.contains(charSequence)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when no flag is set. The SSID is checked for special characters every
     * time, but the 5 GHz state only while mCheckSwitch is on. On failure a single dismiss-only
     * dialog explains why and the caller goes no further; for example, a 5 GHz network named "a=b"
     * sets 0x11 and shows the combined message.
     */
    private boolean checkValid() {
        int valid = 0;
        if (mCheckSwitch) {
            if (NetUtil.is5GWifi(this)) {
                valid |= VALID_5G_AP;
            }
        }
        if (hasSpecialChar(mTvSSID.getText().toString())) {
            valid |= VALID_CONTAIN_SPECIAL_CHAR;
        }

        String message = "";
        if ((valid & VALID_5G_AP) != 0 && (valid & VALID_CONTAIN_SPECIAL_CHAR) != 0) {
            message = getString(R.string.dialog_message_5g_ap_and_special_char);
        } else if ((valid & VALID_5G_AP) != 0) {
            message = getString(R.string.dialog_message_5g_ap);
        } else if ((valid & VALID_CONTAIN_SPECIAL_CHAR) != 0) {
            message = getString(R.string.dialog_message_special_char);
        }

        if (valid > 0) {
            final DialogFactory.IAlertDialog dialog = DialogFactory.buildAlertDialog(this);
            dialog.setTitle(R.string.dialog_title_prompt)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm_2, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        return valid == 0;
    }

    private ScanResult getScanResultBySSID(String ssid) {
        List<ScanResult> scanResultList = mWifiManager.getScanResults();
        for (ScanResult scanResult : scanResultList) {
            if (TextUtils.equals(scanResult.SSID.toLowerCase(), ssid.toLowerCase())) {
                return scanResult;
            }
        }
        return null;
    }
}
