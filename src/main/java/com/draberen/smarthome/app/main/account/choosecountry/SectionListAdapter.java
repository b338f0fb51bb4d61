/*
 * Binds SectionListItems to recycled account_country_item rows. Each row shows a letter header
 * only when the item's flag asks for one, plus the name, the code and a check mark. The adapter
 * also acts as the list's scroll listener. Each scroll first updates the pinned header of a
 * PinnedHeaderListView, then both callbacks go on to an optional extra listener.
 */
package com.draberen.smarthome.app.main.account.choosecountry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draberen.smarthome.app.main.R;

import java.util.List;

/** All countries, with a letter header on the first row of each group. */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * The caller's list is kept by reference; after changing it, the caller must notify the
     * adapter.
     */
    private final List<SectionListItem> mItems;
    private final LayoutInflater mInflater;
    /**
     * Optional; while it is null the scroll callbacks only update the pinned header.
     */
    private AbsListView.OnScrollListener mOnScrollListener;

    public SectionListAdapter(List<SectionListItem> items, LayoutInflater inflater) {
        mItems = items;
        mInflater = inflater;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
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
        // The id is the position, so ids change whenever the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field and visibility is set on each bind, so a recycled row keeps nothing from its
        // last item.
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.account_country_item, parent, false);
        SectionListItem item = getItem(position);
        TextView header = (TextView) view.findViewById(R.id.country_header);
        header.setText(item.mHeaderLetter);
        // Header visibility comes from mIsNeedShowHeader, which this adapter never sets; the code
        // that builds the items must mark the first row of each group.
        header.setVisibility(item.mIsNeedShowHeader ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.country_name)).setText(item.mCountryName);
        ((TextView) view.findViewById(R.id.country_code)).setText(item.mStateCode);
        // Each item decides its own check mark, so the code that built the items marks the chosen
        // country.
        view.findViewById(R.id.country_check).setVisibility(item.mIsNeedShowCheckBox ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The pinned header is updated before forwarding, so the extra listener sees the header
        // already current.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
