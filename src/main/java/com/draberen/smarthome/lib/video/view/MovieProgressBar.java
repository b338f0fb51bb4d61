/*
 * Draws a playback bar with a track, a buffered span, a played span and a draggable knob, and
 * turns knob drags into seek times. setTime stores clamped times and calls update, which rebuilds
 * the other drawables' bounds from the track bounds fixed in onLayout, asks the linked
 * MovieTimeBar to refresh its labels and redraws. Touch handling changes mCurrentTime directly and
 * reports start, move and end to the listener. A total time of 1 is the value MovieTimeBar reads
 * as no duration.
 */
package com.draberen.smarthome.lib.video.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.draberen.smarthome.lib.video.R;
import com.draberen.smarthome.lib.video.bean.Keepable;
import com.draberen.smarthome.lib.video.util.Utils;

public class MovieProgressBar extends View implements Keepable<MovieProgressBar> {

    /**
     * Starts at 1, and setTime never lets it fall below 1, so the division in update always has a
     * nonzero divisor.
     */
    private int mTotalTime = 1;
    private int mCurrentTime;
    private int mBufferPercentage;
    /**
     * When set, onTouchEvent swallows every touch so the bar cannot be scrubbed.
     */
    private boolean mIsLiveVideo;

    private Drawable mDrawableTotal;
    private Drawable mDrawablePlayed;
    private Drawable mDrawableBuffer;
    private Drawable mDrawableScrubber;
    /**
     * Extra pixels on each side of the knob that still count as a hit in inScrubber.
     */
    private int TouchPadding;

    private boolean mScrubbing;
    /**
     * X of the previous touch event; drags apply only the change since this point.
     */
    private float mLastX;

    private MovieTimeBar.Listener mListener;

    private MovieTimeBar mMovieTimeBar;

