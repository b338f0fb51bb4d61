/*
 * Splits the list of share targets into pages of at most NUMBER_PER_PAGE entries and gives each
 * page a GridView backed by its own GridViewAdapter. All pages are built once, in the constructor,
 * and kept in data. The pager methods then only attach and detach those prebuilt views. Like
 * getView in GridViewAdapter, this class also holds the preset label and icon tables.
 */
package com.draberen.smarthome.libshare.appshare;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.draberen.smarthome.libshare.R;

import java.util.ArrayList;
import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
    public static final int NUMBER_PER_PAGE = 6;

    private Context mCtx;
    private LayoutInflater inflater;
    private List<View> data;

    private List<ResolveInfo> mResInfos;
    /**
     * Parallel to share_icon_res and indexed the same way as ResolveInfoUtil.names, so entry i of
     * each array describes the same target.
     */
    public final static int[] share_name_res = new int[] { R.string.sina_weibo,
            R.string.we_chat,
            R.string.we_chat_timeline, R.string.qzone, R.string.twitter,
            R.string.facebook };

    public final static int[] share_icon_res = new int[] { R.drawable.weibo,
            R.drawable.wx, R.drawable.pyq,
            R.drawable.qzone, R.drawable.twitter, R.drawable.fb };

    private ShareDialog mShareDialog;
    private ShareDialog.ShareType shareType;
    private Object shareContent;

    public PagerViewAdapter(Context ctx, ShareDialog shareDialog,
            ShareDialog.ShareType type, List<ResolveInfo> list) {
        mCtx = ctx;
        shareType = type;
        inflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<View>();
        mShareDialog = shareDialog;
        mResInfos = list;
        loadData();
    }

    public PagerViewAdapter(Context ctx, ShareDialog shareDialog,
            ShareDialog.ShareType type, List<ResolveInfo> list, Object object) {
        mCtx = ctx;
        shareType = type;
        inflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<View>();
        mShareDialog = shareDialog;
        mResInfos = list;
        shareContent = object;
        loadData();
    }

    /**
     * Fills consecutive pages until every entry is placed. With 14 entries, idx runs 0–5, 6–11 and
     * 12–13, which gives three grids holding 6, 6 and 2 cells. A null or empty list gives no
     * pages, so getCount returns 0.
     */
    private void loadData() {
        if (null != mResInfos && mResInfos.size() > 0) {
            int idx = 0;
            int len = mResInfos.size();
            List<ResolveInfo> infos;
            while (idx < len) {
                infos = new ArrayList<ResolveInfo>();
                // When idx reaches len, the break skips the increment, so the outer while sees idx
                // == len and stops.
                for (int j = 0; j < NUMBER_PER_PAGE; j++, idx++) {
                    if (idx < len) {
                        infos.add(mResInfos.get(idx));
                    } else {
                        break;
                    }
                }
                data.add(createGridView(infos));
            }
        }
    }

    /**
     * TEXT_APP grids get no share content. Every other type passes shareContent on, and
     * GridViewAdapter sorts it by runtime type.
     */
    private GridView createGridView(List<ResolveInfo> infos) {
        GridView gridView = (GridView) inflater.inflate(
                R.layout.resolver_grid_view, null);
        GridViewAdapter adpater;
        if (ShareDialog.ShareType.TEXT_APP == shareType) {
            adpater = new GridViewAdapter(mCtx, infos, mShareDialog, shareType);
        } else {
            adpater = new GridViewAdapter(mCtx, infos, mShareDialog, shareType,
                    shareContent);
        }
        gridView.setAdapter(adpater);
        return gridView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(data.get(position));
        return data.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(data.get(position));
    }
}
