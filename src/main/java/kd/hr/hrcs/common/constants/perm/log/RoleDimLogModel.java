/*
 * Log record of one role dimension and whether it is checked; the boxed Boolean leaves check null
 * until set.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 角色维度：维度、是否勾选
 */
public class RoleDimLogModel {

    private Long dimensionId;

    private Boolean check;

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public Boolean getCheck() {
        return check;
    }

    public void setCheck(Boolean check) {
        this.check = check;
    }
}
