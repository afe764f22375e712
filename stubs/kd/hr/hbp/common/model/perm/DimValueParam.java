// Stand-in of the HR base library's dimension value: all-flag, value, include-sub flags, structure project, OT classify, value type, dynamic condition.
package kd.hr.hbp.common.model.perm;

public class DimValueParam {

    private boolean all;

    private String dimVal;

    private Boolean containsSub;

    private Boolean adminContainsSub;

    private Long structProject;

    private Long otClassify;

    private String valType;

    private Long dynaCondId;

    public DimValueParam() {
    }

    public DimValueParam(boolean all, String dimVal, Boolean containsSub, Boolean adminContainsSub, Long structProject) {
        this.all = all;
        this.dimVal = dimVal;
        this.containsSub = containsSub;
        this.adminContainsSub = adminContainsSub;
        this.structProject = structProject;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public String getDimVal() {
        return dimVal;
    }

    public void setDimVal(String dimVal) {
        this.dimVal = dimVal;
    }

    public Boolean isContainsSub() {
        return containsSub;
    }

    public void setContainsSub(Boolean containsSub) {
        this.containsSub = containsSub;
    }

    public Boolean isAdminContainsSub() {
        return adminContainsSub;
    }

    public void setAdminContainsSub(Boolean adminContainsSub) {
        this.adminContainsSub = adminContainsSub;
    }

    public Long getStructProject() {
        return structProject;
    }

    public void setStructProject(Long structProject) {
        this.structProject = structProject;
    }

    public Long getOtClassify() {
        return otClassify;
    }

    public void setOtClassify(Long otClassify) {
        this.otClassify = otClassify;
    }

    public String getValType() {
        return valType;
    }

    public void setValType(String valType) {
        this.valType = valType;
    }

    public Long getDynaCondId() {
        return dynaCondId;
    }

    public void setDynaCondId(Long dynaCondId) {
        this.dynaCondId = dynaCondId;
    }
}
