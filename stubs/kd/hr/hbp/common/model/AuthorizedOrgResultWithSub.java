// Stand-in of the HR base library's authorized-org result: all-org permission, or the permitted orgs with their contains-sub flags.
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResultWithSub {

    private boolean hasAllOrgPerm;

    private List<OrgSubInfo> hasPermOrgsWithSub = new ArrayList<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<OrgSubInfo> getHasPermOrgsWithSub() {
        return hasPermOrgsWithSub;
    }

    public void setHasPermOrgsWithSub(List<OrgSubInfo> hasPermOrgsWithSub) {
        this.hasPermOrgsWithSub = hasPermOrgsWithSub;
    }
}
