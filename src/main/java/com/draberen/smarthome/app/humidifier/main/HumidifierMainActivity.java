/*
 * Shows one humidifier's live state, found by the MAC address passed in the launching intent.
 * onCreate fetches the device from ChxDeviceManager, hands it to HumidifierParamRepository, binds
 * views and listeners, and starts one outside-weather request. Each onStart redraws all areas and
 * subscribes to EventBus; each data-point or run-state event for the same MAC triggers a full
 * redraw. Background AsyncTasks do two jobs: one builds share images from the sensor views, the
 * other removes the Bluetooth pairing and polls until it is gone. The embedded
 * RemoteControlFragment reports mode and power changes back through listener callbacks.
 */
package com.draberen.smarthome.app.humidifier.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.app.humidifier.debug.DebugHumidifierDPActivity;
import com.draberen.smarthome.app.humidifier.pairing.PairingMainActivity;
import com.draberen.smarthome.app.humidifier.setting.HumidifierSettingMainActivity;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierConstant;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierUtils;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DeviceRunStateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.view.TypefaceTextView;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.WorkAroundUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.WeatherObserveInfo;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherInfoHelper;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherObserveInfoCallback;
import com.draberen.smarthome.libshare.appshare.util.ShareUtil;
import com.draberen.smarthome.share.ShareCenterActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import smartisan.widget.SmartisanComboTitleBar;

/**
 * Screen for one humidifier. Data points come in through EventBus while the activity is started.
 * User actions go out through the remote-control fragment, the title bar buttons and the pairing
 * controls. Weather results return through mHandler.
 */
