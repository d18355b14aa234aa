// Stand-in for the day bean of the maker's calendar view (cc.brainbook.android.calendarview): one
// date, with its scheme mark (progress = the mark's text, schemeColor) and, as laid out in a
// month or week, whether it is outside the shown month (disabled) or today (highlighted).
package calendar;

import androidx.annotation.NonNull;

public class Day {
    public int year;
    /** 1 to 12 */
    public int month;
    /** day of the month */
    public int number;
    /** the scheme text; null when the day has no scheme */
    public String progress;
    public int schemeColor;
    public boolean disabled;
    public boolean highlighted;

    /** yyyyMMdd: the key of the day in a scheme map. */
    @NonNull
    @Override
    public String toString() {
        return String.valueOf(year * 10000 + month * 100 + number);
    }
}
