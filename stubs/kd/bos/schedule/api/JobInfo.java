// Stand-in of the host platform's scheduler job: its app and parameters.
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

public class JobInfo {

    private String appId;

    private Map<String, Object> params = new HashMap<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
