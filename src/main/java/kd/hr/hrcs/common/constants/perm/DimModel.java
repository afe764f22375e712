/*
 * Holds one dimension of a dimension group: its id, a limit flag where "1" means every value is
 * granted, and the individual values as property maps in insertion order. The value map keys the
 * properties listed on dimValues; not every key has to be present.
 */
package kd.hr.hrcs.common.constants.perm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 维度：维度id、是否全部（limit "1"）、维度值
 */
public class DimModel {

    private String dimId;

    private String limit;

    /**
     * 维度值：key -> {"id", "includeSub", "includeSubAdminOrg", "structProject", "otClassify", "valueType",
     * "dynamicCondition"}
     */
    private Map<String, Map<String, Object>> dimValues = new LinkedHashMap<>();

    public String getDimId() {
        return dimId;
    }

    public void setDimId(String dimId) {
        this.dimId = dimId;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public Map<String, Map<String, Object>> getDimValues() {
        return dimValues;
    }

    public void setDimValues(Map<String, Map<String, Object>> dimValues) {
        this.dimValues = dimValues;
    }
}