    public MovieProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        mDrawableTotal = getDrawable(res, R.drawable.movie_progress_total);
        mDrawablePlayed = getDrawable(res, R.drawable.movie_progress_play);
        mDrawableBuffer = getDrawable(res, R.drawable.movie_progress_buffer);
        mDrawableScrubber = getDrawable(res, R.drawable.movie_scrubber_knob);
        TouchPadding = res.getDimensionPixelSize(R.dimen.seek_bar_touch_padding);
    }


    public void setListener(MovieTimeBar.Listener listener) {
        mListener = listener;
    }

    public void setMovieTimeBar(MovieTimeBar movieTimeBar) {
        mMovieTimeBar = movieTimeBar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the grandparent's background image; width takes the spec size as given.
        Drawable background = getRelatedBackground();
        if (background != null) {
            int height = background.getIntrinsicHeight();
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private Drawable getRelatedBackground() {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        parent = parent.getParent();
        if (parent == null) {
            return null;
        }
        return ((View) parent).getBackground();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;

        int padding = getResources().getDimensionPixelSize(R.dimen.movie_progress_bar_padding);
        int bgHeight = mDrawableTotal.getIntrinsicHeight();
        // Centers the track vertically: with height 40 and a 4px track, bgY is 18 and the track
        // spans 18 to 22, inset horizontally by the padding.
        int bgY = (height - bgHeight) / 2;
        mDrawableTotal.setBounds(padding, bgY, right - left - padding, height - bgY);

        // The other drawables' bounds derive from the track, so they are rebuilt after each
        // layout.
        update();
    }

    private void update() {
        if (mTotalTime > 0) {
            Rect bgBound = mDrawableTotal.getBounds();
            Rect bgClipBound = new Rect(bgBound);

            // Buffered span: a 400px track at 25 percent ends 100px past its left edge.
            bgClipBound.right = bgBound.left +
                    bgBound.width() * mBufferPercentage / 100;
            // Shrinks the rectangle vertically to center the thinner drawable within the track
            // height.
            bgClipBound.inset(0, (bgBound.height() - mDrawableBuffer.getIntrinsicHeight()) / 2);
            mDrawableBuffer.setBounds(bgClipBound);

            bgClipBound.set(bgBound);
            // The long cast keeps width times a millisecond time from overflowing int, e.g. 1000px
            // times 3,600,000.
            bgClipBound.right = bgBound.left +
                    (int) ((long) bgBound.width() * mCurrentTime / mTotalTime);
            bgClipBound.inset(0, (bgBound.height() - mDrawablePlayed.getIntrinsicHeight()) / 2);
            mDrawablePlayed.setBounds(bgClipBound);

            int scrubberW = mDrawableScrubber.getIntrinsicWidth();
            int scrubberH = mDrawableScrubber.getIntrinsicHeight();
            // Holds the x where the played span ends; the knob is centered there and on the
            // track's vertical center.
            int scrubberY = bgClipBound.right;
            bgClipBound.set(0, 0, scrubberW, scrubberH);
            bgClipBound.offset(
                    scrubberY - scrubberW / 2,
                    bgBound.centerY() - scrubberH / 2);
            mDrawableScrubber.setBounds(bgClipBound);

        } else {
            mDrawablePlayed.setBounds(0, 0, 0, 0);
            mDrawableBuffer.setBounds(0, 0, 0, 0);
            mDrawableScrubber.setBounds(0, 0, 0, 0);
        }
        // Null until setMovieTimeBar is called, in which case labels are not refreshed.
        if (mMovieTimeBar != null) {
            mMovieTimeBar.update();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn back to front so the played span covers the buffered span and the knob sits on
        // top.
        mDrawableTotal.draw(canvas);
        mDrawableBuffer.draw(canvas);
        mDrawablePlayed.draw(canvas);
        mDrawableScrubber.draw(canvas);
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    public void setTime(int currentTime, int totalTime, int bufferPercentage) {
        // Work is skipped when inputs equal the stored values; the clamps then force total to at
        // least 1, current to at most total and buffer to at most 100, so setTime(5000, 0, 150)
        // stores 1, 1 and 100.
        if (mCurrentTime != currentTime || mTotalTime != totalTime
                || mBufferPercentage != bufferPercentage) {
            totalTime = Math.max(totalTime, 1);
            currentTime = Math.min(currentTime, totalTime);
            bufferPercentage = Math.min(bufferPercentage, 100);
            mCurrentTime = currentTime;
            mTotalTime = totalTime;
            mBufferPercentage = bufferPercentage;
            update();
        }
    }

    public void setIsLiveVideo(boolean isLiveVideo) {
        mIsLiveVideo = isLiveVideo;
    }

    private boolean inScrubber(float x, float y) {
        Rect bound = new Rect(mDrawableScrubber.getBounds());
        // A negative inset grows the knob rectangle by TouchPadding on all four sides.
        bound.inset(-TouchPadding, -TouchPadding);
        return bound.contains((int) x, (int) y);
    }

    private int getScrubberTime(float offset) {
        // Maps a pixel delta to a time delta in proportion to track width: 50px on a 500px track
        // with total 100000 gives 10000.
        return (int) (offset * mTotalTime / mDrawableTotal.getBounds().width());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsLiveVideo) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press on the knob starts scrubbing; a press elsewhere only calls
                // onTimeBarCancelHiding.
                if (inScrubber(x, y)) {
                    mScrubbing = true;
                    mListener.onScrubbingStart();
                } else {
                    mListener.onTimeBarCancelHiding();
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mScrubbing) {
                    // Applies the stretch since the last move before reporting the final time,
                    // then clears the flag so the next press starts fresh.
                    int time = getScrubberTime(x - mLastX);
                    mCurrentTime = Utils.clamp(mCurrentTime + time, 0, mTotalTime);
                    mListener.onScrubbingEnd(mCurrentTime);
                    update();
                    mScrubbing = false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mScrubbing) {
                    // Each move adds only the delta since mLastX, so time accumulates in steps,
                    // bounded through Utils.clamp by 0 and mTotalTime.
                    int time = getScrubberTime(x - mLastX);
                    mCurrentTime = Utils.clamp(mCurrentTime + time, 0, mTotalTime);
                    mListener.onScrubbingMove(mCurrentTime);
                    update();
                }
                mLastX = x;
                return true;
        }
        return false;
    }

    @Override
    public void keep(MovieProgressBar other) {
        mTotalTime = other.mTotalTime;
        mCurrentTime = other.mCurrentTime;
        mBufferPercentage = other.mBufferPercentage;
        mIsLiveVideo = other.mIsLiveVideo;
    }

    public Drawable getDrawable(Resources res, int id) {
        return res.getDrawable(id);
    }
}
