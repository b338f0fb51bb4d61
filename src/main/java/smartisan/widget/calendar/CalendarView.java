package smartisan.widget.calendar;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;

/**
 * Month calendar limited to a range of days, that hands out the picked day as a Time.
 */
public class CalendarView extends android.widget.CalendarView {

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Limits the choice to minTimeMills..maxTimeMills and selects the day of currentTimeMills.
     */
    public void initTimes(long minTimeMills, long currentTimeMills, long maxTimeMills) {
        setMinDate(minTimeMills);
        setMaxDate(maxTimeMills);
        setDate(currentTimeMills);
    }

    /**
     * The selected day at the time of day it was set with; seconds are cleared.
     */
    public Time getCurrentTime() {
        Time time = new Time();
        time.set(getDate());
        time.second = 0;
        return time;
    }
}
