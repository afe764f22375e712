/*
 * Validated row of the user role sheet: gives a user a role in an HR org for a validity period
 * and, when the member range is custom, the orgs and dimension values of that range. Org ids
 * appear as Long in orgRangeList but as String keys in orgRangeMapContainsSub, so code that joins
 * the two must convert one side.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 用户角色页签校验通过的一行：角色分配及自定义数据范围
 */
public class ImportUserDimModel extends ImportUserBaseModel {

    private Date validStart;

    private Date validEnd;

    /**
     * 数据范围属性为自定义范围
     */
    private boolean customEnable;

    private Long bucaFuncId;

    /**
     * E.g. org 100L here pairs with the entry "100" -> "1" in orgRangeMapContainsSub, meaning org
     * 100 together with its subordinates.
     */
    private List<Long> orgRangeList;

    /**
     * 组织id -> 是否包含下级（"1"/"0"）
     */
    private Map<String, String> orgRangeMapContainsSub;

    private List<DimValueBean> dimValues;

    public Date getValidStart() {
        return validStart;
    }

    /**
     * Stores the Date object itself, so changing the passed Date later changes this row too.
     */
    public void setValidStart(Date validStart) {
        this.validStart = validStart;
    }

    public Date getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(Date validEnd) {
        this.validEnd = validEnd;
    }

    public boolean isCustomEnable() {
        return customEnable;
    }

    public void setCustomEnable(boolean customEnable) {
        this.customEnable = customEnable;
    }

    public Long getBucaFuncId() {
        return bucaFuncId;
    }

    public void setBucaFuncId(Long bucaFuncId) {
        this.bucaFuncId = bucaFuncId;
    }

    public List<Long> getOrgRangeList() {
        return orgRangeList;
    }

    public void setOrgRangeList(List<Long> orgRangeList) {
        this.orgRangeList = orgRangeList;
    }

    public Map<String, String> getOrgRangeMapContainsSub() {
        return orgRangeMapContainsSub;
    }

    public void setOrgRangeMapContainsSub(Map<String, String> orgRangeMapContainsSub) {
        this.orgRangeMapContainsSub = orgRangeMapContainsSub;
    }

    public List<DimValueBean> getDimValues() {
        return dimValues;
    }

    public void setDimValues(List<DimValueBean> dimValues) {
        this.dimValues = dimValues;
    }
}
