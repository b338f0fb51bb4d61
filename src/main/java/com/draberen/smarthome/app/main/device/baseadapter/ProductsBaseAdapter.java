/*
 * Backs the products ListView with RecyclerView-style holders: each row view carries its
 * BaseHolder as its tag and is reused while the item type matches. Humidifier and JT_HT rows are
 * created and bound here. Every other type goes to a DeviceAdapter that shares the same item list,
 * so positions line up. Holders other than DeviceHolder are registered on the default EventBus
 * when first bound and remembered, so unregisterEventBus() can release them all.
 */
package com.draberen.smarthome.app.main.device.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.device.adapter.DeviceAdapter;
import com.draberen.smarthome.app.main.device.adapter.holder.BaseHolder;
import com.draberen.smarthome.app.main.device.adapter.holder.DeviceHolder;
import com.draberen.smarthome.app.main.device.adapter.holder.HumidifierHolder;
import com.draberen.smarthome.app.main.device.adapter.holder.JT_HT_Holder;
import com.draberen.smarthome.app.main.device.item.HumidifierItem;
import com.draberen.smarthome.app.main.device.item.IItem;
import com.draberen.smarthome.app.main.device.item.JT_HT_Item;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter of the products tab. Rows are the device holders: DeviceAdapter creates and binds
 * the plain and purifier rows, humidifier rows are made here. Holders that follow data point
 * updates are registered on EventBus while shown, until unregisterEventBus().
 */
public class ProductsBaseAdapter extends BaseAdapter {
    private final Context mContext;
    private final DeviceAdapter mRows;
    /**
     * Replaced, not copied, by setData; the same list object is also handed to mRows.
     */
    private List<IItem> mList = new ArrayList<>();
    private final List<BaseHolder> mRegistered = new ArrayList<>();

    public ProductsBaseAdapter(Context context) {
        mContext = context;
        mRows = new DeviceAdapter(context);
    }

    public void setData(List<IItem> list) {
        mList = list;
        mRows.setData(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Item types run from 0 to 5, which gives six view types; an item type of 6 or more would
        // fall outside ListView's recycling range.
        return IItem.TYPE_JT_HT + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        BaseHolder holder = convertView == null ? null : (BaseHolder) convertView.getTag();
        // A recycled view of another type, or one without a holder tag, gets a fresh holder.
        if (holder == null || holder.getType() != type) {
            holder = createHolder(parent, type);
            holder.itemView.setTag(holder);
        }
        IItem item = mList.get(position);
        if (type == IItem.TYPE_HUMIDIFIER) {
            ((HumidifierHolder) holder).setDevice((HumidifierItem) item);
        } else if (type == IItem.TYPE_JT_HT) {
            ((JT_HT_Holder) holder).setDevice((JT_HT_Item) item);
        } else {
            mRows.onBindViewHolder(holder, position);
        }
        // DeviceHolder has no subscriber method, so EventBus would refuse it.
        if (!(holder instanceof DeviceHolder) && !EventBus.getDefault().isRegistered(holder)) {
            // The isRegistered check keeps a reused holder from being registered twice. After
            // unregisterEventBus(), the next bind registers the holder again.
            EventBus.getDefault().register(holder);
            mRegistered.add(holder);
        }
        return holder.itemView;
    }

    private BaseHolder createHolder(ViewGroup parent, int type) {
        if (type == IItem.TYPE_HUMIDIFIER || type == IItem.TYPE_JT_HT) {
            // JT_HT rows share the humidifier layout and differ only in their holder class.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.humidifier_item, parent, false);
            return type == IItem.TYPE_HUMIDIFIER ? new HumidifierHolder(mContext, v, type) : new JT_HT_Holder(mContext, v, type);
        }
        // Every other type comes from DeviceAdapter and must be a BaseHolder for the tag and type
        // checks in getView.
        return (BaseHolder) mRows.onCreateViewHolder(parent, type);
    }

    public void unregisterEventBus() {
        for (BaseHolder holder : mRegistered) {
            EventBus.getDefault().unregister(holder);
        }
        mRegistered.clear();
    }
}
