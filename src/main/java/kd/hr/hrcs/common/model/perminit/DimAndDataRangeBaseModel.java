/*
 * Holds the columns that the role dimension and role data range rows share: the role by number and
 * name, and the business function by name and id. It declares no equals or hashCode, so two rows
 * with equal values are distinct map keys unless a subclass adds them.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 角色维度及角色数据范围页签共有的列：角色与业务职能
 */
public abstract class DimAndDataRangeBaseModel extends PermInitBaseModel {

    private String roleNumber;

    private String roleName;

    /**
     * DimInitModel's constructor sets only this name; buCaFuncId stays null until setBuCaFuncId is
     * called.
     */
    private String buCaFuncName;

    private Long buCaFuncId;

    public String getRoleNumber() {
        return roleNumber;
    }

    public void setRoleNumber(String roleNumber) {
        this.roleNumber = roleNumber;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getBuCaFuncName() {
        return buCaFuncName;
    }

    public void setBuCaFuncName(String buCaFuncName) {
        this.buCaFuncName = buCaFuncName;
    }

    public Long getBuCaFuncId() {
        return buCaFuncId;
    }

    public void setBuCaFuncId(Long buCaFuncId) {
        this.buCaFuncId = buCaFuncId;
    }
}
