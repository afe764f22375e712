/*
 * Base for the user permission import rows, holding the user and HR org as Long ids and the role
 * id as a String; each subclass adds its own sheet's columns.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 用户权限初始化导入行共有的列：用户、角色、HR管理组织
 */
public abstract class ImportUserBaseModel extends PermInitBaseModel {

    private Long userId;

    private String roleId;

    private Long fileOrgId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public Long getFileOrgId() {
        return fileOrgId;
    }

    public void setFileOrgId(Long fileOrgId) {
        this.fileOrgId = fileOrgId;
    }
}
