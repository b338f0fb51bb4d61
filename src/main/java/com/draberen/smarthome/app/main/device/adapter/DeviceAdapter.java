/*
 * Supplies RecyclerView rows for a list of IItem entries, choosing layout and holder from each
 * item's getType value. The same type number drives both holder creation and binding. Only normal
 * devices (type 1) and air purifiers (type 3) get data bound; other types keep the inflated layout
 * as is. setData swaps the whole list, which every count, type and bind call then reads.
 */
package com.draberen.smarthome.app.main.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.device.adapter.holder.AirPurifierHolder;
import com.draberen.smarthome.app.main.device.adapter.holder.DeviceHolder;
import com.draberen.smarthome.app.main.device.item.AirPurifierItem;
import com.draberen.smarthome.app.main.device.item.DeviceItem;
import com.draberen.smarthome.app.main.device.item.IItem;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {

    Context mContext = null;
    /**
     * Starts empty, so getItemCount returns 0 until setData supplies a list.
     */
    private List<IItem> mList = new ArrayList<>();


    public DeviceAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type number, so onCreateViewHolder and onBindViewHolder
        // switch on the same value for a given row.
        IItem t = mList.get(position);
        return t.getType();
    }

    // Item types: 0 scene, 1 normal device, 2 control, 3 air purifier
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;
        View v;
        switch (viewType) {
            case 0: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_item, parent, false);
                viewholder = new DeviceHolder(mContext, v, viewType);
            }
            break;
            case 2: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.control_item, parent, false);
                viewholder = new DeviceHolder(mContext, v, viewType);
            }
            break;

            case 3: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.air_purifier_item, parent, false);
                viewholder = new AirPurifierHolder(mContext, v, viewType);
            }
            break;
            // Every type not matched above, including 1 for normal devices, gets the device_item
            // layout and a DeviceHolder.
            default: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
                viewholder = new DeviceHolder(mContext, v, viewType);
            }
            break;
        }
        return viewholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IItem dev = mList.get(position);
        // These casts hold because RecyclerView only hands back a holder made for the same view
        // type; for example, a type 3 item always arrives with the AirPurifierHolder created in
        // case 3.
        switch (dev.getType()) {
            case 1: {
                DeviceItem device = (DeviceItem) dev;
                DeviceHolder deviceHolder = (DeviceHolder) holder;
                deviceHolder.setMacAddress(device.getMacAdd());
                deviceHolder.mName.setText(device.getName());
                deviceHolder.setSwitch(device.getSwitch());

            }
            break;
            // Scene and control rows have nothing bound, so they show their layouts exactly as
            // inflated.
            case 0: {
                break;
            }
            case 2: {
                break;
            }
            case 3:{
                AirPurifierItem device = (AirPurifierItem) dev;
                AirPurifierHolder deviceHolder = (AirPurifierHolder) holder;
                // The whole item goes to the holder, which fills its own views, unlike type 1,
                // where the fields are set here one by one.
                deviceHolder.setDevice(device);
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setData(List<IItem> mList) {
        // Keeps the caller's list object itself, so later changes the caller makes to it are seen
        // on the adapter's next read.
        this.mList = mList;
    }
}
