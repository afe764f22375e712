/*
 * Describes one dimension value of a role: a dimension id with a concrete value, an unrestricted
 * flag or a dynamic condition. The constructors chain, each calling the previous one and adding
 * one field, so new DimValueBean(1L, 2L, "A", true) sets dimId 1, structProjectId 2, dimVal "A"
 * and all true, and leaves otClassifyId null. containsSub, valueType and dynacondId are set only
 * through setters.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 一个维度取值：具体维值、不限或动态条件
 */
public class DimValueBean {

    private Long dimId;

    private String dimVal;

    /**
     * 是否不限
     */
    private boolean all;

    private boolean containsSub;

    /**
     * "1"维值，"2"动态条件
     */
    private String valueType;

    private Long structProjectId;

    private Long dynacondId;

    /**
     * 组织团队分类（模板中组织团队维度列的分类）
     */
    private Long otClassifyId;

    /**
     * Leaves every reference field null and both flags false, for filling field by field.
     */
    public DimValueBean() {
    }

    public DimValueBean(Long dimId, String dimVal) {
        this.dimId = dimId;
        this.dimVal = dimVal;
    }

    public DimValueBean(Long dimId, Long structProjectId, String dimVal) {
        this(dimId, dimVal);
        this.structProjectId = structProjectId;
    }

    public DimValueBean(Long dimId, Long structProjectId, String dimVal, boolean all) {
        this(dimId, structProjectId, dimVal);
        this.all = all;
    }

    /**
     * The only way to set otClassifyId, since the class has a getter but no setter for it.
     */
    public DimValueBean(Long dimId, Long structProjectId, String dimVal, boolean all, Long otClassifyId) {
        this(dimId, structProjectId, dimVal, all);
        this.otClassifyId = otClassifyId;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimVal() {
        return dimVal;
    }

    public void setDimVal(String dimVal) {
        this.dimVal = dimVal;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public boolean isContainsSub() {
        return containsSub;
    }

    public void setContainsSub(boolean containsSub) {
        this.containsSub = containsSub;
    }

    /**
     * A string, so compare it with "1" or "2" by equals rather than ==.
     */
    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public Long getStructProjectId() {
        return structProjectId;
    }

    public void setStructProjectId(Long structProjectId) {
        this.structProjectId = structProjectId;
    }

    public Long getDynacondId() {
        return dynacondId;
    }

    public void setDynacondId(Long dynacondId) {
        this.dynacondId = dynacondId;
    }

    public Long getOtClassifyId() {
        return otClassifyId;
    }
}
