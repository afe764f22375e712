package kd.hr.hrcs.bussiness.servicehelper.perm.log;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限日志服务
 */
public class PermLogServiceHelper {

    private static final HRBaseServiceHelper PERM_LOG_HELPER = new HRBaseServiceHelper("hrcs_permlog");

    private PermLogServiceHelper() {
    }

    /**
     * 保存原始权限日志（未处理）
     */
    public static void savePermLogs(DynamicObjectCollection permLogs) {
        if (permLogs.isEmpty()) {
            return;
        }
        PERM_LOG_HELPER.save(permLogs);
    }
}
