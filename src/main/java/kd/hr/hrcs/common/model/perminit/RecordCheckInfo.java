/*
 * Passes what the user role sheet check learned to the checks of the other sheets: role details by
 * role number, permission files by employee number, accepted employee-org-role combinations and
 * their data scope. All four fields start null and are set by the caller.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户权限初始化导入：用户角色页签校验后供其他页签使用的信息
 */
public class RecordCheckInfo {

    /**
     * 角色编码 -> 角色信息
     */
    private Map<String, RoleInfoData> roleExcelData;

    /**
     * 工号 -> 权限档案
     */
    private Map<String, List<ObjStatus>> userPermFile;

    /**
     * 校验通过的 工号#组织编码#角色编码
     */
    private Set<String> userRoleOrgSet;

    /**
     * 工号#组织编码#角色编码 -> 数据范围属性（"0"与角色范围一致）
     */
    private Map<String, String> userRoleOrgDataScopeMap;

    public Map<String, RoleInfoData> getRoleExcelData() {
        return roleExcelData;
    }

    public void setRoleExcelData(Map<String, RoleInfoData> roleExcelData) {
        this.roleExcelData = roleExcelData;
    }

    public Map<String, List<ObjStatus>> getUserPermFile() {
        return userPermFile;
    }

    public void setUserPermFile(Map<String, List<ObjStatus>> userPermFile) {
        this.userPermFile = userPermFile;
    }

    public Set<String> getUserRoleOrgSet() {
        return userRoleOrgSet;
    }

    /**
     * Keys join three codes with #: employee E1, org O1 and role R1 give "E1#O1#R1", the same key
     * format that userRoleOrgDataScopeMap uses.
     */
    public void setUserRoleOrgSet(Set<String> userRoleOrgSet) {
        this.userRoleOrgSet = userRoleOrgSet;
    }

    public Map<String, String> getUserRoleOrgDataScopeMap() {
        return userRoleOrgDataScopeMap;
    }

    public void setUserRoleOrgDataScopeMap(Map<String, String> userRoleOrgDataScopeMap) {
        this.userRoleOrgDataScopeMap = userRoleOrgDataScopeMap;
    }
}
