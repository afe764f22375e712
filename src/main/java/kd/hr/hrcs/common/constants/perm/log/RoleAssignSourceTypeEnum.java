/*
 * Maps the string codes for how a role was assigned to their localized labels, found by a linear
 * scan over the constants.
 */
package kd.hr.hrcs.common.constants.perm.log;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 角色分配来源：1 手工分配，2 复制，3 权限初始化，4 动态授权方案
 */
public enum RoleAssignSourceTypeEnum {
    MANUAL("1", "手工分配", "RoleAssignSourceTypeEnum_0"),
    COPY("2", "复制", "RoleAssignSourceTypeEnum_1"),
    INIT("3", "权限初始化", "RoleAssignSourceTypeEnum_2"),
    SCHEME("4", "动态授权方案", "RoleAssignSourceTypeEnum_3");

    private final String code;

    private final String description;

    private final String resId;

    RoleAssignSourceTypeEnum(String code, String description, String resId) {
        this.code = code;
        this.description = description;
        this.resId = resId;
    }

    /**
     * 来源类型编码对应的名称，未知编码为空串
     */
    public static String getDescription(String code) {
        // Compares each constant's code with HRStringUtils.equals; for example, "4" matches SCHEME
        // and returns its label loaded from hrmp-hrcs-business.
        for (RoleAssignSourceTypeEnum type : values()) {
            if (HRStringUtils.equals(type.code, code)) {
                return ResManager.loadKDString(type.description, type.resId, "hrmp-hrcs-business");
            }
        }
        // Reached for any code that matches no constant, such as "5", so callers get an empty
        // string rather than null.
        return "";
    }
}
