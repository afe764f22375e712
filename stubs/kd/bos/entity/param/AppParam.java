// Stand-in of the host platform's app parameter key: the app id and the org whose parameters are read.
package kd.bos.entity.param;

public class AppParam {

    private final String appId;

    private final Long orgId;

    public AppParam(String appId, Long orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public Long getOrgId() {
        return orgId;
    }
}
