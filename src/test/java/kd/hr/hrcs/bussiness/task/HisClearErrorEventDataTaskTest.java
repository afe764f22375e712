/*
 * Checks HisClearErrorEventDataTask, which deletes hbp_hisevent rows of one event group number
 * that are in error status and were created within a start and end date, deleting at most maxCount
 * of them. All parameters arrive as strings. A date that cannot be parsed deletes nothing and does
 * not throw from execute.
 */
package kd.hr.hrcs.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.store.DataStore;

class HisClearErrorEventDataTaskTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Rows 1 to 3 are G1 errors inside the range, row 4 is a G1 error outside it, row 5 is a
        // G1 success and row 6 is a G2 error.
        DataStore.loadJson("{\"hbp_hisevent\":["
                + "{\"id\":1,\"eventgroup\":{\"id\":5,\"number\":\"G1\"},\"status\":\"error\",\"createtime\":\"2026-03-01 10:00:00\"},"
                + "{\"id\":2,\"eventgroup\":{\"id\":5,\"number\":\"G1\"},\"status\":\"error\",\"createtime\":\"2026-03-02 10:00:00\"},"
                + "{\"id\":3,\"eventgroup\":{\"id\":5,\"number\":\"G1\"},\"status\":\"error\",\"createtime\":\"2026-03-03 10:00:00\"},"
                + "{\"id\":4,\"eventgroup\":{\"id\":5,\"number\":\"G1\"},\"status\":\"error\",\"createtime\":\"2026-05-01 10:00:00\"},"
                + "{\"id\":5,\"eventgroup\":{\"id\":5,\"number\":\"G1\"},\"status\":\"success\",\"createtime\":\"2026-03-01 10:00:00\"},"
                + "{\"id\":6,\"eventgroup\":{\"id\":6,\"number\":\"G2\"},\"status\":\"error\",\"createtime\":\"2026-03-01 10:00:00\"}]}");
    }

    @Test
    void deletesErroneousRowsOfTheGroupInRangeUpToMaxCount() {
        // maxCount "2" limits the three candidates to rows 1 and 2, leaving rows 3, 4, 5 and 6
        // with row 3 first.
        new HisClearErrorEventDataTask().execute(RequestContext.get(), params("2026-03-01", "2026-03-31", "2"));
        assertEquals(4, DataStore.tables().get("hbp_hisevent").size());
        assertEquals(3L, DataStore.tables().get("hbp_hisevent").get(0).getLong("id"));
    }

    @Test
    void aBadDateIsLoggedNotThrown() {
        // Month 13 cannot be parsed, so all six rows remain and execute returns normally.
        new HisClearErrorEventDataTask().execute(RequestContext.get(), params("2026-13-45", "2026-03-31", "9"));
        assertEquals(6, DataStore.tables().get("hbp_hisevent").size());
    }

    private static Map<String, Object> params(String start, String end, String maxCount) {
        Map<String, Object> params = new HashMap<>();
        params.put("eventGroupNumber", "G1");
        params.put("startDate", start);
        params.put("endDate", end);
        params.put("maxCount", maxCount);
        return params;
    }
}
