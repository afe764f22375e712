// Stand-in of the HR base library's app cache: values per app name, each kept until its timeout in seconds runs out.
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

public final class HRAppCache {

    private static final Map<String, HRAppCache> CACHES = new HashMap<>();

    private final Map<String, Object[]> values = new HashMap<>();

    private HRAppCache() {
    }

    public static synchronized HRAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new HRAppCache());
    }

    /** The value under the key, or null when there is none or it has expired. */
    public synchronized <T> T get(String key, Class<T> type) {
        Object[] entry = values.get(key);
        if (entry == null || System.currentTimeMillis() >= (Long) entry[1]) {
            values.remove(key);
            return null;
        }
        return type.cast(entry[0]);
    }

    public synchronized void put(String key, Object value, int timeoutSeconds) {
        values.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }
}
