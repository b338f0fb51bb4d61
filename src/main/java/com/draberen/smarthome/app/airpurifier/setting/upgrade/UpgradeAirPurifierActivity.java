/*
 * Shows an air purifier's firmware version, asks the cloud whether a newer one exists and runs the
 * upgrade, redrawing the screen from a small UpgradeState after every step. On start, a handler
 * polls every two seconds until the network is up, then until the device's cloud link is connected
 * and the device reports a nonzero identifier and firmware version, and only then asks
 * AirPurifierUpgradeFirmware for a version check. The check and upgrade callbacks write into
 * UpgradeState and call setupView, which with updateViewStatus picks visibility, labels and
 * whether the upgrade row can be tapped. When launched through startFromResurrect, a found update
 * starts at once, and a finished upgrade powers the device off and polls until a top or bottom
 * depletion flag shows before sending both resurrect commands.
 */
package com.draberen.smarthome.app.airpurifier.setting.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.aldevia.restful.api.app.DeviceApi;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.UpgradeCheckResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.utils.XLinkErrorBody;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

/**
 * Implements OnClickListener only for the progress_root row, which initView registers; the title
 * bar uses its own listener.
 */
public class UpgradeAirPurifierActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra holding the key looked up in ChxDeviceManager; onCreate finishes at once when no
     * device matches it.
     */
    public static final String INTENT_MAC_KEY = "intent.mac_key";
    private static final String TAG = UpgradeAirPurifierActivity.class.getSimpleName();

    private ProgressBar mCheckProgress;

    private TextView mCurrentVersion = null;

    private View mCurrentVersionRoot;

    private TextView mNewVersion = null;

    private ViewGroup mNewVersionInfoListContainer = null;

    private View mNewVersionDescribeRoot;

    private TextView mStatusText = null;

    private TextView mBtnStartUpgrade = null;

    private TitleBarCustom mTitleBar = null;

    private Context mContext = null;

    private AirPurifierUpgradeFirmware mUpdateFirmware = null;

    private AirPurifierDevice mAirPurifier = null;

    private View mProgressRoot;

    private ChxDevice mChxDevice = null;

    /**
     * Read from the intent in onCreate; when true, a found update starts without a tap and a
     * finished upgrade leads into the resurrect sequence instead of the up-to-date toast.
     */
    private boolean mStartFromResurrect = false;

    private StartFromResurrect mSPStartFromResurrect = new StartFromResurrect();

    private UpgradeState mUpgradeState = new UpgradeState();



    /**
     * Message codes for mHandlerUpgrade; each handler branch reposts its own code with a
     * two-second delay while its condition is not met.
     */
    private static final int WHAT_CHECK_VERSION = 1;
    private static final int WHAT_WAIT_NETWORK_AVAILABLE = 2;

    /**
     * Type 1 and type 2 carry an UpgradeCheckResponse, and type 3 an XLinkErrorBody. Other types
     * are ignored.
     */
    BaseUpgradeFirmware.CheckUpgradeVersionCallback mCheckVersionCallback = new BaseUpgradeFirmware.CheckUpgradeVersionCallback() {
        @Override
        public void callback(int type, Object object) {

            switch (type) {
                // already on the newest version
                case BaseUpgradeFirmware.RESULT_NO_UPDATE_VERSION:
                    // Making target equal to current leaves hasNewVersion false, so the screen
                    // shows the up-to-date layout.
                    mUpgradeState.target_version = mUpgradeState.current_version;
                    setupView();
                    ToastShowUtil.showSingleSmartisanToast(mContext, R.string.setting_upgrade_toast_newest_version, Toast.LENGTH_SHORT);
                    break;
                // a newer version is available
                case BaseUpgradeFirmware.RESULT_HAS_NEW_UPDATE_VERSION:
                    UpgradeCheckResponse upgradeCheckResponse = (UpgradeCheckResponse) object;
                    // The server sends the version as a string; Integer.valueOf throws
                    // NumberFormatException if it is not numeric. With current 3 and a response of
                    // "5", hasNewVersion becomes true.
                    mUpgradeState.target_version = Integer.valueOf(upgradeCheckResponse.getTarget_version());
                    mUpgradeState.describe = upgradeCheckResponse.getDescription();
                    mUpgradeState.target_version_size = upgradeCheckResponse.getTarget_version_size();
                    setupView();

                    // In resurrect mode the upgrade begins right after the check, with no tap
                    // needed.
                    if (mStartFromResurrect) {
                        mSPStartFromResurrect.startUpgradeProcess();
                    }
                    break;
                // version check failed
                case BaseUpgradeFirmware.RESULT_ERROR_INFO:
                    XLinkErrorBody errorBody = (XLinkErrorBody) object;
                    String errorInfo = getErrorInfo(errorBody);
                    // A failed check is shown like an up-to-date result, so the user can tap to
                    // check again.
                    mUpgradeState.target_version = mUpgradeState.current_version;
                    ToastShowUtil.showSingleSmartisanToast(mContext, errorInfo, Toast.LENGTH_SHORT);
                    setupView();
                    break;
                default:
                    break;
            }
        }

        // Starts from the server's own message and swaps in a local string for two specific codes;
        // any other code keeps the server text.
        private String getErrorInfo(XLinkErrorBody errorBody) {
            String errorInfo = errorBody.getError().getMsg();
            switch (errorBody.getError().getCode()) {
                case -100000:
                    errorInfo = getString(R.string.upgrade_error_timeout);
                    break;
                case 4041013:
                    errorInfo = getString(R.string.setting_upgrade_error_no_task);
                    break;
            }
            return errorInfo;
        }
    };

    /**
     * Created on the first progress update and reused afterwards; onError and onComplete dismiss
     * it if it exists.
     */
    DialogFactory.IProgressDialog mProgressDialog = null;
    BaseUpgradeFirmware.UpgradeProcessCallback mUpgradeProcessCallback = new BaseUpgradeFirmware.UpgradeProcessCallback() {
        @Override
        public void onStart() {
            mUpgradeState.isUpgrading = true;
            setupView();
        }

        @Override
        public void onProgressUpdate(final int percent) {
            if (mProgressDialog == null) {
                // Built not cancelable, inside or outside, so the user cannot dismiss it while the
                // upgrade runs.
                mProgressDialog = DialogFactory.buildProgressDialog((Activity) mContext)
                        .setCancelable(false).setCancelableOutside(false);
            }
            mProgressDialog.setMessage(getString(R.string.setting_upgrade_wait_dialog_message));
            // Called on every progress update; showing the same dialog again keeps one dialog on
            // screen.
            mProgressDialog.show();

        }

        @Override
        public void onError(int error, final String message) {
            // Clearing the flag before setupView lets the idle branch redraw the button so the
            // user can retry.
            mUpgradeState.isUpgrading = false;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            setupView();
            ToastShowUtil.showSingleSmartisanToast(mContext, R.string.setting_upgrade_toast_upgrade_failure, Toast.LENGTH_SHORT);

        }

        @Override
        public void onComplete(final int version, final String timeout) {
            mUpgradeState.isUpgrading = false;

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // Reads the version back from the device so the new firmware is shown; setting target
            // equal to it ends the new-version state.
            mUpgradeState.current_version = mAirPurifier.getFirmwareVersionInt();
            mUpgradeState.target_version = mUpgradeState.current_version;
            setupView();

            if (mStartFromResurrect) {
                // In resurrect mode the success toast is replaced by the power-off and depletion
                // polling sequence.
                mSPStartFromResurrect.sendResurrectCommand();
            } else {
                ToastShowUtil.showSingleSmartisanToast(mContext, R.string.setting_upgrade_toast_newest_version, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Holds the whole screen state; a target_version of -1 means no check result has arrived yet.
     */
    private class UpgradeState {
        int current_version = -1;
        int target_version = -1;
        String describe = "";
        String target_version_size = "";
        boolean isUpgrading = false;

        /**
         * Strict comparison: current 3 with target 5 gives true, while target -1 or a target equal
         * to current gives false.
         */
        public boolean hasNewVersion() {
            boolean bRet = false;
            if (current_version < target_version) {
                bRet = true;
            }

            return bRet;
        }

        /**
         * Parses the size string as an integer and divides by 1024, so "2048" gives "2.000k" and
         * an empty string gives "0.000k"; String.format uses the default locale, so the decimal
         * separator can differ.
         */
        public String getSize() {
            float size = 0.0f;
            if (!TextUtils.isEmpty(target_version_size)) {
                size = Integer.valueOf(target_version_size) / 1024.0f;
            }
            return String.format("%.3fk", size);
        }

        /**
         * True while no check result exists or an upgrade is running; it drives the spinner.
         */
        public boolean upgradeChecking() {
           return (mUpgradeState.target_version == -1 || mUpgradeState.isUpgrading);
        }
    }

    /**
     * Opens the screen for the device with the given key in normal mode.
     */
    public static void start(Context context, final String device_mac_key) {
        Intent intent = new Intent(context, UpgradeAirPurifierActivity.class);
        intent.putExtra(INTENT_MAC_KEY, device_mac_key);
        context.startActivity(intent);
    }

    /**
     * Same as start but sets the resurrect flag read back in onCreate.
     */
    public static void startFromResurrect(Context context, final String device_mac_key) {
        Intent intent = new Intent(context, UpgradeAirPurifierActivity.class);
        intent.putExtra(INTENT_MAC_KEY, device_mac_key);
        intent.putExtra(StartFromResurrect.INTENT_START_FROM_RESURRECT, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_setting_upgrade_firmware_activity);
        mContext = this;

        Intent intent = getIntent();
        String mMacKey = intent.getStringExtra(INTENT_MAC_KEY);
        mStartFromResurrect = intent.getBooleanExtra(StartFromResurrect.INTENT_START_FROM_RESURRECT, false);

        // Everything below and every handler path uses mAirPurifier and mUpdateFirmware, so a
        // missing device ends the screen before they are built.
        mChxDevice = ChxDeviceManager.getInstance().getDevice(mMacKey);
        if (mChxDevice == null) {
            finish();
            return;
        }

        mAirPurifier = new AirPurifierDevice(mChxDevice);
        mUpdateFirmware = new AirPurifierUpgradeFirmware(this, mAirPurifier.getMacAddress());

        // Snapshot taken once at open; only onComplete refreshes it, while several view paths read
        // the live version from mAirPurifier.
        mUpgradeState.current_version = mAirPurifier.getFirmwareVersionInt();

        initView();
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so returning to the screen restarts the
        // network wait and version check.
        startWaitNetworkAvailable(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops pending polls from both handlers; without this their two-second loops would keep
        // reposting after the views are gone.
        mHandlerUpgrade.removeCallbacksAndMessages(null);
        mSPStartFromResurrect.mMessageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    private void initView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_upgrade_title);
        mCurrentVersionRoot = findViewById(R.id.setting_upgrade_version_layout);
        mNewVersionDescribeRoot = findViewById(R.id.setting_upgrade_version_describe_root);

        mNewVersionInfoListContainer = (ViewGroup) findViewById(R.id.setting_upgrade_info_layout);
        mCurrentVersion = (TextView) findViewById(R.id.setting_upgrade_current_version);
        mStatusText = (TextView) findViewById(R.id.setting_upgrade_status);
        mNewVersion = (TextView) findViewById(R.id.setting_upgrade_new_version);
        mCheckProgress = (ProgressBar) findViewById(R.id.checkProgress);
        mProgressRoot = findViewById(R.id.progress_root);
        // The whole row, not only the button text, is the click target, so enabling or disabling
        // it controls the tap.
        mProgressRoot.setOnClickListener(this);
        mBtnStartUpgrade = (TextView) findViewById(R.id.setting_upgrade_start_upgrade);
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Three branches: no network, upgrading and idle; idle splits again into no result yet, new
     * version and up to date.
     */
    private void setupView() {
        if (!NetUtil.hasNetwork(this)) {
            mCurrentVersion.setText(getFormatVer(mAirPurifier.getFirmwareVersionFormat(), false));
            mStatusText.setText(R.string.setting_upgrade_no_net);
            mStatusText.setTextColor(getResources().getColor(R.color.upgrade_status_nonet_textColor));
            // The label is fixed here, but whether the row can be tapped still comes from
            // updateViewStatus, which looks only at hasNewVersion.
            mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_start_process);
            updateViewStatus();
            return;
        }

        if (mUpgradeState.isUpgrading) {
            mProgressRoot.setEnabled(false);

            // Shows "processing" only when a target is known and the device's live version has not
            // reached it yet; otherwise it shows "checking".
            if (mUpgradeState.target_version != -1 && mAirPurifier.getFirmwareVersionInt() != mUpgradeState.target_version) {
                mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_processing);
            } else {
                mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_checking);
            }
        } else {
            // Runs first so the branches below can override it; the up-to-date branch re-enables
            // the row and button that updateViewStatus just disabled, so the user can check again.
            updateViewStatus();
            mStatusText.setTextColor(getResources().getColor(R.color.upgrade_normal_textColor));

            if (mUpgradeState.target_version == -1) {
                mCurrentVersion.setText(getFormatVer(mAirPurifier.getFirmwareVersionFormat(), false));
                mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_checking);


            } else if (mUpgradeState.hasNewVersion()) {
                mNewVersion.setText(getFormatVer(String.valueOf(mUpgradeState.target_version), true));
                mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_start_process);

                createUpgradeDescItem();

            } else {
                String strCurrentVersion = String.format("%s %s", getFormatVer(mAirPurifier.getFirmwareVersionFormat(), false), getString(R.string.setting_upgrade_toast_newest_version));

                mCurrentVersion.setText(strCurrentVersion);
                mStatusText.setText("");
                mBtnStartUpgrade.setText(R.string.setting_upgrade_btn_check_version);

                mProgressRoot.setEnabled(true);
                mBtnStartUpgrade.setEnabled(true);
            }
        }
    }

    /**
     * The spinner needs both network and a pending check; the status text shows only offline; the
     * new-version panels and the current-version panel are mutually exclusive.
     */
    private void updateViewStatus() {
        boolean isShow = NetUtil.hasNetwork(this);
        boolean isChecking = mUpgradeState.upgradeChecking();

        if (isChecking && isShow) {
            mCheckProgress.setVisibility(View.VISIBLE);
        } else {
            mCheckProgress.setVisibility(View.GONE);
        }

        mStatusText.setVisibility(isShow ? View.GONE : View.VISIBLE);

        isShow = mUpgradeState.hasNewVersion();
        mNewVersionDescribeRoot.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mCurrentVersionRoot.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mNewVersionInfoListContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Enables the row only when a newer version is known; setupView's up-to-date branch
        // re-enables it afterwards for re-checking.
        mProgressRoot.setEnabled(isShow);
        mBtnStartUpgrade.setEnabled(isShow);
    }

    /**
     * Builds one row per line of the description, skipping blank lines, so "a\n\nb" gives two
     * rows.
     */
    private void createUpgradeDescItem() {
        if (mUpgradeState.hasNewVersion()) {
            if (!TextUtils.isEmpty(mUpgradeState.describe)) {

                String[] data = mUpgradeState.describe.split("\n");
                if (data.length < 1) {
                    return;
                }

                LayoutInflater inflater = LayoutInflater.from(this);

                // Clears the old rows first because setupView can run this many times for the same
                // result; an empty description returns before this and keeps any existing rows.
                mNewVersionInfoListContainer.removeAllViews();

                View v;
                TextView textView;
                LinearLayout.LayoutParams layoutParams;
                for (String content : data) {
                    if (!TextUtils.isEmpty(content)) {
                        v = inflater.inflate(R.layout.purifier_upgrade_desc_item, null);
                        textView = (TextView) v.findViewById(R.id.upgrate_desc_item_text);
                        textView.setText(content);

                        layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mNewVersionInfoListContainer.addView(v, layoutParams);
                    }
                }
            }
        }
    }

    /**
     * With showRemote, a target of 5 becomes "V 5.0" before it goes into the version resource
     * string; the device's own formatted version is passed in unchanged.
     */
    public String getFormatVer(String version, boolean showRemote) {
        String strVer = version;
        if (showRemote) {
            strVer = String.format("V %s.0", strVer);
        }
        strVer = getResources().getString(R.string.setting_upgrade_version, strVer);
        return strVer;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.progress_root) {
            // With a newer version known the tap starts the upgrade; otherwise it restarts the
            // network wait, which runs a fresh version check.
            if (mUpgradeState.hasNewVersion()) {
                startUpgradeDeviceMCU(mAirPurifier);
            } else {
                startWaitNetworkAvailable(this);
            }
        }

    }

    /**
     * Zero or negative values mean the device has not yet reported its data; both the check and
     * the upgrade wait for this.
     */
    private boolean isReadyDevice(AirPurifierDevice air) {
        return air.getIdentifierInt() > 0 && air.getFirmwareVersionInt() > 0;
    }

    /**
     * Created as a field on the UI thread, so its messages and the setupView calls inside run on
     * that thread.
     */
    private Handler mHandlerUpgrade = new Handler() {
        public static final long DELAYED_MESSAGE_CHECK_VERSION = 2 * 1000;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CHECK_VERSION:
                    // wait device cloud connected.
                    if (mChxDevice.getCloudConnectionState() == ChxDevice.State.CONNECTED) {
                        // The version check needs the device's identifier and version, so it waits
                        // for both after the cloud connection.
                        if (isReadyDevice(mAirPurifier)) {
                            mUpdateFirmware.checkExistNewVersion(mCheckVersionCallback);
                        } else {
                            // Asks the device for all its data points and retries in two seconds;
                            // there is no retry limit, and only onDestroy or a restart stops it.
                            mAirPurifier.forceGetAllDP();
                            this.sendEmptyMessageDelayed(WHAT_CHECK_VERSION, DELAYED_MESSAGE_CHECK_VERSION);
                        }

                    } else {
                        // Redraws while the cloud link is down so the screen keeps showing the
                        // checking or no-network state.
                        setupView();
                        this.sendEmptyMessageDelayed(WHAT_CHECK_VERSION, DELAYED_MESSAGE_CHECK_VERSION);
                    }
                    break;
                case WHAT_WAIT_NETWORK_AVAILABLE:
                    if (NetUtil.hasNetwork(UpgradeAirPurifierActivity.this)) {
                        // Once the network is up, the wait hands over to the check loop, so the
                        // two loops run one after the other.
                        startCheckVersionHasNew();
                    } else {
                        this.sendEmptyMessageDelayed(WHAT_WAIT_NETWORK_AVAILABLE, DELAYED_MESSAGE_CHECK_VERSION);
                    }
                    // Runs on both paths, so the no-network state is redrawn on every two-second
                    // retry.
                    setupView();
                    break;

                default:
                    break;
            }
        }
    };

    private void startCheckVersionHasNew() {
        mHandlerUpgrade.sendEmptyMessage(WHAT_CHECK_VERSION);
    }

    private void startWaitNetworkAvailable(Context context) {
        // Removes pending messages of both kinds before posting, so repeated calls from onStart
        // and taps do not start parallel polling loops.
        mHandlerUpgrade.removeMessages(WHAT_CHECK_VERSION);
        mHandlerUpgrade.removeMessages(WHAT_WAIT_NETWORK_AVAILABLE);
        mHandlerUpgrade.sendEmptyMessage(WHAT_WAIT_NETWORK_AVAILABLE);
    }

    /**
     * When the device is ready it starts the upgrade and refreshes visibility; otherwise it shows
     * a dialog with the current firmware version and identifier.
     */
    private void startUpgradeDeviceMCU(final AirPurifierDevice airPurifier) {
        if (isReadyDevice(airPurifier)) {
            mUpdateFirmware.startUpgradeDeviceMCU(mUpgradeProcessCallback);
            updateViewStatus();
        } else {
            String msg = String.format("设备没有准备好, 请稍候尝试。SoftVersion:%s, Identifier:%s",
                    airPurifier.getFirmwareVersionInt(), airPurifier.getIdentifierInt());

            DialogFactory.buildMenuDialog((Activity) mContext).setPositiveRedBg(false)
                    .setPositiveButton(mContext.getString(R.string.yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only requests fresh data from the device; the user must tap
                                    // the row again to retry the upgrade.
                                    airPurifier.forceGetAllDP();
                                }
                            })
                    .setTitle(msg)
                    .show();
        }
    }

    /**
     * Sends the bottom command, then the top one, then confirms with a toast.
     */
    private void sendCommandStartFromRessurrect() {
        mAirPurifier.sendBottomResurrect();
        mAirPurifier.sendTopResurrect();
        ToastShowUtil.showSingleSmartisanToast(mContext, R.string.toast_after_send_resurrect, Toast.LENGTH_SHORT);
    }

    /**
     * Groups the steps used only in resurrect mode; its handler is also cleared in onDestroy.
     */
    private class StartFromResurrect {
        private static final long DELAYED_COUNT = 2 * 1000;
        public static final String INTENT_START_FROM_RESURRECT = "intent.force_upgrade";

        private void startUpgradeProcess() {
            startUpgradeDeviceMCU(mAirPurifier);
        }

        private static final int WHAT_START_FROM_RESURRECT =  1;
        private void sendResurrectCommand() {
            // Powers the device off first, then starts polling for the depletion flags at once.
            mAirPurifier.setPowerOn(false);
            mMessageHandler.sendEmptyMessage(WHAT_START_FROM_RESURRECT);
        }

        private Handler mMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_START_FROM_RESURRECT) {
                    LogUtil.d( "Handle message START_FROM_RESURRECT isTopDeplete:" + mAirPurifier.isTopDeplete() + "; isBottomDeplete:" + mAirPurifier.isBottomDeplete());
                    // Sends the resurrect commands as soon as either flag is set; otherwise it
                    // refreshes the data points and checks again every two seconds with no limit.
                    if (mAirPurifier.isTopDeplete() || mAirPurifier.isBottomDeplete()) {
                        sendCommandStartFromRessurrect();
                    } else {
                        mAirPurifier.forceGetAllDP();
                        this.sendEmptyMessageDelayed(WHAT_START_FROM_RESURRECT, DELAYED_COUNT);
                    }
                }
            }
        };
    }

}
