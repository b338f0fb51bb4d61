/*
 * Shows and edits the settings of one humidifier taken from HumidifierParamRepository: its name,
 * the child-lock and buzzer switches, links to the guide, FAQ and firmware upgrade screens, and
 * removal of the device from the account. onCreate binds the views and registers for EventBus
 * DataPointUpdateEvent, and onResume re-reads the device state. Each matching event refreshes only
 * the rows whose data points changed. Every programmatic switch change goes through
 * setSwitchChecked, which raises mIgnoreCheckedChange so the switch listeners don't send the value
 * straight back to the device. onDestroy dismisses the name dialog and unregisters from EventBus.
 */
package com.draberen.smarthome.app.humidifier.setting;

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
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.app.humidifier.main.HumidifierParamRepository;
import com.draberen.smarthome.app.humidifier.upgrade.UpgradeHumidifierActivity;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.style.dialog.DeviceNameDialog;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import smartisan.widget.ListContentItemSwitch;
import smartisan.widget.ListContentItemText;

public class HumidifierSettingMainActivity extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;

    private TitleBarCustom mTitleBar;

    private ListContentItemText mHumidifierDeviceName;

    private ListContentItemSwitch mChildLock;
    private ListContentItemSwitch mBuzzer;

    private ListContentItemText mPurifierGuide;
    private ListContentItemText mFAQ;
    private ListContentItemText mCheckUpdate;

    private TextView mUnSubscribe;

    private HumidifierDevice mHumidifierDevice;

    private DeviceNameDialog mDeviceNameDialog;

    /**
     * True only while setSwitchChecked is changing a switch from device state; the switch
     * listeners return early while it is set, so only taps by the user reach the device.
     */
    private boolean mIgnoreCheckedChange;

    /**
     * The context is cast to Activity for the transition call, so callers must pass an Activity or
     * the cast throws ClassCastException.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HumidifierSettingMainActivity.class);
        context.startActivity(intent);
        ActivitySwitchUtil.enterSub((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // If the device is missing (for example after the process was restarted), the screen
        // finishes before inflating its layout or registering with EventBus, since every later
        // step dereferences mHumidifierDevice.
        mHumidifierDevice = HumidifierParamRepository.getInstance().getDevice();
        if (mHumidifierDevice == null) {
            LogUtil.e("Device is null, the application has been kill before.");
            finish();
            return;
        }

        setContentView(R.layout.humidifier_setting_main_layout);

        findView();
        initView();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads firmware, child lock and buzzer each time the screen returns to the front, such
        // as after the upgrade screen, so the rows match the device even if no event arrived.
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with enterSub in start so leaving this screen uses the matching sub-screen
        // transition.
        ActivitySwitchUtil.exitSub(this);
    }

    @Override
    protected void onDestroy() {
        if (mDeviceNameDialog != null) {
            mDeviceNameDialog.dismiss();
        }
        // The early-finish path in onCreate never registers, so unregistering is done only when
        // registration actually happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        // Events arrive for every device, so only those whose MAC equals this humidifier's are
        // applied; the update runs on the main thread because it touches views.
        if (event.getMacAddress().equals(mHumidifierDevice.getMacAddress())) {
            LogUtil.d("OnDataPointUpdateEvent mac:" + mHumidifierDevice.getMacAddress() + "; dp: " + event.getDPList());
            updateDeviceStatus(event.getDPList());
        }
    }

    private void findView() {

        mTitleBar = findViewById(R.id.setting_main_title);

        mHumidifierDeviceName = findViewById(R.id.setting_main_deviceName);

        mChildLock = findViewById(R.id.setting_main_childLock_switch);
        mBuzzer = findViewById(R.id.setting_main_buzzer_switch);

        mPurifierGuide = findViewById(R.id.setting_main_info_guide);
        mFAQ = findViewById(R.id.setting_main_info_FAQ);
        mCheckUpdate = findViewById(R.id.setting_main_info_update);

        mUnSubscribe = findViewById(R.id.setting_main_device_unsubscribe);
    }

    private void initView() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mHumidifierDeviceName.setSubtitle(mHumidifierDevice.getName());
        mHumidifierDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceNamejAdviceDialog();
            }
        });

        // The listener is attached before the initial setSwitchChecked call, so that call depends
        // on the ignore flag to avoid sending the current value back as a command.
        mChildLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIgnoreCheckedChange) {
                    return;
                }
                mHumidifierDevice.setChildLock(isChecked);
            }
        });
        setSwitchChecked(mChildLock, mHumidifierDevice.isChildLockEnable());

        mBuzzer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mIgnoreCheckedChange) {
                    return;
                }
                // A false return from setBuzzerSwitch triggers a full data-point refetch and the
                // same failure toast used by the update row.
                if (!mHumidifierDevice.setBuzzerSwitch(isChecked)) {
                    retryGetAllDP();
                }
            }
        });
        setSwitchChecked(mBuzzer, mHumidifierDevice.isOnBuzzer());

        mPurifierGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HumidifierSettingGuideActivity.start(mContext);
            }
        });

        mFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HumidifierSettingFAQActivity.start(mContext);
            }
        });

        mCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative firmware version means the version has not been read yet, so instead
                // of opening the upgrade screen a refetch of all data points is requested and the
                // user is told it failed.
                if (mHumidifierDevice.getFirmwareVersionInt() < 0) {
                    retryGetAllDP();
                } else {
                    UpgradeHumidifierActivity.start(mContext, mHumidifierDevice.getMacAddress());
                }
            }
        });

        mUnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnSubscribeDialog();
            }
        });
    }

    private void showUnSubscribeDialog() {
        DialogFactory.buildMenuDialog((Activity) mContext).setPositiveRedBg(true)
                .setTitle(mContext.getString(R.string.confirm_remove_device))
                .setPositiveButton(mContext.getString(R.string.remove_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal goes through the REST client by MAC; on success the settings
                        // screen closes, on error a toast is shown and the screen stays open.
                        ChxRestful.getInstance().removeDevice(mHumidifierDevice.getMacAddress(),
                                new CallbackListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onComplete(Object object) {
                                        finish();
                                    }

                                    @Override
                                    public void onError(String strError) {
                                        ToastShowUtil.showSmartisanToast(mContext,
                                                getString(R.string.toast_remove_device_error), 0);
                                    }
                                });
                    }
                })
                .show();
    }

    private void showDeviceNamejAdviceDialog() {
        // An older dialog that is still showing is dismissed before the field is replaced, because
        // onDestroy can only dismiss the dialog the field currently holds.
        if (mDeviceNameDialog != null && mDeviceNameDialog.isShowing()) {
            mDeviceNameDialog.dismiss();
        }

        String[] deveiceNameList = mContext.getResources().getStringArray(R.array.humidifier_name_advice_list);

        String title = mContext.getResources().getString(R.string.modify_humidifier_name);
        mDeviceNameDialog = new DeviceNameDialog(this, title, deveiceNameList);
        mDeviceNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested 100 ms after the dialog reports it is shown, rather
                // than inside onShow itself.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceNameDialog.showSoftInput();
                    }
                }, 100);
            }
        });
        mDeviceNameDialog.show();

        String deviceName = mHumidifierDevice.getName();
        // Names longer than 12 characters are cut to their first 11: a 15-character name becomes
        // 11 characters, while a name of exactly 12 is kept whole.
        if(deviceName.length() > 12){
            deviceName = deviceName.substring(0, 11);
        }
        mDeviceNameDialog.setDeviceName(deviceName, true);

        mDeviceNameDialog.setDeviceDialogListener(new DeviceNameDialog.DeviceDialogListener() {
            @Override
            public void onSelectOk(String name) {
                String deviceName = name;
                // An empty or null entry falls back to the default humidifier name string, so the
                // device and the subtitle never get an empty name.
                if (TextUtils.isEmpty(name)) {
                    deviceName = mContext.getString(R.string.humidifier_name_default);
                }

                mHumidifierDevice.setName(deviceName);
                mHumidifierDeviceName.setSubtitle(deviceName);
            }

            @Override
            public void onSelectCancel() {

            }
        });
    }

    /**
     * Only data points 29, 33 and 36 update a row, and any other value in the list is ignored.
     * Each case reads the current value from the device object rather than from the event, so a
     * list holding the same point twice just refreshes that row twice.
     */
    private void updateDeviceStatus(List<Integer> DPList) {
        for (Integer DP : DPList) {
            switch (DP) {
                // 固件版本
                case 29: {
                    mCheckUpdate.setSubtitle(mHumidifierDevice.getFirmwareVersionFormat());
                    break;
                }
                // 童锁
                case 33: {
                    setSwitchChecked(mChildLock, mHumidifierDevice.isChildLockEnable());
                    break;
                }
                // 蜂鸣器
                case 36: {
                    setSwitchChecked(mBuzzer, mHumidifierDevice.isOnBuzzer());
                    break;
                }
            }
        }
    }

    /**
     * Updates the same three rows as updateDeviceStatus, but all of them at once, without waiting
     * for an event.
     */
    private void updateData() {
        mCheckUpdate.setSubtitle(mHumidifierDevice.getFirmwareVersionFormat());
        setSwitchChecked(mChildLock, mHumidifierDevice.isChildLockEnable());
        setSwitchChecked(mBuzzer, mHumidifierDevice.isOnBuzzer());
    }

    private void setSwitchChecked(ListContentItemSwitch item, boolean checked) {
        // The flag is raised around setChecked because that call fires the checked-change listener
        // synchronously, and without it a refresh from the device would be sent back as a new
        // command.
        mIgnoreCheckedChange = true;
        item.setChecked(checked);
        mIgnoreCheckedChange = false;
    }

    /** brief: 强制重新获取所有数据点，并提示获取设备版本失败 */
    private void retryGetAllDP() {
        // Asks the device object to fetch every data point again; a DataPointUpdateEvent that
        // arrives later then refreshes the affected rows.
        mHumidifierDevice.forceGetAllDP();
        ToastShowUtil.showSingleSmartisanToast(mContext, R.string.toast_failure_get_device_version,
                Toast.LENGTH_LONG);
    }

    /**
     * Handles no messages itself; it is used only to post the delayed keyboard request from the
     * name dialog onto the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                default:
                    break;
            }
        }
    };
}
