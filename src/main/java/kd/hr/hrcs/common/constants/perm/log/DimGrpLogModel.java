/*
 * Log form of a dimension group: a list of DimLogModel entries that starts empty and is returned
 * live for appending.
 */
package kd.hr.hrcs.common.constants.perm.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度组
 */
public class DimGrpLogModel {

    private List<DimLogModel> dimList = new ArrayList<>();

    public List<DimLogModel> getDimList() {
        return dimList;
    }

    public void setDimList(List<DimLogModel> dimList) {
        this.dimList = dimList;
    }
}
