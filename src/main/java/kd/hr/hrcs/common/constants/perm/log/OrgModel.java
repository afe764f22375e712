/*
 * Log form of one org in a data range: org id, display name and whether subordinate orgs are
 * included.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 组织范围：组织、名称、是否包含下级
 */
public class OrgModel {

    private Long orgId;

    private String orgName;

    /**
     * Boxed Boolean, so an unset value is null rather than false.
     */
    private Boolean includeSub;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Boolean getIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(Boolean includeSub) {
        this.includeSub = includeSub;
    }
}
