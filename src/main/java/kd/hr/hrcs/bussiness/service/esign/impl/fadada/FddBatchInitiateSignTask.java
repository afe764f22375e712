/*
 * Requests one signing link that lets a person sign several sign tasks at once. Contract numbers
 * from the params map are resolved to sign task IDs through SignFlowService. They are sent through
 * SignTaskClient with a fresh access token and the person ID type, and the returned link is
 * wrapped in a SignRespParam.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.econtract.SignRespParam;
import kd.hr.hrcs.bussiness.service.esign.SignFlowService;
import kd.hr.hrcs.bussiness.service.esign.api.BatchInitiateSignTask;
import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.utils.ResultUtil;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;
import kd.hr.hrcs.esign3rd.fadada.v51.client.SignTaskClient;
import kd.hr.hrcs.esign3rd.fadada.v51.req.signtask.GetBatchSignUrlReq;
import kd.hr.hrcs.esign3rd.fadada.v51.res.signtask.BatchSignUrlRes;

public class FddBatchInitiateSignTask extends FddBaseService<FddConfig> implements BatchInitiateSignTask {

    private static final Log LOGGER = LogFactory.getLog(FddBatchInitiateSignTask.class);

    /**
     * Expects the params keys contractNos (a List of String), redirectUrl, accountName and
     * signAllTasks (a Boolean); a value of any other type fails with ClassCastException.
     */
    @Override
    public SignRespParam getBatchSignUrl(Map<String, Object> params) {
        SignFlowService signFlowService = new SignFlowService();
        List<String> contractNos = (List<String>) params.get("contractNos");
        String redirectUrl = (String) params.get("redirectUrl");
        String accountName = (String) params.get("accountName");
        Boolean signAllTasks = (Boolean) params.get("signAllTasks");
        List<String> signTaskIds = signFlowService.querySignTaskIdsByNo(contractNos);

        // Uses the Config the factory injected, so that Config must be set before this call.
        OpenApiClient openApiClient = (OpenApiClient) this.getConfig().initConfig();
        SignTaskClient signTaskClient = new SignTaskClient(openApiClient);
        GetBatchSignUrlReq batchSignUrlReq = new GetBatchSignUrlReq();
        String accessToken = FddServiceHelper.getAccessToken(openApiClient);
        batchSignUrlReq.setAccessToken(accessToken);
        batchSignUrlReq.setSignTaskIds(signTaskIds);
        batchSignUrlReq.setAccountName(accountName);
        batchSignUrlReq.setRedirectUrl(redirectUrl);
        batchSignUrlReq.setSignAllTasks(signAllTasks);
        batchSignUrlReq.setIdType(FddConstants.KEY_IDTYPE_PEROSN);
        // 日志中不输出访问令牌
        SimplePropertyPreFilter tokenFilter = new SimplePropertyPreFilter();
        // Only the token is excluded, so every other request field appears in the log.
        tokenFilter.getExcludes().add("accessToken");
        LOGGER.info("batchSignUrlReq |{}", JSON.toJSONString(batchSignUrlReq, tokenFilter));
        BaseRes<BatchSignUrlRes> batchSignUrlRes = signTaskClient.getBatchSignUrl(batchSignUrlReq);
        LOGGER.info("batchSignUrlRes |{}", JSON.toJSONString(batchSignUrlRes));
        ResultUtil.printLog(batchSignUrlRes, openApiClient.getJsonStrategy());
        // A failed response surfaces the API's message as a KDBizException, and no result is
        // built.
        if (!batchSignUrlRes.isSuccess()) {
            throw new KDBizException(batchSignUrlRes.getMsg());
        }
        // The result is keyed by the contract numbers joined with commas, so C1 and C2 give
        // "C1,C2"; the batch link is stored as the hand-sign URL.
        SignRespParam signRespParam = new SignRespParam(String.join(",", contractNos));
        signRespParam.setHandSignUrl(batchSignUrlRes.getData().getBatchSignUrl());
        return signRespParam;
    }
}
