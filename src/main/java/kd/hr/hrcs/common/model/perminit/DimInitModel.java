/*
 * Builds one role dimension row from its role and function cells and a map of per-dimension ticks
 * keyed by dimension number.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 角色维度页签的一行
 */
public class DimInitModel extends DimAndDataRangeBaseModel {

    /**
     * 维度编码 -> 勾选情况
     */
    private final Map<String, DimInitCheckedBO> dimCheckedMap;

    public DimInitModel(String roleNumber, String roleName, String buCaFuncName,
                        Map<String, DimInitCheckedBO> dimCheckedMap) {
        setRoleNumber(roleNumber);
        setRoleName(roleName);
        setBuCaFuncName(buCaFuncName);
        // Null becomes an empty LinkedHashMap, so getDimCheckedMap never returns null; a given map
        // is stored, not copied, so the caller's later changes show here. rowNum and buCaFuncId
        // are left for their setters.
        this.dimCheckedMap = dimCheckedMap == null ? new LinkedHashMap<>() : dimCheckedMap;
    }

    public Map<String, DimInitCheckedBO> getDimCheckedMap() {
        return dimCheckedMap;
    }
}
