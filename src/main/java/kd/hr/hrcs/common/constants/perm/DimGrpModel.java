/*
 * Holds one dimension group as a map of dimension id to DimModel, kept in insertion order so
 * dimensions list in the order they were added.
 */
package kd.hr.hrcs.common.constants.perm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 维度组：维度id -> 维度
 */
public class DimGrpModel {

    private Map<String, DimModel> dimMap = new LinkedHashMap<>();

    public Map<String, DimModel> getDimMap() {
        return dimMap;
    }

    public void setDimMap(Map<String, DimModel> dimMap) {
        this.dimMap = dimMap;
    }
}
