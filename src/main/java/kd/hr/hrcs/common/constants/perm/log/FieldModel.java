/*
 * Log form of one basic-info field of a role: its display name, key and single value, plus one
 * MulValue per language for multilingual fields.
 */
package kd.hr.hrcs.common.constants.perm.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色基础信息字段：名称、标识、值，多语言字段的各语言值
 */
public class FieldModel {

    private String propName;

    private String propNum;

    private String val;

    /**
     * Starts empty and is returned live, so per-language values are appended through the getter.
     */
    private List<MulValue> mulValueList = new ArrayList<>();

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropNum() {
        return propNum;
    }

    public void setPropNum(String propNum) {
        this.propNum = propNum;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public List<MulValue> getMulValueList() {
        return mulValueList;
    }

    public void setMulValueList(List<MulValue> mulValueList) {
        this.mulValueList = mulValueList;
    }
}
