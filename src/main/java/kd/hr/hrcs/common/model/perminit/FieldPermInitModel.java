/*
 * Row of the role field permission sheet. It extends PermInitBaseModel directly, so it declares
 * its own roleNumber rather than taking the role and function columns of DimAndDataRangeBaseModel;
 * every field is a nullable string set by a plain setter.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 角色字段权限页签的一行；查看、编辑列校验后转为"1"/"0"
 */
public class FieldPermInitModel extends PermInitBaseModel {

    private String roleNumber;

    private String appNum;

    private String appId;

    private String entityNum;

    private String fieldNumber;

    /**
     * The same field holds the raw cell text and later the "1"/"0" flag, so an instance alone does
     * not show which stage it is at; edit works the same way.
     */
    private String view;

    private String edit;

    public String getRoleNumber() {
        return roleNumber;
    }

    public void setRoleNumber(String roleNumber) {
        this.roleNumber = roleNumber;
    }

    public String getAppNum() {
        return appNum;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getEdit() {
        return edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }
}
