/*
 * Serializable carrier with no fields; its serialVersionUID is pinned at 1.
 */
package kd.hr.hrcs.common.model;

import java.io.Serializable;

/**
 * 角色规则信息，由数据权限校验传给维度过滤条件处理器
 */
public class RoleRuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
