/*
 * Treats two Dates as equal when they are at most 24 hours apart and fall on the same day of the
 * year in the default calendar; otherwise it orders them by the sign of their millisecond
 * difference.
 */
package app.core;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Comparator to determine when two Java Dates are on the same day.
 */
public final class SameDayComparator
        implements Comparator
{
    public final int compare(Object a, Object b)
    {
        Date da = (Date) a, db = (Date) b;
        long delta;
        if (Math.abs(delta = da.getTime() - db.getTime()) <= 86400000L)
        {
            Calendar cal;
            (cal = Calendar.getInstance()).setTime(da);
            // Field 6 is Calendar.DAY_OF_YEAR; the 24-hour check first keeps the same day in
            // different years from matching.
            int day1 = cal.get(6);
            cal.setTime(db);
            if (day1 == cal.get(6)) {
                return 0;
            }
        }
        return Utils.signOf(delta);
    }
}
