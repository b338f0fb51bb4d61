package smartisan.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * Picks an hour and minute within one day, on the 24-hour clock.
 */
public class SmartisanTimePicker1Day extends TimePicker {

    public SmartisanTimePicker1Day(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIs24HourView(true);
    }
}
