/*
 * Lets each BHMDrawerItem supply its own view, view type and enabled state; the adapter only
 * forwards by position, and a null list counts as empty.
 */
package smartisan.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over BHM rows; each row builds its own view, and header rows cannot be clicked.
 */
public class BHMListAdapter<T extends BHMDrawerItem> extends BaseAdapter {
    private final List<T> mItems;

    public BHMListAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 to LAST_VIEW_TYPE each get their own recycling pool.
        return BHMDrawerItem.LAST_VIEW_TYPE + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getItem(position).getViewType();
        // A type above LAST_VIEW_TYPE becomes IGNORE_ITEM_VIEW_TYPE, so ListView does not recycle
        // that row's view.
        return type <= BHMDrawerItem.LAST_VIEW_TYPE ? type : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, parent);
    }
}
