// Stand-in of the HR base library's date helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    /** Milliseconds from the first date to the second. */
    public static long dateDiff(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    /** Parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" strictly. */
    public static Date parseDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
        format.setLenient(false);
        return format.parse(text.trim());
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
