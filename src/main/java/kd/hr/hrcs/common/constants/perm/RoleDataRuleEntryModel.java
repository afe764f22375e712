/*
 * Holds the permission items covered by one data rule together with that rule's id;
 * RoleDataRuleMainModel stores these in its dataRuleMap.
 */
package kd.hr.hrcs.common.constants.perm;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据规则：权限项与规则id
 */
public class RoleDataRuleEntryModel {

    /**
     * Starts as an empty mutable list, so items can be added through the getter without a null
     * check.
     */
    private List<String> permItem = new ArrayList<>();

    private String dataRuleId;

    public List<String> getPermItem() {
        return permItem;
    }

    public void setPermItem(List<String> permItem) {
        this.permItem = permItem;
    }

    public String getDataRuleId() {
        return dataRuleId;
    }

    public void setDataRuleId(String dataRuleId) {
        this.dataRuleId = dataRuleId;
    }
}
