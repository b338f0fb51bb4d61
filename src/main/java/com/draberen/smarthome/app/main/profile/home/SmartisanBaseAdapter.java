/*
 * Base adapter that caches a context, an inflater and resources for subclasses and picks a row
 * background by position: single, top, bottom or middle. Its own count, item and id methods return
 * 0, null and 0, so subclasses override them.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draberen.smarthome.app.main.R;

public class SmartisanBaseAdapter extends BaseAdapter {
    protected Context mContext = null;
    protected LayoutInflater mInflater = null;
    protected Resources mResource = null;

    public SmartisanBaseAdapter(Context context) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(context);

        mResource = mContext.getResources();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    // Sets the row background by position, since recycled rows may carry a wrong one
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A lone row gets the single background; otherwise the first row gets up, the last gets
        // down and the rest get middle. For example, with four rows, positions 0, 1, 2 and 3 get
        // up, middle, middle and down. The convertView passed in must be non-null.
        if (getCount() == 1) {
            convertView.setBackground(mResource.getDrawable(R.drawable.setting_item_single));
        } else if (i == 0) {
            convertView.setBackground(mResource.getDrawable(R.drawable.setting_item_up));
        } else if (i == getCount() - 1) {
            convertView.setBackground(mResource.getDrawable(R.drawable.setting_item_down));
        } else {
            convertView.setBackground(mResource.getDrawable(R.drawable.setting_item_middle));
        }

        return convertView;
    }
}
