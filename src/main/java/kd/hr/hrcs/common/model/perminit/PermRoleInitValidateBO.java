/*
 * Bundles the check results of the five role import sheets: two maps for the basic info and
 * function sheets and three per-sheet result objects. All are fixed in the constructor and
 * returned as passed, with no copying and no null checks.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.Map;

/**
 * 权限初始化-角色 校验结果：各页签的错误信息
 */
public class PermRoleInitValidateBO {

    /**
     * 角色基本信息：行号 -> 错误信息
     */
    private final Map<Integer, String> roleErrMsgMap;

    /**
     * 角色功能权限：行号 -> (列号 -> 错误信息)，列0为整行信息
     */
    private final Map<Integer, Map<Integer, String>> funcErrMsgMap;

    private final DimInitValidateBO dimInitValidateBO;

    private final DataRangeInitValidateBO dataRangeInitValidateBO;

    private final FieldPermInitValidateBO fieldPermInitValidateBO;

    /**
     * In funcErrMsgMap, {5 -> {0 -> a, 3 -> b}} gives message a for row 5 as a whole and b for its
     * column 3; role columns in FunctionItemInitModel are numbered above 0, so they never clash
     * with the row slot.
     */
    public PermRoleInitValidateBO(Map<Integer, String> roleErrMsgMap, Map<Integer, Map<Integer, String>> funcErrMsgMap,
                                  DimInitValidateBO dimInitValidateBO, DataRangeInitValidateBO dataRangeInitValidateBO,
                                  FieldPermInitValidateBO fieldPermInitValidateBO) {
        this.roleErrMsgMap = roleErrMsgMap;
        this.funcErrMsgMap = funcErrMsgMap;
        this.dimInitValidateBO = dimInitValidateBO;
        this.dataRangeInitValidateBO = dataRangeInitValidateBO;
        this.fieldPermInitValidateBO = fieldPermInitValidateBO;
    }

    public Map<Integer, String> getRoleErrMsgMap() {
        return roleErrMsgMap;
    }

    public Map<Integer, Map<Integer, String>> getFuncErrMsgMap() {
        return funcErrMsgMap;
    }

    public DimInitValidateBO getDimInitValidateBO() {
        return dimInitValidateBO;
    }

    public DataRangeInitValidateBO getDataRangeInitValidateBO() {
        return dataRangeInitValidateBO;
    }

    public FieldPermInitValidateBO getFieldPermInitValidateBO() {
        return fieldPermInitValidateBO;
    }
}
