/*
 * Base type for handlers that each process one permission log record through doHandler.
 */
package kd.hr.hrcs.bussiness.service.perm.log;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 权限日志处理：把一条原始权限日志（hrcs_permlog）展开为明细并保存
 */
public abstract class PermLogHandler {

    public abstract void doHandler(DynamicObject permLog);
}
