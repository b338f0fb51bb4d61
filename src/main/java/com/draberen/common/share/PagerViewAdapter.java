/*
 * Splits the share targets into pages of at most six and shows each page as a GridView inside a
 * ViewPager. All pages are built once in the constructor by loadData, each with its own
 * GridViewAdapter that shares the same dialog, share type and share data. After that the pager
 * only adds and removes these prebuilt views.
 */
package com.draberen.common.share;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.draberen.common.share.sharedata.ShareInfos;

import java.util.ArrayList;
import java.util.List;

class PagerViewAdapter extends PagerAdapter {
    public static final int NUMBER_PER_PAGE = 6;

    private Context mCtx;
    private LayoutInflater inflater;
    private List<View> data;
    private ShareDialog mShareDialog;
    /**
     * Order must match ResolveInfoUtil.names, since GridViewAdapter reads this array and
     * share_icon_res with the index of the matching names entry.
     */
    public static final int[] share_name_res = new int[] { R.string.sina_weibo,
            R.string.we_chat, R.string.we_chat_timeline, R.string.qzone,
            R.string.twitter, R.string.facebook };
    private List<ResolveInfo> mResInfos;
    public static final int[] share_icon_res = new int[] { R.drawable.weibo,
            R.drawable.wechat, R.drawable.pyq, R.drawable.qzone,
            R.drawable.twitter, R.drawable.fb, };
    private ShareDialog.ShareType shareType;
    private ShareInfos mShareInfos;

    public PagerViewAdapter(Context ctx, ShareDialog shareDialog,
            ShareDialog.ShareType shareType, List<ResolveInfo> infos,
            ShareInfos shareInfos) {
        super();
        mCtx = ctx;
        this.shareType = shareType;
        inflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<View>();
        mShareDialog = shareDialog;
        mResInfos = infos;
        mShareInfos = shareInfos;
        loadData();
    }

    /**
     * For 14 targets the outer loop yields pages of 6, 6 and 2, so getCount returns 3; a null or
     * empty list yields no pages.
     */
    private void loadData() {
        if (mResInfos != null && mResInfos.size() > 0) {
            List<ResolveInfo> temp = null;
            int total = mResInfos.size();
            int i = 0;
            while (i < total) {
                temp = new ArrayList<ResolveInfo>();
                int j = 0;
                while (j < NUMBER_PER_PAGE && i < total) {
                    temp.add(mResInfos.get(i));
                    j++;
                    i++;
                }
                data.add(createGridView(temp));
            }
        }
    }

    private GridView createGridView(List<ResolveInfo> data) {
        // Inflated with a null parent because the pager attaches it later in instantiateItem.
        GridView gv = (GridView) inflater.inflate(R.layout.resolver_grid_view,
                null);
        gv.setAdapter(new GridViewAdapter(mCtx, data, mShareDialog, shareType,
                mShareInfos));
        return gv;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the page view itself as the page key, which is why isViewFromObject compares by
        // identity.
        container.addView(data.get(position));
        return data.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in data and is added back when the page is
        // instantiated again.
        container.removeView(data.get(position));
    }

}
