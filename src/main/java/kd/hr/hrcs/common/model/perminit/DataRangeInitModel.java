/*
 * One data-range row read during role initialization, built from DimAndDataRangeBaseModel. The raw
 * orgRange cell and the per-column structValueMap are filled first. Parsed org ids, their
 * include-subordinate flags and dimension values are then stored in the remaining fields.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色数据范围页签的一行：业务组织范围及各维度列的单元格文本，校验后得到的组织及维值
 */
public class DataRangeInitModel extends DimAndDataRangeBaseModel {

    /**
     * 业务组织范围单元格
     */
    private String orgRange;

    /**
     * 列key（"维度id"或"维度id#体系id"） -> 单元格文本
     */
    private final Map<String, String> structValueMap = new LinkedHashMap<>();

    /**
     * Keeps the org ids in order, while orgRangeContainsSubMap, a plain unordered HashMap, holds
     * each org's flag; an id in this list with no map entry has no flag.
     */
    private List<Long> orgRangeList = new ArrayList<>();

    /**
     * 组织id -> 是否包含下级（"1"/"0"）
     */
    private Map<Long, String> orgRangeContainsSubMap = new HashMap<>();

    private List<DimValueBean> dimValues = new ArrayList<>();

    public String getOrgRange() {
        return orgRange;
    }

    public void setOrgRange(String orgRange) {
        this.orgRange = orgRange;
    }

    /**
     * Final, with no setter, and insertion-ordered, so columns come back in the order they were
     * put.
     */
    public Map<String, String> getStructValueMap() {
        return structValueMap;
    }

    public List<Long> getOrgRangeList() {
        return orgRangeList;
    }

    public void setOrgRangeList(List<Long> orgRangeList) {
        this.orgRangeList = orgRangeList;
    }

    public Map<Long, String> getOrgRangeContainsSubMap() {
        return orgRangeContainsSubMap;
    }

    public void setOrgRangeContainsSubMap(Map<Long, String> orgRangeContainsSubMap) {
        this.orgRangeContainsSubMap = orgRangeContainsSubMap;
    }

    public List<DimValueBean> getDimValues() {
        return dimValues;
    }

    public void setDimValues(List<DimValueBean> dimValues) {
        this.dimValues = dimValues;
    }
}
