// Stand-in of the e-signature service client for sign tasks: batch sign links answered by the local service.
package kd.hr.hrcs.esign3rd.fadada.v51.client;

import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.req.signtask.GetBatchSignUrlReq;
import kd.hr.hrcs.esign3rd.fadada.v51.res.signtask.BatchSignUrlRes;

public class SignTaskClient {

    private final OpenApiClient openApiClient;

    public SignTaskClient(OpenApiClient openApiClient) {
        this.openApiClient = openApiClient;
    }

    public BaseRes<BatchSignUrlRes> getBatchSignUrl(GetBatchSignUrlReq req) {
        return LocalService.getBatchSignUrl(openApiClient.getServerUrl(), req);
    }
}
