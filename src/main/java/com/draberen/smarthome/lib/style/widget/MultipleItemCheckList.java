/*
 * A ListView of checkable rows backed by a caller-supplied list of ItemCheck, whose isChecked
 * flags it updates in place. init must be called before the list is drawn. It stores the list and
 * installs the adapter, which hands each row to a CheckListGetViewListener, or to a built-in one
 * that inflates a SettingItemCheck. Each time a row changes an item's flag, the whole list is
 * passed to the ItemCheckChangedListener. onMeasure lets the list grow to the full height of its
 * rows.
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

/**
 * 封装CheckBox支持多选的ListView
 */

public class MultipleItemCheckList extends ListView {
    private Context mContext;

    /**
     * Held by reference, so the adapter reads size and items from the caller's list each time it
     * is asked.
     */
    private List<ItemCheck> mItemChecks;//checkbox的选择情况
    private ItemCheckChangedListener mItemCheckListener;//统一监听选中事件
    private CheckListAdapter mCheckListAdapter;


    public MultipleItemCheckList(Context context) {
        this(context, null);
    }

    public MultipleItemCheckList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleItemCheckList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void setOnItemCheckChangedListener(ItemCheckChangedListener listener) {
        mItemCheckListener = listener;
    }

    /**
     * Passes the whole list, not only the item that changed.
     */
    private void notifyItemCheckChanged() {
        if (mItemCheckListener != null) {
            mItemCheckListener.onItemCheckChanged(mItemChecks);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits. With AT_MOST, the ListView measures as tall as all its rows, regardless of
        // the parent's height limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }


    /**
     * Each call replaces the adapter; a null listener selects the built-in row builder.
     */
    public void init(List<ItemCheck> itemChecks, CheckListGetViewListener getViewListener) {
        mItemChecks = itemChecks;
        mCheckListAdapter = new CheckListAdapter(getViewListener);
        this.setAdapter(mCheckListAdapter);
    }


    public final class CheckListAdapter extends BaseAdapter {
        private CheckListGetViewListener mCheckListGetViewListener = null;

        private final CheckListGetViewListener mDefaultCheckListGetViewListener = new
                CheckListGetViewListener() {
                    @Override
                    public View getView(final int position, final ItemCheck currentItem, View convertView,
                                        ViewGroup parent, CheckListAdapter adapter) {
                        // The built-in builder ignores convertView and inflates a new row on every
                        // call, so rows are never reused.
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        Resources res = mContext.getResources();
                        final SettingItemCheck settingItemCheck = (SettingItemCheck) inflater
                                .inflate(R.layout.check_list_single_item, null);
                        settingItemCheck.setTitle(currentItem.itemName);
                        settingItemCheck.setOnCheckedChangeListener(new SettingItemCheck
                                .OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean isChecked) {
                                // The flag is updated and the listener notified only on a real
                                // change, so if both this callback and the click handler see the
                                // same change, only the first one reports it.
                                if (currentItem.isChecked != isChecked) {
                                    currentItem.isChecked = isChecked;
                                    notifyItemCheckChanged();
                                }
                            }
                        });

                        // item点击事件处理，用于改变Check的状态
                        settingItemCheck.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles from the row's current displayed state.
                                boolean isChecked = !settingItemCheck.isChecked();

                                settingItemCheck.setChecked(isChecked);
                                if (currentItem.isChecked != isChecked) {
                                    currentItem.isChecked = isChecked;
                                    notifyItemCheckChanged();
                                }

                                // Rebuilds every row so each view reloads its state from the
                                // isChecked flags.
                                mCheckListAdapter.notifyDataSetChanged();
                            }
                        });

                        //进行list选中checkbox显示
                        for (ItemCheck tempItem : mItemChecks) {
                            // Matched by itemName, not by position. Every match sets the state, so
                            // with duplicate names the last match in the list wins.
                            if (currentItem.itemName.equals(tempItem.itemName)) {
                                settingItemCheck.setChecked(tempItem.isChecked);
                            }
                        }

                        // The first row gets the top drawable, the last row the bottom one, and
                        // the others the middle one. With a single item, position 0 is also the
                        // last, but the first check wins, so it gets the top drawable.
                        if (position == 0) {
                            settingItemCheck.setBackground(res.getDrawable(R.drawable.setting_item_up));
                        } else if (position == mItemChecks.size() - 1) {
                            settingItemCheck.setBackground(res.getDrawable(R.drawable.setting_item_down));
                        } else {
                            settingItemCheck.setBackground(res.getDrawable(R.drawable.setting_item_middle));
                        }

                        return settingItemCheck;
                    }
                };

        public CheckListAdapter(CheckListGetViewListener listener) {
            if (listener == null) {
                mCheckListGetViewListener = mDefaultCheckListGetViewListener;
            } else {
                mCheckListGetViewListener = listener;
            }
        }

        @Override
        public int getCount() {
            // Depends on init having set mItemChecks.
            return mItemChecks.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemChecks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemCheck currentItem = mItemChecks.get(position);
            // Passes convertView, the parent and this adapter, so a custom builder can reuse views
            // or call notifyDataSetChanged.
            return mCheckListGetViewListener.getView(position, currentItem, convertView, parent, this);
        }
    }


    public interface ItemCheckChangedListener {
        void onItemCheckChanged(List<ItemCheck> itemChecks);
    }


    public interface CheckListGetViewListener {
        View getView(int position, ItemCheck currentItem, View convertView, ViewGroup parent,
                     CheckListAdapter adapater);
    }
}
