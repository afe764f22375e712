/*
 * Carries the outcome of checking the role field permission sheet; unlike the dimension and data
 * range results it has no lack-message map. Both fields start null and are set by the caller.
 */
package kd.hr.hrcs.common.model.perminit;

import java.util.Map;
import java.util.Set;

/**
 * 角色字段权限页签校验结果
 */
public class FieldPermInitValidateBO {

    private Map<Integer, String> errMsgMap;

    private Set<String> allErrorRoleNumSet;

    public Map<Integer, String> getErrMsgMap() {
        return errMsgMap;
    }

    public void setErrMsgMap(Map<Integer, String> errMsgMap) {
        this.errMsgMap = errMsgMap;
    }

    public Set<String> getAllErrorRoleNumSet() {
        return allErrorRoleNumSet;
    }

    public void setAllErrorRoleNumSet(Set<String> allErrorRoleNumSet) {
        this.allErrorRoleNumSet = allErrorRoleNumSet;
    }
}
