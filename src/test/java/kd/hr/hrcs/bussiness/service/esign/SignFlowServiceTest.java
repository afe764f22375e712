/*
 * Tests the sign flow service on hrcs_signflow. saveSignFlow builds the flow whose bill number is
 * the contract number. It links the sign file with that number and its sign config, and copies
 * template, signer and organization fields from the request. Later calls keep the flow's status
 * but replace its person and org entry rows. An unknown contract number raises KDBizException. The
 * status updates move wait_sign rows to signed and leave rejected ones. The extension map stores
 * the sign task ids that querySignTaskIdsByNo collects.
 */
package kd.hr.hrcs.bussiness.service.esign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.model.econtract.SignReqParam;

class SignFlowServiceTest {

    private final SignFlowService service = new SignFlowService();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Flow F1 has one waiting org, one waiting person and one rejected person. F2 is already
        // rejected at flow level, with a waiting org and a signed person.
        DataStore.loadJson(("{'hrcs_signfile':[{'id':301,'billno':'C1','signconfig':{'id':501}}],"
                + "'hrcs_signflow':[{'billno':'F1','signstatus':'wait_sign',"
                + "'entryentityorg':[{'signorg':100,'orgsignstatus':'wait_sign'}],"
                + "'entryentityperson':[{'naturalid':1,'personsignstatus':'wait_sign'},{'naturalid':2,'personsignstatus':'sign_rejected'}]},"
                + "{'billno':'F2','signstatus':'sign_rejected','entryentityorg':[{'signorg':100,'orgsignstatus':'wait_sign'}],"
                + "'entryentityperson':[{'naturalid':3,'personsignstatus':'signed'}]}]}").replace('\'', '"'));
    }

    /**
     * Reads one field of each row of the given entry, in stored order.
     */
    private static List<String> statuses(DynamicObject flow, String entry, String field) {
        List<String> values = new ArrayList<>();
        flow.getDynamicObjectCollection(entry).forEach(row -> values.add(row.getString(field)));
        return values;
    }

    @Test
    void aSignFlowIsCreatedFromItsSignFileAndItsSignersReplacedByLaterCalls() {
        // The natural id fills naturalid of the first person row and the candidate id fills
        // candidateid of the second. The legal entity becomes the single org row, and fiorg is set
        // but never asserted.
        SignReqParam req = new SignReqParam();
        req.setTemplateTypeId(5L);
        req.setTemplateId(6L);
        req.setNaturalId(1L);
        req.setCandidateId(2L);
        req.setFiorg(99L);
        req.setLawEntityId(100L);
        service.saveSignFlow(req, "C1");
        DynamicObject flow = service.queryOneByNo("C1");
        assertEquals("wait_sign", flow.getString("signstatus"));
        // File 301 is the row whose billno is C1, and config 501 is taken from it.
        assertEquals(301L, flow.getLong("signfile"));
        assertEquals(501L, flow.getLong("signconfig.id"));
        assertEquals(5L, flow.getLong("templatetypeid"));
        assertEquals(6L, flow.getLong("econttmp"));
        List<DynamicObject> persons = flow.getDynamicObjectCollection("entryentityperson");
        assertEquals(1L, persons.get(0).getLong("naturalid"));
        assertEquals(2L, persons.get(1).getLong("candidateid"));
        assertEquals(100L, flow.getDynamicObjectCollection("entryentityorg").get(0).getLong("signorg"));

        // Marking the flow signed first shows that a second save keeps the status. The second
        // request has only a natural id, so the person rows shrink to one and the org rows to
        // none. Only one C1 flow row exists afterwards.
        flow.set("signstatus", "signed");
        service.save(flow);
        SignReqParam more = new SignReqParam();
        more.setNaturalId(3L);
        service.saveSignFlow(more, "C1");
        flow = service.queryOneById(flow.getPkValue());
        assertEquals("signed", flow.getString("signstatus"));
        assertEquals(1, flow.getDynamicObjectCollection("entryentityperson").size());
        assertEquals(3L, flow.getDynamicObjectCollection("entryentityperson").get(0).getLong("naturalid"));
        assertEquals(0, flow.getDynamicObjectCollection("entryentityorg").size());
        assertEquals(1, DataStore.tables().get("hrcs_signflow").stream().filter(r -> "C1".equals(r.getString("billno"))).count());

        assertEquals("contract No is not exists, please check.",
                assertThrows(KDBizException.class, () -> service.saveSignFlow(more, "NONE")).getMessage());
    }

    @Test
    void signingMarksUnsignedRowsSignedAndLeavesRejectedOnes() {
        // Person signing turns F1's waiting person to signed and keeps the rejected one. It leaves
        // both the org rows and the flow status as they were.
        service.updatePerosnSignStatus("F1", true);
        DynamicObject flow = service.queryOneByNo("F1");
        assertEquals("[signed, sign_rejected]", statuses(flow, "entryentityperson", "personsignstatus").toString());
        assertEquals("[wait_sign]", statuses(flow, "entryentityorg", "orgsignstatus").toString());
        assertEquals("wait_sign", flow.getString("signstatus"));

        // Contract signing signs the org rows and sets the flow to signed. F2's org row also turns
        // signed, but its flow status stays sign_rejected.
        service.updateContractSignStatus("F1", true);
        flow = service.queryOneByNo("F1");
        assertEquals("[signed]", statuses(flow, "entryentityorg", "orgsignstatus").toString());
        assertEquals("signed", flow.getString("signstatus"));

        service.updateContractSignStatus("F2", true);
        flow = service.queryOneByNo("F2");
        assertEquals("[signed]", statuses(flow, "entryentityorg", "orgsignstatus").toString());
        assertEquals("sign_rejected", flow.getString("signstatus"));
    }

    @Test
    void contractNumbersMapToTheSignTaskIdsKeptInTheExtensionMap() {
        // The second save merges into F1's map, so both keys remain.
        service.saveExtMap("F1", Collections.singletonMap("signTaskId", "T1"));
        service.saveExtMap("F1", Collections.singletonMap("other", "x"));
        service.saveExtMap("F2", Collections.singletonMap("signTaskId", "T2"));
        assertEquals("T1", service.getExtMap(service.queryOneByNo("F1")).get("signTaskId"));
        assertEquals(2, service.getExtMap(service.queryOneByNo("F1")).size());
        assertEquals(Collections.emptyMap(), service.getExtMap(new SignFileService().queryOneByNo("C1")));
        // Task ids come back in the order of the numbers given. C1 is a file, not a flow, so it
        // adds nothing.
        assertEquals(Arrays.asList("T1", "T2"), service.querySignTaskIdsByNo(Arrays.asList("F1", "F2", "C1")));
    }

    @Test
    void aFlowStoredWithTheLowerCasePropertyNamesGivesItsExtensionMapAndSignTaskId() {
        // The entry rows are loaded under the lower-case names entryentity, key and value, and the
        // map and task id are still read from them.
        DataStore.loadJson("{\"hrcs_signflow\":[{\"billno\":\"F3\",\"entryentity\":[{\"key\":\"signTaskId\",\"value\":\"T3\"}]}]}");
        assertEquals(Collections.singletonMap("signTaskId", "T3"), service.getExtMap(service.queryOneByNo("F3")));
        assertEquals(Collections.singletonList("T3"), service.querySignTaskIdsByNo(Collections.singletonList("F3")));
    }
}
