/*
 * Drives the power button and five work-mode buttons of the humidifier remote control and keeps
 * their look in step with a HumidifierDevice. A click sends the new mode or power state to the
 * device, redraws the buttons and reports the change to the host through OnRemoteControlListener.
 * refleshControlState does the same redraw and reporting from the device's current state. The
 * device must be set with setDevice and the view created before any click or refresh, and the host
 * context must implement the listener, or attaching throws.
 */
package com.draberen.smarthome.app.humidifier.main;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.libcommonutil.utils.VibratorUtil;

/**
 * 加湿器的中间遥控
 * <p/>
 */
public class RemoteControlFragment extends Fragment implements View.OnClickListener {

    private View mMaskRemoteControl;
    private View mRemotecontrolPower;
    private View mRemotecontrolHighSpeed;
    private TextView mRemoteControlHighSpeedTitle;
    private View mRemotecontrolMediumSpeed;
    private TextView mRemoteControlMediumSpeedTitle;
    private View mRemotecontrolSlowSpeed;
    private TextView mRemoteControlSlowSpeedTitle;
    private View mRemotecontrolClean;
    private TextView mRemoteControlCleanTitle;

    private HumidifierDevice mHumidifierDevice;
    private View mRemotecontrolAutoSpeed;
    private TextView mRemoteControlAutoSpeedTitle;
    private ImageView mRemoteControlPowerIcon;
    private OnRemoteControlListener mListener;
    /**
     * Records the device's work mode each time the power button turns the device on and each time
     * the powered-off look is drawn.
     */
    private int mLastWorkModeBeforePowerOn = 0;

    /**
     * Implemented by the host context; one of the two callbacks fires on every redraw, whether the
     * redraw comes from a click or from refleshControlState.
     */
    public interface OnRemoteControlListener {
        void onPowerStatusChanged(boolean isOn);

        void onWorkStatusChanged(int workMode);
    }

    public void setDevice(HumidifierDevice device) {
        mHumidifierDevice = device;
    }


