/*
 * Row of the role basic info sheet that pairs each cell's text with what it resolves to: role
 * group number and id, creating admin group number and id, view and edit open range codes with id
 * lists, and three drop-down columns as display text plus stored value. Text and resolved value
 * are set by separate calls, so nothing here keeps a pair in step.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 角色基本信息页签的一行：单元格文本及校验后得到的取值
 */
public class RoleInitModel extends PermInitBaseModel {

    private String roleNumber;

    private LocaleString roleName;

    private String roleGroupNumber;

    /**
     * A String, while createAdminGrpId is a Long, so the two resolved ids are handled differently.
     */
    private String roleGroupId;

    private String createAdminGrpNumber;

    private Long createAdminGrpId;

    /**
     * 角色公开范围（查看）：管理员组编码
     */
    private String openRangeWithView;

    /**
     * Final, created empty and without a setter, so ids are added through getOpenRangeWithViewIds;
     * being a list, it can hold several ids for the one openRangeWithView text.
     */
    private final List<Long> openRangeWithViewIds = new ArrayList<>();

    /**
     * 角色公开范围（编辑）：管理员组编码
     */
    private String openRangeWithEdit;

    /**
     * Same rules as the view id list; the two lists are independent, so one admin group id may sit
     * in both.
     */
    private final List<Long> openRangeWithEditIds = new ArrayList<>();

    /**
     * 公开状态：展示文本及下拉值
     */
    private String useScope;

    /**
     * Drop-down value for useScope, set by its own setter and not derived from the text.
     */
    private String useScopeValue;

    /**
     * 角色成员范围属性：展示文本及下拉值
     */
    private String roleProperty;

    /**
     * Stored value for roleProperty, set independently of its text.
     */
    private String rolePropertyValue;

    /**
     * 自定义范围是否受限于角色范围：展示文本及下拉值
     */
    private String roleCBisIntersection;

    /**
     * Stored value for roleCBisIntersection, likewise set independently of its text.
     */
    private String roleCBisIntersectionValue;

    public String getRoleNumber() {
        return roleNumber;
    }

    public void setRoleNumber(String roleNumber) {
        this.roleNumber = roleNumber;
    }

    public LocaleString getRoleName() {
        return roleName;
    }

    public void setRoleName(LocaleString roleName) {
        this.roleName = roleName;
    }

    public String getRoleGroupNumber() {
        return roleGroupNumber;
    }

    public void setRoleGroupNumber(String roleGroupNumber) {
        this.roleGroupNumber = roleGroupNumber;
    }

    public String getRoleGroupId() {
        return roleGroupId;
    }

    public void setRoleGroupId(String roleGroupId) {
        this.roleGroupId = roleGroupId;
    }

    public String getCreateAdminGrpNumber() {
        return createAdminGrpNumber;
    }

    public void setCreateAdminGrpNumber(String createAdminGrpNumber) {
        this.createAdminGrpNumber = createAdminGrpNumber;
    }

    public Long getCreateAdminGrpId() {
        return createAdminGrpId;
    }

    public void setCreateAdminGrpId(Long createAdminGrpId) {
        this.createAdminGrpId = createAdminGrpId;
    }

    public String getOpenRangeWithView() {
        return openRangeWithView;
    }

    public void setOpenRangeWithView(String openRangeWithView) {
        this.openRangeWithView = openRangeWithView;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Long> getOpenRangeWithViewIds() {
        return openRangeWithViewIds;
    }

    public String getOpenRangeWithEdit() {
        return openRangeWithEdit;
    }

    public void setOpenRangeWithEdit(String openRangeWithEdit) {
        this.openRangeWithEdit = openRangeWithEdit;
    }

    /**
     * Returns the live list, so adding to it changes this row.
     */
    public List<Long> getOpenRangeWithEditIds() {
        return openRangeWithEditIds;
    }

    public String getUseScope() {
        return useScope;
    }

    public void setUseScope(String useScope) {
        this.useScope = useScope;
    }

    public String getUseScopeValue() {
        return useScopeValue;
    }

    public void setUseScopeValue(String useScopeValue) {
        this.useScopeValue = useScopeValue;
    }

    public String getRoleProperty() {
        return roleProperty;
    }

    public void setRoleProperty(String roleProperty) {
        this.roleProperty = roleProperty;
    }

    public String getRolePropertyValue() {
        return rolePropertyValue;
    }

    public void setRolePropertyValue(String rolePropertyValue) {
        this.rolePropertyValue = rolePropertyValue;
    }

    public String getRoleCBisIntersection() {
        return roleCBisIntersection;
    }

    public void setRoleCBisIntersection(String roleCBisIntersection) {
        this.roleCBisIntersection = roleCBisIntersection;
    }

    public String getRoleCBisIntersectionValue() {
        return roleCBisIntersectionValue;
    }

    public void setRoleCBisIntersectionValue(String roleCBisIntersectionValue) {
        this.roleCBisIntersectionValue = roleCBisIntersectionValue;
    }
}
