/*
 * Immutable triple of app id, business object number and permission item id. It declares no equals
 * or hashCode, so equal values do not make equal set members or map keys.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 角色已有的一个功能权限：应用、业务对象、权限项
 */
public class RoleFuncInfo {

    private final String appId;

    private final String entityNum;

    private final String permItemId;

    public RoleFuncInfo(String appId, String entityNum, String permItemId) {
        this.appId = appId;
        this.entityNum = entityNum;
        this.permItemId = permItemId;
    }

    public String getAppId() {
        return appId;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public String getPermItemId() {
        return permItemId;
    }
}