    // 工作模式: 0 自动, 1 低速, 2 中速, 3 高速, 4 清洁
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_remoteControl_power) {
            // The power button toggles. When the device is on, it powers off. Otherwise it reuses
            // the mode read from the device through setWorkMode, which also switches power on.
            if (mHumidifierDevice.isPowerOn()) {
                setPowerOff();
            } else {//当前为关机状态,开机时需要发送最后关机前的模式,关机可以直接发关机
                int workMode = mHumidifierDevice.getWorkMode();
                mLastWorkModeBeforePowerOn = workMode;
                if (workMode == 4) {//恢复上次工作模式时,清洁模式只能恢复到自动模式
                    setWorkMode(0);
                } else {
                    setWorkMode(workMode);
                }
            }

        } else if (v.getId() == R.id.main_remoteControl_high_speed) {
            setWorkMode(3);
        } else if (v.getId() == R.id.main_remoteControl_medium_speed) {
            setWorkMode(2);
        } else if (v.getId() == R.id.main_remoteControl_slow_speed) {
            setWorkMode(1);
        } else if (v.getId() == R.id.main_remoteControl_auto) {
            setWorkMode(0);
        } else if (v.getId() == R.id.main_remoteControl_clean) {
            setWorkMode(4);
        }
        // The vibration follows every click on any of the six buttons, after the device command
        // and the redraw.
        VibratorUtil.sendEffect(getActivity(), 20);
    }


    /**
     * Redraws from the device's state rather than from local state, so it also calls the listener.
     * The mask view is shown whenever the device reports no connection and hidden once it reports
     * one.
     */
    public void refleshControlState() {
        if (mHumidifierDevice.isPowerOn()) {
            int workMode = mHumidifierDevice.getWorkMode();
            setRemoteControlMarker(workMode);
        } else {
            setRemoteControlMarkerWhenPowerOff();
        }
        mMaskRemoteControl.setVisibility(mHumidifierDevice.isConnection() ? View.GONE : View.VISIBLE);
    }

    /**
     * The mode is sent first, with no callback, and power is switched on only if the device
     * reports it off. Pressing a mode button while the device is off therefore both powers it on
     * and selects that mode. The buttons are redrawn at once without waiting for any reply.
     */
    private void setWorkMode(int workMode) {
        mHumidifierDevice.setWorkMode(workMode, null);
        if (!mHumidifierDevice.isPowerOn()) {
            mHumidifierDevice.setPowerOn(true);
        }
        setRemoteControlMarker(workMode);
    }

    /**
     * Sends power off and then draws every button unselected; the stored work mode is not changed
     * here.
     */
    private void setPowerOff() {
        mHumidifierDevice.setPowerOn(false);
        setRemoteControlMarkerWhenPowerOff();
    }

    /**
     * Clears the power icon and all five mode buttons, sets every title back to normal weight,
     * then tells the listener that power is off.
     */
    private void setRemoteControlMarkerWhenPowerOff() {
        mLastWorkModeBeforePowerOn = mHumidifierDevice.getWorkMode();
        mRemoteControlPowerIcon.setSelected(false);
        mRemotecontrolHighSpeed.setSelected(false);
        mRemotecontrolMediumSpeed.setSelected(false);
        mRemotecontrolSlowSpeed.setSelected(false);
        mRemotecontrolAutoSpeed.setSelected(false);
        mRemotecontrolClean.setSelected(false);
        mRemoteControlHighSpeedTitle.setTypeface(null, Typeface.NORMAL);
        mRemoteControlMediumSpeedTitle.setTypeface(null, Typeface.NORMAL);
        mRemoteControlSlowSpeedTitle.setTypeface(null, Typeface.NORMAL);
        mRemoteControlAutoSpeedTitle.setTypeface(null, Typeface.NORMAL);
        mRemoteControlCleanTitle.setTypeface(null, Typeface.NORMAL);
        if (mListener != null) {
            mListener.onPowerStatusChanged(false);
        }

    }

    /**
     * Exactly the button whose number matches is selected and bolded. For example, workMode 2
     * selects and bolds only the medium button. A value outside 0 to 4 leaves all five buttons
     * unselected while the power icon still shows as on.
     */
    private void setRemoteControlMarker(int workMode) {
        mRemoteControlPowerIcon.setSelected(true);
        mRemotecontrolHighSpeed.setSelected(workMode == 3);
        mRemotecontrolMediumSpeed.setSelected(workMode == 2);
        mRemotecontrolSlowSpeed.setSelected(workMode == 1);
        mRemotecontrolAutoSpeed.setSelected(workMode == 0);
        mRemotecontrolClean.setSelected(workMode == 4);
        mRemoteControlHighSpeedTitle.setTypeface(null, workMode == 3 ? Typeface.BOLD : Typeface.NORMAL);
        mRemoteControlMediumSpeedTitle.setTypeface(null, workMode == 2 ? Typeface.BOLD : Typeface.NORMAL);
        mRemoteControlSlowSpeedTitle.setTypeface(null, workMode == 1 ? Typeface.BOLD : Typeface.NORMAL);
        mRemoteControlAutoSpeedTitle.setTypeface(null, workMode == 0 ? Typeface.BOLD : Typeface.NORMAL);
        mRemoteControlCleanTitle.setTypeface(null, workMode == 4 ? Typeface.BOLD : Typeface.NORMAL);
        if (mListener != null) {
            mListener.onWorkStatusChanged(workMode);
        }
    }


    /**
     * Must run before initView and before any marker method, since they all use the fields it
     * fills.
     */
    private void findView(View view) {
        mRemotecontrolPower = view.findViewById(R.id.main_remoteControl_power);
        mRemoteControlPowerIcon = (ImageView) view.findViewById(R.id.main_remoteControl_power_icon);
        mRemotecontrolHighSpeed = view.findViewById(R.id.main_remoteControl_high_speed);
        mRemoteControlHighSpeedTitle = (TextView) view.findViewById(R.id.main_remoteControl_high_speed_title);
        mRemotecontrolMediumSpeed = view.findViewById(R.id.main_remoteControl_medium_speed);
        mRemoteControlMediumSpeedTitle = (TextView) view.findViewById(R.id.main_remoteControl_medium_speed_title);
        mRemotecontrolSlowSpeed = view.findViewById(R.id.main_remoteControl_slow_speed);
        mRemoteControlSlowSpeedTitle = (TextView) view.findViewById(R.id.main_remoteControl_slow_speed_title);
        mRemotecontrolAutoSpeed = view.findViewById(R.id.main_remoteControl_auto);
        mRemoteControlAutoSpeedTitle = (TextView) view.findViewById(R.id.main_remoteControl_auto_title);
        mRemotecontrolClean = view.findViewById(R.id.main_remoteControl_clean);
        mRemoteControlCleanTitle = (TextView) view.findViewById(R.id.main_remoteControl_clean_title);
        mMaskRemoteControl = view.findViewById(R.id.main_remoteControl_mask);
    }

    private void initView(View view) {
        mRemotecontrolPower.setOnClickListener(this);
        mRemotecontrolHighSpeed.setOnClickListener(this);
        mRemotecontrolMediumSpeed.setOnClickListener(this);
        mRemotecontrolSlowSpeed.setOnClickListener(this);
        mRemotecontrolAutoSpeed.setOnClickListener(this);
        mRemotecontrolClean.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View remoteControlView = inflater.inflate(R.layout.fragment_remote_control, container, false);
        findView(remoteControlView);
        initView(remoteControlView);
        return remoteControlView;
    }

    /**
     * Throws when the context does not implement OnRemoteControlListener, so the fragment cannot
     * attach to such a host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRemoteControlListener) {
            mListener = (OnRemoteControlListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRemoteControlListener");
        }
    }

    /**
     * Clearing the listener makes later redraws skip the callbacks instead of calling a detached
     * host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
