/*
 * Checks how provider access tokens and OpenApiClients are derived from the app configs. Tokens
 * are cached per app in HRAppCache and fetched again after expiry. Bad credentials produce
 * different errors through the helper and through a service. The dev-local flag yields mock
 * tokens. Client, third-party corp id and business id come from the config of the service's
 * corporate, and a sign flow can name a config of its own.
 */
package kd.hr.hrcs.bussiness.service.esign.impl.fadada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hrcs.bussiness.service.esign.factory.BaseESignSrvFactory;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.util.SealUtil;
import kd.hr.hrcs.esign3rd.fadada.v51.client.LocalService;
import kd.hr.hrcs.esign3rd.fadada.v51.client.OpenApiClient;

class FddServiceHelperTest {

    @BeforeEach
    void setUp() throws Exception {
        DataStore.clear();
        DataStore.loadJson(IOUtils.toString(getClass().getResourceAsStream("/esign/hrcs_esignsp.json"), StandardCharsets.UTF_8));
        // Config 501 (corporate 100) has the thirdcorpid and the businessId entry. 502 (corporate
        // 200) has neither, and 503 (corporate 300) has no server url. Flow F1 points at 502; F2
        // has no config. Single quotes are swapped for double quotes only to keep the literal
        // readable.
        DataStore.loadJson(("{'hrcs_esignappcfg':[{'id':501,'esignsp':{'id':1001},'corporate':{'id':100},'appid':'tok-app',"
                + "'appsecret':'s3','serverurl':'http://localhost:18080','thirdcorpid':'corp-t','entryentity':[{'key':'businessId','value':'biz'}]},"
                + "{'id':502,'esignsp':{'id':1001},'corporate':{'id':200},'appid':'other-app','appsecret':'s4','serverurl':'http://localhost:18081'},"
                + "{'id':503,'esignsp':{'id':1001},'corporate':{'id':300},'appid':'no-url','appsecret':'s4'}],"
                + "'hrcs_signflow':[{'billno':'F1','signconfig':{'id':502}},{'billno':'F2'}]}").replace('\'', '"'));
        // Only tok-app is registered, so tok-app-x below is rejected by the provider.
        LocalService.registerApp("tok-app", "s3");
    }

    @AfterEach
    void tearDown() {
        SealUtil.IS_DEV_LOCAL_ENV = false;
    }

    /**
     * The factory's sign-task service is cast to FddBaseService to reach the token, client and
     * settings accessors tested here.
     */
    private static FddBaseService<?> service(String corporateId) {
        return (FddBaseService<?>) new BaseESignSrvFactory("1001", corporateId).getInitiateSignTask();
    }

    @Test
    void theAccessTokenIsCachedPerAppAndRefetchedOnceExpired() {
        OpenApiClient client = new OpenApiClient("tok-app", "s3", "http://localhost:18080");
        String token = FddServiceHelper.getAccessToken(client);
        // The service returns the token the helper just fetched, so both share one cache entry.
        assertEquals(token, service("100").getAccessToken(client));
        // Overwriting the entry under "fdd" plus the app id with a zero lifetime expires it, and
        // the next call must fetch a different token.
        HRAppCache.get("hrcs").put("fddtok-app", token, 0);
        assertNotEquals(token, FddServiceHelper.getAccessToken(client));

        OpenApiClient wrong = new OpenApiClient("tok-app-x", "bad", "http://localhost:18080");
        // getAccessTokenResp reports the rejection as a failed response; getAccessToken turns it
        // into a configuration error, and the service wraps it in its own message.
        assertTrue(FddServiceHelper.getAccessTokenResp(wrong).isFail());
        assertEquals("当前电子签服务商集成应用配置信息配置不正确，请先到菜单“HR通用服务>HR电子签管理平台>电子签服务商”检查参数配置。",
                assertThrows(KDBizException.class, () -> FddServiceHelper.getAccessToken(wrong)).getMessage());
        assertEquals("获取法大大AccessToken失败，具体错误请查看日志。",
                assertThrows(KDBizException.class, () -> service("100").getAccessToken(wrong)).getMessage());

        SealUtil.IS_DEV_LOCAL_ENV = true;
        // In dev-local mode even an unregistered app gets a token, prefixed with "mock_", the app
        // id and an underscore.
        assertTrue(FddServiceHelper.getAccessToken(wrong).startsWith("mock_tok-app-x_"));
    }

    @Test
    void theProviderClientAndItsSettingsComeFromTheConfig() {
        // Corporate 100 maps to config 501, from which the app id, thirdcorpid and the businessId
        // custom entry are read.
        FddBaseService<?> service = service("100");
        assertEquals("tok-app", service.getOpenApiClient().getAppId());
        assertEquals("corp-t", service.getOpenCorpId());
        assertEquals("biz", service.getBusinessId());
        // the flow's own config, else the current one
        assertEquals("other-app", service.getOpenApiClientByContractNo("F1").getAppId());
        assertEquals("tok-app", service.getOpenApiClientByContractNo("F2").getAppId());
        assertEquals("tok-app", service.getOpenApiClientByContractNo("NONE").getAppId());

        // Config 502 has no businessId entry, so asking for it throws with the key name in the
        // message.
        assertEquals("场景码【businessId】未在服务商集成应用自定义参数配置。",
                assertThrows(KDBizException.class, () -> service("200").getBusinessId()).getMessage());
        // Config 503 lacks a server url; building its client fails with IllegalArgumentException
        // before any wrapping.
        assertEquals("serverUrl must not be blank",
                assertThrows(IllegalArgumentException.class, () -> service("300").getOpenApiClient()).getMessage());
        // A task built without the factory has no config behind it, so obtaining its client fails
        // with the generic error.
        assertEquals("获取法大大OpenApiClient失败，具体错误请查看日志。",
                assertThrows(KDBizException.class, () -> new FddInitiateSignTask().getOpenApiClient()).getMessage());
    }
}
