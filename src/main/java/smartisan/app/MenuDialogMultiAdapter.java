package smartisan.app;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the text items of a menu dialog; subclasses build the item views.
 */
public abstract class MenuDialogMultiAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final List<String> mItems;

    public MenuDialogMultiAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
