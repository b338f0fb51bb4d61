/*
 * Base for the device list's view holders: keeps the Context and the view type the adapter passed
 * in, readable through getType.
 */
package com.draberen.smarthome.app.main.device.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder extends RecyclerView.ViewHolder {
    protected Context mContext = null;
    protected int mType;

    public BaseHolder(Context context, View itemView, int type) {
        super(itemView);
        mContext = context;
        this.mType = type;
    }

    public int getType() {
        return mType;
    }
}