public class HumidifierMainActivity extends AppCompatActivity implements
        RemoteControlFragment.OnRemoteControlListener{
    /**
     * Intent extra key read in onCreate. start() is the only place shown that writes it.
     */
    public static final String EXTRA_DEVICE_MAC_ADDR = "DEVICE_MAC_ADDR";
    /**
     * MAC of the shown device. Used to look the device up again in onStart and to filter EventBus
     * events, so it must not change after onCreate.
     */
    private String mDevMacAddress = null;

    private Context mContext;
    /**
     * Shared by the auto-mode tip and the pairing-status tip. If one tip's popup is open, tapping
     * either tip only dismisses it instead of opening the other text. refreshHomeData also
     * dismisses it when the device is offline.
     */
    private PopInfoDialogController mDialogController;

    /**
     * Singleton repository. It is initialised with the device in initParams and destroyed in
     * onDestroy only if onCreate got that far.
     */
    private HumidifierParamRepository mParam;
    /**
     * Device wrapper returned by the repository. Every refresh method reads its values on each
     * call instead of caching them.
     */
    private HumidifierDevice mHumidifierDevice;

    private RemoteControlFragment mRemoteControl;
    private SmartisanComboTitleBar mTitleBarTitle;

    private View mMainControlDescribe;
    private TypefaceTextView mMainControlDescribeTitle;
    private TextView mMainControlDescribeContent;
    private ImageView mMainControlDescribeTip;

    private ImageView mHouse;

    private TypefaceTextView mMainContentOutsideRoomHumidityValue;

    private TypefaceTextView mMainContentOutsideRoomTempValue;

    private TypefaceTextView mMainContentInsideRoomTemperTitle;

    private TypefaceTextView mMainContentInsideRoomHumidityValue;

    private TypefaceTextView mMainContentInsideRoomHumidityTitle;

    private TypefaceTextView mMainContentInsideRoomSuitabilityValue;

    private TypefaceTextView mMainContentInsideRoomSuitabilityTitle;

    private TypefaceTextView mMainContentInsideRoomTemperValue;

    private TypefaceTextView mMainContentInsideRoomRemainingWaterValue;

    private ImageView mMainContentInsideRoomRemainingWaterIcon;

    private TypefaceTextView mMainContentInsideRoomRemainingWaterTitle;

    private View mMainDescribeContentMask;

    private TextView mOfflineHint;

    private ViewGroup mOfflineHintRoot;

    private ViewGroup mPairingDisconnectedControl;
    private ImageView mPairingDisconnectedAdd;

    private ViewGroup mPairingConnectedControl;
    private TypefaceTextView mPairingConnectedTitle;
    private View mPairingConnectedTitleLine;
    private TypefaceTextView mPairingStatusValue;
    private ImageView mPairingStatusTip;
    private TypefaceTextView mPairingTemperValue;
    private TypefaceTextView mPairingHumidifyValue;
    private ImageView mPairingConnectedRemove;

    /**
     * The context is cast to Activity for the transition animation, so callers must pass an
     * Activity or the cast throws after the activity has already been launched.
     */
    public static void start(Context context, String mac) {
        Intent intent = new Intent(context, HumidifierMainActivity.class);
        intent.putExtra(EXTRA_DEVICE_MAC_ADDR, mac);
        context.startActivity(intent);
        ActivitySwitchUtil.enterSub((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.humidifier_main_layout);
        mContext = this;

        // A MAC with no device in the manager (including a missing extra) ends the activity before
        // any field is set. That is why onDestroy checks mParam for null.
        mDevMacAddress = getIntent().getStringExtra(EXTRA_DEVICE_MAC_ADDR);
        LogUtil.e(String.format("Purifier mac : %s", mDevMacAddress));
        ChxDevice device_base = ChxDeviceManager.getInstance().getDevice(mDevMacAddress);
        if (device_base == null) {
            finish();
            return;
        }
        // Order matters. initParams sets mHumidifierDevice, which initView and initTitleBar read.
        // findView must run before initView attaches listeners. The weather request needs the
        // device property.
        initParams(device_base);
        findView();
        initView();
        initOutsideWeatherInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The device may have been removed from the manager while the activity was stopped. The
        // lookup is repeated here, and the activity finishes without registering for events.
        if (!isDeviceExist()) {
            finish();
            return;
        }
        // Redraws before registering, so the screen is current even if no event arrives. Events
        // only come in between this registration and onStop.
        updateAlls();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here means no refresh runs while the activity is hidden. onStart's
        // updateAlls catches up on return.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path, including the title bar back button, goes through finish, so the
        // sub-screen exit transition is always applied.
        ActivitySwitchUtil.exitSub(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mParam != null) {
            mParam.destroy();
        }
        releaseObject();
    }

    /**
     * Redraws everything from the device's current values. It is the single entry point used by
     * onStart and both EventBus handlers, so partial updates never happen.
     */
    private void updateAlls() {
        refreshTitleArea();
        refreshHomeData();
        refreshRemoteControl();
        refreshPariingArea();
    }

    private void findView() {
        mTitleBarTitle = (SmartisanComboTitleBar) findViewById(R.id.main_title_bar_root);
        mRemoteControl = (RemoteControlFragment) getSupportFragmentManager().
                findFragmentById(R.id.remote_control_fragment);
        mMainControlDescribe = findViewById(R.id.main_control_describe);
        mMainControlDescribeTitle = (TypefaceTextView) findViewById(R.id.main_control_describe_title);
        mMainControlDescribeContent = (TextView) findViewById(R.id.main_control_describe_content);

        mHouse = (ImageView) findViewById(R.id.humidifier_main_house);

        mMainContentInsideRoomHumidityTitle = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_humidity_Title );
        mMainContentInsideRoomHumidityValue = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_humidity_Value);

        mMainContentInsideRoomRemainingWaterTitle = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_remainingWater_Title);
        mMainContentInsideRoomRemainingWaterValue = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_remainingWater_Value);

        mMainContentInsideRoomSuitabilityTitle = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_suitability_title);
        mMainContentInsideRoomSuitabilityValue = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_suitability_value);

        mMainContentInsideRoomTemperTitle = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_temper_title);
        mMainContentInsideRoomTemperValue = (TypefaceTextView) findViewById(
                R.id.main_content_insideRoom_temper_value);
        mOfflineHintRoot = (ViewGroup) findViewById(R.id.humidifier_offline_hint);
        mOfflineHint = (TextView) findViewById(R.id.humidifier_offline_hint_text);
        mMainControlDescribeTip = (ImageView) findViewById(R.id.main_control_describe_tip);


        mMainContentOutsideRoomTempValue = (TypefaceTextView) findViewById(R.id.main_content_outsideRoom_temp_value);
        mMainContentOutsideRoomHumidityValue = (TypefaceTextView) findViewById(R.id.main_content_outsideRoom_humidity_value);
        mMainContentInsideRoomRemainingWaterIcon = (ImageView) findViewById(R.id.main_content_insideRoom_remainingWater_icon);
        mMainDescribeContentMask = findViewById(R.id.main_describe_content_mask);

        mPairingDisconnectedControl = (ViewGroup) findViewById(R.id.pairing_disconnected_control);
        mPairingDisconnectedAdd = (ImageView) findViewById(R.id.pairing_disconnected_add);

        mPairingConnectedControl = (ViewGroup) findViewById(R.id.pairing_connected_control);
        mPairingConnectedTitle = (TypefaceTextView) findViewById(R.id.pairing_connected_title);
        mPairingConnectedTitleLine = findViewById(R.id.pairing_connected_title_line);
        mPairingStatusValue = (TypefaceTextView) findViewById(R.id.pairing_status_value);
        mPairingStatusTip = (ImageView) findViewById(R.id.pairing_status_tip);
        mPairingTemperValue = (TypefaceTextView) findViewById(R.id.pairing_temper_value);
        mPairingHumidifyValue = (TypefaceTextView) findViewById(R.id.pairing_humidify_value);
        mPairingConnectedRemove = (ImageView) findViewById(R.id.pairing_connected_remove);
    }

    private void initParams(ChxDevice device) {
        // The repository is a singleton. init rebinds it to this device, and getDevice returns the
        // humidifier view of the same device.
        mParam = HumidifierParamRepository.getInstance();
        mParam.init(device);
        mHumidifierDevice = mParam.getDevice();
        mHumidifierDevice.forceGetAllDP();
    }

    /**
     * Listeners are attached once here. The visibility and enabled state they depend on is set by
     * the refresh methods on every update.
     */
    private void initView() {
        initTitleBar();
        // init remote control
        mRemoteControl.setDevice(mHumidifierDevice);
        mMainControlDescribeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a second tap on either tip closes the open popup. Otherwise a new
                // controller replaces the old one, with the auto-mode description text.
                if (mDialogController != null && mDialogController.isShowing()) {
                    mDialogController.dismissDialog();
                }
                else {
                    mDialogController = new PopInfoDialogController((Activity) mContext);
                    mDialogController.setupDialog(getResources().getString(R.string.control_describe_content_auto));
                    mDialogController.showDialog();
                }
            }
        });

        mPairingDisconnectedAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PairingMainActivity.start(HumidifierMainActivity.this, mDevMacAddress);
            }
        });
        // One confirmation dialog is built and reused for every remove tap. Only the confirm
        // button starts the removal task.
        final DialogFactory.IAlertDialog dialog = DialogFactory.buildAlertDialog(this);
        dialog.setTitle(R.string.pairing_delete_dialog_title);
        dialog.setMessage(R.string.pairing_delete_dialog_detail);
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // removePairingTask runs asynchronously, so the dialog is dismissed right away while the
        // loading animation takes over the remove button.
        dialog.setPositiveButton(R.string.confirm_2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePairingTask();
                dialog.dismiss();
            }
        });
        mPairingConnectedRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        mPairingStatusTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogController != null && mDialogController.isShowing()) {
                    mDialogController.dismissDialog();
                }
                else {
                    mDialogController = new PopInfoDialogController((Activity) mContext);
                    mDialogController.setupDialog(getResources().getString(R.string.pairing_disconnected_describe_content));
                    mDialogController.showDialog();
                }
            }
        });
    }
    private void initTitleBar() {
        // The shadow and position setup is done once. refreshTitleArea later changes only the
        // title text and the right buttons' enabled state.
        WorkAroundUtil.fixComboTitlePosition(mTitleBarTitle, R.id.mid_container);
        mTitleBarTitle.setTitleShadowVisibility(false);
        mTitleBarTitle.setSecondaryBarShadowVisibility(false);

        // set title info
        mTitleBarTitle.setCenterContentText(mHumidifierDevice.getName());
        mTitleBarTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
    });
        // set share
        mTitleBarTitle.getRightButtonList().get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shortly after the previous one is ignored, so repeated taps do not queue
                // several image-building tasks.
                if (AndroidUtil.isUserJustClicked()) {
                    return;
                }
                // When paired, the pairing info panel is added to the shared image after the
                // sensor area. Otherwise only the sensor area is captured.
                if (mHumidifierDevice.hasPaired()) {
                    createImageAndShare(findViewById(R.id.main_content_sensor_root), findViewById(R.id.pairing_main_info));
                }
                else {
                    createImageAndShare(findViewById(R.id.main_content_sensor_root));
                }

            }
        });
        // set setting
        mTitleBarTitle.getRightButtonList().get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HumidifierSettingMainActivity.start(mContext);
            }
        });

        // Debug builds only. The counter belongs to this listener instance, so every third tap on
        // the title bar opens the data-point debug screen, and the count then starts over from
        // zero.
        if (Config.DEBUG_OPERATION) {
            mTitleBarTitle.setOnClickListener(new View.OnClickListener() {
                int mDebugClickCnt = 0;
                @Override
                public void onClick(View v) {
                    mDebugClickCnt++;
                    if (mDebugClickCnt == 3) {
                        mDebugClickCnt = 0;
                        DebugHumidifierDPActivity.start(HumidifierMainActivity.this, mDevMacAddress);
                    }
                }
            });
        }
    }
    private void initOutsideWeatherInfo() {
        WeatherInfoHelper helper = WeatherInfoHelper.getHelper();
        // Success is routed through mHandler as a HANDLER_UPDATA_OUTSIDE_WEATHER message, so the
        // views are updated on the thread that owns the handler. Failure calls
        // getWeatherInfoFailed directly.
        WeatherObserveInfoCallback callback = new WeatherObserveInfoCallback() {
            @Override
            public void onCallBack(WeatherObserveInfo weatherInfo) {

                Message message = new Message();
                message.what = HANDLER_UPDATA_OUTSIDE_WEATHER;
                message.obj = weatherInfo;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Throwable t) {
                getWeatherInfoFailed();
            }
        };

        HumidifierExtraProperty info = mHumidifierDevice.getProperty();
        // Without a device property no request is made, and the outside values keep whatever the
        // layout shows.
        if(info != null) {
            String city_id = info.getLocalInfo().city_id;
            helper.doGetWeatherObserveInfo(city_id, callback);
        }
    }

    private void refreshTitleArea() {
        boolean online = mHumidifierDevice.isConnection();
        // In debug builds the hint text also shows the raw connection state. Release builds keep
        // the layout's hint text.
        if (!online && Config.DEBUG_OPERATION) {
            mOfflineHint.setText(String.format("%s %s", getString(R.string.humidifier_offline_hint),
                    mHumidifierDevice.getConnectionState()));
        }
        mOfflineHintRoot.setVisibility(online ? View.GONE : View.VISIBLE);
        mTitleBarTitle.setCenterContentText(mHumidifierDevice.getName());
        // Share and settings are disabled while the device is offline.
        mTitleBarTitle.setRightButtonEnable(online);
    }
    /**
     * Fills the indoor readings and colours the house by humidity level. An invalid humidity level
     * (-1) shows the level_default placeholder, as does a temperature below -20.0 or a water level
     * of -1. Floats are concatenated as-is, so a humidity of 45.0 reads "45.0%".
     */
    private void refreshHomeData() {
        float inHumid       = mHumidifierDevice.getHumidity();
        float inTemp        = mHumidifierDevice.getTemperature();
        int   inHumidLevel  = HumidifierUtils.getHumidityLevel(inHumid, inTemp);
        // Water storage is rounded to a whole percent before classifying it. For example, 37.6
        // becomes 38 and displays as "38%".
        int inWaterLeft     = Math.round(mHumidifierDevice.getWaterStorageValue());
        int waterLevel      = HumidifierUtils.getWaterLevel(inWaterLeft);
        mMainContentInsideRoomHumidityValue.setText((inHumidLevel == -1)?
                getResources().getString(R.string.level_default): (inHumid + "%"));
        mMainContentInsideRoomSuitabilityValue.setText(
                HumidifierUtils.getSuitabilityDegree(inHumidLevel));
        mMainContentInsideRoomTemperValue.setText(inTemp < -20.0? getResources().
                getString(R.string.level_default): (inTemp + "℃"));
        mMainContentInsideRoomRemainingWaterValue.setText((waterLevel == -1)?
                getResources().getString(R.string.level_default): inWaterLeft + "%");

        boolean online = mHumidifierDevice.isConnection();
        // An invalid humidity level takes the grey branch even while online. Level 1 is yellow,
        // level 2 is green, and any other valid level is blue.
        if(online && inHumidLevel != -1) {
            if(inHumidLevel == 1) {
                mHouse.setBackground(getResources().getDrawable(R.drawable.humidifier_revised_yellow));
                changeHomeTextColor(R.color.humidifier_house_inside_textColor_yellow);
            } else if(inHumidLevel == 2) {
                mHouse.setBackground(getResources().getDrawable(R.drawable.humidifier_revised_green));
                changeHomeTextColor(R.color.humidifier_house_inside_textColor_green);
            } else {
                mHouse.setBackground(getResources().getDrawable(R.drawable.humidifier_revised_blue));
                changeHomeTextColor(R.color.humidifier_house_inside_textColor_blue);
            }
            // This must follow changeHomeTextColor, which also sets the remaining-water colour.
            // Running it first would let the house colour overwrite the red low-water colour.
            if (waterLevel == 1) {
                changeRemainingWaterTextColor(R.color.humidifier_house_inside_textColor_red);
            }
        }
        else { // offline
            mHouse.setBackground(getResources().getDrawable(R.drawable.humidifier_house_close));
            changeHomeTextColor(R.color.main_textColor_white);
            // The tip popups describe online behaviour, so an open one is closed as soon as the
            // house switches to the grey state.
            if (mDialogController != null && mDialogController.isShowing()) {
                mDialogController.dismissDialog();
            }
        }
        // The rounded water percent is passed on, so the sink icon and the text use the same
        // value.
        setSinkBackground(online, inHumidLevel, inWaterLeft);
    }

    private void refreshRemoteControl() {
        boolean online = mHumidifierDevice.isConnection();
        // The mask covers the mode description while the device is offline. The fragment redraws
        // its own controls from the device state.
        mMainDescribeContentMask.setVisibility(online ? View.GONE : View.VISIBLE);
        mRemoteControl.refleshControlState();
    }

    /**
     * Each call first resets the pairing widgets to their disabled grey look and hides the status
     * tip. Only the PAIRED_CONNECTED case re-enables them, so a state change never leaves stale
     * highlighting behind.
     */
    private void refreshPariingArea() {
        boolean paired = mHumidifierDevice.hasPaired();
        boolean online = mHumidifierDevice.isConnection();
        mPairingStatusTip.setVisibility(View.GONE);
        if (!paired) {
            mPairingDisconnectedControl.setVisibility(View.VISIBLE);
            mPairingConnectedControl.setVisibility(View.GONE);
            // The disconnected label is optional in the layout. When present it is greyed out with
            // the add button while the device is offline.
            TextView textView = (TextView) findViewById(R.id.pairing_disconnected_textview);
            if (textView != null) {
                textView.setEnabled(online);
            }
            mPairingDisconnectedAdd.setEnabled(online);
        } else {
            mPairingDisconnectedControl.setVisibility(View.GONE);
            mPairingConnectedControl.setVisibility(View.VISIBLE);
            mPairingConnectedTitle.setEnabled(false);
            mPairingConnectedTitleLine.setBackground(
                    getResources().getDrawable(R.color.pairing_textColor_gray));
            mPairingStatusValue.setEnabled(false);
            mPairingConnectedRemove.setEnabled(online);
            if(online) {
                // Any other BLE state leaves the status and value texts from the previous refresh
                // unchanged.
                switch (mHumidifierDevice.getBleState()) {
                    case HumidifierConstant.BLE_STATE.PAIRED_NOT_CONNECTED: // bluetooth sensor disconnected
                        mPairingStatusValue.setText(R.string.pairing_disconnected);
                        mPairingStatusTip.setVisibility(View.VISIBLE);
                        mPairingTemperValue.setText(getResources().getString(R.string.level_default) + " ℃");
                        mPairingHumidifyValue.setText(getResources().getString(R.string.level_default) + " %");
                        break;
                    case HumidifierConstant.BLE_STATE.PAIRED_CONNECTED: // bluetooth sensor connected
                        mPairingStatusValue.setText(R.string.pairing_online);
                        mPairingConnectedTitle.setEnabled(true);
                        mPairingConnectedTitleLine.setBackground(
                                getResources().getDrawable(R.color.pairing_textColor_green));
                        mPairingStatusValue.setEnabled(true);

                        float bleHumidity = mHumidifierDevice.getBleHumidity();
                        float bleTemperature = mHumidifierDevice.getBleTemperature();
                        // A temperature below -20.0 or a negative humidity is shown as the
                        // level_default placeholder. For example, -25.0 shows the placeholder,
                        // while 21.5 shows "21.5 ℃".
                        mPairingTemperValue.setText((bleTemperature < -20.0)?
                                getResources().getString(R.string.level_default): bleTemperature + " ℃");
                        mPairingHumidifyValue.setText((bleHumidity < 0)?
                                getResources().getString(R.string.level_default): bleHumidity + " %");
                        break;
                    default:
                        break;
                }
            } else {
                    // Offline only changes the status text. The sensor values from the last online
                    // refresh stay visible.
                    mPairingStatusValue.setText(R.string.pairing_offline);

            }
        }
    }

    /**
     * update data pointer
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        // Events for other devices are ignored. ThreadMode.MAIN delivers on the main thread, so
        // updateAlls can touch views directly.
        if (event.getMacAddress().equals(mDevMacAddress)) {
            LogUtil.d("OnDataPointUpdateEvent mac:" + mDevMacAddress +
                    "; dp: " + event.getDPList());
            updateAlls();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDeviceRunStateEvent(DeviceRunStateEvent event) {
        // Run-state changes such as connect or disconnect go through the same full redraw as
        // data-point updates.
        if(event.getMacAddress().equals(mDevMacAddress)) {
            updateAlls();
        }
    }

    /**
     * Captures the given views into one image with a footer, writes a share file and a display
     * file, then opens the share screen.
     */
    private void createImageAndShare(final View ... views) {
        Runtime runtime = Runtime.getRuntime();
        long size = 0;
        // Estimates four bytes per pixel plus a fixed 20971520 bytes per view. A 1080×600 view
        // gives 2,592,000 + 20,971,520 = 23,563,520 bytes. If the estimate exceeds the heap still
        // available to grow, a toast is shown and nothing starts.
        for(View view:views){
            size += view.getWidth() * view.getHeight() * 4 + 20971520;
        }
        if( size > (runtime.maxMemory() - runtime.totalMemory())){
            ToastShowUtil.showSingleSmartisanToast(mContext, R.string.no_memory, Toast.LENGTH_SHORT);
            return;
        }

        AsyncTask<Void, Void, List<File>> asyncTask = new AsyncTask<Void, Void, List<File>>() {
            @Override
            protected void onPreExecute() {
                // The progress dialog is created lazily and nulled in onPostExecute, so each share
                // builds a fresh dialog bound to the current context.
                if(mProgressDialog == null) {
                    mProgressDialog = DialogFactory.buildProgressDialog((Activity) mContext);
                    mProgressDialog.setMessage(mContext.getString(R.string.creating_share_file));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCancelableOutside(false);
                }
                mProgressDialog.show();
            }

            @Override
            protected List<File> doInBackground(Void... param) {
                // nothing to share once the activity is finishing
                if (isFinishing()) {
                    return null;
                }
                // stitch all views
                Bitmap stitchBitmap = viewStitching(views);

                // set bottomBitmap
                Bitmap bottomBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.humidifier_share_footer);

                // add bottomBitmap to stitchBitmap
                Bitmap shareBitmap = ShareUtil.addBitmap(stitchBitmap, bottomBitmap);
                // Intermediate bitmaps are recycled as soon as the combined image exists.
                // shareBitmap is recycled only after both files have been written from it.
                WeakReference<Bitmap> mBitmapReference = new WeakReference<Bitmap>(shareBitmap);

                if(stitchBitmap != null) {
                    stitchBitmap.recycle();
                }
                if(bottomBitmap != null) {
                    bottomBitmap.recycle();
                }
                List<File> list = new ArrayList<File>();
                // The share screen needs both files. If either is null, onPostExecute shows the
                // failure toast instead of starting it.
                File shareFile = ShareUtil.createSharedFile(shareBitmap);
                File showFile = ShareUtil.createShownFile(shareBitmap);
                shareBitmap.recycle();
                mBitmapReference.clear();
                list.add(shareFile);
                list.add(showFile);
                return list;
            }

            @Override
            protected void onPostExecute(List<File> list) {
                super.onPostExecute(list);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // The list is checked for null and size zero before get(0) and get(1) are read, so
                // a task that returned early ends with the toast.
                if (list == null || list.size() == 0 || list.get(0) == null || list.get(1) == null) {
                    LogUtil.e("Share file can not be created");
                    ToastShowUtil.showSingleSmartisanToast(mContext, R.string.create_file_fail, Toast.LENGTH_SHORT);
                    return;
                }
                // The first file path is the share file and the second is the shown file, matching
                // the order they were added.
                ShareCenterActivity.start(mContext, list.get(0).getPath(), list.get(1).getPath());
            }

            // Stitch views into one picture
            private Bitmap viewStitching(View ...views){
                Bitmap stitchBitmap = null;
                for(View view : views) {
                    if (stitchBitmap == null) {
                        stitchBitmap = ShareUtil.getViewToBitmap(view);
                    } else {
                        Bitmap cBitmap = ShareUtil.getViewToBitmap(view);
                        stitchBitmap = ShareUtil.addBitmap(stitchBitmap, cBitmap);
                        cBitmap.recycle();
                    }
                }
                return stitchBitmap;
            }
        };
        asyncTask.execute();
    }

    private void releaseObject() {
        // Called from onDestroy, which also runs when onCreate finished early, before findView set
        // mHouse.
        AndroidUtil.releaseImageViewResouce(mHouse);
    }

    /**
     * Looks the MAC up in the manager again instead of trusting mHumidifierDevice, so a device
     * deleted elsewhere closes this screen on the next start.
     */
    private boolean isDeviceExist() {
        ChxDeviceManager deviceManager = ChxDeviceManager.getInstance();
        ChxDevice device = deviceManager.getDevice(mDevMacAddress);
        return device != null;
    }


    /**
     * Resolves the colour resource once and applies it to all indoor titles and values, including
     * the remaining-water pair through changeRemainingWaterTextColor.
     */
    void changeHomeTextColor(int mColor) {
        int textColor = getResources().getColor(mColor);
        mMainContentInsideRoomHumidityTitle.setTextColor(textColor);
        mMainContentInsideRoomHumidityValue.setTextColor(textColor);
        mMainContentInsideRoomSuitabilityTitle.setTextColor(textColor);
        mMainContentInsideRoomSuitabilityValue.setTextColor(textColor);
        mMainContentInsideRoomTemperTitle.setTextColor(textColor);
        mMainContentInsideRoomTemperValue.setTextColor(textColor);
        changeRemainingWaterTextColor(mColor);
    }

    /**
     * Takes a colour resource id, not a colour value. refreshHomeData uses it alone to turn only
     * the water readings red.
     */
    void changeRemainingWaterTextColor(int mColor) {
        int textColor = getResources().getColor(mColor);
        mMainContentInsideRoomRemainingWaterTitle.setTextColor(textColor);
        mMainContentInsideRoomRemainingWaterValue.setTextColor(textColor);
    }

    /**
     * Used both for request failure and for a response whose data chain is incomplete. The outside
     * values fall back to the level_default placeholder.
     */
    private void getWeatherInfoFailed() {
        ToastShowUtil.showSingleSmartisanToast(mContext, R.string.get_weather_info_failure_toast,
                Toast.LENGTH_SHORT);
        mMainContentOutsideRoomTempValue.setText(R.string.level_default);
        mMainContentOutsideRoomHumidityValue.setText(R.string.level_default);
    }

    /**
     * The water icon is chosen by sink level (1–5) and humidity level. Sink level 1 is red when
     * online. Levels 2–5 pick index 1–4 in yellow, green or blue, following the house colour. When
     * offline, the same index is used in grey. For example, online with humidity level 2 and sink
     * level 3 gives water_green_2.
     */
    private void setSinkBackground(boolean online, int level, float waterStorage) {
        int sinkLevel = HumidifierUtils.getSinkLevel(waterStorage);
        int drawableId = R.drawable.water_gray_0;
        // An invalid humidity or sink level always shows the empty grey icon, whether or not the
        // device is online.
        if(level == -1 || sinkLevel == -1) {
            drawableId = R.drawable.water_gray_0;
        } else {
            switch (sinkLevel) {
                case 1:
                    drawableId = online? R.drawable.water_red_0: R.drawable.water_gray_0;
                    break;
                case 2:
                    drawableId = online? level==1? R.drawable.water_yellow_1:
                              level==2? R.drawable.water_green_1: R.drawable.water_blue_1
                            : R.drawable.water_gray_1;
                    break;
                case 3:
                    drawableId = online? level==1? R.drawable.water_yellow_2:
                              level==2? R.drawable.water_green_2: R.drawable.water_blue_2
                            : R.drawable.water_gray_2;
                    break;
                case 4:
                    drawableId = online? level==1? R.drawable.water_yellow_3:
                              level==2? R.drawable.water_green_3: R.drawable.water_blue_3
                            : R.drawable.water_gray_3;
                    break;
                case 5:
                    drawableId = online? level==1? R.drawable.water_yellow_4:
                              level==2? R.drawable.water_green_4: R.drawable.water_blue_4
                            : R.drawable.water_gray_4;
                    break;
                // A sink level outside 1–5 keeps the initial water_gray_0.
                default:
                    break;
            }
        }
        mMainContentInsideRoomRemainingWaterIcon.setBackground(
                getResources().getDrawable(drawableId));
    }

    /**
     * Created during construction on the main thread, so the weather messages it receives are
     * handled on that thread's looper.
     */
    private Handler mHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_UPDATA_OUTSIDE_WEATHER:
                    WeatherObserveInfo info = (WeatherObserveInfo) msg.obj;
                    // Every link from the response to the observe info is checked. Any null falls
                    // back to the failure display instead of throwing.
                    if (info == null
                            || info.getData() == null
                            || info.getData().getObserve() == null
                            || info.getData().getObserve().getInfo() == null) {
                        LogUtil.d("weatherInfo is null");
                        getWeatherInfoFailed();
                        return;
                    }

                    WeatherObserveInfo.Info observeInfo = info.getData().getObserve().getInfo();
                    // Outside temperature is shown without a range check. Only a negative humidity
                    // is replaced by the placeholder, so -3 shows "-3℃" while a humidity of -1
                    // shows the placeholder.
                    int temp = observeInfo.getTemp();
                    mMainContentOutsideRoomTempValue.setText(temp + "℃");

                    int humi = observeInfo.getHumidity();
                    mMainContentOutsideRoomHumidityValue.
                            setText(humi<0? getString(R.string.level_default)
                                    : (String.valueOf(humi + "%")));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the device to drop the Bluetooth pairing. It then polls hasPaired once a second for at
     * most 30 checks, stopping early once pairing is gone. The result toast reads hasPaired again
     * on completion, so success is judged by the device state, not by the loop.
     */
    private void removePairingTask() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work, swapping the remove button
                // for the spinning loading image.
                startLoading();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                mHumidifierDevice.requestDisconnectJTHT();
                for (int i = 0; i < 30; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    if (!mHumidifierDevice.hasPaired()) {
                        return null;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The remove button is restored before the toast, whether removal succeeded or
                // timed out.
                stopLoading();
                if (mHumidifierDevice.hasPaired()) {
                    ToastShowUtil.showSingleSmartisanToast(mContext,
                            R.string.pairing_remove_failure, Toast.LENGTH_SHORT);
                } else {
                    ToastShowUtil.showSingleSmartisanToast(mContext,
                            R.string.pairing_remove_success, Toast.LENGTH_SHORT);
                }
            }
        };
        task.execute();
    }

    /**
     * The loading view is optional in the layout. If it is absent, the remove button stays visible
     * and nothing animates.
     */
    private void startLoading() {
        ImageView imageView = null;
        imageView = (ImageView) findViewById(R.id.pairing_connected_remove_loading);
        if (imageView != null) {
            imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.img_animation));
            imageView.setVisibility(View.VISIBLE);
            mPairingConnectedRemove.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors startLoading: the animation is cleared so the hidden view does not keep spinning,
     * and the remove button is shown again.
     */
    private void stopLoading() {
        ImageView imageView = null;
        imageView = (ImageView) findViewById(R.id.pairing_connected_remove_loading);
        if (imageView != null) {
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
            mPairingConnectedRemove.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mode status changed
     * @param mode work mode
     */
    @Override
    public void onWorkStatusChanged(int mode) {
        // The tip is hidden first and shown again only in AUTO. So only auto mode offers the
        // explanatory popup, while CLEAN shows its description without one.
        mMainControlDescribeTip.setVisibility(View.GONE);
        switch (mode) {
            case HumidifierConstant.EQUIPMENT_MODE.AUTO: // auto mode
                mMainControlDescribeTitle.setText(getString(R.string.control_describe_title_Auto));
                mMainControlDescribeContent.setText(getString(R.string.control_describe_content_Auto));
                mMainControlDescribe.setVisibility(View.VISIBLE);
                mMainControlDescribeTip.setVisibility(View.VISIBLE);
                break;
            case HumidifierConstant.EQUIPMENT_MODE.CLEAN: // clean mode
                mMainControlDescribeTitle.setText(getString(R.string.control_describe_title_clean));
                mMainControlDescribeContent.setText(getString(R.string.control_describe_content_clean));
                mMainControlDescribe.setVisibility(View.VISIBLE);
                break;
            default:
                mMainControlDescribe.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPowerStatusChanged(boolean powerOn) {
        // Power-off hides the mode description. Power-on leaves its visibility unchanged until the
        // next work-status callback.
        if (!powerOn) {
            mMainControlDescribe.setVisibility(View.GONE);
        }
    }

    /**
     * Shared between the share task's onPreExecute and onPostExecute. It is null whenever no share
     * is in progress.
     */
    public DialogFactory.IProgressDialog mProgressDialog;
    /**
     * Message code that mHandler's switch uses to route weather results.
     */
    public static final int HANDLER_UPDATA_OUTSIDE_WEATHER = 1;
}
