/*
 * Holds one field's permission flags. RoleMemberService fills the field key and both ban flags
 * from a stored entry, writing each flag as the string "true" or "false" through String.valueOf.
 */
package kd.hr.hrcs.bussiness.md;

/**
 * 字段权限：字段标识、字段名称、是否禁止查看、是否禁止编辑（"true"/"false"）
 */
public class FieldPermModel {

    private String filedNum;

    private String filedName;

    /**
     * Compare this as a string, e.g. "true".equals(getIsBanRead()); it is not a Boolean.
     */
    private String isBanRead;

    private String isBanWrite;

    public String getFiledNum() {
        return filedNum;
    }

    public void setFiledNum(String filedNum) {
        this.filedNum = filedNum;
    }

    public String getFiledName() {
        return filedName;
    }

    public void setFiledName(String filedName) {
        this.filedName = filedName;
    }

    public String getIsBanRead() {
        return isBanRead;
    }

    public void setIsBanRead(String isBanRead) {
        this.isBanRead = isBanRead;
    }

    public String getIsBanWrite() {
        return isBanWrite;
    }

    public void setIsBanWrite(String isBanWrite) {
        this.isBanWrite = isBanWrite;
    }
}
