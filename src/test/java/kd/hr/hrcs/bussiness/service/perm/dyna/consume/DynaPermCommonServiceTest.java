/*
 * Tests the helpers that a dynamic-permission consumer uses to turn change records into permission
 * data. These helpers load publisher data sources and their API input parameters, fill parameter
 * values, call a registered microservice and read change info from the default or a custom API.
 * They also filter rows by business status and resolve numbers to ids on versioned entities. setUp
 * seeds an API deployment, two publisher data sources, a permission file, entity metadata and org
 * rows in the in-memory DataStore, and registers two fake services with HRMServiceHelper. The
 * custom fake records each call's first argument in customCalls, so a test can count how often it
 * really ran.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.consume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hrcs.common.constants.perm.HRDynaPermConst;
import kd.hr.hrcs.common.model.perm.PersonInfo;
import kd.hr.hrcs.common.model.perm.dyna.ChgInfoResult;
import kd.hr.hrcs.common.model.perm.dyna.DynaApiInParam;
import kd.hr.hrcs.common.model.perm.dyna.DynaApiInfo;
import kd.hr.hrcs.common.model.perm.dyna.DynaPermConsumeContext;
import kd.hr.hrcs.common.model.perm.dyna.DynaPublisherDs;
import kd.hr.hrcs.common.model.perm.dyna.DynaRuleParam;

class DynaPermCommonServiceTest {

    /**
     * Holds the first arguments seen by the fake IChg.get service, in call order. JUnit creates a
     * fresh list for each test method.
     */
    private final List<Object> customCalls = new ArrayList<>();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // API 10 has two Long input entries: 101 with default "7L" at seq 2, and 102 at seq 1.
        // Data source 1 has classify 2 and points at API 10, with entries for 101, for 102 (with a
        // field key and invoke source) and for a nonexistent entry 999. Data source 2 has classify
        // 1 on hrpi_person. Person 500 maps to user 900. haos_org inherits from meta m1 and has a
        // non-current row 31 and a current row 32 with the same number. bd_plain has only the
        // non-current row 41.
        DataStore.loadJson("{\"hrcs_apideploy\":[{\"id\":10,\"type\":\"ms\",\"bizcloud\":{\"id\":1,\"number\":\"HR\"},"
                + "\"bizapp\":{\"id\":2,\"number\":\"hrcs\",\"isv\":\"isvx\"},\"service\":\"IChg\",\"method\":\"get\","
                + "\"inputentryentity\":[{\"id\":101,\"inputfieldtype\":\"java.lang.Long\",\"inputfielddefault\":\"7L\",\"seq\":2},"
                + "{\"id\":102,\"inputfieldtype\":\"java.lang.Long\",\"seq\":1}]}],"
                + "\"hrcs_dynapublisherds\":[{\"id\":1,\"number\":\"DS1\",\"sourceclassify\":\"2\",\"apisource\":{\"id\":10,\"type\":\"ms\"},"
                + "\"paramentry\":[{\"id\":11,\"inputparamentryid\":101},"
                + "{\"id\":12,\"apifieldkey\":\"hrpi_person.boid\",\"inputparamentryid\":102,\"invokeapisource\":{\"id\":10}},"
                + "{\"id\":13,\"inputparamentryid\":999}]},"
                + "{\"id\":2,\"number\":\"DS2\",\"sourceclassify\":\"1\",\"entitytype\":{\"id\":3,\"number\":\"hrpi_person\"}}],"
                + "\"hrcs_userpermfile\":[{\"id\":1,\"person\":{\"id\":500},\"user\":{\"id\":900}}],"
                + "\"bos_entitymeta\":[{\"id\":\"m1\",\"number\":\"hbp_linetimetpl\"},{\"id\":\"e1\",\"number\":\"haos_org\",\"inheritpath\":\"x,m1\"}],"
                + "\"haos_org\":[{\"id\":31,\"number\":\"D1\",\"iscurrentversion\":false},{\"id\":32,\"number\":\"D1\",\"iscurrentversion\":true}],"
                + "\"bd_plain\":[{\"id\":41,\"number\":\"D1\",\"iscurrentversion\":false}]}");
        // The default change-info service echoes the record id as billId for person 500. The
        // custom one always answers bill 88 for person 501, who has no permission file.
        HRMServiceHelper.register("hr", "hpfs", "IHPFSPersonChgService", "getChgInfoByRecordId",
                args -> response(true, (Long) args[0], 500L));
        HRMServiceHelper.register("hr", "hrcs", "IChg", "get", args -> {
            customCalls.add(args[0]);
            return response(true, 88L, 501L);
        });
    }

    /**
     * Builds a reply shaped like the change service's: a success flag, plus data holding one row
     * of person, depemp and cmpemp boids (depemp 600, cmpemp 700), the bill id, and the bill
     * number "B-" followed by the id.
     */
    private static Map<String, Object> response(boolean success, Long billId, Long personId) {
        Map<String, Object> row = new HashMap<>();
        row.put("hrpi_person", Collections.singletonMap("boid", personId));
        row.put("hrpi_depemp", Collections.singletonMap("boid", 600L));
        row.put("hrpi_cmpemp", Collections.singletonMap("boid", 700L));
        Map<String, Object> data = new HashMap<>();
        data.put("data", new ArrayList<>(Collections.singletonList(row)));
        data.put("billId", billId);
        data.put("billNo", "B-" + billId);
        Map<String, Object> res = new HashMap<>();
        res.put("success", success);
        res.put("data", data);
        return res;
    }

    @Test
    void publisherDsByIdsFillsApiOrEntityByClassifyAndLeavesOutUnknownIds() {
        // Id 3 has no seeded data source, so it is left out of the map instead of being mapped to
        // null.
        Map<Long, DynaPublisherDs> dsMap = DynaPermCommonService.getPublisherDsByIds(new HashSet<>(Arrays.asList(1L, 2L, 3L)));
        assertEquals(2, dsMap.size());
        // Classify 2 fills the API fields and leaves the entity number null; classify 1 does the
        // reverse.
        assertEquals(Long.valueOf(10L), dsMap.get(1L).getApiSourceId());
        assertEquals("ms", dsMap.get(1L).getApiType());
        assertNull(dsMap.get(1L).getEntityNumber());
        assertEquals("hrpi_person", dsMap.get(2L).getEntityNumber());
        assertNull(dsMap.get(2L).getApiSourceId());
    }

    @Test
    void aDataSourceGivingItsApiAsAReferenceGetsTheApiType() {
        // This source's API reference has no type of its own, so the type has to be read from the
        // hrcs_apideploy row with id 10.
        DataStore.loadJson("{\"hrcs_dynapublisherds\":[{\"id\":4,\"sourceclassify\":\"2\",\"apisource\":{\"id\":10}}]}");
        assertEquals("ms", DynaPermCommonService.getPublisherDsByIds(Collections.singleton(4L)).get(4L).getApiType());
    }

    @Test
    void apiInParamsFollowTheApiEntrySeqAndSkipMissingEntriesAndTheInfoIsInvoked() {
        // Source 2 is entity-based, so it gets an info with an empty parameter list.
        Map<Long, DynaApiInfo> apiInfoMap = DynaPermCommonService.getApiInParamInfoByPublisherDs(new HashSet<>(Arrays.asList(1L, 2L)));
        DynaApiInfo apiInfo = apiInfoMap.get(1L);
        assertEquals("isvx", apiInfo.getIsv());
        assertEquals("HR", apiInfo.getCloudNumber());
        List<DynaApiInParam> inParams = apiInfo.getApiInParams();
        // Entry 13 points at 999, which API 10 lacks, so only two parameters remain. They are
        // ordered by API seq: entry 102 (seq 1) comes before 101 (seq 2).
        assertEquals(2, inParams.size());
        assertEquals("hrpi_person.boid", inParams.get(0).getSrcFieldKey());
        assertEquals(Long.valueOf(10L), inParams.get(0).getInvokeApiSourceId());
        assertEquals(Long.valueOf(101L), inParams.get(1).getInParamEntryId());
        // Entry 11 has no invoke source, so its invoke API id is 0 instead of null.
        assertEquals(Long.valueOf(0L), inParams.get(1).getInvokeApiSourceId());
        assertEquals(Collections.emptyList(), apiInfoMap.get(2L).getApiInParams());

        // An ISV other than the platform's own goes through invokeService.
        Object res = DynaPermCommonService.invokeMservice("hr", "hrcs", apiInfo, new Object[]{5L});
        // The fake IChg.get reply carries bill 88. HRMServiceHelper's last recorded call names
        // invokeService with cloud, app, service and method.
        assertEquals(Long.valueOf(88L), ((Map<String, Map<String, Object>>) res).get("data").get("billId"));
        List<String> invoked = HRMServiceHelper.getInvoked();
        assertEquals("invokeService:hr/hrcs/IChg/get", invoked.get(invoked.size() - 1));
    }

    @Test
    void apiInParamValueComesFromChangeInfoPersonInfoOrTypedDefault() {
        ChgInfoResult chg = new ChgInfoResult();
        chg.setBillNo("B1");
        chg.setCmpempId(70L);
        PersonInfo person = new PersonInfo();
        person.setPersonId(50L);
        // Known field keys read from the change info or the person info. hrpi_depemp.boid is
        // expected to yield the last argument, 9, since no depemp id is set on the change info. An
        // unknown key gives null even when it has a default.
        assertEquals("B1", DynaPermCommonService.getApiInParamValueByFieldKey(param("billNo", null, null), chg, person, 9L));
        assertEquals(50L, DynaPermCommonService.getApiInParamValueByFieldKey(param("hrpi_person.boid", null, null), chg, person, 9L));
        assertEquals(70L, DynaPermCommonService.getApiInParamValueByFieldKey(param("hrpi_cmpemp.boid", null, null), chg, person, 9L));
        assertEquals(9L, DynaPermCommonService.getApiInParamValueByFieldKey(param("hrpi_depemp.boid", "java.lang.Long", "1"), chg, person, 9L));
        assertNull(DynaPermCommonService.getApiInParamValueByFieldKey(param("other", "java.lang.Long", "1"), chg, person, 9L));
        // With no field key, or an empty one, the default text is converted to the declared type:
        // "100L" becomes the Long 100, "x" stays a String, and "x" as a Date gives null.
        assertEquals(100L, DynaPermCommonService.getApiInParamValueByFieldKey(param(null, "java.lang.Long", "100L"), chg, person, 9L));
        assertEquals("x", DynaPermCommonService.getApiInParamValueByFieldKey(param("", "java.lang.String", "x"), chg, person, 9L));
        assertNull(DynaPermCommonService.getApiInParamValueByFieldKey(param(null, "java.util.Date", "x"), chg, person, 9L));
    }

    private static DynaApiInParam param(String srcFieldKey, String type, String defaultValue) {
        DynaApiInParam param = new DynaApiInParam();
        param.setSrcFieldKey(srcFieldKey);
        param.setInParamType(type);
        param.setInParamDefault(defaultValue);
        return param;
    }

    @Test
    void trimBusinessStatusDropsRowsWhoseStatusIsNotOne() {
        // Each row has one key. Rows 0, 3 and 4 are kept: status "1", a prefixed iscurrentversion
        // of 1, and no status key. Dropped are an iscurrentversion of false, a prefixed status of
        // 0L and a status of "0". So plain and hspm_ermanfile-prefixed keys both count, and string
        // and number values are judged alike.
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(Collections.singletonMap("businessstatus", "1"));
        rows.add(Collections.singletonMap("iscurrentversion", false));
        rows.add(Collections.singletonMap("hspm_ermanfile.businessstatus", 0L));
        rows.add(Collections.singletonMap("hspm_ermanfile.iscurrentversion", 1));
        rows.add(Collections.singletonMap("name", "x"));
        rows.add(Collections.singletonMap("businessstatus", "0"));
        List<Map<String, Object>> kept = DynaPermCommonService.trimBusinessStatus(rows);
        assertEquals(Arrays.asList(rows.get(0), rows.get(3), rows.get(4)), kept);
    }

    @Test
    void changeInfoComesFromTheDefaultOrACachedCustomApiWithTheUserResolved() {
        // A null API id uses the default hpfs service, and user 900 is filled in by looking up
        // person 500 in the permission files.
        ChgInfoResult source = DynaPermCommonService.getChgInfoResultByRecordIdAndApiId(77L, null);
        assertEquals(Long.valueOf(77L), source.getBillId());
        assertEquals("B-77", source.getBillNo());
        assertEquals(Long.valueOf(500L), source.getPersonId());
        assertEquals(Long.valueOf(900L), source.getUserId());
        assertEquals(Long.valueOf(600L), source.getDepempId());
        assertEquals(Long.valueOf(700L), source.getCmpempId());

        DynaPermConsumeContext context = new DynaPermConsumeContext();
        context.setRecordId(77L);
        context.setChgInfoResult(source);
        // The invoke-source constant returns the same change info instance the context already
        // holds.
        assertSame(source, DynaPermCommonService.getChgInfoResultFromContext(context, HRDynaPermConst.INVOKE_SOURCE_API));
        // A custom API id calls that API once with the record id and caches the result. So the
        // second lookup returns the same object, and customCalls holds a single 77.
        ChgInfoResult custom = DynaPermCommonService.getChgInfoResultFromContext(context, 10L);
        assertSame(custom, DynaPermCommonService.getChgInfoResultFromContext(context, 10L));
        assertEquals(Collections.singletonList(77L), customCalls);
        assertEquals(Long.valueOf(88L), custom.getBillId());
        // Person 501 has no permission file, so the custom result has no user.
        assertNull(custom.getUserId());

        // API id 99 has no deployment row and is expected to give null.
        assertNull(DynaPermCommonService.getChgInfoResultByRecordIdAndApiId(77L, 99L));
        // With the default service now answering success false, the map for API id 0 is expected
        // to have no billId.
        HRMServiceHelper.register("hr", "hpfs", "IHPFSPersonChgService", "getChgInfoByRecordId",
                args -> response(false, 1L, 500L));
        assertFalse(DynaPermCommonService.getChgInfoMapByRecordIdAndApiId(77L, 0L).containsKey("billId"));
    }

    @Test
    void propValueByNumberIsLookedUpOnTheCurrentVersionOfAVersionedEntity() {
        // The key org.number holds the number D1. It is expected to be turned into an id on the
        // entity type of the rule param chosen by the last argument.
        Map<String, Object> row = new HashMap<>();
        row.put("org.number", "D1");
        row.put("name", "n");
        DynaPermConsumeContext context = new DynaPermConsumeContext();
        context.getAllRuleParamMap().put(1L, ruleParam("haos_org"));
        context.getAllRuleParamMap().put(2L, ruleParam("bd_plain"));
        // A plain key is returned as stored.
        assertEquals("n", DynaPermCommonService.getPropValFromMserviceMap(row, "name", context, 1L));
        // haos_org inherits from hbp_linetimetpl through meta m1, so the lookup picks the
        // current-version row 32 of the two rows numbered D1. bd_plain has no meta row, so its
        // only row, 41, is used even though it is not current.
        assertEquals(32L, DynaPermCommonService.getPropValFromMserviceMap(row, "org.number", context, 1L));
        assertEquals(41L, DynaPermCommonService.getPropValFromMserviceMap(row, "org.number", context, 2L));
    }

    private static DynaRuleParam ruleParam(String entityType) {
        DynaRuleParam param = new DynaRuleParam();
        param.setEntityType(entityType);
        return param;
    }
}
