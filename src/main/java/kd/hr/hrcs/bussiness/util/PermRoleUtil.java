/*
 * Moves role-assignment validity dates onto whole-day bounds in the default time zone: a start
 * becomes 00:00:00.000 and an end 23:59:59.000 of the same calendar day.
 */
package kd.hr.hrcs.bussiness.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 角色分配有效期工具
 */
public class PermRoleUtil {

    private PermRoleUtil() {
    }

    /**
     * 有效开始日期取当天 00:00:00
     */
    public static Date formatStartDate(Date date) {
        return dayTime(date, 0, 0, 0);
    }

    /**
     * 有效结束日期取当天 23:59:59
     */
    public static Date formatEndDate(Date date) {
        return dayTime(date, 23, 59, 59);
    }

    private static Date dayTime(Date date, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Milliseconds are cleared as well, e.g. 10:15:30.250 becomes 23:59:59.000 as an end date.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
