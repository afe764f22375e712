// Stand-in of the HR base library's null-safe string helpers.
package kd.hr.hbp.common.util;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return text != null && suffix != null
                && text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
