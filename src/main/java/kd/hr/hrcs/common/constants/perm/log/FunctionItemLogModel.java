/*
 * Log record of one function permission a role grants, naming the app, business object and
 * permission item; RoleInfoLogModel collects these in its functionItemLogModelList.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 角色功能权限：应用、业务对象、权限项
 */
public class FunctionItemLogModel {

    private String appId;

    private String entityNumber;

    /**
     * A String id, as permItemId is in DataRuleModel.
     */
    private String permItemId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }
}
