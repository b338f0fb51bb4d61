/*
 * Displays outdoor air quality for the purifier's city next to an indoor PM2.5 indicator read from
 * the purifier device. onCreate resolves the device, finds views and fills them with placeholder
 * dashes; each onResume requests air info by the device's city ID, and a successful callback posts
 * a message to WeatherUpdateHandler, which fills current readings and both forecast lists. Between
 * onStart and onStop the activity is registered on EventBus, and data point updates from the same
 * device recolor the house image. The outdoor background and text color follow PM2.5 bands, while
 * forecast rows use ForecastItem's AQI bands.
 */
package com.draberen.smarthome.app.airpurifier.weather;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.PurifierParamRepository;
import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.style.itemdecoration.ImaginaryDividerItemDecoration;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.view.SRecyclerView;
import com.draberen.smarthome.lib.style.widget.DoubleTextView;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.TimeUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.AirInfo;
import com.draberen.smarthome.liblocationinfo.weather.helper.AirInfoCallback;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherActivity extends AppCompatActivity {

    /**
     * Created along with the activity, so it is bound to the main thread's looper; the air-info
     * callback posts here so view changes run on that thread.
     */
    private final Handler mHandler = new WeatherUpdateHandler();

    private ViewGroup mPolluteBg;

    private RecyclerView mForecastDay;
    private SRecyclerView mForecastWeek;
    private TitleBarCustom mTitleBar;

    private TextView mCurrentLocation;
    private TextView mCurrentPm25;
    private TextView mCurrentPolluteDegree;
    private DoubleTextView mCurrentAQI;
    private DoubleTextView mCurrentPm10;
    private DoubleTextView mCurrentSulfur;
    private DoubleTextView mCurrentNitrogen;
    private DoubleTextView mCurrentOzone;
    private DoubleTextView mCurrentCarbonic;

    private ImageView mHouse;

    private ForecastDayTimeAdapter mForecastDayTimeAdapter;
    private ForecastWeekAdapter mForecastWeekAdapter;

    private Context mContext;

    /**
     * Latest response from the air-info callback, overwritten on every callback (null included)
     * and read later by the handler when the posted message arrives.
     */
    private AirInfo mAirInfo;

    /**
     * Placeholder shown before data arrives; updateCurrentWeatherInfo compares pm25 against it so
     * it is never parsed as a number.
     */
    private static final String DEFAULT_VALUE = "----";

    private AirPurifierDevice mAirPurifierDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.purifier_weather);

        // Must run before updateWeatherInfo and updateInsidePM25, which dereference
        // mAirPurifierDevice directly.
        initParam();

        findViews();
        // initViews needs the views located by findViews and creates the adapters the handler
        // later fills, so these two calls must stay in this order.
        initViews();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so device events are only handled while the activity
        // is started.
        EventBus.getDefault().register(this);
        // The house image reflects the device's PM2.5 only when it is connected and powered on;
        // otherwise the default room drawable is shown.
        if (deviceOpen()) {
            updateInsidePM25();
        } else {
            mHouse.setBackground(getResources().getDrawable(R.drawable.purifier_weather_room_default));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initParam() {
        // Reuses the device already held by PurifierParamRepository; only when none is held does
        // it look one up by the MAC address from the intent extra and initialize the repository
        // with it.
        mAirPurifierDevice = PurifierParamRepository.getInstance().getDevice();
        if (mAirPurifierDevice == null) {
            String macAddr = getIntent().getStringExtra("DEVICE_MAC_ADDR");
            final ChxDevice localDevice = ChxDeviceManager.getInstance().getDevice(macAddr);
            if (localDevice == null) {
                LogUtil.e("local device is null finish this, macAddr : " + macAddr);
                // If the manager has no device for that address, the activity finishes and the
                // repository is left untouched.
                finish();
                return;
            }
            PurifierParamRepository.getInstance().init(localDevice);
            mAirPurifierDevice = PurifierParamRepository.getInstance().getDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen refetches air info and refreshes the
        // title and location label.
        updateWeatherInfo();
    }

    private void updateWeatherInfo() {
        WeatherInfoHelper helper = WeatherInfoHelper.getHelper();
        // A null response and a response without a current air block both count as failures and
        // show the failure toast; only a complete response triggers the UI update message.
        AirInfoCallback callback = new AirInfoCallback() {
            @Override
            public void onCallBack(AirInfo info) {
                mAirInfo = info;
                if (info == null) {
                    LogUtil.d("weather info is null : ");
                    getWeatherInfoFailed();
                    return;
                } else if (mAirInfo.getData().getAir().getInfo() == null) {
                    LogUtil.d("info is null : " + info.toString());
                    getWeatherInfoFailed();
                    return;
                }
                mHandler.sendEmptyMessage(WeatherUpdateHandler.UPDATE_WEATHER_INFO);
            }

            @Override
            public void onFailure(Throwable e) {
                getWeatherInfoFailed();
            }
        };

        AirPurifierExtraProperty property = mAirPurifierDevice.getProperty();
        String deviceAddress = property.device_address;
        // An empty device_address falls back to the default title string for both the title bar
        // and the location label.
        if (TextUtils.isEmpty(deviceAddress)) {
            mTitleBar.setTitle(getString(R.string.weather_activity_default_title));
            mCurrentLocation.setText(getString(R.string.weather_activity_default_title));
        } else {
            mTitleBar.setTitle(deviceAddress);
            mCurrentLocation.setText(deviceAddress);
        }
        String cityid = property.device_cityid;
        // The request is keyed by the city ID stored on the device property, and the result
        // arrives through callback.
        helper.doGetAirInfo(cityid, callback);
    }

    private void getWeatherInfoFailed() {
        ToastShowUtil.showSmartisanToast(mContext, R.string.get_weather_info_failure_toast, Toast.LENGTH_SHORT);
    }

    private void findViews() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.purifier_weather_title);

        mForecastDay = (RecyclerView) findViewById(R.id.purifier_weather_aqi_forecast_day);
        mForecastWeek = (SRecyclerView) findViewById(R.id.purifier_weather_aqi_forecast_week);

        /* current weather */
        mPolluteBg = (ViewGroup) findViewById(R.id.purifier_weather_pollute_view);
        mCurrentLocation = (TextView) findViewById(R.id.purifier_weather_pollute_location);
        mCurrentPm25 = (TextView) findViewById(R.id.purifier_weather_pollute_pm25Value);
        mCurrentPolluteDegree = (TextView) findViewById(R.id.purifier_weather_pollute_degree);
        mHouse = (ImageView) findViewById(R.id.purifier_weather_house);
        mCurrentAQI = (DoubleTextView) findViewById(R.id.purifier_weather_current_aqi);
        mCurrentPm10 = (DoubleTextView) findViewById(R.id.purifier_weather_current_pm_10);
        mCurrentSulfur = (DoubleTextView) findViewById(R.id.purifier_weather_current_sulfur);
        mCurrentNitrogen = (DoubleTextView) findViewById(R.id.purifier_weather_current_nitrogen);
        mCurrentOzone = (DoubleTextView) findViewById(R.id.purifier_weather_current_ozone);
        mCurrentCarbonic = (DoubleTextView) findViewById(R.id.purifier_weather_current_carbornic);
    }

    private void updateCurrentWeatherInfo(String aqi, String pm25, String pm10, String sulfur, String nitrogen, String ozone, String carbonic) {
        mCurrentAQI.setTopText(aqi);
        // Real values were formatted from an int, so Integer.valueOf parses them back; for "20"
        // the label comes from getPM25Degree(20, true) and the style from the lowest band.
        if (!pm25.equals(DEFAULT_VALUE)) {
            mCurrentPolluteDegree.setText(WeatherInfoHelper.getHelper().getPM25Degree(Integer.valueOf(pm25), true));
            updatePolluteBg(Integer.valueOf(pm25));
        } else {
            // The placeholder can't be parsed, so a fixed 74 is used, the top of the second band:
            // purifier_weather_1 with white text, and the degree label shows the dashes as well.
            updatePolluteBg(74);
            mCurrentPolluteDegree.setText(pm25);
        }
        mCurrentPm25.setText(pm25);
        mCurrentPm10.setTopText(pm10);
        mCurrentSulfur.setTopText(sulfur);
        mCurrentNitrogen.setTopText(nitrogen);
        mCurrentOzone.setTopText(ozone);
        mCurrentCarbonic.setTopText(carbonic);

    }

    /**
     * Applies one color to the PM2.5 number, the location and the degree label together, so those
     * three always match.
     */
    private void changePolluteStyle(int color) {
        Resources resources = getResources();
        mCurrentPm25.setTextColor(resources.getColor(color));
        mCurrentLocation.setTextColor(resources.getColor(color));
        mCurrentPolluteDegree.setTextColor(resources.getColor(color));
    }

    /**
     * Text is green only up to 35 and white above, while the background has six bands; for example
     * 100 gives white text and purifier_weather_2, since it is above 74 but not above 115. A
     * negative value throws.
     */
    private void updatePolluteBg(int value) {
        Resources resources = getResources();
        if (value < 0) {
            throw new IllegalArgumentException();
        } else if (value <= 35) {
            changePolluteStyle(R.color.purifier_house_inside_textColor_green);
        } else {
            changePolluteStyle(R.color.white);
        }

        if (value <= 35) { // 优秀
            mPolluteBg.setBackground(resources.getDrawable(R.drawable.purifier_weather_0));
        } else if (value <= 74) { //良好
            mPolluteBg.setBackground(resources.getDrawable(R.drawable.purifier_weather_1));
        } else if (value <= 115) { // 轻度污染
            mPolluteBg.setBackground(resources.getDrawable(R.drawable.purifier_weather_2));
        } else if (value <= 150) { // 中度污染
            mPolluteBg.setBackground(resources.getDrawable(R.drawable.purifier_weather_3));
        } else if (value <= 250) { // 重度污染
            mPolluteBg.setBackground(resources.getDrawable(R.drawable.purifier_weather_4));
        } else { // 严重污染
            mPolluteBg.setBackground(resources.getDrawable(R.drawable.purifier_weather_5));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        // Events whose MAC address differs from this activity's device are ignored.
        if (!event.getMacAddress().equals(mAirPurifierDevice.getMacAddress())) {
            return;
        }
        // When the device is disconnected or powered off, the house image is reset to the default
        // drawable, as in onStart.
        if (!deviceOpen()) {
            mHouse.setBackground(getResources().getDrawable(R.drawable.purifier_weather_room_default));
            return;
        }
        final List<Integer> dpList = event.getDPList();
        for (Integer dp : dpList) {
            // Only data point 3 is acted on; every other ID in the list is skipped.
            switch (dp) {
                case 3: {
                    updateInsidePM25();
                    break;
                }
            }
        }
    }


    private boolean deviceOpen() {
        return mAirPurifierDevice != null && mAirPurifierDevice.isConnection()
                && mAirPurifierDevice.isDevicePowerOn();
    }

    /**
     * Reads PM2.5 from the device and picks among three house colors over the same thresholds as
     * the outdoor background: up to 74 green, 75 to 150 orange, above 150 red. For example 90
     * passes the 74 check and shows purifier_weather_room_orange. A negative reading throws.
     */
    private void updateInsidePM25() {
        Resources resources = getResources();
        int pm2_5 = mAirPurifierDevice.getFacName_PM25();
        LogUtil.d("insidePm25 : " + pm2_5);
        if (pm2_5 < 0) {
            throw new IllegalArgumentException("pm25 : " + pm2_5);
        } else if (pm2_5 <= 35) { // 优秀
            mHouse.setBackground(resources.getDrawable(R.drawable.purifier_weather_room_green));
        } else if (pm2_5 <= 74) { //良好
            mHouse.setBackground(resources.getDrawable(R.drawable.purifier_weather_room_green));
        } else if (pm2_5 <= 115) { // 轻度污染
            mHouse.setBackground(resources.getDrawable(R.drawable.purifier_weather_room_orange));
        } else if (pm2_5 <= 150) { // 中度污染
            mHouse.setBackground(resources.getDrawable(R.drawable.purifier_weather_room_orange));
        } else if (pm2_5 <= 250) { // 重度污染
            mHouse.setBackground(resources.getDrawable(R.drawable.purifier_weather_room_red));
        } else { // 严重污染
            mHouse.setBackground(resources.getDrawable(R.drawable.purifier_weather_room_red));
        }
    }

    private class WeatherUpdateHandler extends Handler {

        /**
         * The only message code the handler acts on; messages with other what values go to the
         * base class and nothing else.
         */
        private static final int UPDATE_WEATHER_INFO = 2;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_WEATHER_INFO) {
                updateWeatherInfoUI();
            }
        }

        private void updateWeatherInfoUI() {
            // Checked again here because a later callback can replace mAirInfo, even with null,
            // between posting and handling.
            if (mAirInfo == null) {
                LogUtil.d("weatherInfo is null");
                return;
            }
            AirInfo.DataBean.AirBean.InfoBeanX infoBean = mAirInfo.getData().getAir().getInfo();
            // A negative PM2.5 is treated as missing data and reported as a failure, which also
            // keeps updatePolluteBg from throwing on it.
            if (infoBean == null || infoBean.getPm2_5() < 0) {
                getWeatherInfoFailed();
                LogUtil.d("infoBean is null " + mAirInfo.toString());
                return;
            } else {
                LogUtil.d("current Info : " + infoBean.toString());
                // Each reading becomes text through the empty-string prefix; pm25 is parsed back
                // to an int inside updateCurrentWeatherInfo.
                updateCurrentWeatherInfo("" + infoBean.getAqi(),
                        "" + infoBean.getPm2_5(),
                        "" + infoBean.getPm10(),
                        "" + infoBean.getSo2(),
                        "" + infoBean.getNo2(),
                        "" + infoBean.getO3(),
                        "" + infoBean.getCo());

                List<AirInfo.DataBean.ForecastHourBean.InfoBean> hourInfo = mAirInfo.getData().getForecast_hour().getInfo();
                if (hourInfo == null) {
                    // Missing hourly data ends the update here, so the weekly list is left
                    // unchanged even if its data is present.
                    return;
                }
                updateForecastDayTime(hourInfo);

                List<AirInfo.DataBean.AirforecastBean.InfoBeanXX> weekInfo = mAirInfo.getData().getAirforecast().getInfo();
                if (weekInfo == null) {
                    return;
                }
                updateForecastWeek(weekInfo);
            }
        }
    }

    /**
     * Reads indexes 1 to 23, or fewer when the list is shorter; index 0 is never shown.
     */
    private void updateForecastDayTime(List<AirInfo.DataBean.ForecastHourBean.InfoBean> infoBeen) {
        // With a 10-entry list count is 10, so indexes 1 to 9 are read and at most 9 items are
        // built.
        int count = Math.min(24, infoBeen.size());
        List<ForecastItem> items = new ArrayList<>();
        for (int i = 1; i < count; i++) {
            AirInfo.DataBean.ForecastHourBean.InfoBean infoBean = infoBeen.get(i);
            // Takes the hour from characters 8–9 and the minutes from 10–11 of start_time; if
            // those characters are "1430" the label becomes "14:30". A string shorter than 12
            // characters throws.
            String time = infoBean.getStart_time().substring(8, 10) + ":" + infoBean.getStart_time().substring(10, 12);
            if (i == 1) {
                int hour = Integer.valueOf(time.substring(0, 2));
                // Both hours are parsed to ints before comparing, so a leading zero such as "09"
                // still equals 9.
                int curHour = Integer.valueOf(TimeUtil.getDateFormat("HH", System.currentTimeMillis()));
                if (curHour == hour) { //如果第一个是当前时间，则忽略，从下一个小时开始显示.
                    continue;
                }
            }
            // Hourly items are built from the AQI value and use the small drawable variants.
            items.add(new ForecastItem(time, infoBean.getAqi(), false));
        }
        mForecastDayTimeAdapter.updateItems(items);
    }

    private void updateForecastWeek(List<AirInfo.DataBean.AirforecastBean.InfoBeanXX> infoBeanXes) {
        // At most 6 entries are scanned and index 0 is skipped, so up to 5 rows appear; with 8
        // entries, indexes 1 to 5 are shown.
        int count = Math.min(6, infoBeanXes.size());
        List<ForecastItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AirInfo.DataBean.AirforecastBean.InfoBeanXX infoBeanX = infoBeanXes.get(i);
            String date = infoBeanX.getDate();
            String weekString = TimeUtil.getWeekOfDate(date);
            if (i == 0) {
                continue;
            } else if (i == 1) {
                // Index 1 is the first row shown, and it gets the tomorrow string appended to its
                // day name.
                weekString = weekString.concat(mContext.getString(R.string.tomorrow));
            }
            // Weekly items use the big drawable variants.
            ForecastItem item = new ForecastItem(weekString, infoBeanX.getAqi(), true);
            items.add(item);
        }
        mForecastWeekAdapter.updateItem(items);
    }

    private void initViews() {
        // Fills every reading with dashes, so placeholders and the fixed default background stay
        // until the first response arrives.
        updateCurrentWeatherInfo(DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE);

        mTitleBar.setTitle(DEFAULT_VALUE);
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mForecastDayTimeAdapter = new ForecastDayTimeAdapter();
        mForecastDay.setAdapter(mForecastDayTimeAdapter);
        // The hourly forecast scrolls horizontally; the weekly forecast below is laid out
        // vertically with a divider between rows.
        mForecastDay.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        mForecastWeekAdapter = new ForecastWeekAdapter();
        mForecastWeek.setTouchable(false);
        mForecastWeek.setAdapter(mForecastWeekAdapter);
        mForecastWeek.addItemDecoration(new ImaginaryDividerItemDecoration(
                getResources().getDrawable(R.drawable.weather_imaginary_divide_line)));
        mForecastWeek.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, every close, including the title bar's back button and the
        // missing-device case in initParam, also calls ActivitySwitchUtil.exitSub after the base
        // finish.
        ActivitySwitchUtil.exitSub(this);
    }
}
