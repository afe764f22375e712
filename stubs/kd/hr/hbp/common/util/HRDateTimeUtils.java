// Stand-in of the HR base library's date helpers.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    /** Milliseconds from the first date to the second. */
    public static long dateDiff(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
