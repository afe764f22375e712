// Stand-in of the HR base library's data of one business type in an assignment: orgs (with include-sub flag) and dimension groups.
package kd.hr.hbp.common.model.perm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserBucaPermDataParam {

    private Long bucaId;

    private Map<Long, Boolean> orgInfos;

    private List<DimGroupParam> userDimGroupData = new ArrayList<>();

    public Long getBucaId() {
        return bucaId;
    }

    public void setBucaId(Long bucaId) {
        this.bucaId = bucaId;
    }

    public Map<Long, Boolean> getOrgInfos() {
        return orgInfos;
    }

    public void setOrgInfos(Map<Long, Boolean> orgInfos) {
        this.orgInfos = orgInfos;
    }

    public List<DimGroupParam> getUserDimGroupData() {
        return userDimGroupData;
    }

    public void setUserDimGroupData(List<DimGroupParam> userDimGroupData) {
        this.userDimGroupData = userDimGroupData;
    }
}
