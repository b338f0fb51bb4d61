/*
 * Draws a pinned section header over the top of a vertical list. For the first visible item it
 * finds a title in a map keyed by adapter position, then paints a background band, the title and a
 * 1 dp divider under it. When the next item starts a different section and the first item's bottom
 * rises above the header height, the canvas shifts up so the new section pushes the old header
 * out. The constructor reads colors, sizes and height from resources through the setters, and sets
 * the text size before reading font metrics.
 */
package com.draberen.smarthome.app.main.profile.log;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.libcommonutil.utils.UIUtil;

import java.util.Map;

public class LogHeaderDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    /**
     * Keys are adapter positions where a section begins; values are the section titles.
     */
    private Map<Integer, String> mList;
    /**
     * Height of the header band in pixels.
     */
    private int mTitleHeight;
    private int mTextHeight;
    private Paint mTextPaint;
    private Paint mBackgroundPaint;
    private Paint mEdgePaint;
    private int mTextLeftMargin;
    private int mTextBaselineOffset;

    public LogHeaderDecoration(Context mContext, Map<Integer, String> list) {
        this.mContext = mContext;
        Resources resources = mContext.getResources();
        mList = list;

        //标题高度
        setHeight(R.dimen.main_profile_log_item_header_height);

        // 初始化画笔
        initEdgePaint();
        mBackgroundPaint = new Paint();
        setBackGroundColor(R.color.main_profile_log_item_header_backgroundColor);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setTextColor(R.color.main_profile_log_item_header_textColor);
        setTextSize(R.dimen.main_profile_log_item_header_textSize);

        // Font metrics depend on the text size, so they are read only after setTextSize.
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Full glyph box height, used to center the text vertically inside the band.
        mTextHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        //baseline文字底线距离线位置的距离
        mTextBaselineOffset = (int)fontMetrics.bottom;
        mTextLeftMargin = resources.getDimensionPixelOffset(R.dimen.main_profile_log_item_header_leftMargin);
    }

    private void initEdgePaint() {
        mEdgePaint = new Paint();
        mEdgePaint.setColor(mContext.getResources().getColor(R.color.setting_grey));
    }

    public void updateHeaderList(Map<Integer, String> list) {
        mList = list;
    }

    /**
     * The argument is a dimension resource id, converted to pixels, not a raw sp value.
     */
    public void setTextSize(int sp) {
        mTextPaint
                .setTextSize(mContext.getResources().getDimensionPixelSize(sp));
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(ContextCompat.getColor(mContext, color));
    }

    public void setBackGroundColor(int color) {
        mBackgroundPaint.setColor(ContextCompat.getColor(mContext, color));
    }

    /**
     * The argument is a dimension resource id; the stored height is in pixels.
     */
    public void setHeight(int px) {
        mTitleHeight = mContext.getResources().getDimensionPixelSize(px);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        boolean hasTranslate = false;
        //得到当前界面第一个child的position,
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // NO_POSITION is returned when no item is visible, for example with an empty adapter.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        //根据position得到该view的holder
        RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }
        View itemView = viewHolder.itemView;

        //得到该view对应的tag
        String tag = getTag(position);
        if (tag == null) {
            return;
        }

        //通过下个holder判断是否已经进入下一段
        int index = position + 1;
        String nextTag = getTag(index);
        if (nextTag != null && !tag.equals(nextTag)) {
            //下一个view对应tag不为null且不为相同就要开始处理动画
            if (itemView.getHeight() + itemView.getTop() < mTitleHeight) {
                //开始位移，注意canvas与Layoutmanager思想是不同的
                c.save();
                hasTranslate = true;
                //Y轴上移
                c.translate(0, (itemView.getHeight() + itemView.getTop() - mTitleHeight));
            }
        }

        //绘制文字背景
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent
                .getPaddingRight(), parent.getPaddingTop() + mTitleHeight, mBackgroundPaint);
        //绘制文字
        c.drawText(tag, itemView.getPaddingLeft() + mTextLeftMargin, parent.getPaddingTop() + mTitleHeight - (mTitleHeight - mTextHeight) / 2 - mTextBaselineOffset, mTextPaint);
        //绘制标题下方的分割线
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop() + mTitleHeight, parent
                .getRight() - parent.getPaddingRight(), parent.getPaddingTop() + mTitleHeight + UIUtil.dp2px(mContext, 1), mEdgePaint);

        //注意恢复位置
        if (hasTranslate) {
            c.restore();
        }
    }

    /**
     * Walks backward to the nearest key at or below position. With keys {0:"A", 5:"B"}, position 3
     * gives "A" and 6 gives "B". It returns null when no key is that low, for example with an
     * empty map. A position past the last item still resolves to the last section's title, so the
     * next tag equals the current one.
     */
    private String getTag(int position) {
        while (position >= 0) {
            if (mList.containsKey(position)) {
                return mList.get(position);
            }
            position--;
        }
        return null;
    }

}
