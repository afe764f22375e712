/*
 * Flat log record for one base-data data rule: which rule, in which app and business object, on
 * which property, and the base data that property points to. RoleBdDataRuleEntryModel nests some
 * of these facts under map keys, but here every field sits on the record itself, and the rule id
 * is a Long.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 基础资料数据规则：规则、应用、业务对象、属性、属性所属基础资料
 */
public class BDDataRuleModel {

    /**
     * Boxed Long, so an unset rule id reads as null.
     */
    private Long dataRuleId;

    private String appId;

    private String entityNumber;

    private String propKey;

    private String propEntityNumber;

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

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropEntityNumber() {
        return propEntityNumber;
    }

    public void setPropEntityNumber(String propEntityNumber) {
        this.propEntityNumber = propEntityNumber;
    }
}
