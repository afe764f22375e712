/*
 * Root of a role's log snapshot: role number and name plus one list per permission section. The
 * sections are basic-info fields, function items, role dimensions, data ranges, field permissions,
 * open scopes, base-data data rules, data rules, and the permission files holding the role. Each
 * list starts empty and its getter returns the live list, so builders append entries directly,
 * while the setters swap the whole list.
 */
package kd.hr.hrcs.common.constants.perm.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色日志数据：角色编码、名称及各部分权限
 */
public class RoleInfoLogModel {

    private String roleNumber;

    private String roleName;

    /**
     * Basic-info fields, one FieldModel each; multilingual values sit in each field's own MulValue
     * list.
     */
    private List<FieldModel> fieldModelList = new ArrayList<>();

    private List<FunctionItemLogModel> functionItemLogModelList = new ArrayList<>();

    private List<RoleDimLogModel> roleDimLogModelList = new ArrayList<>();

    /**
     * Data ranges, one entry per business type, each holding its own org scopes and dimension
     * groups.
     */
    private List<DataRangeLogModel> dataRangeLogModelList = new ArrayList<>();

    private List<FieldPermLogModel> fieldPermLogModelList = new ArrayList<>();

    private List<ScopeModel> scopeModelList = new ArrayList<>();

    /**
     * Base-data data rules and plain data rules are kept in separate lists, and each entry carries
     * its own app and business object.
     */
    private List<BDDataRuleModel> bdDataRuleModelList = new ArrayList<>();

    private List<DataRuleModel> dataRuleModelList = new ArrayList<>();

    /**
     * Permission files that hold this role, one id per entry.
     */
    private List<RoleUserFileModel> roleUserFileModelList = new ArrayList<>();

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

    public List<FieldModel> getFieldModelList() {
        return fieldModelList;
    }

    /**
     * Like every setter here, replaces the list reference; passing null makes the getter return
     * null instead of an empty list.
     */
    public void setFieldModelList(List<FieldModel> fieldModelList) {
        this.fieldModelList = fieldModelList;
    }

    public List<FunctionItemLogModel> getFunctionItemLogModelList() {
        return functionItemLogModelList;
    }

    public void setFunctionItemLogModelList(List<FunctionItemLogModel> functionItemLogModelList) {
        this.functionItemLogModelList = functionItemLogModelList;
    }

    public List<RoleDimLogModel> getRoleDimLogModelList() {
        return roleDimLogModelList;
    }

    public void setRoleDimLogModelList(List<RoleDimLogModel> roleDimLogModelList) {
        this.roleDimLogModelList = roleDimLogModelList;
    }

    public List<DataRangeLogModel> getDataRangeLogModelList() {
        return dataRangeLogModelList;
    }

    public void setDataRangeLogModelList(List<DataRangeLogModel> dataRangeLogModelList) {
        this.dataRangeLogModelList = dataRangeLogModelList;
    }

    public List<FieldPermLogModel> getFieldPermLogModelList() {
        return fieldPermLogModelList;
    }

    public void setFieldPermLogModelList(List<FieldPermLogModel> fieldPermLogModelList) {
        this.fieldPermLogModelList = fieldPermLogModelList;
    }

    public List<ScopeModel> getScopeModelList() {
        return scopeModelList;
    }

    public void setScopeModelList(List<ScopeModel> scopeModelList) {
        this.scopeModelList = scopeModelList;
    }

    public List<BDDataRuleModel> getBdDataRuleModelList() {
        return bdDataRuleModelList;
    }

    public void setBdDataRuleModelList(List<BDDataRuleModel> bdDataRuleModelList) {
        this.bdDataRuleModelList = bdDataRuleModelList;
    }

    public List<DataRuleModel> getDataRuleModelList() {
        return dataRuleModelList;
    }

    public void setDataRuleModelList(List<DataRuleModel> dataRuleModelList) {
        this.dataRuleModelList = dataRuleModelList;
    }

    public List<RoleUserFileModel> getRoleUserFileModelList() {
        return roleUserFileModelList;
    }

    public void setRoleUserFileModelList(List<RoleUserFileModel> roleUserFileModelList) {
        this.roleUserFileModelList = roleUserFileModelList;
    }
}
