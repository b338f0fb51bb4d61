/*
 * Binds ForecastItem objects to rows inflated from forecast_item_horizontal, filling a value, a
 * colored degree label and a time in each row. The list comes from the constructor or updateItem,
 * which replaces it and rebinds all rows; a null list shows nothing. Color and background resource
 * IDs stored in each item are resolved against the context captured when holders are created.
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

public class ForecastWeekAdapter extends RecyclerView.Adapter<ForecastWeekAdapter.MyViewHolder> {
    private List<ForecastItem> mItems;
    private Context mContext;

    public ForecastWeekAdapter() { }

    public ForecastWeekAdapter(List<ForecastItem> items) {
        this.mItems = items;
    }

    /**
     * Replaces the stored reference and forces a full rebind, because no per-item change
     * information is kept.
     */
    public void updateItem(List<ForecastItem> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured for onBindViewHolder, which needs it to turn each item's resource IDs into a
        // color and a drawable.
        mContext = parent.getContext();

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.forecast_item_horizontal, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ForecastItem item = mItems.get(position);
        // Prefixing the empty string makes the int plain text rather than a string resource ID for
        // setText.
        holder.mPM.setText("" + item.getValue());
        holder.mDegree.setTextColor(mContext.getResources().getColor(item.getTextColor()));
        holder.mDegree.setText(item.getDegree());
        holder.mDegree.setBackground(mContext.getResources().getDrawable(item.getBackGroundResId()));
        holder.mTime.setText(item.getTime());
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
            mTime = (TextView) view.findViewById(R.id.forecast_horizontal_time);
            mDegree = (TextView) view.findViewById(R.id.forecast_horizontal_degree);
            mPM = (TextView) view.findViewById(R.id.forecast_horizontal_pollute);
        }
    }
}
