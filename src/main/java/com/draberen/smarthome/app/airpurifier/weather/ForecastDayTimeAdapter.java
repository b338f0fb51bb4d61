/*
 * Binds a list of ForecastItem objects to rows inflated from forecast_item_vertical, showing each
 * item's time, numeric value and colored degree label. The list comes from the constructor or from
 * updateItems, which swaps it and redraws every row. Each item stores color and drawable resource
 * IDs, and they are resolved against the context captured when holders are created.
 */
package com.draberen.smarthome.app.airpurifier.weather;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.R;

import java.util.List;

public class ForecastDayTimeAdapter extends RecyclerView.Adapter<ForecastDayTimeAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, and a null list counts as empty in getItemCount, so the
     * no-argument constructor is usable before data arrives.
     */
    private List<ForecastItem> mItems;
    private Context mContext;

    public ForecastDayTimeAdapter() {
    }

    public ForecastDayTimeAdapter(List<ForecastItem> items) {
        this.mItems = items;
    }

    public void updateItems(List<ForecastItem> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored because onBindViewHolder resolves the item's color and drawable IDs with it, and
        // binding only happens after a holder has been created.
        mContext = parent.getContext();

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.forecast_item_vertical, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ForecastItem item = mItems.get(position);
        // The empty-string prefix turns the int into text; passing a bare int to setText would be
        // read as a string resource ID.
        holder.mPM.setText("" + item.getValue());
        holder.mTime.setText(item.getTime());
        holder.mDegree.setTextColor(mContext.getResources().getColor(item.getTextColor()));
        holder.mDegree.setText(item.getDegree());
        holder.mDegree.setBackground(mContext.getResources().getDrawable(item.getBackGroundResId()));
    }

    @Override
    public int getItemCount() {
        if (mItems == null) return 0;
        return mItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTime ;
        private TextView mDegree;
        private TextView mPM ;

        public MyViewHolder(View view) {
            super(view);
            mTime = (TextView) view.findViewById(R.id.forecast_vertical_time);
            mDegree = (TextView) view.findViewById(R.id.forecast_vertical_degree);
            mPM = (TextView) view.findViewById(R.id.forecast_vertical_pollute);
        }
    }
}
