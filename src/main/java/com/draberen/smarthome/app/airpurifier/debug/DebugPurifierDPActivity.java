/*
 * Looks up the device by the MAC in the intent, finishing at once if none is known, prints each of
 * its data points through Utils.getPurifierDPInfo, and reprints them whenever EventBus posts an
 * update for that MAC. The set button parses the index and value text, takes the value type from
 * the device's existing point with that index, and sends the write through ChxRestful. The
 * EventBus registration lasts from onCreate to onDestroy.
 */
package com.draberen.smarthome.app.airpurifier.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.Utils;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Debug screen: lists the purifier's data points and writes one (index and value typed in; the
 * type is the one the device's point already has, byte array as hex).
 */
public class DebugPurifierDPActivity extends AppCompatActivity {
    private static final String EXTRA_MAC = "DEVICE_MAC_ADDR";
    private ChxDevice mDevice;
    private TextView mList;
    private EditText mIndex;
    private EditText mValue;

    /**
     * Opens the screen for one device; the sub-screen enter transition runs after startActivity,
     * and finish plays the matching exit one.
     */
    public static void start(Activity activity, String mac) {
        Intent intent = new Intent(activity, DebugPurifierDPActivity.class);
        intent.putExtra(EXTRA_MAC, mac);
        activity.startActivity(intent);
        ActivitySwitchUtil.enterSub(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = ChxDeviceManager.getInstance().getDevice(getIntent().getStringExtra(EXTRA_MAC));
        // Stops here, so nothing below runs without a device.
        if (mDevice == null) {
            finish();
            return;
        }
        setContentView(R.layout.purifier_debug_dp_activity);
        ((TitleBarCustom) findViewById(R.id.debug_dp_title)).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = (TextView) findViewById(R.id.debug_dp_list);
        mIndex = (EditText) findViewById(R.id.debug_dp_index);
        mValue = (EditText) findViewById(R.id.debug_dp_value);
        findViewById(R.id.debug_dp_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataPoint();
            }
        });
        showDataPoints();
        // Registered last, once the views exist, because an update event calls showDataPoints,
        // which writes to mList.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    /**
     * Delivered on the main thread, so it may touch the views; events for other devices are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDataPointUpdateEvent(DataPointUpdateEvent event) {
        if (mDevice.getMacAddress().equals(event.getMacAddress())) {
            showDataPoints();
        }
    }

    private void showDataPoints() {
        StringBuilder sb = new StringBuilder();
        for (XLinkDataPoint dp : mDevice.getDataPoints()) {
            sb.append(Utils.getPurifierDPInfo(dp)).append('\n');
        }
        mList.setText(sb.toString());
    }

    private void setDataPoint() {
        try {
            int index = Integer.parseInt(mIndex.getText().toString().trim());
            // An index the device lacks is written as a byte array; if several points share the
            // index, the last one's type wins.
            DataPointValueType type = DataPointValueType.BYTE_ARRAY;
            for (XLinkDataPoint dp : mDevice.getDataPoints()) {
                if (dp.getIndex() == index) {
                    type = dp.getType();
                }
            }
            ChxRestful.getInstance().setDataPoint(mDevice, index, type, parse(type, mValue.getText().toString().trim()));
        } catch (RuntimeException e) {
            ToastShowUtil.showSingleSmartisanToast(this, e.toString(), Toast.LENGTH_SHORT);
        }
    }

    private static Object parse(DataPointValueType type, String text) {
        switch (type) {
            // Accepts "true" in any letter case, or "1"; anything else is false.
            case BOOL: return Boolean.parseBoolean(text) || "1".equals(text);
            case BYTE: return Byte.parseByte(text);
            // Unsigned types are parsed into the signed type of the same width, so e.g. a USHORT
            // text above 32767 throws and is reported.
            case SHORT: case USHORT: return Short.parseShort(text);
            case INT: case UINT: return Integer.parseInt(text);
            case LONG: case ULONG: return Long.parseLong(text);
            case FLOAT: return Float.parseFloat(text);
            case DOUBLE: return Double.parseDouble(text);
            case STRING: return text;
            // BYTE_ARRAY and any other type take the text as hex.
            default: return NumUtil.hexStringToBytes(text);
        }
    }
}
