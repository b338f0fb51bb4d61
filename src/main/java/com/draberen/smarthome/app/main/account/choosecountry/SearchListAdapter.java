package com.draberen.smarthome.app.main.account.choosecountry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.smarthome.app.main.R;

import java.util.List;

/** The countries that match the search text. */
public class SearchListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<SectionListItem> mItems;

    public SearchListAdapter(ChooseCountryActivity activity, LayoutInflater inflater, List<SectionListItem> items) {
        mInflater = inflater;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SectionListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.account_country_item, parent, false);
        SectionListItem item = getItem(position);
        view.findViewById(R.id.country_header).setVisibility(View.GONE);
        view.findViewById(R.id.country_check).setVisibility(item.mIsNeedShowCheckBox ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.country_name)).setText(item.mCountryName);
        ((TextView) view.findViewById(R.id.country_code)).setText(item.mStateCode);
        return view;
    }
}
