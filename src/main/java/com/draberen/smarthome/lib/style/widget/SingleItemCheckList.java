/*
 * Shows a list of ItemCheck entries as rows in which a tap or setCheckedPosition leaves exactly
 * one entry checked. init has to run first: it stores the list and listener and attaches the
 * adapter, and both setCheckedPosition and the adapter read that shared list. Tapping an unchecked
 * row checks it alone, tells the listener and refreshes the rows. The checked row gets no click
 * handling.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draberen.smarthome.lib.style.R;
import com.draberen.smarthome.lib.style.bean.ItemCheck;

import java.util.List;

public class SingleItemCheckList extends ListView {

    private CheckListAdapter mCheckListAdapter;
    /**
     * Kept by reference from init, and isChecked flags are edited in place, so the caller's items
     * reflect the selection.
     */
    private List<ItemCheck> mItemCheckList;
    private OnItemCheckListener mOnItemCheckListener;
    private Context mContext;

    public SingleItemCheckList(Context context) {
        this(context, null);
    }

    public SingleItemCheckList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleItemCheckList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Requires init to have set the list.
     */
    private void clearItemChecked() {
        for (ItemCheck item : mItemCheckList) {
            item.isChecked = false;
        }
    }

    /**
     * Does nothing before init and does not call the listener, unlike a row tap.
     */
    public void setCheckedPosition(int position) {
        if (mItemCheckList == null) {
            return;
        }
        // List.get throws for an out-of-range position; the null check only covers a stored null
        // element.
        ItemCheck item = mItemCheckList.get(position);
        if (item == null) {
            return;
        }
        clearItemChecked();
        item.isChecked = true;
        mCheckListAdapter.notifyDataSetChanged();
    }

    /**
     * Has to be called before setCheckedPosition or before the list needs rows; calling it again
     * replaces the adapter and listener.
     */
    public void init(List<ItemCheck> itemCheckList,
                     OnItemCheckListener listener) {

        mItemCheckList = itemCheckList;
        mOnItemCheckListener = listener;
        mCheckListAdapter = new CheckListAdapter();
        setAdapter(mCheckListAdapter);
    }

    public interface OnItemCheckListener {
        void onItemCheck(ItemCheck item, int position);
    }

    public final class CheckListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemCheckList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemCheckList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is not used, so each call inflates a new row.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            Resources resources = mContext.getResources();
            SettingItemCheck check = (SettingItemCheck)inflater.
                    inflate(R.layout.check_list_single_item, null);
            check.setTitle(mItemCheckList.get(position).itemName);
            if (mItemCheckList.get(position).isChecked) {
                check.setChecked(true);
                // The checked row is not clickable, so tapping it again cannot fire the listener.
                check.setClickable(false);
            } else {
                check.setChecked(false);
                check.setClickable(true);
                // A click sets the tapped entry and clears every other entry, then redraws all
                // rows.
                check.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int index = 0; index < mItemCheckList.size(); index++) {
                            ItemCheck item = mItemCheckList.get(index);
                            if (index == position) {
                                item.isChecked = true;
                                if (mOnItemCheckListener != null) {
                                    // The listener runs inside the loop, before entries after this
                                    // position have been cleared.
                                    mOnItemCheckListener.onItemCheck(item, position);
                                }
                            } else {
                                item.isChecked = false;
                            }
                        }
                        mCheckListAdapter.notifyDataSetChanged();
                    }
                });
            }
            // The first row gets the top background, the last row the bottom one and the rest the
            // middle one; a one-row list gets the top one because position 0 is tested first, and
            // three rows give up, middle, down.
            if (position == 0) {
                check.setBackground(resources.
                        getDrawable(R.drawable.setting_item_up));
            } else if (position == mItemCheckList.size() - 1) {
                check.setBackground(resources.
                        getDrawable(R.drawable.setting_item_down));
            } else {
                check.setBackground(resources.
                        getDrawable(R.drawable.setting_item_middle));
            }
            return check;
        }
    };

}
