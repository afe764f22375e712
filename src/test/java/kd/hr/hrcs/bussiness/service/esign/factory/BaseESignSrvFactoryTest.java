/*
 * Tests BaseESignSrvFactory. It loads the app config for a provider and legal entity and builds
 * one provider config from it. It then instantiates the service classes the provider registers and
 * caches each instance. Registrations come from the hrcs_esignsp resource, or from a map of
 * interface names to class names passed with an app info. A missing create-sign-task service or an
 * unloadable class raises KDBizException with a fixed message. Services the provider does not
 * register yield null.
 */
package kd.hr.hrcs.bussiness.service.esign.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.orm.store.DataStore;
import kd.hr.hrcs.bussiness.service.esign.api.CorporateSealCUD;
import kd.hr.hrcs.bussiness.service.esign.api.InitiateSignTask;
import kd.hr.hrcs.bussiness.service.esign.bo.ESignAppInfo;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.FddConfig;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.FddCorporateSealCUD;
import kd.hr.hrcs.bussiness.service.esign.impl.fadada.FddInitiateSignTask;

class BaseESignSrvFactoryTest {

    @BeforeEach
    void setUp() throws Exception {
        DataStore.clear();
        // Provider registrations are read from a classpath JSON resource. Config 501 for provider
        // 1001 and legal entity 100 is then added with one extension parameter.
        DataStore.loadJson(IOUtils.toString(getClass().getResourceAsStream("/esign/hrcs_esignsp.json"), StandardCharsets.UTF_8));
        DataStore.loadJson("{\"hrcs_esignappcfg\":[{\"id\":501,\"esignsp\":{\"id\":1001},\"corporate\":{\"id\":100},"
                + "\"appid\":\"app-f\",\"appsecret\":\"s\",\"serverurl\":\"http://localhost:18080\",\"thirdcorpid\":\"corp-f\","
                + "\"entryentity\":[{\"key\":\"businessId\",\"value\":\"biz\"}]}]}");
    }

    @Test
    void servicesAreCreatedFromTheProvidersRegisteredClassesConfiguredAndCached() {
        // Provider 1001 and legal entity 100 select config 501.
        BaseESignSrvFactory factory = new BaseESignSrvFactory("1001", "100");
        assertEquals("app-f", factory.getAppId());
        CorporateSealCUD sealCUD = factory.getCorporateSealCUD();
        assertTrue(sealCUD instanceof FddCorporateSealCUD);
        // A second call returns the cached instance, and both services shown hold the factory's
        // own config object.
        assertSame(sealCUD, factory.getCorporateSealCUD());
        FddConfig config = ((FddCorporateSealCUD) sealCUD).getConfig();
        assertSame(factory.getConfig(), config);
        // The config carries the third-party corp id, and its entry rows become extension
        // parameters.
        assertEquals("corp-f", config.getThirdCorpId());
        assertEquals("biz", config.getExtParam().get("businessId"));
        InitiateSignTask initiate = factory.getInitiateSignTask();
        assertSame(config, ((FddInitiateSignTask) initiate).getConfig());
        // services the provider has not registered
        assertNull(factory.getAcrossCorporateAuth());
        assertNull(factory.getCorporateAuth());
    }

    @Test
    void aMissingMandatoryServiceOrAWrongClassIsAnError() {
        // Here the registrations come from the map instead of the resource file.
        ESignAppInfo appInfo = ESignAppInfo.build("1001", "100", "app-f", "s", "u", "c", "501", null, null);
        Map<String, String> instanceMap = new HashMap<>();
        instanceMap.put(CorporateSealCUD.class.getName(), "no.such.SealClass");
        String notRegistered = "当前电子签服务“创建签署任务”还未维护该服务商服务类注册配置，请先到菜单“HR通用服务>HR电子签管理平台>电子签服务商”"
                + "点击相应服务商编码，进入配置页面完成维护电子签服务类注册配置信息再进行相关操作。";
        // With no create-sign-task class in the map, even getConfig fails with the not-registered
        // message. Mapping that service to a class that does not exist gives the same message.
        assertEquals(notRegistered, assertThrows(KDBizException.class,
                () -> new BaseESignSrvFactory(appInfo, instanceMap).getConfig()).getMessage());
        instanceMap.put(InitiateSignTask.class.getName(), "no.such.InitiateClass");
        assertEquals(notRegistered, assertThrows(KDBizException.class,
                () -> new BaseESignSrvFactory(appInfo, instanceMap).getInitiateSignTask()).getMessage());

        // Once that service resolves, the unknown seal class fails only when the seal service is
        // requested, and the message names the class.
        instanceMap.put(InitiateSignTask.class.getName(), FddInitiateSignTask.class.getName());
        assertEquals("当前电子签服务【企业印章增删改】初始化失败，请检查实现类【no.such.SealClass】是否正确。",
                assertThrows(KDBizException.class, () -> new BaseESignSrvFactory(appInfo, instanceMap).getCorporateSealCUD())
                        .getMessage());
    }
}
