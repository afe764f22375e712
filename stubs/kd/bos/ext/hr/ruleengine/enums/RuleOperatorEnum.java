// Stand-in of the host rule engine's operators with a phrase template ("..." marks the value); getEnum gives null for an unknown code.
package kd.bos.ext.hr.ruleengine.enums;

public enum RuleOperatorEnum {

    IN("in", "属于..."),
    NOT_IN("notin", "不属于..."),
    IS_OR_IS_SUB("isorissub", "等于或者是...的下级"),
    STARTS_WITH("startswith", "以...开头"),
    ENDS_WITH("endswith", "以...结尾");

    private final String value;

    private final String name;

    RuleOperatorEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
