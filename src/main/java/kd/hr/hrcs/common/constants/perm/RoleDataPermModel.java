/*
 * Gathers one role member's data permission for a single business type: org scope entries,
 * dimension groups and per-app-entity data rules. All three maps start empty and are
 * LinkedHashMaps, so iteration follows insertion order. The getters hand out the live maps, so
 * callers fill them in place.
 */
package kd.hr.hrcs.common.constants.perm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 角色成员在一个业务类型下的数据权限：组织范围、维度组、数据规则
 */
public class RoleDataPermModel {

    /**
     * Business type this permission set belongs to; stays null until set.
     */
    private Long hrBuCaFunc;

    /**
     * 组织：key -> {"id": 组织id, "includeSub": 是否包含下级}
     */
    private Map<String, Map<String, Object>> orgMap = new LinkedHashMap<>();

    private Map<String, DimGrpModel> dimGroupMap = new LinkedHashMap<>();

    /**
     * key：appId#entityNumber
     */
    private Map<String, RoleDataRuleMainModel> appEntity2DataRules = new LinkedHashMap<>();

    public Long getHrBuCaFunc() {
        return hrBuCaFunc;
    }

    public void setHrBuCaFunc(Long hrBuCaFunc) {
        this.hrBuCaFunc = hrBuCaFunc;
    }

    public Map<String, Map<String, Object>> getOrgMap() {
        return orgMap;
    }

    /**
     * Replaces the map wholesale; passing null makes getOrgMap return null instead of an empty
     * map.
     */
    public void setOrgMap(Map<String, Map<String, Object>> orgMap) {
        this.orgMap = orgMap;
    }

    public Map<String, DimGrpModel> getDimGroupMap() {
        return dimGroupMap;
    }

    public void setDimGroupMap(Map<String, DimGrpModel> dimGroupMap) {
        this.dimGroupMap = dimGroupMap;
    }

    public Map<String, RoleDataRuleMainModel> getAppEntity2DataRules() {
        return appEntity2DataRules;
    }

    public void setAppEntity2DataRules(Map<String, RoleDataRuleMainModel> appEntity2DataRules) {
        this.appEntity2DataRules = appEntity2DataRules;
    }
}
