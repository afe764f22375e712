// Stand-in of the host platform's import logger: keeps the messages logged per row and counts the failures.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {

    private final Map<Integer, List<String>> logCache = new LinkedHashMap<>();

    private int failed;

    public ImportLogger fail() {
        failed++;
        return this;
    }

    public ImportLogger log(Integer rowIndex, String message) {
        logCache.computeIfAbsent(rowIndex, key -> new ArrayList<>()).add(message);
        return this;
    }

    /** Row number -> the messages logged for it. */
    public Map<Integer, List<String>> getLogCache() {
        return logCache;
    }

    public int getFailed() {
        return failed;
    }
}
