// Stand-in of the HR base library's date formatting: a date as text in a pattern, null for no date.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static String dateToString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
