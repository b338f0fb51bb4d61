/*
 * Binds one humidifier's state into a list row and handles taps on that row. setDevice stores the
 * device and calls setupView, which writes the name, the work-mode text, the water level and the
 * humidity level into views looked up once in the constructor. The same refresh runs again when a
 * DataPointUpdateEvent for this device's MAC address arrives on the main thread. A tap opens the
 * humidifier's main screen. A press held for 450 ms, timed by a Handler message in the touch
 * listener, opens a dialog that asks ChxRestful to remove the device.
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
import android.widget.Toast;

import com.draberen.smarthome.app.humidifier.main.HumidifierMainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.device.item.HumidifierItem;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierUtils;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HumidifierHolder extends BaseHolder {
    /**
     * Null until setDevice runs; needUpdate checks it so events that arrive earlier are ignored,
     * but setupView and both listeners need it set.
     */
    HumidifierDevice mDevice = null;
    TextView mDeviceName = null;
    TextView mWorkMode = null;
    TextView mWaterStorageValue = null;
    TextView mWaterStorageState = null;
    TextView mHumidifyValue = null;
    TextView mHumidifyState = null;

    /**
     * Views are looked up once here, so each later bind only changes text, colours and
     * backgrounds; findView must have filled the fields before setDevice calls setupView.
     */
    public HumidifierHolder(Context context, View itemView, int type) {
        super(context, itemView, type);
        this.mContext = context;
        this.mType = type;
        findView();
        initView();
    }

    public void setDevice(HumidifierItem item) {
        this.mDevice = item.getDevice();
        setupView();
    }

    /**
     * EventBus delivers this on the main thread, which the view writes in setupView need;
     * needUpdate filters out events for other devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        if (needUpdate(event.getMacAddress())) {
            setupView();
        }
    }

    private void setupView() {
        mDeviceName.setText(mDevice.getName());
        mWorkMode.setText(mDevice.getStatusDescribe(mDevice.getWorkMode()));
        setWaterStorageValue(mDevice.getWaterStorageValue());
        setHumidifierValue(mDevice.getHumidity(), mDevice.getTemperature());
    }

    /**
     * Starts from the level-2 look (excellent colour, big excellent badge) and overrides it only
     * for level 1 or level 3, so any other non-error level, such as 2, keeps those defaults; level
     * -1 shows the placeholder and removes the badge instead.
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
            // The float is concatenated as is, so a humidity of 45 shows as "45.0%".
            mHumidifyValue.setText(humidity + "%");
            mHumidifyValue.setTextColor(textColor);
            mHumidifyState.setText(textStrng);
            mHumidifyState.setTextColor(textColor);
            mHumidifyState.setBackgroundResource(backgroundValue);
        }
    }

    /**
     * Level 1 gets the severe colour, a small severe badge and the level-1 text, and level 2 keeps
     * the excellent colour with a small excellent badge; any other non-error level, for example 3,
     * shows the percentage in the excellent colour with empty text and no badge, because
     * backgroundValue stays at -1.
     */
    private void setWaterStorageValue(int storage) {
        int textColor = mContext.getResources().getColor(R.color.weather_excellent_textColor);
        int backgroundValue = -1;
        String textStrng = "";
        int value = HumidifierUtils.getWaterLevel(storage);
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
            mWaterStorageValue.setText(storage + "%");
            mWaterStorageValue.setTextColor(textColor);
            mWaterStorageState.setText(textStrng);
            mWaterStorageState.setTextColor(textColor);
            // Here -1 means that no badge was chosen; it is not the error level handled above.
            if (backgroundValue == -1) {
                mWaterStorageState.setBackground(null);
            }else {
                mWaterStorageState.setBackgroundResource(backgroundValue);
            }
        }
    }

    private void initView() {
        itemView.setOnClickListener(mItemClick);
        itemView.setOnTouchListener(new View.OnTouchListener() {
            // Reset on each press and set only by the delayed message, so at release it tells
            // whether the 450 ms timer has already fired.
            private boolean mLongPressed = false;
            // A no-argument Handler binds to the Looper of the thread that creates it, so the
            // long-press message is handled on that thread.
            private Handler mhandler  = new Handler() {
                @Override
                public void handleMessage(Message mes) {
                    super.handleMessage(mes);
                    switch (mes.what) {
                        case MSG_LONG_PRESS:
                            mLongPressed = true;
                            // Called directly with the row view; the dialog it opens needs
                            // mContext to be an Activity.
                            mRemoveDeviceListener.onLongClick(itemView);
                            break;
                        default:
                            break;
                    }
                }
            };

            public final int MSG_LONG_PRESS = 0x01;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press held for 450 ms acts as a long click
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLongPressed = false;
                        // Only a release or a cancel removes this message, and a move does not, so
                        // a drag held for 450 ms still opens the remove dialog.
                        mhandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 450);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mLongPressed) {
                            // After a long press the release is passed on as a cancel, so no
                            // click follows.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    // ACTION_UP falls through to here, so both release and cancel clear a pending
                    // message; a release at 300 ms removes it, mLongPressed stays false and the
                    // click fires.
                    case MotionEvent.ACTION_CANCEL:
                        mhandler.removeMessages(MSG_LONG_PRESS);
                        break;
                }
                // Returning false leaves the event to the view's own handling, which fires the
                // click, or after the rewritten cancel does not.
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
    }

    /**
     * TextUtils.equals counts two nulls as equal, so a device without a MAC address matches an
     * event without one.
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
            // Opens the device screen keyed by the bound device's MAC address.
            HumidifierMainActivity.start(mContext, mDevice.getMacAddress());
        }
    };

    private View.OnLongClickListener mRemoveDeviceListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The cast needs the holder to be built with an Activity context; any other Context
            // throws ClassCastException here.
            DialogFactory.buildMenuDialog((Activity) mContext)
                    .setPositiveRedBg(true)
                    .setTitle(mContext.getString(R.string.confirm_remove_device))
                    .setPositiveButton(mContext.getString(R.string.remove_device),new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a failure gives feedback, as a short toast; onStart and
                            // onComplete do nothing in this row.
                            ChxRestful.getInstance().removeDevice(mDevice.getMacAddress(), new CallbackListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(Object o) {
                                }

                                @Override
                                public void onError(String s) {
                                    ToastShowUtil.showSmartisanToast(mContext, mContext.getString(R.string.toast_remove_device_error), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    })
                    .show();
            return true;
        }
    };
}
