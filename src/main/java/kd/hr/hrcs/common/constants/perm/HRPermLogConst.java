package kd.hr.hrcs.common.constants.perm;

import kd.hr.hrcs.common.constants.perm.log.RoleAssignFieldEnum;

/**
 * 权限日志常量
 */
public interface HRPermLogConst {

    /**
     * 角色分配日志的基础信息字段，按显示顺序
     */
    RoleAssignFieldEnum[] LOG_FIELD_ARR_DYNA = {RoleAssignFieldEnum.number, RoleAssignFieldEnum.name,
        RoleAssignFieldEnum.hrbu, RoleAssignFieldEnum.rolenumber, RoleAssignFieldEnum.rolename,
        RoleAssignFieldEnum.sourcetype, RoleAssignFieldEnum.sourcebd, RoleAssignFieldEnum.dataproperty,
        RoleAssignFieldEnum.effectivedaterange};

    /**
     * 角色维护页面：新增角色
     */
    long LOG_TYPE_ROLE_ADD = 1010L;

    /**
     * 角色维护页面：删除角色
     */
    long LOG_TYPE_ROLE_DELETE = 1030L;

    /**
     * 分配角色（新增、修改）：用户分配角色、角色成员分配、微服务、动态授权
     */
    long[] LOG_TYPES_ROLE_ASSIGN = {2010L, 1050L, 2090L, 2060L};

    /**
     * 移除角色：用户分配角色、角色成员分配、微服务、动态授权、取消动态授权方案
     */
    long[] LOG_TYPES_ROLE_ASSIGN_DELETE = {2030L, 1060L, 2095L, 2065L, 2066L};
}
