/*
 * Lists ShareDeviceListResponse items in the platform's two-line row: the first line is to_name,
 * or to_user when the name is empty or null, and the second is state.
 */
package com.draberen.smarthome.app.airpurifier.setting.deviceshare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.ShareDeviceListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Share records of one device: who it went to (name, else account) and the record's state.
 */
public class ShareUserAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ShareDeviceListResponse> mData = new ArrayList<>();

    public ShareUserAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list as is and does not call notifyDataSetChanged, so the list redraws
     * only when the caller does; data must not be null, since getCount reads its size.
     */
    public void setData(List<ShareDeviceListResponse> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused; both texts are overwritten for this row's item.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        ShareDeviceListResponse item = mData.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(item.to_name) ? item.to_user : item.to_name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.state);
        return view;
    }
}
