/*
 * Result of looking up one personnel change: the change bill's id, source, number and effective
 * time, plus the depemp, employee, person, user and cmpemp ids it concerns. DynaPermConsumeContext
 * holds one as the default result and others keyed by custom API id. Every field is a boxed
 * number, String or Date, so any field not filled stays null.
 */
package kd.hr.hrcs.common.model.perm.dyna;

import java.util.Date;

/**
 * 人员变动信息：变动单据及变动涉及的人员、员工、任职、用户
 */
public class ChgInfoResult {

    private Long billId;

    private String billSource;

    private String billNo;

    /**
     * A mutable java.util.Date that is stored and returned as the same object, so changing it
     * through the getter alters this record.
     */
    private Date effectTime;

    private Long depempId;

    private Long employeeId;

    private Long personId;

    private Long userId;

    private Long cmpempId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Date getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Date effectTime) {
        this.effectTime = effectTime;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    /**
     * Prints every field for logging; the Date uses its default toString, and null fields print as
     * "null".
     */
    @Override
    public String toString() {
        return "ChgInfoResult{billId=" + billId + ", billSource=" + billSource + ", billNo=" + billNo
                + ", effectTime=" + effectTime + ", depempId=" + depempId + ", employeeId=" + employeeId
                + ", personId=" + personId + ", userId=" + userId + ", cmpempId=" + cmpempId + "}";
    }
}
