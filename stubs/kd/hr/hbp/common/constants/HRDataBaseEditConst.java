// Stand-in of the HR base library's constants of base-data edit forms.
package kd.hr.hbp.common.constants;

public interface HRDataBaseEditConst {
}
