/*
 * Root of the role and user import row models; it holds only the row number, which stays null
 * until setRowNum is called.
 */
package kd.hr.hrcs.common.model.perminit;

/**
 * 权限初始化导入行基类
 */
public abstract class PermInitBaseModel {

    /**
     * 导入行号，同一页签内唯一；缺失提示的模型可为空
     */
    private Integer rowNum;

    public Integer getRowNum() {
        return rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }
}
