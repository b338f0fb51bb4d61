/*
 * RecyclerView adapter for the device log that keeps its own copy of the rows and updates the view
 * by diffing each new list against that copy. Headers are matched by title, and entries by time,
 * device id and content. A matched entry counts as changed only when its read flag differs, which
 * rebinds the unread marker. When the new list is longer than the old one, the host is scrolled
 * back to the top.
 */
package com.draberen.smarthome.app.main.profile.log;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.BaseLogItem;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.LogHeader;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.LogItem;
import com.draberen.smarthome.lib.style.animator.SlideInRightAnimator;
import com.draberen.smarthome.lib.style.view.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the device log: period headers and log entries, newest first. A new list is diffed
 * against the shown one, so entries that arrive slide in through the host's item animator.
 */
public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<BaseLogItem> mLogItemList = new ArrayList<>();
    private SRecyclerView mHost;
    private SlideInRightAnimator mSlideInRightAnimator;

    public void setHost(SRecyclerView host) {
        mHost = host;
    }

    public void setSlideInRightAnimator(SlideInRightAnimator animator) {
        mSlideInRightAnimator = animator;
    }

    /**
     * Copies the list, so later changes to the caller's list show only through the next call.
     */
    public void setLogItemList(List<BaseLogItem> list) {
        // Snapshot taken before the list is replaced, so the diff callbacks still read the old
        // rows after mLogItemList is cleared.
        final List<BaseLogItem> old = new ArrayList<>(mLogItemList);
        // A null list counts as empty, which removes every row.
        final List<BaseLogItem> now = list == null ? new ArrayList<BaseLogItem>() : new ArrayList<>(list);
        if (mSlideInRightAnimator != null) {
            mSlideInRightAnimator.endAnimations();
        }
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return now.size();
            }

            @Override
            public boolean areItemsTheSame(int o, int n) {
                return sameItem(old.get(o), now.get(n));
            }

            @Override
            public boolean areContentsTheSame(int o, int n) {
                BaseLogItem a = old.get(o), b = now.get(n);
                return !(a instanceof LogItem) || ((LogItem) a).isRead() == ((LogItem) b).isRead();
            }
        });
        // The rows must be swapped before dispatchUpdatesTo, because the notify calls make
        // RecyclerView read counts and bind from this list.
        mLogItemList.clear();
        mLogItemList.addAll(now);
        diff.dispatchUpdatesTo(this);
        // Keeps the newest entry in sight when entries arrive above the first visible row.
        if (mHost != null && now.size() > old.size()) {
            mHost.scrollToPosition(0);
        }
    }

    /**
     * Log items compare logTime, device id and content only; two entries that match on all three
     * count as one row.
     */
    private static boolean sameItem(BaseLogItem a, BaseLogItem b) {
        if (a.getTYPE() != b.getTYPE()) {
            return false;
        }
        if (a instanceof LogHeader) {
            return TextUtils.equals(((LogHeader) a).getTitle(), ((LogHeader) b).getTitle());
        }
        LogItem x = (LogItem) a, y = (LogItem) b;
        return x.getLogTime() == y.getLogTime() && x.getDeviceId() == y.getDeviceId()
                && TextUtils.equals(x.getContent(), y.getContent());
    }

    @Override
    public int getItemViewType(int position) {
        return mLogItemList.get(position).getTYPE();
    }

    @Override
    public int getItemCount() {
        return mLogItemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than the header type gets the log entry layout.
        if (viewType == BaseLogItem.TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.log_header_item, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.log_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseLogItem item = mLogItemList.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(((LogHeader) item).getTitle());
        } else {
            LogItem logItem = (LogItem) item;
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.content.setText(logItem.getContent());
            itemHolder.date.setText(logItem.getDate());
            // INVISIBLE keeps the marker's space, so the text does not shift when an entry is
            // read.
            itemHolder.unread.setVisibility(logItem.isRead() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.main_profile_log_header_title);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView date;
        final View unread;

        ItemHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.main_profile_log_item_content);
            date = (TextView) itemView.findViewById(R.id.main_profile_log_item_date);
            unread = itemView.findViewById(R.id.main_profile_log_item_unread);
        }
    }
}
