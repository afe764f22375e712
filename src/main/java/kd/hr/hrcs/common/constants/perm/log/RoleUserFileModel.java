/*
 * Wraps the id of one permission file that holds a role; null until set.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 拥有角色的权限档案
 */
public class RoleUserFileModel {

    private Long permFileId;

    public Long getPermFileId() {
        return permFileId;
    }

    public void setPermFileId(Long permFileId) {
        this.permFileId = permFileId;
    }
}
