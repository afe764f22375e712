/*
 * Tests the sign file service. saveSignFile creates an hrcs_signfile row under a newly generated
 * contract number and writes that number back into the request. It takes the sign config from the
 * enabled config of the request's legal entity with the latest modify time. When given an earlier
 * contract number, it takes the config of that number's flow instead. The extension map is kept as
 * key-value entry rows, merged on every save.
 */
package kd.hr.hrcs.bussiness.service.esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.model.econtract.SignReqParam;

class SignFileServiceTest {

    private final SignFileService service = new SignFileService();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // the online config of legal entity 100 is the enabled one changed last
        DataStore.loadJson(("{'hrcs_esignappcfg':["
                + "{'id':501,'corporate':{'id':100},'esignsp':{'id':1001},'appid':'a1','enable':'1','modifytime':'2024-01-01'},"
                + "{'id':502,'corporate':{'id':100},'esignsp':{'id':1002},'appid':'a2','enable':'1','modifytime':'2024-03-01'},"
                + "{'id':503,'corporate':{'id':100},'esignsp':{'id':1003},'appid':'a3','enable':'0','modifytime':'2024-05-01'},"
                + "{'id':504,'corporate':{'id':200},'esignsp':{'id':1001},'appid':'a4','enable':'1'}],"
                + "'hrcs_signflow':[{'billno':'OLD1','signconfig':{'id':504}},{'billno':'OLD2'}]}").replace('\'', '"'));
    }

    /**
     * The request names legal entity 100, whose enabled configs are 501 and 502. 503 was modified
     * later but is disabled, so 502 is chosen.
     */
    private static SignReqParam req() {
        SignReqParam req = new SignReqParam();
        req.setCloud("hr");
        req.setAppNum("hlcm");
        req.setBusinessId(77L);
        req.setLawEntityId(100L);
        return req;
    }

    @Test
    void aNewSignFileGetsAUniqueContractNumberAndTheOnlineSignConfig() {
        SignReqParam req = req();
        String contractNo = service.saveSignFile(req);
        // The number is E followed by fourteen digits and eight letters or digits. The number is
        // passed as the failure message so a mismatch shows it.
        assertTrue(contractNo.matches("E\\d{14}[A-Za-z0-9]{8}"), contractNo);
        assertEquals(contractNo, req.getContractNo());
        DynamicObject saved = service.queryOneByNo(contractNo);
        assertEquals(502L, saved.getLong("signconfig.id"));
        assertEquals("hr", saved.getString("cloud"));
        assertEquals("hlcm", saved.getString("appnum"));
        assertEquals(77L, saved.getLong("businessid"));
        // A new file is saved with bill status C.
        assertEquals("C", saved.getString("billstatus"));
        assertEquals(contractNo, service.queryOneById(saved.getPkValue()).getString("billno"));
        // Two saves of equal requests still get different contract numbers.
        assertNotEquals(contractNo, service.saveSignFile(req()));
    }

    @Test
    void aResignedFileTakesTheSignConfigOfTheOldFlow() {
        // Resigning from OLD1 copies config 504 from that flow, even though the request's legal
        // entity is 100. OLD2 has no config, and an unknown or null number also gives 0.
        String contractNo = service.saveSignFile(req(), "OLD1");
        assertNotEquals("OLD1", contractNo);
        assertEquals(504L, service.queryOneByNo(contractNo).getLong("signconfig.id"));
        assertEquals(0L, service.getSignConfigByContractNo("OLD2"));
        assertEquals(0L, service.getSignConfigByContractNo("NONE"));
        assertEquals(0L, service.getSignConfigByContractNo(null));
    }

    @Test
    void theExtensionMapIsMergedOverTheStoredPairs() {
        String contractNo = service.saveSignFile(req());
        // Saves merge: key a is overwritten by 2 and b is added, which leaves two entry rows
        // rather than three. The unknown number NONE writes nothing, so only one file row exists.
        service.saveExtMap(contractNo, Collections.singletonMap("a", "1"));
        Map<String, String> params = new HashMap<>();
        params.put("a", "2");
        params.put("b", "3");
        service.saveExtMap(contractNo, params);
        service.saveExtMap("NONE", params);

        DynamicObject saved = service.queryOneByNo(contractNo);
        assertEquals(params, service.getExtMap(saved));
        assertEquals(2, saved.getDynamicObjectCollection("entryentity").size());
        // A flow without entry rows yields an empty map rather than null.
        assertEquals(Collections.emptyMap(), service.getExtMap(new SignFlowService().queryOneByNo("OLD1")));
        assertEquals(1, DataStore.tables().get("hrcs_signfile").size());
    }
}
