/*
 * Supplies a list view with one row per H3xx humidifier BLE AT command for a debug screen. The
 * constructor picks one of two fixed command sets by its style argument, and every list callback
 * reads from that chosen set. Each row shows the text that H3xxBLEATCommand.getCommandDescribe
 * returns for the command bytes, while getItem hands back the raw byte array of the command at
 * that position.
 */
package com.draberen.smarthome.app.humidifier.debug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.H3xxBLEATCommand;

import java.util.Arrays;
import java.util.List;

public class DebugCommandAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private final Context mContext;

    /**
     * First command set, used only when style is 1; Arrays.asList gives a fixed-size list, so
     * entries can be replaced but never added or removed.
     */
    public final List<byte[]> COMMAND_LIST = Arrays.asList(
            H3xxBLEATCommand.AT_GET_STATE_DOOR,
            H3xxBLEATCommand.AT_GET_SENSOR_WATER_PRESSURE,
            H3xxBLEATCommand.AT_GET_SENSOR,
            H3xxBLEATCommand.AT_GET_STATE_BOTTOM_WATER_LEVEL,
            H3xxBLEATCommand.AT_OPEN_SOLENOID_VALVE,
            H3xxBLEATCommand.AT_GET_STATE_TOP_WATER_LEVEL,
            H3xxBLEATCommand.AT_CLOSE_SOLENOID_VALVE,
            H3xxBLEATCommand.AT_OPEN_WATER_PUMP,
            H3xxBLEATCommand.AT_CLOSE_WATER_PUMP,
            H3xxBLEATCommand.AT_OPERATION_PUMP
    );

    public final List<byte[]> COMMAND_LIST_2 = Arrays.asList(
            H3xxBLEATCommand.AT_GET_KEY_VALUE,
            H3xxBLEATCommand.AT_OPEN_LED,
            H3xxBLEATCommand.AT_TEST_MOTOR,
            H3xxBLEATCommand.AT_TEST_BUZZER,
            H3xxBLEATCommand.AT_GET_WIFI_STATE,
            H3xxBLEATCommand.AT_GET_TEMP_HUMIDIFY,
            H3xxBLEATCommand.AT_TEST_Add_WATER_FULL,
            H3xxBLEATCommand.AT_TEST_Add_WATER
    );

    /**
     * Points at one of the two lists above; it is set only in the constructor and read by
     * getCount, getItem and, through getItem, getItemId and getView.
     */
    private List<byte[]> mCommandList = null;

    public DebugCommandAdapter(Context context, int style) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        // Only style 1 selects COMMAND_LIST; any other value, including 0 or a negative number,
        // selects COMMAND_LIST_2.
        if (style == 1) {
            mCommandList = COMMAND_LIST;
        } else {
            mCommandList = COMMAND_LIST_2;
        }

    }

    @Override
    public int getCount() {
        return mCommandList.size();
    }

    @Override
    public byte[] getItem(int position) {
        return mCommandList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first byte of the command widened to long with its sign, so two commands
        // that start with the same byte get the same id.
        return getItem(position)[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // A holder is created and stored in the tag only for a newly inflated row; a recycled row
        // reuses the holder from its tag, so the text view lookup is not repeated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_command, null);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        itemHolder.tvCommand.setText(H3xxBLEATCommand.getCommandDescribe(getItem(position)));
        return convertView;
    }

}
