/*
 * Callback handed a picked time as a millisecond value.
 */
package smartisan.widget;

public interface OnTimeSetListener {
    void onTimeSet(long timeMills);
}
