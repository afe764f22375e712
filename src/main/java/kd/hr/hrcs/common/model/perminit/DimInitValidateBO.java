/*
 * Carries the outcome of checking the role dimension sheet: per-row errors, hints for role and
 * function pairs with no dimension row, and two sets of role numbers. All four fields start null
 * and are filled only through setters, which store the passed objects as is.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.Map;
import java.util.Set;

/**
 * 角色维度页签校验结果
 */
public class DimInitValidateBO {

    /**
     * 行号 -> 错误信息
     */
    private Map<Integer, String> errMsgMap;

    /**
     * 缺少角色维度行的角色职能 -> 提示
     */
    private Map<DimAndDataRangeBaseModel, String> lackMsgMap;

    /**
     * 本页签校验失败的角色，数据范围页签据此拒绝
     */
    private Set<String> errorRoleNumSet;

    /**
     * Kept apart from errorRoleNumSet; the data range and field permission results hold a set of
     * this same name, while errorRoleNumSet exists only in this class.
     */
    private Set<String> allErrorRoleNumSet;

    public Map<Integer, String> getErrMsgMap() {
        return errMsgMap;
    }

    public void setErrMsgMap(Map<Integer, String> errMsgMap) {
        this.errMsgMap = errMsgMap;
    }

    public Map<DimAndDataRangeBaseModel, String> getLackMsgMap() {
        return lackMsgMap;
    }

    public void setLackMsgMap(Map<DimAndDataRangeBaseModel, String> lackMsgMap) {
        this.lackMsgMap = lackMsgMap;
    }

    public Set<String> getErrorRoleNumSet() {
        return errorRoleNumSet;
    }

    public void setErrorRoleNumSet(Set<String> errorRoleNumSet) {
        this.errorRoleNumSet = errorRoleNumSet;
    }

    public Set<String> getAllErrorRoleNumSet() {
        return allErrorRoleNumSet;
    }

    public void setAllErrorRoleNumSet(Set<String> allErrorRoleNumSet) {
        this.allErrorRoleNumSet = allErrorRoleNumSet;
    }
}
