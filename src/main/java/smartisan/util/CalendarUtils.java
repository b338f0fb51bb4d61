package smartisan.util;

import java.util.Calendar;

public class CalendarUtils {
    /**
     * The latest moment a calendar may offer: the last second of 2037, the last year
     * android.text.format.Time handles.
     */
    public static long getMaxTimeMills() {
        Calendar cal = Calendar.getInstance();
        cal.set(2037, Calendar.DECEMBER, 31, 23, 59, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
