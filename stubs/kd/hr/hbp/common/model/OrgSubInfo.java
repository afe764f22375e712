// Stand-in of the HR base library's permitted-org bean: the org's "!"-separated struct long number and its contains-sub flag.
package kd.hr.hbp.common.model;

public class OrgSubInfo {

    private final String longStructNumber;

    private final boolean containsSub;

    public OrgSubInfo(String longStructNumber, boolean containsSub) {
        this.longStructNumber = longStructNumber;
        this.containsSub = containsSub;
    }

    public String getLongStructNumber() {
        return longStructNumber;
    }

    public boolean isContainsSub() {
        return containsSub;
    }
}
