/*
 * Binds one humidifier device's readings into a list row and handles taps on that row. The row's
 * layout has indoor and outdoor slots: setupView retitles them as temperature and relative
 * humidity, puts the temperature in the indoor slot and the graded humidity in the outdoor slot.
 * setDevice stores the device and refreshes, and a DataPointUpdateEvent for the same MAC address
 * refreshes again on the main thread. A tap opens the humidifier main screen. A press held for 450
 * ms, timed by a Handler message, opens a dialog that asks to confirm removal.
 */
package com.draberen.smarthome.app.main.device.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.device.item.JT_HT_Item;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierConstant;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierUtils;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.JT_HT_Device;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JT_HT_Holder extends BaseHolder {
    /**
     * Null until setDevice runs; needUpdate checks it, but setupView and the tap listener need it
     * set.
     */
    JT_HT_Device mDevice = null;
    private TextView mDeviceName = null;
    private TextView mWorkMode = null;
    private TextView mWaterStorageValue = null;
    private TextView mWaterStorageState = null;
    private TextView mHumidifyValue = null;
    private TextView mHumidifyState = null;
    /**
     * Only this holder looks up the two title views; setupView sets their text on every refresh.
     */
    private TextView mTemperatureTitle;
    private TextView mHumidifyTitle;

    /**
     * findView must fill the view fields before setDevice calls setupView, because setupView
     * writes into each of them.
     */
    public JT_HT_Holder(Context context, View itemView, int type) {
        super(context, itemView, type);
        this.mContext = context;
        this.mType = type;
        findView();
        initView();
    }

    public void setDevice(JT_HT_Item item) {
        this.mDevice = item.getDevice();
        setupView();
    }

    /**
     * Runs on the main thread through EventBus; needUpdate ignores events for other devices and
     * any event that arrives before setDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        if (needUpdate(event.getMacAddress())) {
            setupView();
        }
    }

    /**
     * The temperature is cast to int for display, so 23.7 shows as "23℃", while the humidity
     * grading still gets the full float.
     */
    private void setupView() {
        mDeviceName.setText(mDevice.getName());
        mWorkMode.setText(mDevice.getStatusDescribe());
        // The layout's indoor and outdoor titles are replaced on every refresh, so the indoor slot
        // reads as temperature and the outdoor slot as relative humidity.
        mTemperatureTitle.setText(R.string.humidifier_temperature);
        mHumidifyTitle.setText(R.string.humidifier_relative_humidity);
        setTemperatureValue((int) mDevice.getTemperature());
        setHumidifierValue(mDevice.getHumidity(), mDevice.getTemperature());
    }

    /**
     * The level-2 look is the default, and only level 1 or level 3 overrides it; level -1 shows
     * the placeholder and clears the badge.
     */
    private void setHumidifierValue(float humidity, float temperature) {
        int value = HumidifierUtils.getHumidityLevel(humidity, temperature);
        int textColor = mContext.getResources().getColor(R.color.weather_excellent_textColor);
        int backgroundValue = R.drawable.weather_big_excellent;
        String textStrng = mContext.getResources().getString(R.string.humidifier_state_level_2);
        if (value == 1) {
            textColor = mContext.getResources().getColor(R.color.weather_mild_textColor);
            backgroundValue = R.drawable.weather_big_severe;
            textStrng = mContext.getResources().getString(R.string.humidifier_state_level_1);
        } else if (value == 3){
            textColor = mContext.getResources().getColor(R.color.weather_well_textColor);
            backgroundValue = R.drawable.weather_big_well;
            textStrng = mContext.getResources().getString(R.string.humidifier_state_level_3);
        }
        if (value == -1) {
            mHumidifyValue.setText(mContext.getResources().getString(R.string.level_default));
            mHumidifyValue.setTextColor(mContext.getResources().getColor(R.color.weather_default_textColor));
            mHumidifyState.setText("");
            mHumidifyState.setBackground(null);
        } else {
            // The float is concatenated directly, so a humidity of 45 shows as "45.0%".
            mHumidifyValue.setText(humidity + "%");
            mHumidifyValue.setTextColor(textColor);
            mHumidifyState.setText(textStrng);
            mHumidifyState.setTextColor(textColor);
            mHumidifyState.setBackgroundResource(backgroundValue);
        }
    }

    /**
     * Writes into the water-storage views, which this holder uses as the temperature slot; an
     * in-range reading gets value 0, skips both grade branches and shows, for example, "22℃" in
     * the excellent colour with empty text.
     */
    private void setTemperatureValue(int temperature) {
        int textColor = mContext.getResources().getColor(R.color.weather_excellent_textColor);
        int backgroundValue = -1;
        String textStrng = "";
        // Temperature has no grade: a reading outside the sensor's range shows the placeholder, any
        // other reading shows no badge.
        int value = HumidifierConstant.Temperature.isOutOfRange(temperature) ? HumidifierUtils.LEVEL_ERROR : 0;
        if (value == 1) {
            textColor = mContext.getResources().getColor(R.color.weather_severe_textColor);
            backgroundValue = R.drawable.weather_small_severe;
            textStrng = mContext.getResources().getString(R.string.humidifier_water_state_level_1);
        }else if (value == 2) {
            backgroundValue = R.drawable.weather_small_excellent;
            textStrng = mContext.getResources().getString(R.string.humidifier_water_state_level_2);
        }
        if (value == -1) {
            mWaterStorageValue.setText(mContext.getResources().getString(R.string.level_default));
            mWaterStorageValue.setTextColor(mContext.getResources().getColor(R.color.weather_default_textColor));
            mWaterStorageState.setText("");
            mWaterStorageState.setBackground(null);
        } else {
            mWaterStorageValue.setText(temperature + "℃");
            mWaterStorageValue.setTextColor(textColor);
            mWaterStorageState.setText(textStrng);
            mWaterStorageState.setTextColor(textColor);
            // backgroundValue stays at -1 for any in-range reading, so the badge background is
            // cleared.
            if (backgroundValue == -1) {
                mWaterStorageState.setBackground(null);
            }else {
                mWaterStorageState.setBackgroundResource(backgroundValue);
            }
        }
    }

    /**
     * Returning false from the touch listener lets a short tap's click still fire. The long press is timed
     * by a delayed message.
     */
    private void initView() {
        itemView.setOnClickListener(mItemClick);
        itemView.setOnTouchListener(new View.OnTouchListener() {
            // A no-argument Handler uses the Looper of the thread that creates it, so the
            // long-press message is handled on that thread.
            private Handler mhandler  = new Handler() {
                @Override
                public void handleMessage(Message mes) {
                    super.handleMessage(mes);
                    switch (mes.what) {
                        case MSG_LONG_PRESS:
                            // Set before the dialog opens, so the release that follows is consumed
                            // and does not fire a click.
                            mLongPressed = true;
                            mRemoveDeviceListener.onLongClick(itemView);
                            break;
                        default:
                            break;
                    }
                }
            };

            public final int MSG_LONG_PRESS = 0x01;
            private boolean mLongPressed = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press held for 450 ms acts as a long click
                switch (event.getAction()) {
                    // Each press resets the flag and starts a new 450 ms timer.
                    case MotionEvent.ACTION_DOWN:
                        mLongPressed = false;
                        mhandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 450);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Both release and cancel drop a pending message, so letting go at 300 ms
                    // leaves the flag false and the click goes ahead.
                    case MotionEvent.ACTION_CANCEL:
                        mhandler.removeMessages(MSG_LONG_PRESS);
                        if (mLongPressed) {
                            // Returning true keeps the view from seeing this release, so the
                            // pressed state is cleared by hand here and no click fires.
                            v.setPressed(false);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void findView() {
        mDeviceName = itemView.findViewById(R.id.humidifier_name);
        mWorkMode = itemView.findViewById(R.id.humidifier_mode);
        mWaterStorageValue = itemView.findViewById(R.id.humidifier_indoor_value);
        mWaterStorageState = itemView.findViewById(R.id.humidifier_indoor_info);
        mHumidifyValue = itemView.findViewById(R.id.humidifier_outdoor_value);
        mHumidifyState = itemView.findViewById(R.id.humidifier_outdoor_info);
        mTemperatureTitle = itemView.findViewById(R.id.humidifier_indoor_title);
        mHumidifyTitle = itemView.findViewById(R.id.humidifier_outdoor_title);
    }

    /**
     * TextUtils.equals counts two nulls as equal, so an event with no MAC address matches a device
     * that also has none.
     */
    private boolean needUpdate(String macAddress) {
        if (mDevice == null) {
            return false;
        }
        return TextUtils.equals(mDevice.getMacAddress(), macAddress);
    }

    private View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.e("onClick Position:" + getAdapterPosition());
            // Opens the humidifier screen keyed by the bound device's MAC address.
            HumidifierMainActivity.start(mContext, mDevice.getMacAddress());
        }
    };

    private View.OnLongClickListener mRemoveDeviceListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The cast needs the holder to be built with an Activity context; any other Context
            // throws ClassCastException.
            DialogFactory.buildMenuDialog((Activity) mContext)
                    .setPositiveRedBg(true)
                    .setTitle(mContext.getString(R.string.confirm_remove_device))
                    .setPositiveButton(mContext.getString(R.string.remove_device),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return true;
        }
    };
}
