/*
 * Pairs a person id with an employee id for one person; both are boxed Longs and stay null until
 * set.
 */
package kd.hr.hrcs.common.model.perm;

/**
 * 人员信息：人员id与员工id
 */
public class PersonInfo {

    private Long personId;

    private Long employeeId;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }
}
