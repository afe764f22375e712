// Stand-in of the HR base library's data range of one assignment: org and dimension data per business type, data rules, base-data rules and field permissions.
package kd.hr.hbp.common.model.perm;

import java.util.List;
import java.util.Map;

public class PermDataRangeParam {

    private Map<Long, UserBucaPermDataParam> bucaPermData;

    private List<EntityDataRuleParam> dataRuleParams;

    private List<EntityBdDataRuleParam> bdDataRuleParams;

    private List<EntityFieldPermParam> fieldPermParams;

    public PermDataRangeParam() {
    }

    public PermDataRangeParam(Map<Long, UserBucaPermDataParam> bucaPermData, List<EntityDataRuleParam> dataRuleParams,
                              List<EntityBdDataRuleParam> bdDataRuleParams, List<EntityFieldPermParam> fieldPermParams) {
        this.bucaPermData = bucaPermData;
        this.dataRuleParams = dataRuleParams;
        this.bdDataRuleParams = bdDataRuleParams;
        this.fieldPermParams = fieldPermParams;
    }

    public Map<Long, UserBucaPermDataParam> getBucaPermData() {
        return bucaPermData;
    }

    public void setBucaPermData(Map<Long, UserBucaPermDataParam> bucaPermData) {
        this.bucaPermData = bucaPermData;
    }

    public List<EntityDataRuleParam> getDataRuleParams() {
        return dataRuleParams;
    }

    public void setDataRuleParams(List<EntityDataRuleParam> dataRuleParams) {
        this.dataRuleParams = dataRuleParams;
    }

    public List<EntityBdDataRuleParam> getBdDataRuleParams() {
        return bdDataRuleParams;
    }

    public void setBdDataRuleParams(List<EntityBdDataRuleParam> bdDataRuleParams) {
        this.bdDataRuleParams = bdDataRuleParams;
    }

    public List<EntityFieldPermParam> getFieldPermParams() {
        return fieldPermParams;
    }

    public void setFieldPermParams(List<EntityFieldPermParam> fieldPermParams) {
        this.fieldPermParams = fieldPermParams;
    }
}
