/*
 * One holder reused by several lookups in the import checks; each use fills only its own fields
 * and leaves the others null, so a reader must know which lookup built an instance. The flags are
 * strings, so test them with "0".equals rather than ==, which also copes with a null flag.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 导入校验用的对象状态：数据规则方案（编码、启用）、权限项（名称、id）或权限档案（组织编码、状态）
 */
public class ObjStatus {

    private String number;

    /**
     * "0"禁用
     */
    private String enable;

    private String name;

    private String permId;

    private String orgNumber;

    /**
     * "0"失效
     */
    private String status;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermId() {
        return permId;
    }

    public void setPermId(String permId) {
        this.permId = permId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
