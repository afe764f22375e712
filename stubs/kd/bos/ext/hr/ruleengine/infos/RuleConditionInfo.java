// Stand-in of the host rule engine's rule condition (JSON bean): the conditions and the expression rows that join them.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

public class RuleConditionInfo {

    private List<ConditionInfo> conditionList = new ArrayList<>();

    private List<ConditionExpressInfo> conditionExpressList = new ArrayList<>();

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList == null ? new ArrayList<>() : conditionList;
    }

    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList == null ? new ArrayList<>() : conditionExpressList;
    }
}
