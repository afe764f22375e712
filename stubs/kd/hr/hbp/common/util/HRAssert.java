// Stand-in of the HR base library's assertions: IllegalArgumentException with the message when a check fails.
package kd.hr.hbp.common.util;

public final class HRAssert {

    private HRAssert() {
    }

    public static void notBlank(String text, String message) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
