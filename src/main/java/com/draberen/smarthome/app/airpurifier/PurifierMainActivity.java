/*
 * Shows and controls one air purifier, picked by the MAC address passed in the launching intent,
 * on a single screen. onCreate resolves the device through ChxDeviceManager and
 * PurifierParamRepository, then fills the inside sensor block, outside PM2.5 (fetched
 * asynchronously and delivered through mHandler), run totals, filter life and a remote-control bar
 * for power, mode and manual gear. While the screen is started it is registered on EventBus, and
 * every datapoint update flows through updateAll, which dispatches on datapoint index to the
 * matching refresh method. Mode and gear commands sent from the remote bar are recorded in
 * mSendWorkModeList by their completion callbacks, and canBeGiveUp matches later device reports
 * against that list so that echoes of the app's own commands do not repaint the controls. Filter
 * state is packed into a four-bit mask that drives the alert dialog and the change-filter and
 * buy-filter screens.
 */
package com.draberen.smarthome.app.airpurifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.common.share.ShareDialog;
import com.draberen.smarthome.app.airpurifier.buy_replace.BuyFilterActivity;
import com.draberen.smarthome.app.airpurifier.buy_replace.ChangeFilterActivity;
import com.draberen.smarthome.app.airpurifier.debug.DebugPurifierDPActivity;
import com.draberen.smarthome.app.airpurifier.setting.main.PurifierSettingMainActivity;
import com.draberen.smarthome.app.airpurifier.setting.upgrade.UpgradeAirPurifierActivity;
import com.draberen.smarthome.app.airpurifier.weather.WeatherActivity;
import com.draberen.smarthome.app.airpurifier.widget.GearSelectWidget;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DeviceRunStateEvent;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.PurifierDeviceHasAllDpEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.ScrollViewVertical;
import com.draberen.smarthome.lib.style.widget.TickMarkVerticalView;
import com.draberen.smarthome.libcommonutil.object.TwoTuple;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.AndroidUtil;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.libcommonutil.utils.VibratorUtil;
import com.draberen.smarthome.libcommonutil.utils.WorkAroundUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.AirInfo;
import com.draberen.smarthome.liblocationinfo.weather.helper.AirInfoCallback;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherInfoHelper;
import com.draberen.smarthome.libshare.appshare.util.ShareUtil;
import com.draberen.smarthome.share.ShareCenterActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import smartisan.widget.SmartisanButton;
import smartisan.widget.SmartisanComboTitleBar;

public class PurifierMainActivity extends AppCompatActivity {
    /**
     * Remaining filter life is a fraction; a value at or below this one is drawn in red, anything
     * above in green. For example, 0.04 is shown as "4%" in red and 0.30 as "30%" in green, both
     * in the life texts and in the usage titles.
     */
    public static final float FILTER_LIFE_TIME_THRESHOLD = 0.05f;
    /**
     * Used both as the SharedPreferences file name and as the key inside it, by
     * getManualMarkChangeTime and setManualMarkChangeTime.
     */
    private static final String PREF_MARK_CHANGE_TIME = "mark_change_time";

    /**
     * Prefix for the log lines that trace mode and gear commands and the matching of device
     * reports against mSendWorkModeList.
     */
    public static final String TAG_FILTER_FAST = "filter fast ";
    /**
     * Puts the MAC under "DEVICE_MAC_ADDR", the same extra key onCreate reads back; a MAC unknown
     * to ChxDeviceManager makes the new activity finish at once.
     */
    public static void start(Context ctx,String mac) {
        Intent intent = new Intent();
        intent.setClass(ctx,PurifierMainActivity.class);
        intent.putExtra("DEVICE_MAC_ADDR",mac);
        ctx.startActivity(intent);
    }
    private SmartisanComboTitleBar mTitleBarTitle;
    private View mSky;
    private ImageView mHouse;
    private ShareDialog mShareDialog;
    private View mMaskRemoteControl;
    private TextView mInsidePm25Value;
    private TextView mInsidePm10Value;
    private TextView mInsidePm25Title;
    private TextView mInsidePm10Title;
    private TextView mOfflineHint;
    private ViewGroup mOfflineHintRoot;
    private View mSensorOutsideRoot;
    private TextView mOutsidePm25Value;
    private TextView mOutsidePm25Title;
    private ImageView mOutsidePm25Arrow;
    /**
     * Shared repository instance; initParams binds it to the device and onDestroy calls destroy on
     * it.
     */
    private PurifierParamRepository mParam;
    private AirPurifierDevice mAirPurifier;
    /**
     * The what value mHandler checks; the weather callback posts AirInfo with it so the outside
     * block is painted on the handler's thread.
     */
    public static final int HANDLER_UPDATE_PM25_OUTSIDE = 1;

    private Context mContext;
    /**
     * Created lazily for the share task and set back to null once the task dismisses it, so each
     * share builds a fresh progress dialog.
     */
    public DialogFactory.IProgressDialog mProgressDialog;
    /**
     * Built once by showAlertDialog and never reset to null in this class, so the filter alert is
     * built and shown at most once per activity instance; onStop only dismisses it.
     */
    private DialogFactory.IAlertDialog mAlertDialog;

    private TextView mTemperatureValue;
    private TextView mTemperatureTitle;
    private TextView mHumidityValue;
    private TextView mHumidityTitle;

    private TextView mTotalWorkHour;
    private TextView mTotalWorkHourHint;
    private TextView mTotalWorkMetre;
    private TextView mTotalWorkMetreHint;

    private ViewGroup mFilterElementRoot;
    private View mTopFilterElementRoot;
    private View mBottomFilterElementRoot;
    private ImageView mTopFilterImg;
    private ImageView mBottomFilterImg;
    private TextView mTopFilterElementUsageTitle;
    private TextView mBottomFilterElementUsageTitle;
    private TextView mTopFilterElementUsageValue;
    private TextView mBottomFilterElementUsageValue;

    private View mFilterElementFunctionRoot;
    private TextView mFilterReplace;
    private TextView mFilterTutorial;
    private PopupWindow mGearSelectPopUpWindow;
    private GearSelectWidget mGearSelectSeekBar;
    private ScrollViewVertical mScrollRoot;
    private View mRemoteControl;
    private View mRemoteControlAuto;
    private View mRemoteControlFast;
    private View mRemoteControlPower;
    private View mRemoteControlManual;
    private View mRemoteControlSleep;
    private View mRemoteControlAutoIcon;
    private View mRemoteControlFastIcon;
    private View mRemoteControlPowerIcon;
    private View mRemoteControlManualIcon;
    private View mRemoteControlSleepIcon;
    private TextView mRemoteControlAutoTitle;
    private TextView mRemoteControlFastTitle;
    private TextView mRemoteControlPowerTitle;
    private TextView mRemoteControlManualTitle;
    private TextView mRemoteControlSleepTitle;
    /**
     * Key for every device lookup and the filter each EventBus handler applies, so events for
     * other purifiers are ignored.
     */
    private String mDevMacAddress = null;
    /**
     * UI marker values for the remote bar; they differ from the device's own mode numbers, and
     * convertMarker2Mode and convertMode2Marker translate between them. WORK_MODE_CLOSE has no
     * device mode and makes convertMarker2Mode throw.
     */
    private static final int WORK_MODE_CLOSE = 0;
    private static final int WORK_MODE_FAST = 1;
    private static final int WORK_MODE_SLEEP = 2;
    private static final int WORK_MODE_AUTO = 3;
    private static final int WORK_MODE_MANUAL = 4;

    /**
     * Bit flags combined by buildFilterLifeStatus; for example top depleted plus bottom below
     * threshold gives 8 | 1 = 9, and a mask of 0 means no filter needs attention.
     */
    private static final int BOTTOM_LOWER_THRESHOLD = 1;
    private static final int BOTTOM_DEPLETE = 2;
    private static final int TOP_LOWER_THRESHOLD = 4;
    private static final int TOP_DEPLETE = 8;

