/*
 * Shows PoiItem search results in the platform's two-line row: the title with the first match of
 * mSearchStr colored, and the snippet below it. setDatas replaces the list and refreshes;
 * setSearchStr only stores the text, so it takes effect on the next getView.
 */
package com.draberen.smarthome.app.airpurifier.setting.smartplan;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * POI search results: name with the searched text marked, and the address below it.
 */
public class PurifierSettingPoiSearchAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<PoiItem> mDatas = new ArrayList<>();
    private String mSearchStr;

    public PurifierSettingPoiSearchAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(ArrayList<PoiItem> datas) {
        // Null becomes an empty list, so getCount and getView never see null.
        mDatas = datas == null ? new ArrayList<PoiItem>() : datas;
        notifyDataSetChanged();
    }

    public void setSearchStr(String searchStr) {
        mSearchStr = searchStr;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        PoiItem item = mDatas.get(position);
        // A null title is shown as empty text.
        String title = item.getTitle() == null ? "" : item.getTitle();
        SpannableString text = new SpannableString(title);
        // Only the first occurrence is marked, and matching is case-sensitive; e.g. title "City
        // Park" with search "Park" colors indexes 5 up to 9. An empty or null search marks
        // nothing.
        int start = TextUtils.isEmpty(mSearchStr) ? -1 : title.indexOf(mSearchStr);
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(Color.rgb(0x1e, 0x88, 0xe5)), start, start + mSearchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getSnippet());
        return view;
    }
}
