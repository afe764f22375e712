// Stand-in of the HR base library's SQL helper: hands on to the platform's DB stand-in.
package kd.hr.hbp.common.util;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class HRDBUtil {

    private HRDBUtil() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, route, sql, params);
    }
}
