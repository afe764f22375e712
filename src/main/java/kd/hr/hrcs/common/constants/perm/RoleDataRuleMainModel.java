/*
 * Groups the data rules and base-data data rules of one business object, each in an
 * insertion-ordered map keyed by a string. RoleDataPermModel holds one of these per
 * appId#entityNumber key.
 */
package kd.hr.hrcs.common.constants.perm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个业务对象上的数据规则与基础资料数据规则
 */
public class RoleDataRuleMainModel {

    private Map<String, RoleDataRuleEntryModel> dataRuleMap = new LinkedHashMap<>();

    private Map<String, RoleBdDataRuleEntryModel> bdDataRuleMap = new LinkedHashMap<>();

    public Map<String, RoleDataRuleEntryModel> getDataRuleMap() {
        return dataRuleMap;
    }

    /**
     * A null argument leaves getDataRuleMap returning null rather than an empty map.
     */
    public void setDataRuleMap(Map<String, RoleDataRuleEntryModel> dataRuleMap) {
        this.dataRuleMap = dataRuleMap;
    }

    public Map<String, RoleBdDataRuleEntryModel> getBdDataRuleMap() {
        return bdDataRuleMap;
    }

    public void setBdDataRuleMap(Map<String, RoleBdDataRuleEntryModel> bdDataRuleMap) {
        this.bdDataRuleMap = bdDataRuleMap;
    }
}
