/*
 * Hands permission log code the same entity field-to-display-name map that
 * RoleServiceHelper.getEntityFieldMap builds, unchanged.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.log;

import java.util.Map;

import kd.hr.hrcs.bussiness.servicehelper.perm.RoleServiceHelper;

/**
 * 角色权限日志的Helper类
 */
public class RolePermLogServiceHelper {

    private RolePermLogServiceHelper() {
    }

    /**
     * 业务对象的字段
     *
     * @param entityNumber 业务对象编码
     * @return 字段标识 -> 字段名称
     */
    public static Map<String, String> getEntityFieldMap(String entityNumber) {
        return RoleServiceHelper.getEntityFieldMap(entityNumber);
    }
}
