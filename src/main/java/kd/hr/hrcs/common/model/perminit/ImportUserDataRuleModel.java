/*
 * Validated row of the business data rule sheet: for one user, role and org it ties an app, a
 * business object and a list of permission item ids to one data rule id, so one row covers several
 * permission items.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.List;

/**
 * 业务数据规则页签校验通过的一行
 */
public class ImportUserDataRuleModel extends ImportUserBaseModel {

    private String appId;

    private String entityNumber;

    /**
     * 权限项id
     */
    private List<String> permItemList;

    private Long dataRuleId;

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

    public List<String> getPermItemList() {
        return permItemList;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setPermItemList(List<String> permItemList) {
        this.permItemList = permItemList;
    }

    public Long getDataRuleId() {
        return dataRuleId;
    }

    public void setDataRuleId(Long dataRuleId) {
        this.dataRuleId = dataRuleId;
    }
}
