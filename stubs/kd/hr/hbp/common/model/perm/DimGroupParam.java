// Stand-in of the HR base library's dimension group: dimension id -> its values.
package kd.hr.hbp.common.model.perm;

import java.util.List;
import java.util.Map;

public class DimGroupParam {

    private Map<Long, List<DimValueParam>> dimValuesMap;

    public DimGroupParam() {
    }

    public DimGroupParam(Map<Long, List<DimValueParam>> dimValuesMap) {
        this.dimValuesMap = dimValuesMap;
    }

    public Map<Long, List<DimValueParam>> getDimValuesMap() {
        return dimValuesMap;
    }

    public void setDimValuesMap(Map<Long, List<DimValueParam>> dimValuesMap) {
        this.dimValuesMap = dimValuesMap;
    }
}
