/*
 * Settings screen for the air purifier held by the PurifierParamRepository singleton; onCreate
 * finishes at once when that repository has no device. onCreate wires every list item to a device
 * getter for display and a device setter for user changes. The shared flag mIgnoreCheckedChange,
 * set only by setSwitchChecked, stops switches refreshed by code from being sent back to the
 * device. Fresh state comes from EventBus data point events while the screen is started and from
 * resumeView on every resume, and onPause reports the child lock and indicator switch states to
 * the tracker. Other items open sub-screens, sync time plans, rename the device or remove it from
 * the account.
 */
package com.draberen.smarthome.app.airpurifier.setting.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.PurifierParamRepository;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.deviceshare.PurifierSettingDeviceShare;
import com.draberen.smarthome.app.airpurifier.setting.roomarea.PurifierSettingRoomArea;
import com.draberen.smarthome.app.airpurifier.setting.smartplan.PurifierSettingLead;
import com.draberen.smarthome.app.airpurifier.setting.smartplan.PurifierSettingSmartPlan;
import com.draberen.smarthome.app.airpurifier.setting.timeplan.PurifierTimePlanRepository;
import com.draberen.smarthome.app.airpurifier.setting.timeplan.PurifierTimePlanSingleActivity;
import com.draberen.smarthome.app.airpurifier.setting.timeplan.bean.PurifierTimePlanLocalBean;
import com.draberen.smarthome.app.airpurifier.setting.upgrade.UpgradeAirPurifierActivity;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierConstantV2;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request.DeviceDetailRequest;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.dialog.DeviceNameDialog;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.tracker.SmartHomeTracker;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import smartisan.widget.ListContentItemCheck;
import smartisan.widget.ListContentItemSwitch;
import smartisan.widget.ListContentItemText;

public class PurifierSettingMainActivity extends AppCompatActivity {
    private final static int DEVICE_NAME_MAX_LENGTH = 15;

    /**
     * JSON keys of the tracker event built in uploadSettingInfo.
     */
    private static final String INDICATOR_STATUS = "indicator_status";
    private static final String CHILD_LOCK_STATUS = "child_lock_status";

    /**
     * mContext and mActivity are both this activity; mContext is cast back to Activity for
     * runOnUiThread and the menu dialog.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Read from the repository singleton in onCreate; null there means no device is set, and the
     * screen closes before any view or listener is built.
     */
    private AirPurifierDevice mAirPurifier = null;
    private PurifierParamRepository mParam;

    private TitleBarCustom mTitleBar;
    private View mDeviceShare;
    private TextView mUnSubscribe;
    private ListContentItemText mPurifierDeviceName;
    private ListContentItemText mRoomArea;
    private ListContentItemSwitch mIndicator;
    private ListContentItemSwitch mChildLock;
    private ViewGroup mBuzzerRoot;
    private ListContentItemSwitch mBuzzer;
    private ListContentItemText mTimePlan;
    private ListContentItemText mSmartPlan;
    private ListContentItemText mCheckUpdate;
    private ListContentItemText mFAQ;
    private ListContentItemText mPurifierGuide;
    private ListContentItemCheck mAutoModeLowest;
    private ListContentItemCheck mAutoModeStop;
    private View mAutoModeRoot;

    private DeviceNameDialog mDeviceNameDialog;

