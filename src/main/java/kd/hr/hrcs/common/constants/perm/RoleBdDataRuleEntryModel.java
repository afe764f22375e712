/*
 * Plain holder pairing a property and the number of the base data that property belongs to with a
 * data rule id, all as strings. RoleDataRuleMainModel keeps these entries in its bdDataRuleMap.
 */
package kd.hr.hrcs.common.constants.perm;

/**
 * 基础资料数据规则：属性、属性所属基础资料、规则id
 */
public class RoleBdDataRuleEntryModel {

    private String property;

    private String propertyNum;

    /**
     * Kept as a String here, while BDDataRuleModel keeps its rule id as a Long.
     */
    private String dataRuleId;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getPropertyNum() {
        return propertyNum;
    }

    public void setPropertyNum(String propertyNum) {
        this.propertyNum = propertyNum;
    }

    public String getDataRuleId() {
        return dataRuleId;
    }

    public void setDataRuleId(String dataRuleId) {
        this.dataRuleId = dataRuleId;
    }
}
