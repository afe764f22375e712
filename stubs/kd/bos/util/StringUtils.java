// Stand-in of the host platform's string checks.
package kd.bos.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
