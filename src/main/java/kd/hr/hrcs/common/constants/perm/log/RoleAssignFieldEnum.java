/*
 * Lists the basic-info fields shown in role assignment logs, each with a Chinese default label and
 * a resource id used to fetch its localized text.
 */
package kd.hr.hrcs.common.constants.perm.log;

import kd.bos.dataentity.resource.ResManager;

/**
 * 角色分配日志的基础信息字段
 */
public enum RoleAssignFieldEnum {
    number("用户工号", "RoleAssignFieldEnum_0"),
    name("用户姓名", "RoleAssignFieldEnum_1"),
    hrbu("权限档案所属组织", "RoleAssignFieldEnum_2"),
    rolenumber("角色编码", "RoleAssignFieldEnum_3"),
    rolename("角色名称", "RoleAssignFieldEnum_4"),
    sourcetype("分配来源", "RoleAssignFieldEnum_5"),
    sourcebd("来源单据", "RoleAssignFieldEnum_6"),
    dataproperty("数据范围属性", "RoleAssignFieldEnum_7"),
    effectivedaterange("有效期", "RoleAssignFieldEnum_8");

    /**
     * Default label handed to ResManager together with resId.
     */
    private final String description;

    private final String resId;

    RoleAssignFieldEnum(String description, String resId) {
        this.description = description;
        this.resId = resId;
    }

    /**
     * Resolved on each call rather than cached in the enum, so the text comes from the
     * hrmp-hrcs-business resource project at the time of the call.
     */
    public String getDescription() {
        return ResManager.loadKDString(description, resId, "hrmp-hrcs-business");
    }
}
