/*
 * Wraps one Fadada API call. It logs the request without its access token, runs the call and logs
 * the response. The result becomes a ResponseData whose data is the raw response on success, or
 * whose message explains the failure.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrcs.bussiness.service.esign.res.ResponseData;
import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.utils.ResultUtil;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;

/**
 * 法大大接口调用：记录请求与响应，响应成功时结果数据为响应本身，否则为带服务商消息的失败结果
 */
public class DealUtil {

    private static final Log LOGGER = LogFactory.getLog(DealUtil.class);

    private DealUtil() {
    }

    public static ResponseData execute(String methodName, Object req, Callable<? extends BaseRes<?>> call,
                                       OpenApiClient openApiClient) throws Exception {
        if (req != null) {
            // 日志中不输出访问令牌
            SimplePropertyPreFilter tokenFilter = new SimplePropertyPreFilter();
            // With no class given, the filter drops an accessToken property from any object it
            // serializes.
            tokenFilter.getExcludes().add("accessToken");
            LOGGER.info("invoke fdd {} appId={} req |{}", methodName, openApiClient.getAppId(),
                    JSON.toJSONString(req, tokenFilter));
        }
        BaseRes<?> res = call.call();
        ResultUtil.printLog(res, openApiClient.getJsonStrategy());
        // A missing response fails with the method name, e.g. "createSeal no response". A
        // non-success response fails with the provider's message, and exceptions thrown by the
        // call propagate to the caller.
        if (res == null) {
            return ResponseData.invokeFail(methodName + " no response");
        }
        if (!res.isSuccess()) {
            return ResponseData.invokeFail(res.getMsg());
        }
        return ResponseData.success(res);
    }
}
