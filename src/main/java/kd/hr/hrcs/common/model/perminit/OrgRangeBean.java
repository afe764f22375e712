/*
 * Immutable triple of business function id, org id and include-sub flag, fixed in the constructor
 * with no setters.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 组织范围：业务类型、组织、是否包含下级
 */
public class OrgRangeBean {

    private Long bucaFuncId;

    private Long orgId;

    /**
     * Boxed, so null is possible and differs from false.
     */
    private Boolean includeSub;

    public OrgRangeBean(Long bucaFuncId, Long orgId, Boolean includeSub) {
        this.bucaFuncId = bucaFuncId;
        this.orgId = orgId;
        this.includeSub = includeSub;
    }

    public Long getBucaFuncId() {
        return bucaFuncId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Boolean getIncludeSub() {
        return includeSub;
    }
}
