/*
 * Guides the user through joining the device's access point from the system Wi-Fi settings, for
 * phones on which the app cannot switch networks itself. LinkModuleAPPasswordActivity starts it
 * with a LinkModuleInfo whose link type chooses the illustration and texts. Tapping next opens the
 * system settings and sets a flag; when the user returns, onResume clears the flag and a
 * background task polls for the device's network. Once that network is found, its scan details go
 * into the LinkModuleInfo and LinkModuleAPActivity starts. That screen's result is passed back to
 * the caller and this screen finishes.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleInfo;
import com.draberen.smarthome.app.linkmodules.wizard.ap.util.LinkModuleUtils;
import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.util.List;

public class LinkModuleAPStartSystemActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = LinkModuleAPStartSystemActivity.class.getSimpleName();
    private static final int REQUEST_CODE_PICK_AP = 1;

    private TitleBarCustom mTitleBar;
    private TextView mInfoTitle;
    private TextView mInfoDescribe;

    private LinkModuleInfo linkModuleInfo;
    private int mLinkType;

    private ImageView mWifiListImg;

    public static void startForResult(Context context, LinkModuleInfo linkModuleInfo, int requestCode) {
        Intent intent = new Intent(context, LinkModuleAPStartSystemActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("LINK_MODULE_INFO", linkModuleInfo);

        setSceneSwitchType(intent, 2);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_module_ap_system_list_activity);

        // The extra is required, because initLinkModuleInfo dereferences it straight away.
        linkModuleInfo = getIntent().getParcelableExtra("LINK_MODULE_INFO");
        initLinkModuleInfo();

        findView();
        initView();
    }

    private void initLinkModuleInfo() {
        mLinkType = linkModuleInfo.getLinkType();
    }

    private void findView() {
        mTitleBar = findViewById(R.id.link_module_ap_system_list_title_bar);

        mInfoTitle = findViewById(R.id.tv_info_title);
        mInfoDescribe = findViewById(R.id.tv_info_describe);

        mWifiListImg = findViewById(R.id.link_module_ap_main_image);
    }

    private void initView() {
        //标题栏初始化
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Type 1 shows the A3xx texts and image and type 2 the H3xx ones; other values leave the
        // layout defaults.
        switch (mLinkType) {
            case 1:
                mWifiListImg.setImageResource(R.drawable.link_module_system_wifi_list_purifier);
                mInfoTitle.setText(R.string.select_device_a3xx_in_system_wifi_list);
                mInfoDescribe.setText(R.string.select_device_a3xx_in_system_wifi_list_describe);
                break;
            case 2:
                mWifiListImg.setImageResource(R.drawable.link_module_system_wifi_list_humidifier);
                mInfoTitle.setText(R.string.select_device_h3xx_in_system_wifi_list);
                mInfoDescribe.setText(R.string.select_device_h3xx_in_system_wifi_list_describe);
                break;
            default:
                break;
        }
    }

    /**
     * Set when the system Wi-Fi settings are opened, so that only the resume that follows starts
     * device detection.
     */
    private boolean mOpenWifiSetting = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (mOpenWifiSetting) {
            // Cleared before processing, so later resumes, such as the one after the next screen
            // returns, do not start another search.
            mOpenWifiSetting = false;
            processSelectDevice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the child's result unchanged to this screen's caller.
        setResult(resultCode, data);
        switch (requestCode) {
            case LinkModuleAPPasswordActivity.REQUEST_LINK_MODULE:
                finish();
                break;
            default:
                break;
        }
    }

    private void processSelectDevice() {
        NetUtil.getCurrentWifiInfo(this); // 此时可能是跳转到的系统WIFI列表

        // The search runs off the UI thread because it sleeps between tries; the WifiManager is
        // fetched in onPreExecute, on the UI thread.
        AsyncTask asyncTask = new AsyncTask() {
            private WifiManager mWifiManager = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // Makes up to six tries one second apart, about six seconds in all. A try succeeds
                // only when the current connection is the device's AP and the last scan holds an
                // entry with exactly the same SSID; otherwise the task sleeps and tries again.
                for (int i = 0; i < 6; i++) {
                    //回到APP界面后,判断当前是否连接晨曦设备ap,从而进行事件处理
                    final String ssid = NetUtil.getCurrentSSID(getApplicationContext());
                    String bssid_ssid = NetUtil.getCurrentBSSID(getApplicationContext());
                    if (LinkModuleUtils.isCHXDevice(ssid, bssid_ssid, mLinkType)) {
                        List<ScanResult> scanResultList = mWifiManager.getScanResults();
                        for (ScanResult scanResult : scanResultList) {
                            if (ssid.equals(scanResult.SSID)) {
                                return scanResult;
                            }
                        }
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Wait to chx ssid exception: " + e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // If no device was found in the tries, nothing happens and the user stays on this
                // screen.
                if (o == null) {
                    return;
                }
                ScanResult scanResult = (ScanResult) o;
                // Overwrites the device fields from the password screen, possibly "null"
                // placeholders, with the network actually joined.
                linkModuleInfo.setDeviceSSID(scanResult.SSID);
                linkModuleInfo.setDeviceBSSID(scanResult.BSSID);
                linkModuleInfo.setDeviceLevel(scanResult.level);
                processStartNextActivity(linkModuleInfo);
            }
        };
        asyncTask.execute();
    }

    private void processStartNextActivity(LinkModuleInfo linkModuleInfo) {
        LinkModuleAPActivity.startForResult(this, linkModuleInfo, LinkModuleAPPasswordActivity.REQUEST_LINK_MODULE);
    }

    private void startNextActivity(final String ssid, final String pwd, ScanResult scanResult) {
        Intent intent1 = new Intent(this, LinkModuleAPStartSystemActivity.class);
        intent1.putExtra("SCAN_RESULT", scanResult);
        intent1.putExtra("TARGET_SSID", ssid);
        intent1.putExtra("TARGET_SSID_PWD", pwd);
        intent1.putExtra("TARGET_SSID_MAC", NetUtil.getCurrentBSSID(this));
        intent1.putExtra("TARGET_SSID_IS5G", NetUtil.is5GWifi(this));
        intent1.putExtra("link_module_type", mLinkType);
        setSceneSwitchType(intent1, 2);
        startActivityForResult(intent1, LinkModuleAPPasswordActivity.REQUEST_LINK_MODULE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The flag set here is what onResume checks when the user comes back from settings.
        if (viewId == R.id.select_device_btn_next) {
            NetUtil.gotoWifiServiceSettings(this);
            mOpenWifiSetting = true;
        }
    }
}