    /**
     * True only while setSwitchChecked is changing a switch; every checked-change listener returns
     * early while it is set, so only user toggles reach the device.
     */
    private boolean mIgnoreCheckedChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mParam = PurifierParamRepository.getInstance();
        mAirPurifier = mParam.getDevice();
        // Returning here also skips EventBus registration, so the event handler never sees a null
        // device.
        if (mAirPurifier == null) {
            LogUtil.e("Device is null, the application has been kill before.");
            finish();
            return;
        }
        setContentView(R.layout.purifier_setting_main);
        findView();
        initView();
        // Registered here as well as in onStart; the isRegistered check in onStart makes the first
        // onStart a no-op.
        EventBus.getDefault().register(this);
    }

    /**
     * Sends tracker event "0002" with both states as string flags, e.g. lock on and indicator off
     * gives {"child_lock_status":"1","indicator_status":"0"}; a JSONException only skips the
     * remaining puts, and the event is still sent with whatever was added.
     */
    private void uploadSettingInfo() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(CHILD_LOCK_STATUS, String.valueOf(mChildLock.getSwitch().isChecked() ? 1 : 0));
            jsonData.put(INDICATOR_STATUS, String.valueOf(mIndicator.getSwitch().isChecked() ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SmartHomeTracker.getInstance().event("0002", jsonData.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After onStop has unregistered, returning to this screen registers again here; without
        // the check the first onStart would register twice after onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when a sub-screen opens, so one visit can send several
        // events.
        uploadSettingInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped no data point events arrive; resumeView re-reads the device on return to
        // cover that gap.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the rename dialog from outliving the activity window.
        if(mDeviceNameDialog != null)
            mDeviceNameDialog.dismiss();
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // eventbus
    ///////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        // Delivered on the main thread, so the views can be touched directly; events for other
        // devices are ignored by comparing MAC addresses.
        String mac = event.getMacAddress();
        if (mac.equals(mAirPurifier.getMacAddress())) {
            LogUtil.d("OnDataPointUpdateEvent mac:"+mAirPurifier.getMacAddress()+"; dp: "+event.getDPList());
            updateDeviceStatus(event.getDPList());
        }
    }

    /**
     * Each id in the list only says which property changed; the new value is read from the device
     * object, not from the event. Ids not listed are ignored, and a repeated id just applies the
     * same value again.
     */
    void updateDeviceStatus(List<Integer> dPList) {
        for (Integer dp : dPList) {
            switch (dp) {
                case 36: // buzzer
                    setSwitchChecked(mBuzzer, mAirPurifier.isOnBuzzer());
                    break;
                case 35: // indicator brightness
                    // The indicator switch shows on exactly when brightness is 0, matching the
                    // listener that writes 0 when it is switched on.
                    setSwitchChecked(mIndicator, mAirPurifier.getBrightness() == 0);
                    break;
                case 33: // child lock
                    setSwitchChecked(mChildLock, mAirPurifier.getChildLock() == 1);
                    break;
                case 29: // firmware version
                    // Firmware version text is refreshed here and in resumeView only.
                    mCheckUpdate.setSubtitle(mAirPurifier.getFirmwareVersionFormat());
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the early one in onCreate, also runs ActivitySwitchUtil.exitSub
        // after the activity is finished.
        ActivitySwitchUtil.exitSub(this);
    }

    /**
     * Used only to post the delayed soft keyboard runnable of the rename dialog; no messages are
     * sent to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    private void findView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_main_title);
        mPurifierDeviceName = (ListContentItemText) findViewById(R.id.setting_main_deviceName);
        mRoomArea = (ListContentItemText) findViewById(R.id.setting_main_roomArea_item);
        mIndicator = (ListContentItemSwitch) findViewById(R.id.setting_main_indicator_switcher);
        mDeviceShare = findViewById(R.id.setting_main_deviceShare);
        mChildLock = (ListContentItemSwitch) findViewById(R.id.setting_main_childLock_switch);
        mBuzzerRoot = (ViewGroup) findViewById(R.id.setting_main_buzzer);
        mBuzzer = (ListContentItemSwitch) findViewById(R.id.setting_main_buzzer_switch);
        mTimePlan = (ListContentItemText) findViewById(R.id.setting_main_timePlan_item);
        mSmartPlan = (ListContentItemText) findViewById(R.id.setting_main_smartPlan_item);
        mPurifierGuide = (ListContentItemText) findViewById(R.id.setting_main_info_guide);
        mAutoModeRoot = findViewById(R.id.setting_main_auto_mode);
        mAutoModeLowest = (ListContentItemCheck) findViewById(R.id.setting_main_auto_mode_run_lowest);
        mAutoModeStop = (ListContentItemCheck) findViewById(R.id.setting_main_auto_mode_stop);
        mFAQ = (ListContentItemText) findViewById(R.id.setting_main_info_FAQ);
        mCheckUpdate = (ListContentItemText) findViewById(R.id.setting_main_info_update);
        mUnSubscribe = (TextView) findViewById(R.id.setting_main_device_unsubscribe);
    }

    /**
     * runOnUiThread lets this be called from any thread, such as the time plan repository
     * callbacks.
     */
    private void syncTimePlanFailed(){
        final Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastShowUtil.showSmartisanToast(activity, R.string.timePlan_sync_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Attaches the click and change listeners and sets the first values shown; resumeView runs
     * after this on the first resume and refreshes the switches again.
     */
    private void initView() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The counter is a field of this one listener, so taps count only on the title bar and
        // reset to 0 after each third tap.
        if (Config.DEBUG_OPERATION) {
            mTitleBar.setOnClickListener(new View.OnClickListener(){
                public int mDebugClickCnt;
                @Override
                public void onClick(View v) {
                    mDebugClickCnt++;
                    if (mDebugClickCnt == 3){
                        // every third tap pushes the MCU version and toggles the device share item
                        mDebugClickCnt = 0;
                        // A negative firmware version means it has not been read yet, so nothing
                        // is sent and the share item keeps its visibility.
                        if(mAirPurifier.getFirmwareVersionInt() < 0){
                            ToastShowUtil.showSingleSmartisanToast(mContext, R.string.toast_failure_get_device_version,
                                    Toast.LENGTH_LONG);
                            return ;
                        }
                        DeviceDetailRequest deviceDetailRequest = new DeviceDetailRequest();
                        deviceDetailRequest.setMcu_version(mAirPurifier.getFirmwareVersionInt());
                        // The null callback means success or failure of the upload is not reported
                        // on screen.
                        ChxRestful.getInstance().setDeviceDetails(mAirPurifier.getProductId(), mAirPurifier.getDeviceId(), deviceDetailRequest, null);
                        // isShown is false whenever the item is not actually on screen, so a
                        // hidden item becomes VISIBLE and a showing one GONE.
                        mDeviceShare.setVisibility(mDeviceShare.isShown() ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
        // The subtitle shows the stored name and changes again only after a rename through the
        // dialog.
        mPurifierDeviceName.setSubtitle(mAirPurifier.getName());
        mPurifierDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceNameAdviceDialog();
            }
        });
        mChildLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Guard against the programmatic refresh in setSwitchChecked; without it each
                // resume or data point event would send the lock state back to the device.
                if (mIgnoreCheckedChange) {
                    return;
                }
                mAirPurifier.setChildLock(isChecked);
            }
        });
        // The child lock listener is attached before this initial setChecked, unlike the buzzer;
        // setSwitchChecked keeps the value from being written back to the device.
        setSwitchChecked(mChildLock, mAirPurifier.isChildLockEnable());
        // The buzzer row is made visible every time, whatever its layout default.
        mBuzzerRoot.setVisibility(View.VISIBLE);
        // setChecked runs before the listener is attached on the next line, so this first value is
        // not written to the device; swapping the two lines would send the buzzer state on every
        // open.
        mBuzzer.setChecked(mAirPurifier.isOnBuzzer());
        mBuzzer.setOnCheckedChangeListener(mBuzzerChangeListener);
        mRoomArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PurifierSettingRoomArea.class);
                startActivity(intent);
            }
        });
        mIndicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIgnoreCheckedChange) {
                    return;
                }
                // Indicator on writes brightness 0, off writes 249; the device value 249 then
                // reads back as off because only 0 counts as on.
                if(isChecked) mAirPurifier.setBrightness(0);
                else mAirPurifier.setBrightness(249);
            }
        });
        mDeviceShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PurifierSettingDeviceShare.class);
                // The sharing screen gets the device MAC under the extra key device_share_mac.
                intent.putExtra("device_share_mac", mAirPurifier.getMacAddress());
                startActivity(intent);
            }
        });
        mTimePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time plan list is synced first, so the screen opened is chosen by the plan
                // count held after the sync.
                PurifierTimePlanRepository
                        .getInstance()
                        .syncTimePlan(new PurifierTimePlanRepository.QueryAllTimePlanListener() {
                            @Override
                            public void onQuery() {
                                // The size is taken inside the callback, then the screen is
                                // started on the UI thread because starting activities and
                                // touching views need it.
                                final int size = PurifierTimePlanRepository.getInstance().getTimePlanList().size();
                                LogUtil.d("there is "+size+" timePlan in the cloud");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTimePlanActivity(size);
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {
                                // A failed sync only shows a toast; no time plan screen is opened.
                                syncTimePlanFailed();
                            }
                        });
            }
        });

        mSmartPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ChxAccount account = ChxAccountManager.getInstance().getAccount();
                ChxAccount.ExtraProperty  extra = account.getExtraProperty();
                // The lead screen opens only when the account has extra properties and
                // wizard_record.smart_plan is the string "0"; a null value or any other string
                // goes to the smart plan screen. "0".equals keeps a null smart_plan from throwing.
                if (extra != null && "0".equals(extra.wizard_record.smart_plan)){
                    intent.setClass(mContext, PurifierSettingLead.class);
                }else {
                    intent.setClass(mContext, PurifierSettingSmartPlan.class);
                }
                // Both target screens receive the device MAC under intent_param_mac_address.
                intent.putExtra("intent_param_mac_address", mAirPurifier.getMacAddress());
                startActivity(intent);
            }
        });

        // Both checks start cleared here; refreshSmallCat in resumeView decides the real
        // visibility and which one is checked.
        if(!AirPurifierConstantV2.SOFTWARE_VERSION.V6_FEATURE_COMPLETE){
            mAutoModeRoot.setVisibility(View.GONE);
        }else{
            mAutoModeRoot.setVisibility(View.VISIBLE);
            mAutoModeLowest.setChecked(false);
            mAutoModeStop.setChecked(false);
            View.OnClickListener autoModeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ret stays true for any other view id, so only a failed write from one of the
                    // two items triggers retryGetAllDP.
                    boolean ret = true;
                    if(v.getId() == R.id.setting_main_auto_mode_run_lowest){
                        mAutoModeLowest.setChecked(true);
                        mAutoModeStop.setChecked(false);
                        // The checks are set before the write and are not reverted here when it
                        // fails; they are set again from the device in refreshSmallCat on the next
                        // resume.
                        ret = mAirPurifier.setKittenSwitch(false);
                    }else if(v.getId() == R.id.setting_main_auto_mode_stop){
                        mAutoModeLowest.setChecked(false);
                        mAutoModeStop.setChecked(true);
                        ret = mAirPurifier.setKittenSwitch(true);
                    }
                    if(!ret){
                        retryGetAllDP();
                    }
                }
            };
            mAutoModeLowest.setOnClickListener(autoModeClickListener);
            mAutoModeStop.setOnClickListener(autoModeClickListener);
        }
        mPurifierGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGuideActivity();
            }
        });

        mFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PurifierSettingMainActivity.this, PurifierSettingFAQActivity.class);
                startActivity(intent);
            }
        });

        mCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative version means it is not known yet, so the device is asked again for
                // all data points instead of opening the upgrade screen.
                if(mAirPurifier.getFirmwareVersionInt() < 0){
                    retryGetAllDP();
                    return ;
                }
                UpgradeAirPurifierActivity.start(mContext, mAirPurifier.getMacAddress());
            }
        });

        mUnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog uses a red positive button; cancelling it does nothing.
                DialogFactory.buildMenuDialog((Activity)mContext)
                        .setPositiveRedBg(true)
                        .setTitle(mContext.getString(R.string.confirm_remove_device))
                        .setPositiveButton(mContext.getString(R.string.remove_device),new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The device is removed by MAC; success closes this screen,
                                // failure keeps it open and shows an error toast.
                                ChxRestful.getInstance().removeDevice(mAirPurifier.getMacAddress(), new
                                        CallbackListener() {
                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onComplete(Object data) {
                                                finish();
                                            }

                                            @Override
                                            public void onError(String error) {
                                                ToastShowUtil.showSmartisanToast(mContext, getString(R.string.toast_remove_device_error), Toast.LENGTH_SHORT);
                                            }
                                        });
                            }
                        }).show();
            }
        });
    }

    /**
     * Same guard as the other switches; only user toggles reach setBuzzerSwitch.
     */
    private CompoundButton.OnCheckedChangeListener mBuzzerChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mIgnoreCheckedChange) {
                return;
            }
            // A false result asks the device for all data points again and shows a toast, but the
            // switch keeps the position the user set.
            boolean ret = mAirPurifier.setBuzzerSwitch(isChecked);
            if(!ret){
                retryGetAllDP();
            }
        }
    };

    /**
     * Forces a full data point read and tells the user; used when the firmware version is unknown
     * and when a buzzer or auto mode write returns false.
     */
    private void retryGetAllDP(){
        mAirPurifier.forceGetAllDP();
        ToastShowUtil.showSingleSmartisanToast(mContext, R.string.toast_failure_get_device_version,
                Toast.LENGTH_LONG);
    }

    /**
     * Chooses by plan count: 0 opens the single plan screen with an empty tag, 1 opens it with
     * that plan's tag, and 2 or more shows a toast and removes every stored plan without opening
     * anything.
     */
    private void startTimePlanActivity(final int size) {
        Intent intent = new Intent();
        if(size == 0){
            intent.setClass(mContext, PurifierTimePlanSingleActivity.class);
            intent.putExtra("purifier_time_plan_tag", "");
            startActivity(intent);
            // startActivity already calls enterSub through the override below, and it is called
            // once more here.
            ActivitySwitchUtil.enterSub(this);
        }else if(size == 1){
            PurifierTimePlanLocalBean local = PurifierTimePlanRepository.getInstance().getTimePlanList().get(0);
            String TAG = local.getTAG();
            intent.setClass(mContext, PurifierTimePlanSingleActivity.class);
            // An empty stored tag is replaced by this activity's hashCode as text, so the single
            // plan screen always gets a non-empty tag for an existing plan.
            if (TextUtils.isEmpty(TAG)){
                TAG = String.valueOf(hashCode());
            }
            intent.putExtra("purifier_time_plan_tag", TAG);
            startActivity(intent);
            ActivitySwitchUtil.enterSub(this);
        }else {
            LogUtil.d("there is a wrong size PurifierLocal Bean");
            ToastShowUtil.showSmartisanToast(mContext, "定时计划数超过两个，请测试抓下log..，清空定时列表", Toast.LENGTH_SHORT);
            // One remove request per plan; each failure shows the sync failed toast, so several
            // failures show several toasts.
            for(final PurifierTimePlanLocalBean local : PurifierTimePlanRepository.getInstance().getTimePlanList()){
                PurifierTimePlanRepository.getInstance().removeTimePlan(new PurifierTimePlanRepository.RemoveTimePlanListener() {
                    @Override
                    public PurifierTimePlanLocalBean getTimer() {
                        return local;
                    }

                    @Override
                    public void onRemoved() {
                        LogUtil.d("time plan removed, size : " + size);
                    }

                    @Override
                    public void onFailed() {
                        syncTimePlanFailed();
                    }
                });
            }
        }
    }

    private void startGuideActivity(){
        Intent intent = new Intent();
        intent.setClass(this, PurifierSettingGuideActivity.class);
        startActivity(intent);
    }

    /** 显示设备名可选对话框 */
    private void showDeviceNameAdviceDialog() {
        // An older dialog still showing is closed before a new one replaces the field, so at most
        // one rename dialog is open.
        if (mDeviceNameDialog != null && mDeviceNameDialog.isShowing()) {
            mDeviceNameDialog.dismiss();
        }
        String[] nameAdviceList = mContext.getResources().getStringArray(R.array.airpurifier_name_advice_list);
        String nameTitle = mContext.getResources().getString(R.string.modify_airpurifier_name);
        mDeviceNameDialog = new DeviceNameDialog(this, nameTitle, nameAdviceList);
        mDeviceNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard request waits 100 ms after the dialog is shown, then runs through
                // mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceNameDialog.showSoftInput();
                    }
                }, 100);
            }
        });
        // show comes before setDeviceName and the listener are set on the dialog.
        mDeviceNameDialog.show();
        String name = mAirPurifier.getName();
        // Names longer than 12 characters are cut to their first 11, e.g. a 13 character name
        // shows 11 in the input, while a 12 character name is kept whole.
        if (name.length() > 12) {
            name = name.substring(0, 11);
        }
        mDeviceNameDialog.setDeviceName(name, true);
        mDeviceNameDialog.setDeviceDialogListener(new DeviceNameDialog.DeviceDialogListener() {
            @Override
            public void onSelectOk(String input) {
                // An empty input is replaced by the default device name string, so the device
                // never gets an empty name from this dialog.
                if (TextUtils.isEmpty(input)) {
                    input = mContext.getString(R.string.device_name_default);
                }
                mAirPurifier.setName(input);
                mPurifierDeviceName.setSubtitle(input);

            }

            @Override
            public void onSelectCancel() {
            }
        });
    }

    /**
     * Re-reads every shown device value on each resume, since changes made while stopped or in
     * sub-screens arrive through no event here.
     */
    private void resumeView() {
        refreshSmallCat();
        mCheckUpdate.setSubtitle(mAirPurifier.getFirmwareVersionFormat());
        setSwitchChecked(mIndicator, mAirPurifier.getBrightness() == 0);
        setSwitchChecked(mChildLock, mAirPurifier.isChildLockEnable());
        setSwitchChecked(mBuzzer, mAirPurifier.isOnBuzzer());
    }

    /**
     * The flag is raised only for the length of setChecked; the listeners see it set because they
     * run inside that call.
     */
    private void setSwitchChecked(ListContentItemSwitch item, boolean checked) {
        mIgnoreCheckedChange = true;
        item.setChecked(checked);
        mIgnoreCheckedChange = false;
    }

    /**
     * Every startActivity from this screen, including those in the listeners, goes through here
     * and then runs ActivitySwitchUtil.enterSub.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        ActivitySwitchUtil.enterSub(this);
    }

    private void refreshSmallCat() {
        if(!AirPurifierConstantV2.SOFTWARE_VERSION.V6_FEATURE_COMPLETE){
            mAutoModeRoot.setVisibility(View.GONE);
        }else{
            // Auto mode items show only when the feature flag is on and the firmware version is at
            // least 6; an unknown version of -1 hides them.
            if(mAirPurifier.getFirmwareVersionInt() < 6){
                mAutoModeRoot.setVisibility(View.GONE);
            }else{
                mAutoModeRoot.setVisibility(View.VISIBLE);
                // isOnKitten true checks the stop item, false checks the lowest item, mirroring
                // the values written by the auto mode click listener.
                if(mAirPurifier.isOnKitten()){
                    mAutoModeLowest.setChecked(false);
                    mAutoModeStop.setChecked(true);
                }else{
                    mAutoModeLowest.setChecked(true);
                    mAutoModeStop.setChecked(false);
                }
            }
        }
    }
}
