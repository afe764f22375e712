/*
 * Immutable record of one dimension column's tick in a role dimension row, set once in the
 * constructor.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 角色维度页签中一个维度列的勾选
 */
public class DimInitCheckedBO {

    private final Long dimId;

    private final String dimName;

    /**
     * Boxed, so it may be null; unboxing a null in a condition throws NullPointerException.
     */
    private final Boolean check;

    public DimInitCheckedBO(Long dimId, String dimName, Boolean check) {
        this.dimId = dimId;
        this.dimName = dimName;
        this.check = check;
    }

    public Long getDimId() {
        return dimId;
    }

    public String getDimName() {
        return dimName;
    }

    public Boolean getCheck() {
        return check;
    }
}
