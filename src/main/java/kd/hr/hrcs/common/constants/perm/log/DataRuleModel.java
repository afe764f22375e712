/*
 * Flat log record tying one data rule to the app, business object and permission item it applies
 * to.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 数据规则：规则、应用、业务对象、权限项
 */
public class DataRuleModel {

    private Long dataRuleId;

    private String appId;

    private String entityNumber;

    /**
     * Holds a single permission item, while RoleDataRuleEntryModel keeps a list of items per rule,
     * so a rule with several items needs one record per item.
     */
    private String permItemId;

    public Long getDataRuleId() {
        return dataRuleId;
    }

    public void setDataRuleId(Long dataRuleId) {
        this.dataRuleId = dataRuleId;
    }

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
