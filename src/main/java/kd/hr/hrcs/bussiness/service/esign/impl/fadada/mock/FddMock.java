/*
 * Supplies fake Fadada values for local runs without calling the provider.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada.mock;

import java.util.UUID;

import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;

/**
 * 本地开发环境的法大大服务模拟
 */
public class FddMock {

    /**
     * 法大大成功响应码
     */
    public static final String SUCCESS_CODE = "100000";

    private FddMock() {
    }

    /**
     * 模拟访问令牌
     */
    public static String getAccessToken(OpenApiClient openApiClient) {
        // Each call gives a new token, e.g. "mock_" plus the app id, an underscore and 32 hex
        // digits.
        return "mock_" + openApiClient.getAppId() + "_" + UUID.randomUUID().toString().replace("-", "");
    }
}
