/*
 * Validated row of the base data object authorization sheet: for one user, role and org it names
 * an app, a business object, a base data property of that object, the object the property refers
 * to, and the data rule id.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 数据对象授权（基础资料数据规则）页签校验通过的一行
 */
public class ImportUserBdDataRuleModel extends ImportUserBaseModel {

    private String appId;

    /**
     * Differs from propEntNum: this is the object that holds propKey, while propEntNum is the
     * object that property points to.
     */
    private String entityNumber;

    /**
     * 基础资料属性
     */
    private String propKey;

    /**
     * 基础资料属性引用的业务对象
     */
    private String propEntNum;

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

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropEntNum() {
        return propEntNum;
    }

    public void setPropEntNum(String propEntNum) {
        this.propEntNum = propEntNum;
    }

    public Long getDataRuleId() {
        return dataRuleId;
    }

    public void setDataRuleId(Long dataRuleId) {
        this.dataRuleId = dataRuleId;
    }
}
