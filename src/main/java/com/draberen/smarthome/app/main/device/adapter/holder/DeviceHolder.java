/*
 * Binds a generic device row, found by its MAC address, with a name label, a power switch, and tap
 * and long-press actions. setMacAddress fetches the device from the device manager, wraps it with
 * AbstractDevice.buildDevice and enables the switch only while the device is connected. A user
 * toggle becomes a setPowerOn command. setSwitch updates the switch from outside under a flag that
 * keeps that change from being sent back as a command. A tap opens PurifierMainActivity with the
 * MAC address, and a long press offers removal through the REST manager.
 */
package com.draberen.smarthome.app.main.device.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.PurifierMainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.SwitchEx;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class DeviceHolder extends BaseHolder{
    public TextView mName = null;
    SwitchEx mSwitch = null;

    /**
     * Null until setMacAddress; the tap and removal handlers read it when they run, so they act on
     * the address bound last.
     */
    private String mMacAddress = null;
    /**
     * True only inside setSwitch, so onCheckedChanged can tell programmatic changes from user
     * ones.
     */
    private boolean mSettingSwitch = false;
    AbstractDevice mDevice = null;

    public DeviceHolder(Context context, View itemView, int type) {
        super(context, itemView, type);
        mName = (TextView)itemView.findViewById(R.id.device_name);
        mSwitch = (SwitchEx)itemView.findViewById(R.id.device_switch);
        // Switching on gives isChecked true, listenerBtnSwitch receives false and calls
        // setPowerOn(!false), which is setPowerOn(true); the two negations cancel out.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mSettingSwitch) {
                    listenerBtnSwitch(!isChecked);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("onClick Position:" + getAdapterPosition());
                Intent intent = new Intent();
                intent.setClass(mContext, PurifierMainActivity.class);
                intent.putExtra("DEVICE_MAC_ADDR", mMacAddress);
                mContext.startActivity(intent);
                ActivitySwitchUtil.enterSub((Activity)mContext);
            }
        });

        // Returning true consumes the long press, so releasing the finger afterwards does not also
        // fire the click.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogFactory.buildMenuDialog((Activity) mContext)
                        .setPositiveRedBg(true)
                        .setTitle(R.string.confirm_remove_device)
                        .setPositiveButton(mContext.getString(R.string.remove_device), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a failure shows a toast; start and completion leave the row
                                // unchanged.
                                ChxRestful.getInstance().removeDevice(mMacAddress, new CallbackListener() {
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
        });
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
        // If buildDevice yields null, initView disables the switch.
        mDevice = AbstractDevice.buildDevice(ChxDeviceManager.getInstance().getDevice(mMacAddress));
        initView();
    }

    /**
     * Sets only the enabled state; the checked state comes from setSwitch.
     */
    private void initView() {
        if (mDevice == null) {
            mSwitch.setEnabled(false);
        } else {
            boolean isConnect = mDevice.isConnection();
            mSwitch.setEnabled(isConnect);
        }
    }

    /**
     * The parameter is the inverse of the switch state.
     */
    private void listenerBtnSwitch(boolean isChecked) {
        if (mDevice != null) {
            // Connection is checked again because the device may have gone offline after
            // setMacAddress enabled the switch.
            if (mDevice.isConnection()) {
                mDevice.setPowerOn(!isChecked);
            } else {
                String des = mContext.getString(R.string.operation_failure_device_off_line,
                        getDeviceTypeName(mDevice.getProductId()));
                ToastShowUtil.showSmartisanToast(mContext, des, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Returns "" for any product id that ChxUtils.isA3XX rejects, so the offline toast then names
     * no device type.
     */
    private String getDeviceTypeName(String productId) {
        String typeName = "";
        if (ChxUtils.isA3XX(productId)) {
            typeName = mContext.getString(R.string.device_type_air_purifier);
        }
        return typeName;
    }

    public void setSwitch(Boolean isOn) {
        // The finally clears the flag even if setChecked throws, so later user toggles are still
        // sent. isOn is unboxed, so it must not be null.
        mSettingSwitch = true;
        try {
            mSwitch.setChecked(isOn);
        } finally {
            mSettingSwitch = false;
        }
    }
}
