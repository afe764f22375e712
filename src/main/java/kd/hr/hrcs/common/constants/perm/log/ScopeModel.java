/*
 * Log record of one admin group in a role's open scope, with its id, number and name, and whether
 * subordinate groups are included.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 角色开放范围：管理员组、是否包含下级
 */
public class ScopeModel {

    private Long adminGroupId;

    /**
     * Number and name are stored alongside the id, so the record can be read on its own.
     */
    private String adminGroupNumber;

    private String adminGroupName;

    /**
     * Boxed Boolean, null until set.
     */
    private Boolean includeSub;

    public Long getAdminGroupId() {
        return adminGroupId;
    }

    public void setAdminGroupId(Long adminGroupId) {
        this.adminGroupId = adminGroupId;
    }

    public String getAdminGroupNumber() {
        return adminGroupNumber;
    }

    public void setAdminGroupNumber(String adminGroupNumber) {
        this.adminGroupNumber = adminGroupNumber;
    }

    public String getAdminGroupName() {
        return adminGroupName;
    }

    public void setAdminGroupName(String adminGroupName) {
        this.adminGroupName = adminGroupName;
    }

    public Boolean getIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(Boolean includeSub) {
        this.includeSub = includeSub;
    }
}
