/*
 * Shows played and total time labels beside a MovieProgressBar child and passes its setters
 * straight to that bar, which holds the times. After each bar change the bar calls update here,
 * which reads the times back and rewrites only the labels whose values changed. The children are
 * looked up in onFinishInflate, so the setters need the view to be inflated first.
 */
package com.draberen.smarthome.lib.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.video.R;
import com.draberen.smarthome.lib.video.bean.Keepable;

public class MovieTimeBar extends RelativeLayout implements Keepable<MovieTimeBar> {

    /**
     * Callbacks raised by MovieProgressBar touch handling, with times in the same units as
     * setTime.
     */
    public interface Listener {

        void onTimeBarCancelHiding();

        void onScrubbingStart();

        void onScrubbingMove(int time);

        void onScrubbingEnd(int time);
    }

    /**
     * Last values written to the labels; -1 forces the next update to write text.
     */
    private int mTotalTime = -1;
    private int mCurrentTime = -1;
    private String mTimeFormat;

    private TextView mTimePlayed;
    private TextView mTimeTotal;
    private MovieProgressBar mMovieProgress;

    public MovieTimeBar(Context context) {
        this(context, null);
    }

    public MovieTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTimePlayed = findViewById(R.id.time_text_played);
        mTimeTotal = findViewById(R.id.time_text_total);
        mMovieProgress = findViewById(R.id.time_progress);
        mMovieProgress.setMovieTimeBar(this);
    }

    public void setListener(Listener listener) {
        mMovieProgress.setListener(listener);
    }

    public void setTime(int currentTime, int totalTime, int bufferPercentage) {
        mMovieProgress.setTime(currentTime, totalTime, bufferPercentage);
    }

    public void setIsLiveVideo(boolean isLiveVideo) {
        mMovieProgress.setIsLiveVideo(isLiveVideo);
    }

    public void update() {
        int totalTime = mMovieProgress.getTotalTime();
        int currentTime = mMovieProgress.getCurrentTime();
        // A total of 1 is the bar's no-duration value, so both labels are blanked and the cache
        // reset.
        if (totalTime == 1) {
            mTimeTotal.setText("");
            mTimePlayed.setText("");
            mTotalTime = -1;
            mCurrentTime = -1;
        } else {
            if (mTotalTime != totalTime) {
                updateTimeFormat(totalTime);
                mTimeTotal.setText(formatTime(totalTime));
                mTotalTime = totalTime;
            }
            if (mCurrentTime != currentTime) {
                mTimePlayed.setText(formatTime(currentTime));
                mCurrentTime = currentTime;
            }
        }
    }

    private String formatTime(int time) {
        // Splits milliseconds: 3,725,000 gives 3725 s, 62 min and 1 h, shown as 1:02:05 with a
        // one-digit hour format.
        int seconds = time / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        return String.format(mTimeFormat, hours, minutes % 60, seconds % 60);
    }

    private void updateTimeFormat(int time) {
        int seconds = time / 1000;
        // Format comes from the total so the current time shares its layout; under an hour only
        // minutes and seconds appear.
        if (seconds < 3600) {
            mTimeFormat = "%2$02d:%3$02d";
        } else {
            int hours = seconds / 3600;
            int hourLen = String.valueOf(hours).length();
            // Hours are zero-padded to the digit count of the total's hours: a 10 h total yields
            // %1$02d, so 1 h reads 01.
            mTimeFormat = "%1$0" + hourLen + "d:%2$02d:%3$02d";
        }
    }

    @Override
    public void keep(MovieTimeBar other) {
        mMovieProgress.keep(other.mMovieProgress);
    }
}
