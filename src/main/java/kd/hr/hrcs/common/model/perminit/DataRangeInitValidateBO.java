/*
 * Carries the outcome of checking the role data range sheet in three collections that are never
 * created here, so each getter returns null until the caller sets it, and each setter keeps the
 * passed object as is.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.Map;
import java.util.Set;

/**
 * 角色数据范围页签校验结果
 */
public class DataRangeInitValidateBO {

    /**
     * Holds one message per key; a second put for the same key replaces the first.
     */
    private Map<Integer, String> errMsgMap;

    private Map<DimAndDataRangeBaseModel, String> lackMsgMap;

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

    public Set<String> getAllErrorRoleNumSet() {
        return allErrorRoleNumSet;
    }

    public void setAllErrorRoleNumSet(Set<String> allErrorRoleNumSet) {
        this.allErrorRoleNumSet = allErrorRoleNumSet;
    }
}
