/*
 * Binds one air purifier to a list row: setDevice stores the device, and setupView paints the
 * status icon, name, work mode and indoor PM2.5, then requests outdoor PM2.5 for the device's
 * city. Two AirPurifierHolderObject instances hold the indoor and outdoor text views and turn a
 * PM2.5 number into text, colour and badge. A tap opens PurifierMainActivity for the device's MAC
 * address. A press held past a timer opens a dialog that asks the REST manager to remove the
 * device. Data-point events on the main thread redraw the row when their MAC address matches the
 * bound device.
 */
package com.draberen.smarthome.app.main.device.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.device.item.AirPurifierItem;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.AirInfo;
import com.draberen.smarthome.liblocationinfo.weather.helper.AirInfoCallback;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherInfoHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirPurifierHolder extends BaseHolder {
    /**
     * Set only by setDevice and null until the first bind, which is how needUpdate ignores events
     * for an unbound row.
     */
    AirPurifierDevice mDevice = null;
    ImageView mPurifierIcon = null;
    TextView mDeviceName = null;
    TextView mWorkMode = null;
    AirPurifierHolderObject mIndoor = null;
    AirPurifierHolderObject mOutdoor = null;

    /**
     * Reads mDevice at tap time, so it opens whichever device was bound last; the cast needs
     * mContext to be an Activity.
     */
    private View.OnClickListener mItemClick = new View.OnClickListener() {
        public void onClick(View arg0) {
            LogUtil.e("onClick Position:" + getAdapterPosition());

            Intent intent = new Intent();
            intent.setClass(mContext, PurifierMainActivity.class);
            intent.putExtra("DEVICE_MAC_ADDR", mDevice.getMacAddress());
            mContext.startActivity(intent);
            ActivitySwitchUtil.enterSub((Activity)mContext);
        }
    };

    /**
     * Not registered as a long-click listener; the touch listener in initView calls it once its
     * timer fires. Only a removal error shows a toast; start and completion change nothing here.
     */
    private View.OnLongClickListener mRemoveDeviceListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            DialogFactory.buildMenuDialog((Activity) mContext)
                    .setPositiveRedBg(true)
                    .setTitle(mContext.getString(R.string.confirm_remove_device))
                    .setPositiveButton(mContext.getString(R.string.remove_device), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChxRestful.getInstance().removeDevice(mDevice.getMacAddress(), new CallbackListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onError(String e) {
                                    ToastShowUtil.showSmartisanToast(mContext,
                                            mContext.getString(R.string.toast_remove_device_error), Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onComplete(Object msg) {

                                }
                            });
                        }
                    })
                    .show();
            return true;
        }
    };

    /**
     * Only finds views and wires listeners; nothing is drawn until setDevice supplies a device.
     */
    public AirPurifierHolder(Context context, View itemView, int type) {
        super(context, itemView, type);
        this.mContext = context;
        this.mType = type;
        findView();
        initView();
    }

    private void initView() {
        itemView.setOnClickListener(mItemClick);
        // Long press comes from a timer rather than a long-click listener: ACTION_DOWN posts a
        // delayed message, and ACTION_UP or ACTION_CANCEL withdraws it.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            private Handler mhandler;
            private boolean mLongPressed;
            public final int MSG_LONG_PRESS = 1;
            {
                // A Handler built without a looper uses the looper of the thread that builds the
                // holder, so the dialog opens on that thread.
                mhandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == MSG_LONG_PRESS) {
                            mLongPressed = true;
                            mRemoveDeviceListener.onLongClick(itemView);
                        }
                    }
                };
            }
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press held for 450 ms triggers the remove-device dialog
                final int action = event.getAction();
                switch(action) {
                    // Resetting the flag on each new press keeps an earlier long press from
                    // cancelling the next ordinary tap.
                    case MotionEvent.ACTION_DOWN:
                        mLongPressed = false;
                        mhandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 450);
                        break;
                    // After a long press the UP event is rewritten as CANCEL, so the view does not
                    // also fire the click that opens the purifier screen; the case then falls
                    // through to drop any pending message.
                    case MotionEvent.ACTION_UP:
                        if (mLongPressed) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    // Removing the message stops the dialog for a press released or cancelled
                    // early: release at 300 ms removes it, while at 500 ms it was already
                    // delivered.
                    case MotionEvent.ACTION_CANCEL:
                        mhandler.removeMessages(MSG_LONG_PRESS);
                    default:
                        break;
                }
                // Returning false passes the event on, so the view's pressed state and click
                // listener keep working.
                return false;
            }

        });
    }

    private void findView() {
        mPurifierIcon = (ImageView) itemView.findViewById(R.id.purifier_icon);
        // Each object gets its four views assigned below; its setPM25Value needs at least the
        // value and info views.
        mIndoor = new AirPurifierHolderObject(mContext);
        mOutdoor = new AirPurifierHolderObject(mContext);

        mDeviceName = (TextView) itemView.findViewById(R.id.air_purifier_name);
        mWorkMode = (TextView) itemView.findViewById(R.id.air_purifier_mode);

        mIndoor.mTitle = (TextView) itemView.findViewById(R.id.air_purifier_quality_indoor_title);
        mIndoor.mPM_Name = (TextView) itemView.findViewById(R.id.air_purifier_quality_indoor_type);
        mIndoor.mPM25Value = (TextView) itemView.findViewById(R.id.air_purifier_quality_indoor_value);
        mIndoor.mPM25Info = (TextView) itemView.findViewById(R.id.air_purifier_quality_indoor_info);

        mOutdoor.mTitle = (TextView) itemView.findViewById(R.id.air_purifier_quality_outdoor_title);
        mOutdoor.mPM_Name = (TextView) itemView.findViewById(R.id.air_purifier_quality_outdoor_type);
        mOutdoor.mPM25Value = (TextView) itemView.findViewById(R.id.air_purifier_quality_outdoor_value);
        mOutdoor.mPM25Info = (TextView) itemView.findViewById(R.id.air_purifier_quality_outdoor_info);
    }

    /**
     * Runs on every bind and every matching data-point event, so it repaints every view from the
     * device's current state rather than patching changes.
     */
    private void setupView() {
        Resources resources = mContext.getResources();

        // The icon thresholds match the level bands in AirPurifierHolderObject: up to 74 (good or
        // moderate) shows well, 75 to 150 mild, above 150 severe, so 120 shows the mild icon. A
        // powered-off device shows the shutdown icon whatever its reading.
        if (mDevice.isPowerOn()) {
            int facName = mDevice.getFacName_PM25();
            if (facName <= 74) {
                mPurifierIcon.setBackground(resources.getDrawable(R.drawable.purifier_status_well));
            } else if (facName <= 150) {
                mPurifierIcon.setBackground(resources.getDrawable(R.drawable.purifier_status_mild));
            } else {
                mPurifierIcon.setBackground(resources.getDrawable(R.drawable.purifier_status_severe));
            }
        } else {
            mPurifierIcon.setBackground(resources.getDrawable(R.drawable.purifier_status_shutdown));
        }

        mDeviceName.setText(mDevice.getName());
        mWorkMode.setText(mDevice.getStatusDescribe(mDevice.getWorkMode()));
        mIndoor.setPM25Value(mDevice.getFacName_PM25());

        AirPurifierExtraProperty extraProperty = mDevice.getProperty();
        // Without extra properties there is no city id, so outdoor goes straight to the failure
        // placeholder.
        if (extraProperty == null) {
            getWeatherInfoNo();
        } else {
            String deviceCity = extraProperty.device_cityid;
            // The holder can be rebound to another device before the weather answer arrives;
            // comparing against this captured reference drops answers for the old device so they
            // do not overwrite the new row.
            final AirPurifierDevice requestDevice = mDevice;
            WeatherInfoHelper.getHelper().doGetAirInfo(deviceCity, new AirInfoCallback() {
                @Override
                public void onCallBack(AirInfo weatherInfo) {
                    if (requestDevice != mDevice) {
                        return;
                    }
                    getWeatherInfoYes(weatherInfo);
                }

                @Override
                public void onFailure(Throwable e) {
                    if (requestDevice != mDevice) {
                        return;
                    }
                    getWeatherInfoNo();
                }
            });
        }
    }

    private void getWeatherInfoYes(AirInfo weatherInfo) {
        boolean needSetDefaultValue = false;

        // A null answer shows the same placeholder as a failed request.
        if (weatherInfo == null) {
            LogUtil.d("weatherInfo is null");
            mOutdoor.setPM25Value(AirPurifierHolderObject.FAILURE_VALUE);
            return;
        }

        AirInfo.DataBean.AirBean.InfoBeanX infoBean = weatherInfo.getData().getAir().getInfo();
        // A missing info object leaves outdoor on the placeholder through needSetDefaultValue.
        if (infoBean == null) {
            LogUtil.d("infoBean is null " + weatherInfo.toString());
            needSetDefaultValue = true;
        } else {
            mOutdoor.setPM25Value(infoBean.getPm2_5());
        }
        if (needSetDefaultValue) {
            mOutdoor.setPM25Value(AirPurifierHolderObject.FAILURE_VALUE);
        }
    }

    private void getWeatherInfoNo() {
        mOutdoor.setPM25Value(AirPurifierHolderObject.FAILURE_VALUE);
    }

    /**
     * Changing mDevice here also makes any pending weather answer for the previous device be
     * ignored.
     */
    public void setDevice(AirPurifierItem item) {
        mDevice = item.getDevice();
        setupView();
    }

    /**
     * Delivered on the main thread, so setupView can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        boolean needUpdate = needUpdate(event.getMacAddress());
        if (needUpdate) {
            setupView();
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal and a single null as different.
     */
    private boolean needUpdate(String macAddress) {
        if (mDevice == null) {
            return false;
        }
        return TextUtils.equals(mDevice.getMacAddress(), macAddress);
    }
}
