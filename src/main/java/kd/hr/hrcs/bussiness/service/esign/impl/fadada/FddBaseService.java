/*
 * Base for the provider services that share a Config: it holds the Config the factory injects and
 * derives from it an OpenApiClient, an access token, the corporate ID and the businessId scene
 * code. Most failures are wrapped in KDBizException with a specific error code. setConfig must
 * have been called first, because each of these reads getConfig. The last two methods build client
 * credentials from a stored provider configuration instead, chosen by configuration ID or by the
 * sign flow found for a contract number.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRAssert;
import kd.hr.hrcs.bussiness.common.HrcsBusinessRes;
import kd.hr.hrcs.bussiness.service.esign.SignFlowService;
import kd.hr.hrcs.bussiness.service.esign.api.BaseService;
import kd.hr.hrcs.bussiness.service.esign.bo.ESignAppInfo;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.util.SealUtil;
import kd.hr.hrcs.bussiness.service.esign.util.ESignAppCfgUtil;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;

import org.apache.commons.lang3.StringUtils;

public class FddBaseService<F extends kd.hr.hrcs.bussiness.service.esign.api.Config> extends BaseService<FddConfig> {
    
    private FddConfig config;

    @Override
    public void setConfig(FddConfig config) {
        this.config = config;
    }

    @Override
    public FddConfig getConfig() {
        return this.config;
    }
    
    /**
     * Copied from SealUtil.IS_DEV_LOCAL_ENV when each instance is created.
     */
    public boolean isDevLocalEnv = SealUtil.IS_DEV_LOCAL_ENV;

    
    /**
     * IllegalArgumentException is rethrown unchanged; any other failure, including a null Config
     * or an initConfig result that is not an OpenApiClient, becomes KDBizException with code
     * getOpenApiClientError.
     */
    public OpenApiClient getOpenApiClient() throws KDBizException {
        try {
            OpenApiClient openApiClient = (OpenApiClient) this.getConfig().initConfig();
            checkOpenApiClient(openApiClient);
            return openApiClient;
        } catch (IllegalArgumentException e){
            throw e;
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("getOpenApiClientError", ResManager.loadKDString("获取法大大OpenApiClient失败，具体错误请查看日志。", HrcsBusinessRes.FddBaseService_1.resId(), "hrmp-hrcs-business")));
        }
    }
    /**
     * Rejects a client whose appId, appSecret or serverUrl is blank.
     */
    public void checkOpenApiClient(OpenApiClient openApiClient) {
        HRAssert.notBlank(openApiClient.getAppId(), "appId must not be blank");
        HRAssert.notBlank(openApiClient.getAppSecret(), "appSecret must not be blank");
        HRAssert.notBlank(openApiClient.getServerUrl(), "serverUrl must not be blank");
    }

    public String getAccessToken(OpenApiClient openApiClient) throws KDBizException {
        try {
            return FddServiceHelper.getAccessToken(openApiClient);
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("getAccessTokenError", ResManager.loadKDString("获取法大大AccessToken失败，具体错误请查看日志。", HrcsBusinessRes.FddBaseService_2.resId(), "hrmp-hrcs-business")));
        }
    }
    
    public String getOpenCorpId() throws KDBizException {
        try {
            return this.getConfig().getThirdCorpId();
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("getOpenCorpIdError", ResManager.loadKDString("获取法大大OpenCorpId失败，具体错误请查看日志。", HrcsBusinessRes.FddBaseService_3.resId(), "hrmp-hrcs-business")));
        }
    }
    
    public String getBusinessId() throws KDBizException {
        try {
            // The scene code is read from the Config's extension parameters under the businessId
            // key.
            String businessId = this.getConfig().getExtParam().get(FddConstants.KEY_BUSINESSID);
            if (StringUtils.isBlank(businessId)) {
                throw new KDBizException(new ErrorCode("getBusinessIdError", ResManager.loadKDString("场景码【businessId】未在服务商集成应用自定义参数配置。", HrcsBusinessRes.FddBaseService_4.resId(), "hrmp-hrcs-business")));
            }
            return businessId;
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("getBusinessIdError", ResManager.loadKDString("获取法大大businessId失败，具体错误请查看日志。", HrcsBusinessRes.FddBaseService_5.resId(), "hrmp-hrcs-business")));
        }
    }

    /**
     * 按服务配置ID构造客户端
     * @param configId  服务商配置ID
     * @return OpenApiClient
     */
    public OpenApiClient getOpenApiClientByConfig(Long configId) {
        // The client is built from the stored configuration's appId, appSecret and serverUrl
        // without going through checkOpenApiClient.
        ESignAppInfo eSignAppInfo = ESignAppCfgUtil.getESignAppInfo(configId);
        return new OpenApiClient(eSignAppInfo.getAppId(),eSignAppInfo.getAppSecret(),eSignAppInfo.getServerUrl());
    }


    /**
     * 按编号判断服务商获取客户端
     * @param contractNo 合同编号
     * @return OpenApiClient
     */
    public OpenApiClient getOpenApiClientByContractNo(String contractNo) {
        SignFlowService signFlowService = new SignFlowService();
        DynamicObject flowSignDyn = signFlowService.queryOneByNo(contractNo);
        //无签署流程或未关联服务商配置时使用当前配置
        if(flowSignDyn == null || flowSignDyn.getLong("signconfig.id") == 0){
            return (OpenApiClient) this.getConfig().initConfig();
        }
        return this.getOpenApiClientByConfig(flowSignDyn.getLong("signconfig.id"));
    }

}
