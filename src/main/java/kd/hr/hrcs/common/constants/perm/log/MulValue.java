/*
 * One language's entry of a multilingual value: a name paired with its text. FieldModel keeps a
 * list of these.
 */
package kd.hr.hrcs.common.constants.perm.log;

/**
 * 多语言值：语言、值
 */
public class MulValue {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