    /* 用户设置档位 */
    private static class WorkModeManual{
        /**
         * Gear constants in device order: view index 0 (top of the seek bar) is gear 6 and index 5
         * is gear 1, because both conversions compute WORK_MODE_GEAR_MAX minus the input.
         */
        private static final int WORK_MODE_MANUAL_1 = 6;
        private static final int WORK_MODE_MANUAL_2 = 5;
        private static final int WORK_MODE_MANUAL_3 = 4;
        private static final int WORK_MODE_MANUAL_4 = 3;
        private static final int WORK_MODE_MANUAL_5 = 2;
        private static final int WORK_MODE_MANUAL_6 = 1;
        private static final int WORK_MODE_GEAR_MAX = 6;
        private static final int WORK_MODE_GEAR_DEFAULT = 3;
        /**
         * Accepts view indexes 0 to 6 and throws for anything outside; index 6 maps to gear 0,
         * index 2 to gear 4.
         */
        private static int viewIndex2Gear(int viewIndex){
            if (viewIndex > WORK_MODE_GEAR_MAX || viewIndex < 0){
                throw new IllegalArgumentException("wrong viewIndex : " + viewIndex);
            }
            return WORK_MODE_GEAR_MAX - viewIndex;
        }
        /**
         * Gears 1 to 6 map to indexes 5 to 0; gear 0, a negative gear or one above 6 is logged and
         * falls back to index 3, which shows as gear 3.
         */
        private static int gear2viewIndex(int gear){
            if (gear > WORK_MODE_MANUAL_1 || gear <=0){
                LogUtil.e(" gear is : " + gear);
                return WORK_MODE_GEAR_DEFAULT;
            }
            return WORK_MODE_GEAR_MAX - gear;
        }
    }
    /**
     * Order matters here: the device must be resolved and initParams must set mAirPurifier before
     * findView and initView, because every init step reads from it, and updateOutsidePM25 needs
     * mSky and the outside views found first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.purifier_main_activity);
        Intent intent = getIntent();
        mDevMacAddress = intent.getStringExtra("DEVICE_MAC_ADDR");
        LogUtil.e(String.format("Purifier mac : %s",mDevMacAddress));
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mDevMacAddress);
        // Finishing here leaves mAirPurifier and mParam null, which is why onDestroy checks both
        // before using them.
        if (device == null){
            finish();
            return;
        }
        initParams(device);
        findView();
        updateOutsidePM25();
        initView();

        // Paired with stopRateMode in onDestroy, so the fast rate mode lasts for the whole life of
        // this screen.
        mAirPurifier.startFastRateMode();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both guards cover the early finish in onCreate when the MAC does not resolve to a
        // device.
        if (mAirPurifier != null){
            mAirPurifier.stopRateMode();
        }
        if (mParam != null){
            mParam.destroy();
        }
        releaseObject();
    }
    @Override
    public void finish() {
        // Every finish, including the title bar back button and the early exits in onCreate and
        // onStart, goes through here and plays the sub-screen exit transition.
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    @Override
    protected void onStart() {
        // The device is checked again because it can be removed from ChxDeviceManager while the
        // screen is stopped; in that case the screen closes without registering on EventBus.
        super.onStart();
        if (!isDeviceExist()){
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        // A full refresh with every index the device knows about makes up for updates missed while
        // the screen was stopped and unregistered.
        updateAll(mAirPurifier.getDPIndexList());
        // Pending command records are dropped because echoes that arrived while unregistered were
        // never matched; stale entries would make canBeGiveUp misjudge later reports.
        mSendWorkModeList.clear();
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the register in onStart; the alert dialog is dismissed but
        // kept, so it will not be built or shown again.
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mAlertDialog != null && mAlertDialog.isShowing()){
            mAlertDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnPurifierHasAllDp(PurifierDeviceHasAllDpEvent event){
        if (!event.getMacAddress().equals(mDevMacAddress)){
            return;
        }
        // 设备所有dp有效
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event){
        String mac = event.getMacAddress();
        if (mac.equals(mDevMacAddress)){
            LogUtil.d("OnDataPointUpdateEvent mac:"+mDevMacAddress +"; dp: " + event.getDPList());
            updateAll(event.getDPList());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDeviceRunStateEvent(DeviceRunStateEvent event) {
        String mac = event.getMacAddress();
        if (mac.equals(mDevMacAddress)){
            updateWorkInfo();
        }
    }

    /**
     * Same lookup as onCreate; true while ChxDeviceManager still holds a device for
     * mDevMacAddress.
     */
    private boolean isDeviceExist() {
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mDevMacAddress);
        return (device != null);
    }

    /**
     * mAirPurifier is whatever the repository hands back after init, so the screen and any other
     * users of the repository share one device object.
     */
    private void initParams(ChxDevice device){
        mParam = PurifierParamRepository.getInstance();
        mParam.init(device);
        mAirPurifier = mParam.getDevice();
    }
    private void findView() {
        mTitleBarTitle = (SmartisanComboTitleBar)findViewById(R.id.main_title_bar_root);
        mSky = findViewById(R.id.main_content_sensor_root);
        mHouse = (ImageView)findViewById(R.id.purifier_main_house);
        mOfflineHintRoot = (ViewGroup)findViewById(R.id.purifier_offline_hint);
        mOfflineHint = (TextView)findViewById(R.id.purifier_offline_hint_text);
        mMaskRemoteControl =  findViewById(R.id.main_remoteControl_mask);
        mScrollRoot = (ScrollViewVertical)findViewById(R.id.main_content_root);
        mRemoteControl = findViewById(R.id.main_remoteControl);
        mRemoteControlAuto = findViewById(R.id.main_remoteControl_auto);
        mRemoteControlAutoTitle = (TextView)findViewById(R.id.main_remoteControl_auto_title);
        mRemoteControlAutoIcon =  findViewById(R.id.main_remoteControl_auto_icon);
        mRemoteControlFast = findViewById(R.id.main_remoteControl_fast);
        mRemoteControlFastTitle = (TextView)findViewById(R.id.main_remoteControl_fast_title);
        mRemoteControlFastIcon = findViewById(R.id.main_remoteControl_fast_icon);
        mRemoteControlPower = findViewById(R.id.main_remoteControl_power);
        mRemoteControlPowerTitle = (TextView)findViewById(R.id.main_remoteControl_power_title);
        mRemoteControlPowerIcon = findViewById(R.id.main_remoteControl_power_icon);
        mRemoteControlManual = findViewById(R.id.main_remoteControl_manual);
        mRemoteControlManualTitle = (TextView)findViewById(R.id.main_remoteControl_manual_title);
        mRemoteControlManualIcon = findViewById(R.id.main_remoteControl_manual_icon);
        mRemoteControlSleep = findViewById(R.id.main_remoteControl_sleep);
        mRemoteControlSleepTitle = (TextView)findViewById(R.id.main_remoteControl_sleep_title);
        mRemoteControlSleepIcon = findViewById(R.id.main_remoteControl_sleep_icon);

        mSensorOutsideRoot = findViewById(R.id.main_content_outsideRoom_pm25);
        mOutsidePm25Value = (TextView)findViewById(R.id.main_content_outsideRoom_pm25_value_tv);
        mOutsidePm25Title = (TextView)findViewById(R.id.main_content_outsideRoom_pm25_title);
        mOutsidePm25Arrow = (ImageView)findViewById(R.id.main_content_outsideRoom_arrow);
        mInsidePm25Value = (TextView)findViewById(R.id.main_content_insideRoom_pm25Value);
        mInsidePm10Value = (TextView)findViewById(R.id.main_content_insideRoom_p10mValue);
        mInsidePm25Title = (TextView)findViewById(R.id.main_content_insideRoom_pm25Title);
        mInsidePm10Title = (TextView)findViewById(R.id.main_content_insideRoom_pm10Title);

        mTemperatureValue = (TextView)findViewById(R.id.main_content_insideRoom_temper_value);
        mTemperatureTitle = (TextView)findViewById(R.id.main_content_insideRoom_temper_title);
        mHumidityValue = (TextView)findViewById(R.id.main_content_insideRoom_humidity_value);
        mHumidityTitle = (TextView)findViewById(R.id.main_content_insideRoom_humidity_title);

        mTotalWorkHour = (TextView)findViewById(R.id.main_content_workResult_total_hour_value);
        mTotalWorkMetre = (TextView)findViewById(R.id.main_content_workResult_total_cube_value);

        mTotalWorkHourHint = (TextView)findViewById(R.id.main_content_workResult_total_hour_hint);
        mTotalWorkMetreHint = (TextView)findViewById(R.id.main_content_workResult_total_cube_hint);

        mFilterElementRoot = (ViewGroup)findViewById(R.id.main_content_filter_element);
        mTopFilterElementRoot = findViewById(R.id.main_content_top_filter);
        mBottomFilterElementRoot =findViewById(R.id.main_content_bottom_filter);
        mTopFilterImg = (ImageView)findViewById(R.id.main_content_top_filter_img);
        mBottomFilterImg = (ImageView)findViewById(R.id.main_content_bottom_filter_img);

        mTopFilterElementUsageTitle = (TextView)findViewById(R.id.main_content_top_filter_title);
        mBottomFilterElementUsageTitle = (TextView)findViewById(R.id.main_content_bottom_filter_title);
        mTopFilterElementUsageValue = (TextView)findViewById(R.id.main_content_top_filter_value);
        mBottomFilterElementUsageValue = (TextView)findViewById(R.id.main_content_bottom_filter_value);

        mFilterElementFunctionRoot = findViewById(R.id.main_filterElement_function_root);
        mFilterReplace = (TextView)findViewById(R.id.main_filterElement_function_replace);
        mFilterTutorial = (TextView)findViewById(R.id.main_filterElement_function_tutorial);

   }
    /**
     * Each init step paints from the values the device holds now; later changes arrive through
     * updateAll. initRemoteControlBar also builds the gear popup up front.
     */
    private void initView() {
        initTitleBar();
        initSensorBlockInside();
        initChart();
        initTotalPurify();
        initFilterElement();
        initFilterFunction();
        initRemoteControlBar();
    }
    /**
     * The right button list is read by position: index 0 is wired as share and index 1 as
     * settings.
     */
    private void initTitleBar() {
        WorkAroundUtil.fixComboTitlePosition(mTitleBarTitle, R.id.mid_container);
        mTitleBarTitle.setSecondaryBarShadowVisibility(false);
        mTitleBarTitle.setTitleShadowVisibility(false);
        mTitleBarTitle.setCenterContentText(mParam.getDevice().getName());
        mTitleBarTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SmartisanButton shareButton = mTitleBarTitle.getRightButtonList().get(0);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces rapid taps so only one share task starts; the same debounce also
                // rate-limits updateWorkInfo.
                if (AndroidUtil.isUserJustClicked()){
                    return;
                }
                createImageAndShare(findViewById(R.id.share_content_root));
            }
        });

        SmartisanButton settingButton = mTitleBarTitle.getRightButtonList().get(1);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PurifierSettingMainActivity.class);
                startActivity(intent);
                ActivitySwitchUtil.enterSub(PurifierMainActivity.this);
            }
        });
        if (Config.DEBUG_OPERATION){
            mTitleBarTitle.setOnClickListener(new View.OnClickListener() {
                // The counter lives in this listener instance; every third tap on the title bar
                // opens the debug datapoint screen and restarts the count.
                int mDebugClickCnt = 0;
                @Override
                public void onClick(View v) {
                    mDebugClickCnt++;
                    if (mDebugClickCnt == 3){
                        mDebugClickCnt = 0;
                        DebugPurifierDPActivity.start(PurifierMainActivity.this,mAirPurifier.getMacAddress());
                    }
                }
            });
        }
    }


    /**
     * When offline, the house switches to its power-off look, the hint and a mask over the remote
     * bar appear, and the remote buttons, title bar right buttons and outside sensor click are
     * disabled; going back online does not repaint the house, which waits for the next
     * updateInsidePM25.
     */
    private void updateDeviceConnectState() {
        int visible = View.VISIBLE;
        boolean isConnect = mAirPurifier.isConnection();
        if (!isConnect) {
            setPurifierUI2PowerOff();
            // In debug builds the hint also shows the raw connection state after the text.
            if (Config.DEBUG_OPERATION) {
                String msg = getString(R.string.purifier_offline_hint);
                String state = String.valueOf(mAirPurifier.getConnectionState());
                mOfflineHint.setText(String.format("%s %s", msg, state));
            }
        }
        mOfflineHintRoot.setVisibility(isConnect ? View.GONE : View.VISIBLE);
        mTitleBarTitle.setRightButtonEnable(isConnect);
        visible = isConnect ? View.GONE : View.VISIBLE;
        mMaskRemoteControl.setVisibility(visible);
        mRemoteControl.setEnabled(isConnect);
        mRemoteControlFast.setEnabled(isConnect);
        mRemoteControlAuto.setEnabled(isConnect);
        mRemoteControlSleep.setEnabled(isConnect);
        mRemoteControlManual.setEnabled(isConnect);
        mRemoteControlPower.setEnabled(isConnect);
        mSensorOutsideRoot.setClickable(isConnect);
    }

    /**
     * The outside block opens the weather screen only when its text is not the level_default
     * placeholder, which getWeatherInfoFailed and negative readings set; otherwise the tap repeats
     * the failure toast and styling.
     */
    private void initSensorBlockInside() {
        updateHumidity();
        updateTemperature();
        updateInsidePM25();
        updateInsidePM10();
        mSensorOutsideRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String outsidePm25 = mOutsidePm25Value.getText().toString();
                // The decision rests on the displayed text rather than on any stored weather
                // result.
                boolean weatherValid = !TextUtils.equals(outsidePm25, getString(R.string.level_default));
                if (weatherValid) {
                    Intent intent = new Intent();
                    String mac = mDevMacAddress;
                    intent.putExtra("DEVICE_MAC_ADDR",mac);
                    intent.setClass(mContext, WeatherActivity.class);
                    startActivity(intent);
                    ActivitySwitchUtil.enterSub((Activity)mContext);
                }else {
                    getWeatherInfoFailed();
                }
            }
        });
    }
    private void updateInsidePM10() {
        int pm10 = mAirPurifier.getFacName_PM10();
        LogUtil.d("pm10 : " + pm10 );
        mInsidePm10Value.setText(String.valueOf(pm10));
    }
    private void updateHumidity() {
        int humidity =  mAirPurifier.getHumidity();
        LogUtil.d("humidity : " + humidity );
        mHumidityValue.setText(humidity +"%");
    }
    private void updateTemperature() {
        int temperature = mAirPurifier.getTemperature();
        LogUtil.d("temperature : " + temperature );
        mTemperatureValue.setText(temperature + "℃");
    }
    /**
     * The fetch uses the city id from the device's extra property; without a property no request
     * is made and the outside block keeps whatever it already shows.
     */
    private void updateOutsidePM25() {
        WeatherInfoHelper helper = WeatherInfoHelper.getHelper();
        AirInfoCallback callback = new AirInfoCallback() {
            @Override
            public void onCallBack(AirInfo airInfo) {
                Message msg = new Message();
                msg.what = HANDLER_UPDATE_PM25_OUTSIDE;
                msg.obj = airInfo;
                // Success is posted through mHandler so the views are changed by the handler;
                // failure calls getWeatherInfoFailed directly from the callback.
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Throwable e) {
                getWeatherInfoFailed();
            }
        };
        AirPurifierExtraProperty property = mAirPurifier.getProperty();
        if (property != null) {
            helper.doGetAirInfo(property.device_cityid, callback);
        }
    }

    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the activity,
     * which is the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_UPDATE_PM25_OUTSIDE){
                AirInfo airInfo = (AirInfo) msg.obj;
                // A null result or missing info section is handled like a failed fetch, with toast
                // and placeholder.
                if (airInfo == null) {
                    LogUtil.d("weatherInfo is null");
                    getWeatherInfoFailed();
                    return;
                }
                AirInfo.DataBean.AirBean.InfoBeanX infoBeanX= airInfo.getData().getAir().getInfo();
                if (infoBeanX == null) {
                    LogUtil.d("infoBeanX is null : " + airInfo.toString());
                    getWeatherInfoFailed();
                    return;
                }
                int pm25 = infoBeanX.getPm2_5();
                // A negative reading is shown as the placeholder and painted like the 36 to 74
                // band, but without the failure toast.
                String pm25Str = (pm25 < 0)? getString(R.string.level_default):String.valueOf(pm25);
                mOutsidePm25Value.setText(pm25Str);
                Resources res = getResources();
                // Bands for the sky: up to 35 uses sky_0 with green text, 36 to 74 sky_1, 75 to
                // 115 sky_2, 116 to 150 sky_3, 151 to 250 sky_4 and above sky_5, all but the first
                // with white text; for example 80 picks sky_2.
                if (pm25 < 0) {
                    mSky.setBackground(res.getDrawable(R.drawable.purifier_main_sky_1));
                    changeOutSidePm25TextColor(false);
                } else if (pm25 <= 35) {
                    mSky.setBackground(res.getDrawable(R.drawable.purifier_main_sky_0));
                    changeOutSidePm25TextColor(true);
                } else if (pm25 <= 74) {
                    mSky.setBackground(res.getDrawable(R.drawable.purifier_main_sky_1));
                    changeOutSidePm25TextColor(false);
                } else if (pm25 <= 115) {
                    mSky.setBackground(res.getDrawable(R.drawable.purifier_main_sky_2));
                    changeOutSidePm25TextColor(false);
                } else if (pm25 <= 150) {
                    mSky.setBackground(res.getDrawable(R.drawable.purifier_main_sky_3));
                    changeOutSidePm25TextColor(false);
                } else if (pm25 <= 250) {
                    mSky.setBackground(res.getDrawable(R.drawable.purifier_main_sky_4));
                    changeOutSidePm25TextColor(false);
                } else {
                    mSky.setBackground(res.getDrawable(R.drawable.purifier_main_sky_5));
                    changeOutSidePm25TextColor(false);
                }
            }
        }
    };
    /**
     * Failure look: a toast, the sky_1 background, the placeholder text and white outside texts.
     */
    private void getWeatherInfoFailed() {
        ToastShowUtil.showSingleSmartisanToast(mContext,R.string.get_weather_info_failure_toast,Toast.LENGTH_SHORT);
        mSky.setBackground(getResources().getDrawable(R.drawable.purifier_main_sky_1));
        mOutsidePm25Value.setText(R.string.level_default);
        changeOutSidePm25TextColor(false);
    }

    /**
     * Only the house image and the inside text colour change; the values themselves stay as last
     * shown.
     */
    private void setPurifierUI2PowerOff() {
        Resources res = getResources();
        mHouse.setBackground(res.getDrawable(R.drawable.purifier_house_close));
        changeInsideTextColor(R.color.purifier_main_textColor_white);
    }
    /**
     * The value is written before the power check, so the number still updates while the purifier
     * is off and only the colouring is skipped.
     */
    private void updateInsidePM25() {
        int insidePm25 = mAirPurifier.getFacName_PM25();
        String insidePM25 = String.valueOf(insidePm25);
        LogUtil.d("insidePm25 : " + insidePM25 );
        Resources res = getResources();
        mInsidePm25Value.setText(insidePM25);
        boolean isPowerOn = mAirPurifier.isDevicePowerOn();
        if (!isPowerOn){
            setPurifierUI2PowerOff();
            return;
        }
        // With power on, up to 74 is green, 75 to 150 yellow and above 150 red; for example 120
        // gives the yellow house. A negative reading while powered on throws, and the exception
        // leaves through whichever event handler called this.
        if (insidePm25 < 0) {
            throw new IllegalArgumentException("pm25 : " + insidePm25);
        } else if (insidePm25 <= 35) {
            mHouse.setBackground(res.getDrawable(R.drawable.purifier_house_green));
            changeInsideTextColor(R.color.purifier_house_inside_textColor_green);
        } else if (insidePm25 <= 74) {
            mHouse.setBackground(res.getDrawable(R.drawable.purifier_house_green));
            changeInsideTextColor(R.color.purifier_house_inside_textColor_green);
        } else if (insidePm25 <= 115) {
            mHouse.setBackground(res.getDrawable(R.drawable.purifier_house_yellow));
            changeInsideTextColor(R.color.purifier_house_inside_textColor_yellow);
        } else if (insidePm25 <= 150) {
            mHouse.setBackground(res.getDrawable(R.drawable.purifier_house_yellow));
            changeInsideTextColor(R.color.purifier_house_inside_textColor_yellow);
        } else if (insidePm25 <= 250) {
            mHouse.setBackground(res.getDrawable(R.drawable.purifier_house_red));
            changeInsideTextColor(R.color.purifier_house_inside_textColor_red);
        } else {
            mHouse.setBackground(res.getDrawable(R.drawable.purifier_house_red));
            changeInsideTextColor(R.color.purifier_house_inside_textColor_red);
        }
    }
    /**
     * Takes a colour resource id and applies it to all eight inside titles and values, so the
     * whole inside block always shares one colour.
     */
    private void changeInsideTextColor(int id) {
        int color = getResources().getColor(id);
        mInsidePm25Title.setTextColor(color);
        mInsidePm25Value.setTextColor(color);
        mInsidePm10Title.setTextColor(color);
        mInsidePm10Value.setTextColor(color);

        mTemperatureTitle.setTextColor(color);
        mTemperatureValue.setTextColor(color);
        mHumidityTitle.setTextColor(color);
        mHumidityValue.setTextColor(color);
    }
    /**
     * The outside title, value and arrow switch together between the green and white variants.
     */
    private void changeOutSidePm25TextColor(boolean isGreen) {
        if (isGreen) {
            mOutsidePm25Title.setTextColor(getResources().getColor(R.color.purifier_main_textColor_green));
            mOutsidePm25Arrow.setBackground(getResources().getDrawable(R.drawable.purifier_main_arrow_green));
            mOutsidePm25Value.setTextColor(getResources().getColor(R.color.purifier_main_textColor_green));
        } else {
            mOutsidePm25Title.setTextColor(getResources().getColor(R.color.purifier_main_textColor_white));
            mOutsidePm25Arrow.setBackground(getResources().getDrawable(R.drawable.purifier_main_arrow_white));
            mOutsidePm25Value.setTextColor(getResources().getColor(R.color.purifier_main_textColor_white));
        }
    }
    private void initChart() {
    }

    /**
     * Paints the totals from values cached on the device, without any network request.
     */
    private void initTotalPurify() {
        updateWorkInfo(mAirPurifier.getTotalHours(),mAirPurifier.getTotalCube());
    }

    /**
     * The debounce also drops calls that come right after a user tap. A device without run state
     * is read through the virtual device request, otherwise through the device property request.
     */
    private void updateWorkInfo() {
        //抖动保护，减少请求次数。
        if (AndroidUtil.isUserJustClicked()){
            return;
        }
        if (mAirPurifier.getRunState() == null){
            syncWorkInfoByVDevice();
        }else {
            syncWorkInfoByProperty();
        }
    }
    private void syncWorkInfoByVDevice() {
        mAirPurifier.getVDeviceData(new RESTfulCallback<GetVDeviceResponse>() {
            @Override
            public void onStart() {
                LogUtil.d("getVDeviceData onStart");
            }
            @Override
            public void onResponse(int code, GetVDeviceResponse getVDeviceResponse) {
                LogUtil.d("getVDeviceData onResponse status: " + code + "; response: " + getVDeviceResponse);
                // Only an HTTP 200 with a body updates the totals; errors are logged and the texts
                // keep their previous values.
                if (code == HttpURLConnection.HTTP_OK && getVDeviceResponse != null){
                    int workHour = getVDeviceResponse.getRunningHour();
                    int cube = getVDeviceResponse.getFilterAirCube();
                    updateWorkInfo(workHour,cube);
                }
            }
            @Override
            public void onError(int code, String error) {
                LogUtil.d("getVDeviceData onError code: " + code + "; info: " + error);
            }
        });
    }
    /**
     * The property request runs on a new thread and the result is delivered on the main thread. A
     * non-200 response or a property without run state still emits (0, 0), which shows zeros with
     * placeholder hints; an exception thrown in subscribe reaches the empty onError and changes
     * nothing.
     */
    private void syncWorkInfoByProperty() {
        Observable.create(new ObservableOnSubscribe<TwoTuple>() {
            @Override
            public void subscribe(ObservableEmitter<TwoTuple> e) throws Exception {
                Response<String> response = ChxRestful.getInstance().getDeviceProperty(mAirPurifier.getProductId(),mAirPurifier.getDeviceId());
                int code = response.code();
                int workHour = 0;
                int cube = 0;
                if (code == HttpURLConnection.HTTP_OK) {
                    AirPurifierExtraProperty property = JsonUtil.fromJson(response.body(),AirPurifierExtraProperty.class);
                    if (property != null && property.getRunState() != null){
                        workHour = property.getRunState().getWorkHours();
                        cube = property.getRunState().assess_gear.getCubicMeter();
                    }
                }
                // The tuple is raw, so onNext casts each side back to int.
                TwoTuple tuple = new TwoTuple<Integer,Integer>(workHour,cube);
                e.onNext(tuple);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TwoTuple>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(TwoTuple twoTuple) {
                int workHour = (int) twoTuple.first;
                int cube = (int)twoTuple.second;
                updateWorkInfo(workHour,cube);
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }
        });
    }
    private void updateWorkInfo(int workHour,int cube) {
        // Integer division, so for example 990 gives 3 and anything below 330 gives 0.
        int day =  cube/330;

        // A zero hour or day count is shown as the placeholder inside the hint text, while the
        // main hour and cube texts still show the raw numbers, including 0.
        String hour = workHour == 0 ? mContext.getString(R.string.level_default): String.valueOf(workHour);
        String days = day == 0 ? mContext.getString(R.string.level_default): String.valueOf(day);

        mTotalWorkHour.setText(String.valueOf(workHour));
        mTotalWorkHourHint.setText(getString(R.string.total_purifier_air_time_hint,hour));
        mTotalWorkMetre.setText(String.valueOf(cube));
        mTotalWorkMetreHint.setText(getString(R.string.total_purifier_air_cube_hint,days));
    }

    /**
     * Existence is applied before life so each life update sees the current existence state; life
     * texts are written only for filters that exist.
     */
    private void initFilterElement() {
        updateFilterTopExist();
        updateFilterTopLifeRemainingTime();
        updateFilterBottomExist();
        updateFilterBottomLifeRemainingTime();
    }
    /**
     * Handles the three layouts with at least one filter: bottom only gets single-filter padding
     * and the top filter's margin so it takes the top slot, top only gets single-filter padding,
     * and both get the two-filter padding and margin. With neither filter the padding and margins
     * are left as they were.
     */
    private void updateFilterDimens() {
        Resources res = getResources();
        boolean topFilterExist = isTopFilterExist();
        boolean bottomFilterExist = isBottomFilterExist();

        int pL = mFilterElementRoot.getPaddingLeft();
        int pR = mFilterElementRoot.getPaddingRight();
        int pB = mFilterElementRoot.getPaddingBottom();

        if (!topFilterExist && bottomFilterExist){
            mFilterElementRoot.setPadding(pL,res.getDimensionPixelSize(R.dimen.main_content_filter_element_paddingTop_single),pR,pB);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBottomFilterElementRoot.getLayoutParams();
            params.topMargin = res.getDimensionPixelSize(R.dimen.main_content_top_filter_marginTop);
            mBottomFilterElementRoot.setLayoutParams(params);
        }else if (topFilterExist && !bottomFilterExist){
            mFilterElementRoot.setPadding(pL,res.getDimensionPixelSize(R.dimen.main_content_filter_element_paddingTop_single),pR,pB);
        }else if (topFilterExist && bottomFilterExist){
            mFilterElementRoot.setPadding(pL,res.getDimensionPixelSize(R.dimen.main_content_filter_element_paddingTop_both),pR,pB);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBottomFilterElementRoot.getLayoutParams();
            params.topMargin = res.getDimensionPixelSize(R.dimen.main_content_bottom_filter_marginTop);
            mBottomFilterElementRoot.setLayoutParams(params);
        }
    }
    /**
     * The root and the image are hidden together, and GONE removes them from layout so
     * updateFilterDimens can reposition the other filter.
     */
    private void updateFilterTopExist() {
        boolean topExist = isTopFilterExist();
        LogUtil.d("top exist : " + topExist);
        mTopFilterElementRoot.setVisibility((topExist)?View.VISIBLE:View.GONE);
        mTopFilterImg.setVisibility((topExist)?View.VISIBLE:View.GONE);
    }
    private void updateFilterBottomExist() {
        boolean bottomExist = isBottomFilterExist();
        LogUtil.d("bottom exist : " + bottomExist);
        mBottomFilterElementRoot.setVisibility((bottomExist)?View.VISIBLE:View.GONE);
        mBottomFilterImg.setVisibility((bottomExist)?View.VISIBLE:View.GONE);
    }
    /**
     * The fraction is truncated to a whole percent, so 0.379 shows "37%"; colour follows
     * FILTER_LIFE_TIME_THRESHOLD.
     */
    private void updateFilterBottomLifeRemainingTime() {
        if (isBottomFilterExist()){
            float bottomLife = mAirPurifier.getBottomFilterLifePercent();
            boolean isBottomLow = (bottomLife <= FILTER_LIFE_TIME_THRESHOLD);
            int realBottomLifeTime = (int)(bottomLife*100);
            String bottomLifeValue = String.format("%d%%",realBottomLifeTime);
            LogUtil.d("realBottomLifeTime : " + realBottomLifeTime + " bottomExist : " +isBottomFilterExist());
            mBottomFilterElementUsageTitle.setTextColor((isBottomLow) ? getResources().getColor(R.color.purifier_main_textColor_red) : getResources().getColor(R.color.purifier_main_textColor_green));
            mBottomFilterElementUsageValue.setTextColor((isBottomLow) ? getResources().getColor(R.color.purifier_main_textColor_red) : getResources().getColor(R.color.purifier_main_textColor_green));
            mBottomFilterElementUsageValue.setText(bottomLifeValue);
        }
    }



    /**
     * Same rules as the bottom filter, reading the top life through getTopFilterRemainingLife.
     */
    private void updateFilterTopLifeRemainingTime() {
        if (isTopFilterExist()){
            float topLife = mAirPurifier.getTopFilterRemainingLife();
            boolean isTopLow = (topLife <= FILTER_LIFE_TIME_THRESHOLD);
            int realTopLifeTime = (int)(topLife*100);
            String topLifeValue = String.format("%d%%",realTopLifeTime);
            LogUtil.d("realTopLifeTime : " + realTopLifeTime + " TopExist : " +isTopFilterExist());
            mTopFilterElementUsageTitle.setTextColor((isTopLow) ? getResources().getColor(R.color.purifier_main_textColor_red) : getResources().getColor(R.color.purifier_main_textColor_green));
            mTopFilterElementUsageValue.setTextColor((isTopLow) ? getResources().getColor(R.color.purifier_main_textColor_red) : getResources().getColor(R.color.purifier_main_textColor_green));
            mTopFilterElementUsageValue.setText(topLifeValue);
        }
    }


    /**
     * Both buttons pass the current filter mask; the tutorial opens the change-filter screen and
     * replace opens the buy-filter screen, each with the sub-screen enter transition.
     */
    private void initFilterFunction() {
        mFilterTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = getFilterLifeStatus();
                startChangeFilterActivity(status);
                ActivitySwitchUtil.enterSub(PurifierMainActivity.this);
            }
        });
        mFilterReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = getFilterLifeStatus();
                startFilterByType(status);
                ActivitySwitchUtil.enterSub(PurifierMainActivity.this);
            }
        });
    }

    /**
     * A filter counts as present only when the device reports it and does not flag it as illegal;
     * an illegal filter is hidden like a missing one.
     */
    private boolean isBottomFilterExist() {
        return mAirPurifier.isExistBottomFilter() && !mAirPurifier.isIllegalBottomFilter();
    }

    private boolean isTopFilterExist() {
        return mAirPurifier.isExistTopFilter() && !mAirPurifier.isIllegalTopFilter();
    }

    /**
     * Each mode button sends the command first and then moves the marker at once, without waiting
     * for the device; the device's report on datapoint 32 later confirms or corrects it.
     */
    private void initRemoteControlBar() {
        buildGearSelectPopUpWindow();
        mRemoteControl.setClickable(true);
        mRemoteControlPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Power off records the current mode through
                // setRemoteControlMarker(WORK_MODE_CLOSE); power on restores that mode, which
                // starts as WORK_MODE_AUTO before any power-off.
                boolean powerState = mAirPurifier.isDevicePowerOn();
                if (powerState){
                    mAirPurifier.setPowerOn(false);
                    setRemoteControlMarker(WORK_MODE_CLOSE);
                }else {
                    // setWorkMode sends power on again after the mode, so the device gets both the
                    // power and the mode command.
                    mAirPurifier.setPowerOn(true);
                    setWorkMode(convertMarker2Mode(mLastWorkModeBeforePowerOn));
                    setRemoteControlMarker(mLastWorkModeBeforePowerOn);
                }
            }
        });
        mRemoteControlFast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkMode(convertMarker2Mode(WORK_MODE_FAST));
                setRemoteControlMarker(WORK_MODE_FAST);
            }
        });
        mRemoteControlSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkMode(convertMarker2Mode(WORK_MODE_SLEEP));
                setRemoteControlMarker(WORK_MODE_SLEEP);
            }
        });
        mRemoteControlAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkMode(convertMarker2Mode(WORK_MODE_AUTO));
                setRemoteControlMarker(WORK_MODE_AUTO);
            }
        });
        // Returning false leaves the long press unconsumed, so the normal click may also run;
        // showManualGearSelectWindow dismisses any open popup first, so a second call simply shows
        // it again.
        mRemoteControlManual.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickRemoteControlManual();
                return false;
            }
        });
        mRemoteControlManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRemoteControlManual();
            }
        });
    }

    /**
     * Shows the gear popup and switches the device to manual mode; gear changes then come from the
     * popup's seek bar.
     */
    private void clickRemoteControlManual() {
        showManualGearSelectWindow();
        setWorkMode(convertMarker2Mode(WORK_MODE_MANUAL));
        setRemoteControlMarker(WORK_MODE_MANUAL);
    }

    /**
     * Reads from the private preferences file and key both named PREF_MARK_CHANGE_TIME, returning
     * 0 when nothing was stored.
     */
    public int getManualMarkChangeTime() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_MARK_CHANGE_TIME,MODE_PRIVATE);
        return preferences.getInt(PREF_MARK_CHANGE_TIME,0);
    }
    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public boolean setManualMarkChangeTime(int val) {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF_MARK_CHANGE_TIME,MODE_PRIVATE);
        return preferences.edit().putInt(PREF_MARK_CHANGE_TIME,val).commit();
    }

    /**
     * Builds the popup if needed, closes any open one and syncs the seek bar with the device gear
     * before showing it under the manual button.
     */
    private void showManualGearSelectWindow() {
        buildGearSelectPopUpWindow();
        dismissManualGearSelectWindow();
        updateGear();
        Resources res = getResources();
        int ofsX = res.getDimensionPixelSize(R.dimen.gear_select_seekBar_xOffset);
        int ofsY =  res.getDimensionPixelSize(R.dimen.gear_select_seekBar_yOffset);
        LogUtil.d("Offset : " + ofsX + " : " + ofsY);
        // On API 23 and lower the vertical offset is negated, so the same dimension lands the
        // popup on the other side of the anchor's edge.
        if(Build.VERSION.SDK_INT <= 23 ) {
            ofsY = -ofsY;
        }
        mGearSelectPopUpWindow.showAsDropDown(mRemoteControlManual,ofsX,ofsY);
    }
    private void dismissManualGearSelectWindow() {
        if ( mGearSelectPopUpWindow  != null &&  mGearSelectPopUpWindow.isShowing()){
            mGearSelectPopUpWindow.dismiss();
        }
    }
    /**
     * Idempotent: the popup and seek bar are created once and reused, so the marker listener is
     * attached only once.
     */
    private void buildGearSelectPopUpWindow() {
        if (mGearSelectPopUpWindow != null){
            return;
        }
        View popView = LayoutInflater.from(mContext).inflate(R.layout.gear_select_popupwindow, null);
        popView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initGearSelectSeekBar(popView);
        int width = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();
        mGearSelectPopUpWindow = new PopupWindow(popView, width,height);
        mGearSelectPopUpWindow.setFocusable(true);
        mGearSelectPopUpWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with the focusable and outside-touchable
        // flags, touches outside the window dismiss it.
        mGearSelectPopUpWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Converts the device gear with gear2viewIndex, so an out-of-range gear shows index 3 instead
     * of failing.
     */
    private void updateGear(){
        int gear = mAirPurifier.getGear();
        int viewIndex = WorkModeManual.gear2viewIndex(gear);
        LogUtil.d(String.format(TAG_FILTER_FAST+ " >>>> updateNativeGear %s <<<<",viewIndex));
        if (mGearSelectSeekBar != null){
            mGearSelectSeekBar.setMarker(viewIndex,false);
        }
    }

    private void initGearSelectSeekBar(View v) {
        mGearSelectSeekBar = (GearSelectWidget)v.findViewById(R.id.gear_select_seek_bar);
        mGearSelectSeekBar.setOnMarkerChangeListener(new TickMarkVerticalView.OnMarkerChangeListener() {
            @Override
            public void onMarkerChanged(int gearViewIndex) {
                int gear = WorkModeManual.viewIndex2Gear(gearViewIndex);
                mAirPurifier.setGear(gear, mSetGearCallback);
                VibratorUtil.sendEffect(mContext, 20);
            }
        });
        View windowShadow = v.findViewById(R.id.gear_select_shadow);
        // Tapping the shadow area dismisses the popup.
        windowShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGearSelectPopUpWindow != null && mGearSelectPopUpWindow.isShowing()){
                    mGearSelectPopUpWindow.dismiss();
                }
            }
        });
        // An empty listener makes the content clickable, so taps on it are consumed and do
        // nothing.
        v.findViewById(R.id.gear_select_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    /**
     * Records completed gear commands in mSendWorkModeList as gear plus 10, so gear 4 is stored as
     * 14; mPreMode only remembers this callback's last record and is not cleared with the list in
     * onStart, so sending the same gear again adds nothing.
     */
    CallbackListener<XLinkDataPoint> mSetGearCallback = new CallbackListener<XLinkDataPoint>() {
        int mPreMode = -1;
        @Override
        public void onStart() {

        }
        @Override
        public void onComplete(XLinkDataPoint dp) {
            // 37: 档位数据点
            if (dp.getIndex() == 37){
                int gear = NumUtil.byteArrayToInt((byte[]) dp.getValue());
                int tempMode = covertGearToWorkMode(gear);
                if (mPreMode != tempMode){
                    mPreMode = tempMode;
                    mSendWorkModeList.add(tempMode);
                    LogUtil.d(String.format(TAG_FILTER_FAST+ " SetGearMode.onComplete; add mode %s; list:%s",tempMode,dumpList()));
                }else {
                    //重复档位不入队列
                    LogUtil.d(String.format(TAG_FILTER_FAST+ " SetGearMode.onComplete; return dup mode %s", tempMode));
                }
            }
        }
        @Override
        public void onError(String error) {

        }
    };
    /**
     * Power off first saves the device's current mode as a marker for the next power on, then
     * clears every selection; any other marker lights the power icon and selects only the matching
     * button. The four titles are bold only for the matching marker.
     */
    private void setRemoteControlMarker(int marker) {
        if (marker == WORK_MODE_CLOSE){
            //每次关机保存之前模式。
            mLastWorkModeBeforePowerOn = convertMode2Marker(mAirPurifier.getWorkMode());
            mRemoteControlPowerIcon.setSelected(false);
            mRemoteControlManual.setSelected(false);
            mRemoteControlSleep.setSelected(false);
            mRemoteControlAuto.setSelected(false);
            mRemoteControlFast.setSelected(false);
        }else {
            mRemoteControlPowerIcon.setSelected(true);
            mRemoteControlManual.setSelected(marker == WORK_MODE_MANUAL);
            mRemoteControlSleep.setSelected(marker == WORK_MODE_SLEEP);
            mRemoteControlAuto.setSelected(marker == WORK_MODE_AUTO);
            mRemoteControlFast.setSelected(marker == WORK_MODE_FAST);
        }
        mRemoteControlSleepTitle.setTypeface(null, (marker == WORK_MODE_SLEEP) ? Typeface.BOLD : Typeface.NORMAL);
        mRemoteControlAutoTitle.setTypeface(null, (marker == WORK_MODE_AUTO) ? Typeface.BOLD : Typeface.NORMAL);
        mRemoteControlFastTitle.setTypeface(null, (marker == WORK_MODE_FAST) ? Typeface.BOLD : Typeface.NORMAL);
        mRemoteControlManualTitle.setTypeface(null, (marker == WORK_MODE_MANUAL) ? Typeface.BOLD : Typeface.NORMAL);
    }
    /**
     * Handler for datapoint 31: power off gives the closed look and clears the bar, power on
     * repaints mode and inside PM2.5 from the device.
     */
    private void updateControl() {
        boolean powerState = mAirPurifier.isDevicePowerOn();
        if (!powerState){
            setPurifierUI2PowerOff();
            setRemoteControlMarker(WORK_MODE_CLOSE);
        }else {
            updateWorkMode();
            updateInsidePM25();
        }
    }
    /**
     * The popup is kept open only while the device reports mode 1; any other mode, or power off,
     * closes it.
     */
    private void updateWorkMode() {
        boolean powerState = mAirPurifier.isDevicePowerOn();
        if (powerState){
            int mode = mAirPurifier.getWorkMode();
            int marker = convertMode2Marker(mode);
            setRemoteControlMarker(marker);
            // 1: 设备手动模式
            if (mode != 1){
                dismissManualGearSelectWindow();
            }
            LogUtil.d(String.format(TAG_FILTER_FAST+ " >>>> updateWorkMode %s <<<<",mode));
        }else {
            setPurifierUI2PowerOff();
            setRemoteControlMarker(WORK_MODE_CLOSE);
            dismissManualGearSelectWindow();
        }
    }

    /**
     * The offset keeps gear records apart from mode values 0 to 3 in the shared mSendWorkModeList;
     * gear 1 becomes 11 and gear 6 becomes 16.
     */
    private int covertGearToWorkMode(int gear){
        return gear + 10;
    }

    /**
     * Takes a device mode value, not a UI marker; the completion callback records the echo so the
     * matching report on datapoint 32 can be discarded.
     */
    private void setWorkMode(int mode) {
        LogUtil.d(String.format(TAG_FILTER_FAST+ " setWorkMode mode %s", mode));
        mAirPurifier.setWorkMode(mode,mSetWorkModeCallback);
        mAirPurifier.setPowerOn(true);
        VibratorUtil.sendEffect(mContext, 20);
    }
    // 界面标记 -> 设备模式（0 自动，1 手动，2 极速，3 睡眠）
    private int convertMarker2Mode(int marker) {
        // For example WORK_MODE_FAST (1) becomes device mode 2 and WORK_MODE_AUTO (3) becomes 0;
        // WORK_MODE_CLOSE and any other value throw.
        switch (marker) {
        case WORK_MODE_FAST:
            return 2;
        case WORK_MODE_SLEEP:
            return 3;
        case WORK_MODE_AUTO:
            return 0;
        case WORK_MODE_MANUAL:
            return 1;
        default:
            throw new IllegalArgumentException("wrong marker mode " + marker);
        }
    }
    /**
     * The result comes from the device's current work mode read through mAirPurifier; the argument
     * appears only in the exception message, and an unknown device mode throws.
     */
    private int convertMode2Marker(int mode) {
        int mWorkMode = mAirPurifier.getWorkMode();
        switch (mWorkMode) {
        case 2:
            return WORK_MODE_FAST;
        case 3:
            return WORK_MODE_SLEEP;
        case 0:
            return WORK_MODE_AUTO;
        case 1:
            return WORK_MODE_MANUAL;
        default:
            throw new IllegalArgumentException("wrong equip mode " + mode);
        }
    }


    /**
     * Title bar and connection state are refreshed after the per-index updates, so an offline
     * device ends in the power-off look and masked bar whatever the individual updates painted.
     */
    void updateAll(List<Integer> dpList){
        updateDeviceStatus(dpList);
        updateTitleBar();
        updateDeviceConnectState();
    }

    void updateDeviceStatus(List<Integer> dpList){
        // Indices not listed are ignored, and a repeated index runs its update again.
        for (int index : dpList){
            switch (index){
                // Index 3 refreshes both inside particle readings and the house colour.
                case 3:
                    //内部
                    updateInsidePM10();
                    updateInsidePM25();
                break;
                case 13:
                    updateTemperature();
                break;
                case 14:
                    updateHumidity();
                break;
                // Indices 15 to 20 all lead to the same rate-limited totals reload, so a burst of
                // them usually makes one request.
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    updateWorkInfo();
                break;
                // Life indices refresh the text and then re-check whether the alert and the filter
                // function row should show; existence indices also redo the filter layout.
                case 38:
                    // 刷新上层的索引
                    updateFilterTopLifeRemainingTime();
                    checkFilterStatusToShow();
                break;
                case 24:
                    updateFilterTopExist();
                    updateFilterDimens();
                break;
                case 39:
                    //刷新下层索引
                    updateFilterBottomLifeRemainingTime();
                    checkFilterStatusToShow();
                break;
                case 25:
                    updateFilterBottomExist();
                    updateFilterDimens();
                break;
                case 31:
                    updateControl();
                break;
                case 32:
                    LogUtil.d(String.format(TAG_FILTER_FAST + " ================================================"));
                    //模式反馈的几个特殊情景
                    if (mSendWorkModeList.size()>0){
                        boolean discard = canBeGiveUp(false);
                        if (!discard){
                            updateWorkMode();
                        }
                    }else {
                        updateWorkMode();
                        LogUtil.d(String.format(TAG_FILTER_FAST + " ----> Mode Act; list is empty."));
                    }
                break;
                case 37:
                    // Same matching for gear reports, which canBeGiveUp converts with
                    // covertGearToWorkMode before comparing.
                    if (mSendWorkModeList.size()>0){
                        boolean discard = canBeGiveUp(true);
                        if (!discard){
                            updateGear();
                        }
                    }else {
                        updateGear();
                        LogUtil.d(String.format(TAG_FILTER_FAST + " ----> Gear Act; list is empty."));
                    }
                break;
            }
        }
    }

    /**
     * Packs the device's four depletion and threshold flags into the mask described at
     * BOTTOM_LOWER_THRESHOLD.
     */
    private int getFilterLifeStatus() {
        boolean topDep = mAirPurifier.isTopDeplete();
        boolean topLow = mAirPurifier.isTopLowerThreshold();
        boolean bottomDep = mAirPurifier.isBottomDeplete();
        boolean bottomLow = mAirPurifier.isBottomLowerThreshold();
        return buildFilterLifeStatus(topDep,topLow,bottomDep,bottomLow);
    }

    //机器滤网更新功能
    private void checkFilterStatusToShow(){
        // Nothing happens while disconnected; when connected, a non-zero mask shows the alert, and
        // the function row stays visible if any flag is set or either filter has been resurrected.
        boolean topDep = mAirPurifier.isTopDeplete();
        boolean topLow = mAirPurifier.isTopLowerThreshold();
        boolean bottomDep = mAirPurifier.isBottomDeplete();
        boolean bottomLow = mAirPurifier.isBottomLowerThreshold();
        int filterStatus = buildFilterLifeStatus(topDep,topLow,bottomDep,bottomLow);

        if (mAirPurifier.isConnection()){
            if (filterStatus > 0){
                showAlertDialog();
            }
            mFilterElementFunctionRoot.setVisibility((filterStatus > 0 || mAirPurifier.isTopResurrect() || mAirPurifier.isBottomResurrect())? View.VISIBLE: View.GONE);
        }
    }
    private void showAlertDialog(){
        // A resurrected filter is treated as depleted, and depleted implies below threshold; for
        // example a resurrected top filter with mask 0 becomes 8 | 4 = 12.
        if (mAlertDialog == null){
            mAlertDialog = DialogFactory.buildAlertDialog(this);
            int status = getFilterLifeStatus();
            boolean topDep = (status&TOP_DEPLETE) == TOP_DEPLETE;
            if (!topDep){
                topDep = mAirPurifier.isTopResurrect();
            }
            boolean topLow = (status&TOP_LOWER_THRESHOLD) == TOP_LOWER_THRESHOLD;
            if (topDep){
                //耗尽标准高于 节点标准
                topLow = true;
            }
            boolean bottomDep = (status &BOTTOM_DEPLETE) == BOTTOM_DEPLETE;
            if (!bottomDep){
                bottomDep = mAirPurifier.isBottomResurrect();
            }
            boolean bottomLow = (status & BOTTOM_LOWER_THRESHOLD) == BOTTOM_LOWER_THRESHOLD;
            if (bottomDep){
                bottomLow = true;
            }
            status = buildFilterLifeStatus(topDep,topLow,bottomDep,bottomLow);
            final int filterStatus = status;
            LogUtil.e("The filter life status:" + filterStatus);
            String title = getAlertDialogTitle(filterStatus);
            String content = getAlertDialogMessage(filterStatus);
            mAlertDialog.setTitle(title);
            mAlertDialog.setMessage(content);
            mAlertDialog.setPositiveButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
            // Without depletion the positive button leads to the change guide; with depletion it
            // either sends resurrect frames (firmware allows it) or opens the upgrade screen.
            if (!(topDep||bottomDep)){
                mAlertDialog.setPositiveButton(R.string.change_filter_guide, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChangeFilterActivity(filterStatus);
                    }
                });
            }else {
                boolean isAccessResurrect = isAccessRunResurrect();
                if (isAccessResurrect){
                    final boolean isTopDeplete = topDep;
                    final boolean isBottomDeplete = bottomDep;
                    mAlertDialog.setPositiveButton(R.string.dlg_filter_continue_use, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startSendResurrect(isTopDeplete,isBottomDeplete);// 发送机器复活帧
                            mAlertDialog.dismiss();
                        }
                    });
                }else {
                    mAlertDialog.setPositiveButton(R.string.dlg_filter_upgrade, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UpgradeAirPurifierActivity.startFromResurrect(mContext,mAirPurifier.getMacAddress());
                            mAlertDialog.dismiss();
                        }
                    });
                }
            }
            // The buy button is added in every case and passes the rebuilt mask.
            ColorStateList cl = getResources().getColorStateList(R.color.dlg_btn_buy_filter);
            mAlertDialog.setNegativeButton(getString(R.string.buy_filter), cl, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFilterByType(filterStatus);
                }
            });
            mAlertDialog.show();
        }
    }

    /**
     * Only the below-threshold bits and the resurrect flags choose which filters to show; the
     * depleted bits are not read here.
     */
    private void startChangeFilterActivity(int status) {
        boolean topLow = ((status & TOP_LOWER_THRESHOLD) == TOP_LOWER_THRESHOLD) || mAirPurifier.isTopResurrect();
        boolean bottomLow = ((status & BOTTOM_LOWER_THRESHOLD) == BOTTOM_LOWER_THRESHOLD)|| mAirPurifier.isBottomResurrect();
        ChangeFilterActivity.startByType(PurifierMainActivity.this,topLow,bottomLow);
    }

    /**
     * Same selection as startChangeFilterActivity, passed to the buy-filter screen.
     */
    private void startFilterByType(int status) {
        boolean topLowBuy =  ((status & TOP_LOWER_THRESHOLD) == TOP_LOWER_THRESHOLD)|| mAirPurifier.isTopResurrect();
        boolean bottomLowBuy = ((status & BOTTOM_LOWER_THRESHOLD) == BOTTOM_LOWER_THRESHOLD)|| mAirPurifier.isBottomResurrect();
        BuyFilterActivity.startByType(PurifierMainActivity.this,topLowBuy,bottomLowBuy);
    }

    /**
     * Builds the text in order: the "current" prefix, each filter's depleted or low note joined by
     * the dot separator, with the low note followed by its whole percent, e.g. "30%"; when any
     * filter is depleted or resurrected, the change advice, a blank line and the note chosen by
     * firmware support are appended.
     */
    private String getAlertDialogMessage(int status) {
        boolean topDep =  ((status & TOP_DEPLETE) == TOP_DEPLETE) || mAirPurifier.isTopResurrect();
        boolean topLow =  (status & TOP_LOWER_THRESHOLD) == TOP_LOWER_THRESHOLD ;
        boolean bottomDep =((status & BOTTOM_DEPLETE) == BOTTOM_DEPLETE)|| mAirPurifier.isBottomResurrect();
        boolean bottomLow =  (status & BOTTOM_LOWER_THRESHOLD)  == BOTTOM_LOWER_THRESHOLD;
        StringBuilder builder = new StringBuilder();
        if (topDep && bottomDep){
            builder.append(getString(R.string.both_filter_deplete));
        }else {
            if (topDep){
                builder.append(getString(R.string.top_filter_deplete));
            }else if (topLow){
                float remainingLifePercent = mAirPurifier.getTopFilterRemainingLife();
                int lifeTime = (int)(remainingLifePercent*100);
                String lifeValue = String.format("%d%%",lifeTime);
                builder.append(getString(R.string.top_filter_not_enough));
                builder.append(lifeValue);
            }
            if (bottomDep){
                if (builder.length()>0){
                    builder.append(getString(R.string.dot));
                }
                builder.append(getString(R.string.bottom_filter_deplete));
            }else if (bottomLow){
                if (builder.length()>0){
                    builder.append(getString(R.string.dot));
                }
                float remainingLifePercent = mAirPurifier.getBottomFilterLifePercent();
                int lifeTime = (int)(remainingLifePercent*100);
                String lifeValue = String.format("%d%%",lifeTime);
                builder.append(getString(R.string.bottom_filter_not_enough));
                builder.append(lifeValue);
            }
        }
        builder.insert(0,getString(R.string.current));
        if (topDep||bottomDep){
            builder.append(getString(R.string.advice_change_filter));
            builder.append("\n\n");
            if (isAccessRunResurrect()){
                builder.append(getString(R.string.dlg_filter_deplete_message));
            }else {
                builder.append(getString(R.string.dlg_filter_deplete_message_no_access));
            }
        }
        return builder.toString();
    }
    private String getAlertDialogTitle(int status) {
        // Any depleted bit picks the depletion title, otherwise the low-filter notice; resurrect
        // flags are not read here.
        boolean topDep = (status & TOP_DEPLETE) ==TOP_DEPLETE;
        boolean bottomDep = (status &BOTTOM_DEPLETE) ==  BOTTOM_DEPLETE;
        String title = (topDep||bottomDep)?getString(R.string.dlg_filter_deplete_title):getString(R.string.filter_not_enough_notice);
        return title;
    }

    private void startSendResurrect(boolean topDep,boolean bottomDep) {
        // The final branch covers every case but top-only and both, so a call with neither flag
        // still resurrects the bottom filter; the dialog calls this only when at least one flag is
        // true.
        if (topDep && bottomDep){
            //上下层滤网全部耗尽的
            mAirPurifier.sendBottomResurrect();
            mAirPurifier.sendTopResurrect();
        }else if (topDep){
            //上层滤网耗尽
            mAirPurifier.sendTopResurrect();
        }else {
            //下层滤网耗尽
            mAirPurifier.sendBottomResurrect();
        }
    }

    private boolean isAccessRunResurrect() {
        // Resurrecting from the dialog is offered only when the firmware version number is at
        // least 6; lower versions get the upgrade button and the no-access message.
        int version = mAirPurifier.getFirmwareVersionInt();
        return version >= 6;
    }
    public void updateTitleBar() {
        // Connection state decides whether the share and settings buttons can be used.
        mTitleBarTitle.setCenterContentText(mAirPurifier.getName());
        boolean isConnected = mAirPurifier.isConnection();
        mTitleBarTitle.setRightButtonEnable(isConnected);
    }
    /** 带记录（标记）的App操作和设备上报的Act进行匹配*/
    List<Integer> mSendWorkModeList = new ArrayList<>();

    /**
     * Joins the pending records for logging with a trailing comma, e.g. "2,13,".
     */
    private String dumpList() {
        StringBuilder builder = new StringBuilder();
        for (int mode : mSendWorkModeList){
            builder.append(mode);
            builder.append(",");
        }
        return builder.toString();
    }

    private boolean canBeGiveUp(boolean isGear) {
        // Precondition: the list is not empty, since the first entry is read without a check; both
        // callers check the size first.
        int CurMode;
        if (isGear) {
            int gear = mAirPurifier.getGear();
            CurMode = covertGearToWorkMode(gear);
        }else {
            CurMode = mAirPurifier.getWorkMode();
        }
        LogUtil.d(String.format(TAG_FILTER_FAST+" Receive work mode >> %s <<",CurMode));
        //负数模式直接丢弃

        if (CurMode< 0){
            LogUtil.d(String.format(TAG_FILTER_FAST+" ----> Discard; work mode is %s.",CurMode));
            return true;
        }
        int size = mSendWorkModeList.size();
        Integer first = mSendWorkModeList.get(0);
        LogUtil.d(String.format(TAG_FILTER_FAST+" ; list: %s; CurMode: %s;",dumpList(),CurMode));
        // Trace with list [2, 13]: a report of 2 removes the first entry and is discarded; a
        // report of 13 removes both entries and is discarded; a report of 3 leaves the list
        // unchanged and is acted on. With list [2], a report of 3 removes the entry and is acted
        // on.
        if (first == CurMode){
            mSendWorkModeList.remove(0);
            LogUtil.d(String.format(TAG_FILTER_FAST+" ----> Discard; == first."));
            return true;
        }else {
            if (size == 1){
                mSendWorkModeList.remove(0);
                LogUtil.d(String.format(TAG_FILTER_FAST+" ----> Act; Size == 1."));
                return false;
            }
            if (size > 1){
                Integer second = mSendWorkModeList.get(1);
                if (second == CurMode){
                    mSendWorkModeList.remove(1);
                    mSendWorkModeList.remove(0);
                    LogUtil.d(String.format(TAG_FILTER_FAST+" ----> Discard; == second."));
                    return true;
                }else {
                    LogUtil.d(String.format(TAG_FILTER_FAST+" ----> Act; != first && != second."));
                    return false;
                }
            }else {
                LogUtil.d(String.format(TAG_FILTER_FAST+" ----> Act; second is null."));
                return false;
            }
        }
    }

    protected void createImageAndShare(final View compressView) {
        // Rough memory check: four bytes per pixel of the view plus 20 MB. For a 1080 by 3000 view
        // that is 12,960,000 plus 20,971,520, about 33.9 million bytes, compared with the heap
        // still available to grow.
        final Runtime runtime = Runtime.getRuntime();
        long freeMemory = runtime.maxMemory() - runtime.totalMemory();
        final int requiredMemory = compressView.getWidth() * compressView.getHeight() * 4 + 20 * 1024 * 1024;// 20mb
        if (requiredMemory > freeMemory) {
            ToastShowUtil.showSingleSmartisanToast(this,
                    R.string.no_memory, Toast.LENGTH_SHORT);
            return;
        }
        AsyncTask<Void, Void, List<File>> fileGetTask = new AsyncTask<Void, Void, List<File>>() {

            @Override
            protected void onPreExecute() {
                // The dialog is created on first use and shown before the background work starts.
                if (mProgressDialog == null) {
                    mProgressDialog = DialogFactory.buildProgressDialog((Activity) mContext);
                    mProgressDialog.setMessage(mContext.getString(R.string.creating_share_file));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCancelableOutside(false);
                }
                mProgressDialog.show();
            }

            @Override
            protected List<File> doInBackground(Void... params) {
                // A finishing activity returns null, which onPostExecute reports as a failed file.
                if (isFinishing()){
                    return null;
                }
                // When the filter function row is visible, its height plus its top and bottom
                // margins are added to the captured image height.
                int appendHeight = 0;
                if (mFilterElementFunctionRoot.getVisibility() == View.VISIBLE) {
                    appendHeight = mFilterElementFunctionRoot.getHeight() +
                            mContext.getResources()
                            .getDimensionPixelSize(R.dimen.main_filterElement_function_root_marginBottom) +
                            mContext.getResources()
                            .getDimensionPixelSize(R.dimen.main_filterElement_function_root_marginTop);
                }
                Bitmap shareBitmap = ShareUtil.getShareBitmap(compressView, appendHeight,
                        BitmapFactory.decodeResource(getResources(), R.drawable.share_footer));
                WeakReference<Bitmap> bitmap = new WeakReference<>(shareBitmap);
                List<File> files = new ArrayList<>();
                // One bitmap is written to two files, one for sharing and one for display, and
                // then recycled since only the files are needed.
                File sharedFile = ShareUtil.createSharedFile(shareBitmap);
                File shownFile = ShareUtil.createShownFile(shareBitmap);
                shareBitmap.recycle();
                bitmap.clear();
                files.add(sharedFile);
                files.add(shownFile);
                return files;
            }

            @Override
            protected void onPostExecute(List<File> files) {
                super.onPostExecute(files);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // Both files must exist for the share screen to open; otherwise a failure toast is
                // shown.
                if (files != null && files.size() != 0 && files.get(0) != null && files.get(1) != null) {
                    ShareCenterActivity.start(mContext,files.get(0).getPath(),files.get(1).getPath());
                } else {
                    LogUtil.e("Share file can not be created");
                    ToastShowUtil.showSingleSmartisanToast(mContext, R.string.create_file_fail, Toast.LENGTH_SHORT);
                }
            }
        };
        fileGetTask.execute();
    }
    /**
     * Releases the house image's resources when the screen is destroyed.
     */
    private void releaseObject() {
        AndroidUtil.releaseImageViewResouce(mHouse);
    }
    /**
     * mark starts at 0, so the clearing branches leave it unchanged and the result is simply the
     * OR of the set flags, from 0 to 15.
     */
    private int buildFilterLifeStatus(boolean topDepleted,boolean topLowerThreshold,boolean bottomDepleted,boolean bottomThreshold){
        int mark = 0;
        if (topDepleted){
            mark |= TOP_DEPLETE;
        }else {
            mark &= (~TOP_DEPLETE);
        }
        if (topLowerThreshold){
            mark |= TOP_LOWER_THRESHOLD;
        }else {
            mark &= (~TOP_LOWER_THRESHOLD);
        }
        if (bottomDepleted){
            mark |= BOTTOM_DEPLETE;
        }else {
            mark &= (~BOTTOM_DEPLETE);
        }
        if (bottomThreshold){
            mark |=BOTTOM_LOWER_THRESHOLD;
        }else {
            mark &= (~BOTTOM_LOWER_THRESHOLD);
        }
        return mark;
    }


    /**
     * Marker restored on power on; it starts as auto and is overwritten each time the bar is set
     * to WORK_MODE_CLOSE.
     */
    private int mLastWorkModeBeforePowerOn = WORK_MODE_AUTO;
    /**
     * Records each completed mode command's device value (0 to 3) in mSendWorkModeList, skipping a
     * value equal to the last one this callback recorded; mPreMode is not reset when the list is
     * cleared in onStart.
     */
    private CallbackListener<XLinkDataPoint> mSetWorkModeCallback = new CallbackListener<XLinkDataPoint>() {
        int mPreMode = -1;
        @Override
        public void onStart() {
        }
        @Override
        public void onError(String error) {
            LogUtil.d(String.format(TAG_FILTER_FAST+" SetWorkMode.onError; %s",error));
        }
        @Override
        public void onComplete(XLinkDataPoint dp) {
            // 32: 工作模式数据点
            if (dp.getIndex() == 32){
                int curMode = NumUtil.byteArrayToInt((byte[]) dp.getValue());
                //不记录重复命令。
                if (mPreMode != curMode){
                    mPreMode = curMode;
                    mSendWorkModeList.add(curMode);
                    LogUtil.d(String.format(TAG_FILTER_FAST+" SetWorkMode.onComplete; add mode %s; list:%s",curMode,dumpList()));
                }else {
                    LogUtil.d(String.format(TAG_FILTER_FAST+" SetWorkMode.onComplete; return dup mode %s", curMode));
                }
            }
        }
    };
}
