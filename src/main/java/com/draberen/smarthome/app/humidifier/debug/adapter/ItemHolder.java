/*
 * Keeps the command-name text view of one command row so the adapter can set its text without
 * searching the row again.
 */
package com.draberen.smarthome.app.humidifier.debug.adapter;

import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.humidifier.R;

public class ItemHolder {

    public TextView tvCommand;

    public ItemHolder(View itemView) {
        tvCommand = (TextView) itemView.findViewById(R.id.tv_command_name);
    }
}
