// Stand-in of the HR base library's history-model templates: the bos_entitymeta numbers of the common, timeline and non-timeline templates.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumEntityTpl {

    COMMON_TPL("hbp_commontpl"),

    LINE_TIME_TPL("hbp_linetimetpl"),

    NON_LINE_TIME_TPL("hbp_nonlinetimetpl");

    private final String number;

    EnumEntityTpl(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
