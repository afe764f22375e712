/*
 * Supplies access tokens for an OpenApiClient. Tokens are cached per app id in the "hrcs"
 * application cache and fetched through ServiceClient, or the mock in the dev-local environment,
 * on a cache miss. getAccessToken throws KDBizException when a fetch fails, while
 * getAccessTokenResp reports the failure as a response.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.common.HrcsBusinessRes;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.mock.FddMock;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.util.DealUtil;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.util.SealUtil;
import kd.hr.hrcs.bussiness.service.esign.res.ResponseData;
import kd.hr.hrcs.esign3rd.fadada.bean.base.BaseRes;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;
import kd.hr.hrcs.esign3rd.fadada.v51.client.ServiceClient;
import kd.hr.hrcs.esign3rd.fadada.v51.res.service.AccessTokenRes;

/**
 * description: fdd 相关方法
 *
 * @see kd.hr.hrcs.bussiness.service.esign.impl.fadada
 */
public class FddServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(FddServiceHelper.class);

    /**
     * 10 * 60 = 600, passed as the timeout to HRAppCache.put for each cached token.
     */
    private static final int CACHE_TIMEOUT = 10 * 60;

    /**
     * description: accessToken 获取
     *
     * @param openApiClient
     * @return 本地缓存有时返回 accessToken， 没有则重新获取
     * @see kd.hr.hrcs.bussiness.service.esign.impl.fadada
     */
    public static String getAccessToken(OpenApiClient openApiClient) throws KDBizException {
        // The key depends on the app id, so clients of different apps never share a token.
        String cacheKey = getCacheKey(openApiClient);
        String accessToken = HRAppCache.get("hrcs").get(cacheKey, String.class);
        // An empty or missing value counts as a miss and triggers a remote fetch.
        if (HRStringUtils.isEmpty(accessToken)) {
            ResponseData accessTokenResp = getAccessTokenResp(openApiClient);
            // Any fetch failure is reported as a configuration problem, directing the user to
            // check the provider settings.
            if (accessTokenResp.isFail()) {
                throw new KDBizException(ResManager.loadKDString("当前电子签服务商集成应用配置信息配置不正确，请先到菜单“HR通用服务>HR电子签管理平台>电子签服务商”检查参数配置。", HrcsBusinessRes.FddServiceHelper_1.resId(), "hrmp-hrcs-business"));
            }
            accessToken = (String) accessTokenResp.getData();
            // 缓存10分钟
            HRAppCache.get("hrcs").put(cacheKey, accessToken, CACHE_TIMEOUT);
        }
        return accessToken;
    }

    /**
     * description: 获取accessToken 响应
     *
     * @param openApiClient
     * @return kd.hr.hrcs.bussiness.service.esign.res.ResponseData
     * @see kd.hr.hrcs.bussiness.service.esign.impl.fadada
     */
    public static ResponseData getAccessTokenResp(OpenApiClient openApiClient) {
        // On success the BaseRes payload is replaced by the bare token string, so callers read a
        // String from getData.
        try {
            ServiceClient serviceClient = new ServiceClient(openApiClient);
            ResponseData responseData;
            if (SealUtil.IS_DEV_LOCAL_ENV) {
                return ResponseData.success(FddMock.getAccessToken(openApiClient));
            }
            // A null request is passed because the token call needs only the client itself.
            responseData = DealUtil.execute("getAccessToken", null, serviceClient::getAccessToken ,openApiClient);
            if (responseData.isFail()) {
                return responseData;
            }
            BaseRes<AccessTokenRes> res = (BaseRes<AccessTokenRes>) responseData.getData();
            responseData.setData(res.getData().getAccessToken());
            return responseData;
        } catch (Exception e) {
            ResponseData responseData = ResponseData.invokeFail(ResManager.loadKDString("获取accessToken失败，具体错误请查看日志！", HrcsBusinessRes.FddServiceHelper_2.resId(), "hrmp-hrcs-business"));
            LOGGER.warn("invoke fdd getAccessToken execution occurred exception", e.getMessage(), e);
            return responseData;
        }
    }

    private static String getCacheKey(OpenApiClient openApiClient) {
        // The key is "fdd" followed by the app id; for example, app id "A1" gives "fddA1".
        return "fdd" + openApiClient.getAppId();
    }
}
