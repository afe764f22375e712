// Stand-in of the HR base library's role-assignment parameter: perm file, role, validity, creator, source and data range.
package kd.hr.hbp.common.model.perm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserRoleAssignParam {

    private Long permFileId;

    private String roleId;

    private Date validStart;

    private Date validEnd;

    private Long creatorId;

    private boolean customData;

    private AssignSource assignSource = new AssignSource();

    private PermDataRangeParam dataRangeParam = new PermDataRangeParam(new HashMap<>(), new ArrayList<>(),
            new ArrayList<>(), new ArrayList<>());

    private UserRoleAssignParam userRoleAssignParamBefore;

    public UserRoleAssignParam() {
    }

    public UserRoleAssignParam(Long permFileId, String roleId, Date validStart, Date validEnd, Long creatorId) {
        this.permFileId = permFileId;
        this.roleId = roleId;
        this.validStart = validStart;
        this.validEnd = validEnd;
        this.creatorId = creatorId;
    }

    public Long getPermFileId() {
        return permFileId;
    }

    public void setPermFileId(Long permFileId) {
        this.permFileId = permFileId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Date getValidStart() {
        return validStart;
    }

    public void setValidStart(Date validStart) {
        this.validStart = validStart;
    }

    public Date getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(Date validEnd) {
        this.validEnd = validEnd;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public boolean isCustomData() {
        return customData;
    }

    public void setCustomData(boolean customData) {
        this.customData = customData;
    }

    public AssignSource getAssignSource() {
        return assignSource;
    }

    public void setAssignSource(AssignSource assignSource) {
        this.assignSource = assignSource;
    }

    public PermDataRangeParam getDataRangeParam() {
        return dataRangeParam;
    }

    public void setDataRangeParam(PermDataRangeParam dataRangeParam) {
        this.dataRangeParam = dataRangeParam;
    }

    public UserRoleAssignParam getUserRoleAssignParamBefore() {
        return userRoleAssignParamBefore;
    }

    public void setUserRoleAssignParamBefore(UserRoleAssignParam userRoleAssignParamBefore) {
        this.userRoleAssignParamBefore = userRoleAssignParamBefore;
    }

    @Override
    public String toString() {
        return "UserRoleAssignParam{permFileId=" + permFileId + ", roleId=" + roleId + ", customData=" + customData
                + "}";
    }
}
