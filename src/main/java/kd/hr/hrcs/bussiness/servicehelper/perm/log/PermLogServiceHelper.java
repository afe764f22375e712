/*
 * Saves raw permission log records and then expands each one through a handler chosen by its
 * logtype. The static block maps every role-assign type to one shared RoleAssignLogTransHandler,
 * every assign-delete type to one shared RoleAssignDeleteLogHandler, and the single role add and
 * delete types to their own handlers. savePermLogs saves the whole batch before any handler runs.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.log;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.service.perm.log.PermLogHandler;
import kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAddLogHandler;
import kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAssignDeleteLogHandler;
import kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAssignLogTransHandler;
import kd.hr.hrcs.bussiness.service.perm.log.handler.RoleDeleteLogHandler;
import kd.hr.hrcs.common.constants.perm.HRPermLogConst;

/**
 * 权限日志服务：保存原始权限日志，再按日志类型交给对应的处理器展开明细
 */
public class PermLogServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(PermLogServiceHelper.class);

    private static final HRBaseServiceHelper PERM_LOG_HELPER = new HRBaseServiceHelper("hrcs_permlog");

    /**
     * 日志类型 -> 处理器
     */
    private static final Map<Long, PermLogHandler> HANDLERS = new HashMap<>();

    static {
        PermLogHandler assignHandler = new RoleAssignLogTransHandler();
        for (long logType : HRPermLogConst.LOG_TYPES_ROLE_ASSIGN) {
            HANDLERS.put(logType, assignHandler);
        }
        PermLogHandler assignDeleteHandler = new RoleAssignDeleteLogHandler();
        for (long logType : HRPermLogConst.LOG_TYPES_ROLE_ASSIGN_DELETE) {
            HANDLERS.put(logType, assignDeleteHandler);
        }
        HANDLERS.put(HRPermLogConst.LOG_TYPE_ROLE_ADD, new RoleAddLogHandler());
        HANDLERS.put(HRPermLogConst.LOG_TYPE_ROLE_DELETE, new RoleDeleteLogHandler());
    }

    private PermLogServiceHelper() {
    }

    /**
     * 保存原始权限日志（未处理），然后逐条处理；没有处理器的日志类型保持未处理
     */
    public static void savePermLogs(DynamicObjectCollection permLogs) {
        // An empty batch returns without saving anything.
        if (permLogs.isEmpty()) {
            return;
        }
        PERM_LOG_HELPER.save(permLogs);
        for (DynamicObject permLog : permLogs) {
            PermLogHandler handler = HANDLERS.get(permLog.getLong("logtype"));
            // Types without a handler, and logs already flagged hashandle, are skipped and stay as
            // saved.
            if (handler == null || permLog.getBoolean("hashandle")) {
                continue;
            }
            // Each log is handled on its own: an exception is logged with the log number and the
            // loop goes on, so one failing log does not stop the rest.
            try {
                handler.doHandler(permLog);
            } catch (Exception e) {
                LOGGER.error("PermLogServiceHelper handle permLog error, number:{}", permLog.getString("number"), e);
            }
        }
    }
}
