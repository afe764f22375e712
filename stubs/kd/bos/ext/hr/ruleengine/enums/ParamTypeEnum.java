// Stand-in of the host rule engine's parameter types: the number type that the condition check parses.
package kd.bos.ext.hr.ruleengine.enums;

public enum ParamTypeEnum {

    NUMBER("number");

    private final String value;

    ParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
