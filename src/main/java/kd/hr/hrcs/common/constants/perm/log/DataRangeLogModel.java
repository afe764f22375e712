/*
 * Log form of one business type's data range, pairing its org scope list with its dimension
 * groups; RoleInfoLogModel keeps a list of these.
 */
package kd.hr.hrcs.common.constants.perm.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个业务类型的数据范围：组织范围与维度组
 */
public class DataRangeLogModel {

    /**
     * Business type id, null until set.
     */
    private Long buCaFuncId;

    /**
     * Both lists start empty and are returned live, so entries are appended through the getters.
     */
    private List<OrgModel> orgRangeList = new ArrayList<>();

    private List<DimGrpLogModel> dimValues = new ArrayList<>();

    public Long getBuCaFuncId() {
        return buCaFuncId;
    }

    public void setBuCaFuncId(Long buCaFuncId) {
        this.buCaFuncId = buCaFuncId;
    }

    public List<OrgModel> getOrgRangeList() {
        return orgRangeList;
    }

    public void setOrgRangeList(List<OrgModel> orgRangeList) {
        this.orgRangeList = orgRangeList;
    }

    public List<DimGrpLogModel> getDimValues() {
        return dimValues;
    }

    public void setDimValues(List<DimGrpLogModel> dimValues) {
        this.dimValues = dimValues;
    }
}
