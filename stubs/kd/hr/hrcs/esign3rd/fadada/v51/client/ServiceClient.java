// Stand-in of the e-signature service client for access tokens: asks the local service with the app's credentials.
package kd.hr.hrcs.esign3rd.fadada.v51.client;

import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.res.service.AccessTokenRes;

public class ServiceClient {

    private final OpenApiClient openApiClient;

    public ServiceClient(OpenApiClient openApiClient) {
        this.openApiClient = openApiClient;
    }

    public BaseRes<AccessTokenRes> getAccessToken() {
        return LocalService.getAccessToken(openApiClient.getAppId(), openApiClient.getAppSecret());
    }
}
