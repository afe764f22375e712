/*
 * Adapts one integration app's settings to the Fadada client. The same app info supplies the
 * client's id, secret and server address, and is read again for the provider company id and the
 * custom parameters.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import java.util.Map;

import kd.hr.hrcs.bussiness.service.esign.api.Config;
import kd.hr.hrcs.bussiness.service.esign.bo.ESignAppInfo;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;

/**
 * 法大大集成应用配置，由服务工厂以 ESignAppInfo 反射构造
 */
public class FddConfig implements Config {

    private final ESignAppInfo eSignAppInfo;

    private OpenApiClient openApiClient;

    public FddConfig(ESignAppInfo eSignAppInfo) {
        this.eSignAppInfo = eSignAppInfo;
    }

    /**
     * 法大大客户端，首次调用时按应用id、密钥和服务地址创建
     */
    @Override
    public Object initConfig() {
        // The client is built on the first call and kept, so every later call returns the same
        // instance.
        if (openApiClient == null) {
            openApiClient = new OpenApiClient(eSignAppInfo.getAppId(), eSignAppInfo.getAppSecret(),
                    eSignAppInfo.getServerUrl());
        }
        return openApiClient;
    }

    /**
     * 法大大企业id(openCorpId)
     */
    public String getThirdCorpId() {
        return eSignAppInfo.getThirdCorpId();
    }

    /**
     * 集成应用自定义参数，如场景码 businessId
     */
    public Map<String, String> getExtParam() {
        return eSignAppInfo.getExtParam();
    }
}
