/*
 * Groups the field permissions of one app and entity. The list starts empty, and the getter hands
 * out the live list, which RoleMemberService appends to directly.
 */
package kd.hr.hrcs.bussiness.md;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户角色在一个业务对象上的字段权限
 */
public class UserRoleFieldPermInfo {

    private List<FieldPermModel> fieldPermModelList = new ArrayList<>();

    public List<FieldPermModel> getFieldPermModelList() {
        return fieldPermModelList;
    }

    public void setFieldPermModelList(List<FieldPermModel> fieldPermModelList) {
        this.fieldPermModelList = fieldPermModelList;
    }
}
