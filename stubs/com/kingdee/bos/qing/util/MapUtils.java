// Stand-in of the host platform's map checks.
package com.kingdee.bos.qing.util;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
