/*
 * Tests for PermInitServiceHelper run against the in-memory DataStore, which each test fills from
 * JSON text after setUp has emptied it. The dimension tests share the DIMS fixture: it holds
 * basedata, hrbu, enum and orgteam dimensions, plus the job, org and team rows those dimensions
 * resolve to. A key such as "32#1010" pairs a team dimension id with a structure project id. The
 * other tests seed their own role, user, perm file and dynamic-condition tables. They then check
 * how the helper keys, filters and groups the maps it builds from those tables.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.store.DataStore;
import kd.hr.hrcs.common.model.perminit.RoleFuncInfo;

class PermInitServiceHelperTest {

    /**
     * Job 71 is the current version of J1 and 70 an older one, so a lookup by number should give
     * 71. The expectations below show dimension 32 resolving through haos_adminorgstructure
     * (project 1010) and dimension 35 through haos_customotstruct (project 2020).
     */
    private static final String DIMS = "{hrcs_dimension:[{id:31,name:'职位',datasource:'basedata',showtype:'list',"
            + "entitytype:{id:'hbjm_job',number:'hbjm_job'}},{id:33,name:'组织',datasource:'hrbu',showtype:'tree',hrbu:{id:1}},"
            + "{id:34,name:'性别',datasource:'enum',entry:[{value:'1',displayvalue:'男'},{value:'2',displayvalue:'女'}]},"
            + "{id:32,name:'团队',datasource:'orgteam',teamtype:{id:8}},{id:35,name:'项目团队',datasource:'orgteam',teamtype:{id:9}}],"
            + "hbss_teamtype:[{id:8,iscustom:'0'},{id:9,iscustom:'1'}],"
            + "hbjm_job:[{id:71,number:'J1',name:'经理',iscurrentversion:'1'},{id:70,number:'J1',name:'经理',iscurrentversion:'0'}],"
            + "bos_org:[{id:100,number:'O1',name:'组织一'}],"
            + "haos_adminorgteam:[{id:200,number:'T1',name:'团队一',iscurrentversion:'1'}],"
            + "haos_adminorgstructure:[{id:1,orgteam:{id:200,number:'T1',name:'团队一'},structproject:{id:1010},iscurrentversion:'1'}],"
            + "haos_customotstruct:[{id:2,orgteam:{id:300,number:'P1',name:'项目一'},structproject:{id:2020},iscurrentversion:'1'}]}";

    @BeforeEach
    void setUp() {
        // DataStore is static and loadJson only adds rows, so without this each test would see the
        // previous test's tables.
        DataStore.clear();
    }

    @Test
    void dimensionValuesResolveByCode() {
        DataStore.loadJson(DIMS);
        Map<String, List<String>> codes = new HashMap<>();
        // J9 has no job row, so the expected map for 31 holds only J1; an unknown code is dropped
        // rather than mapped to null.
        codes.put("31", Arrays.asList("J1", "J9"));
        codes.put("33", Collections.singletonList("O1"));
        codes.put("34", Collections.singletonList("2"));
        // The "#1010" suffix gives the structure project; the team result lands in teams under the
        // bare dimension id 32L as a (project, number, team id) triple.
        codes.put("32#1010", Collections.singletonList("T1"));
        // Under project 2020 only P1 exists; T1 belongs to the admin structure, so dimension 35
        // ends up with the single P1 triple.
        codes.put("35#2020", Arrays.asList("P1", "T1"));
        // The map starts empty and the call fills it as an output parameter, alongside its return
        // value.
        Map<Long, List<Triple<Long, String, Long>>> teams = new HashMap<>();

        Map<String, Map<String, String>> values = PermInitServiceHelper.structDimInfoByNumber(codes, teams);

        // Basedata and org values map number to id text, while the enum maps its value to display
        // text, e.g. "2" to 女.
        assertEquals(Collections.singletonMap("J1", "71"), values.get("31"));
        assertEquals(Collections.singletonMap("O1", "100"), values.get("33"));
        assertEquals(Collections.singletonMap("2", "女"), values.get("34"));
        assertEquals(Collections.singletonList(Triple.of(1010L, "T1", 200L)), teams.get(32L));
        assertEquals(Collections.singletonList(Triple.of(2020L, "P1", 300L)), teams.get(35L));
    }

    @Test
    void dimensionValuesResolveById() {
        DataStore.loadJson(DIMS);
        Map<Long, List<String>> ids = new HashMap<>();
        ids.put(31L, Collections.singletonList("71"));
        // "-1" matches no org; the size check at the end of this test shows only the 100 entry
        // survives.
        ids.put(33L, Arrays.asList("100", "-1"));
        ids.put(34L, Collections.singletonList("1"));
        ids.put(32L, Collections.singletonList("200"));
        ids.put(35L, Collections.singletonList("300"));

        Map<Long, List<Triple<Long, String, Long>>> teams = new HashMap<>();
        // The extra map pins dimension 32 in project 1010 to team 200, which is what puts the
        // triple into teams; the returned values are Pair(name, number) keyed by id text.
        Map<Long, Map<String, Pair<String, String>>> byStruct = PermInitServiceHelper.structDimInfo(ids,
                Collections.singletonMap("32#1010", Collections.singletonList("200")), teams);
        assertEquals(Pair.of("经理", "J1"), byStruct.get(31L).get("71"));
        assertEquals(Pair.of("组织一", "O1"), byStruct.get(33L).get("100"));
        assertEquals(Pair.of("男", "1"), byStruct.get(34L).get("1"));
        assertEquals(Collections.singletonList(Triple.of(1010L, "T1", 200L)), teams.get(32L));

        // The one-argument overload takes no project keys, yet it still resolves both team
        // dimensions, with 300 found through the custom structure.
        Map<Long, Map<String, Pair<String, String>>> plain = PermInitServiceHelper.structDimInfo(ids);
        assertEquals(Pair.of("团队一", "T1"), plain.get(32L).get("200"));
        assertEquals(Pair.of("项目一", "P1"), plain.get(35L).get("300"));
        assertEquals(Pair.of("男", "1"), plain.get(34L).get("1"));

        // Both given team ids, 200 and the custom-structure 300, are expected under dimension 32.
        Map<Long, Map<String, Pair<String, String>>> byId = PermInitServiceHelper.structDimInfoById(ids, Arrays.asList(200L, 300L));
        assertEquals(Pair.of("团队一", "T1"), byId.get(32L).get("200"));
        assertEquals(Pair.of("项目一", "P1"), byId.get(32L).get("300"));
        assertEquals(Pair.of("经理", "J1"), byId.get(31L).get("71"));
        // A size of 1 confirms the unmatched "-1" id is left out.
        assertEquals(1, byId.get(33L).size());
    }

    @Test
    void batchLookupsForTheFinishCheck() {
        // Fixture edge cases: roleperm row 2 (r9) has no entries, r2 and data rule 62 are
        // disabled, user 6's perm file lacks permfileenable, and rolebucafunc repeats the pair
        // r1/901.
        DataStore.loadJson("{perm_roleperm:[{id:1,roleid:{id:'r1'},roleperm:[{bizapp:{id:'app1'},"
                + "entity:{id:'hrpi_person',number:'hrpi_person'},permitem:{id:'p1'}}]},{id:2,roleid:{id:'r9'}}],"
                + "hrcs_datarule:[{id:61,enable:'1'},{id:62,enable:'0'}],perm_role:[{id:'r1',number:'R1',enable:'1'},"
                + "{id:'r2',number:'R2',enable:'0'}],bos_user:[{id:5,isforbidden:false}],"
                + "hrcs_userpermfile:[{id:1,user:{id:5},org:{id:100},permfileenable:'1'},{id:2,user:{id:6},org:{id:100}}],"
                + "hrcs_rolebucafunc:[{id:1,role:'r1',hrbucafunc:901},{id:2,role:'r1',hrbucafunc:902},{id:3,role:'r1',hrbucafunc:901}],"
                + "hbss_hrbucafunc:[{id:901,name:'人事管理'}],hrcs_role:[{id:'r1',property:'1'}],"
                + "hrcs_roledimension:[{id:1,role:'r1',bucafunc:901,dimension:31},{id:2,role:'r1',bucafunc:901,dimension:32},"
                + "{id:3,role:'r2',bucafunc:902,dimension:31}],hrcs_dimension:[{id:31,name:'职位'}],"
                + "hrcs_rolebu:[{id:1,role:'r1',org:100},{id:2,role:'r1',org:101}],"
                + "hrcs_roledimgrp:[{id:81,role:{id:'r1'}},{id:82,role:{id:'r2'}}]}");
        Set<String> roles = new HashSet<>(Arrays.asList("r1", "r2"));

        Map<String, List<RoleFuncInfo>> funcs = PermInitServiceHelper.queryRoleFuncInfo(roles);
        RoleFuncInfo func = funcs.get("r1").get(0);
        assertEquals(Arrays.asList("app1", "hrpi_person", "p1"), Arrays.asList(func.getAppId(), func.getEntityNum(), func.getPermItemId()));
        // r9 has a row but is not among the requested roles, so it must not appear.
        assertFalse(funcs.containsKey("r9"));
        assertEquals(Collections.singleton(61L), PermInitServiceHelper.queryDataRuleInfo(Collections.singleton(61L)).keySet());
        // r2 is disabled, yet both requested roles come back.
        assertEquals(roles, PermInitServiceHelper.querySysRoleInfo(roles).keySet());
        // User 7 has no bos_user row, so only 5 is keyed.
        assertEquals(Collections.singleton(5L), PermInitServiceHelper.querySysUserInfo(new HashSet<>(Arrays.asList(5L, 7L))).keySet());
        // Perm file keys join user and org with "_", e.g. user 5 and org 100 give "5_100".
        assertEquals(Collections.singleton("5_100"), PermInitServiceHelper.queryPermFileInfo(Collections.singleton(5L)).keySet());
        // The repeated 901 collapses in the set; r2 has no rows and so no key.
        assertEquals(Collections.singletonMap("r1", new HashSet<>(Arrays.asList(901L, 902L))),
                PermInitServiceHelper.queryRoleBucaFuncInfo(roles));
        assertEquals(Collections.singletonMap(901L, "人事管理"), PermInitServiceHelper.queryBucaFuncInfo());
        // A stored property of '1' reads back as true.
        assertTrue(PermInitServiceHelper.queryHrRoleInfo(roles).get("r1").getBoolean("property"));
        Map<String, Set<Long>> roleDims = PermInitServiceHelper.queryRoleDimensionInfo(roles);
        // Role-dimension keys are "role_bucafunc", e.g. r1 with 901 gives "r1_901", which collects
        // dimensions 31 and 32.
        assertEquals(new HashSet<>(Arrays.asList(31L, 32L)), roleDims.get("r1_901"));
        assertEquals(Collections.singleton(31L), roleDims.get("r2_902"));
        assertEquals(Collections.singletonMap(31L, "职位"), PermInitServiceHelper.queryDimNameInfo());
        Map<String, List<Long>> roleBus = PermInitServiceHelper.queryRoleBus(roles);
        assertEquals(Arrays.asList(100L, 101L), roleBus.get("r1"));
        // r2 has no rolebu rows but still gets an empty list rather than a missing key.
        assertTrue(roleBus.get("r2").isEmpty());
        // Called with role number R1, the result is keyed by that number and holds group 81, whose
        // role r1 has number R1; group 82 for r2 is not included.
        Map<String, List<DynamicObject>> dimGroups = PermInitServiceHelper.batchQueryRoleDimGrp(Collections.singleton("R1"));
        assertEquals(Collections.singleton("R1"), dimGroups.keySet());
        assertEquals(81L, dimGroups.get("R1").get(0).getLong("id"));
    }

    @Test
    void dimensionTypesDynamicConditionsAndTextHelpers() {
        DataStore.loadJson(DIMS);
        // Condition 41 applies to all dimensions, 42 only to hbjm_job basedata, and 43 only to
        // team classify 5; 44 is disabled. Project 1010's otclassify 5 is what links "32#1010" to
        // condition 43.
        DataStore.loadJson("{hrcs_dynacond:[{id:41,number:'DYNA_COND1',name:'全部',enable:'1',applyscope:'1'},"
                + "{id:42,number:'DYNA_COND2',name:'同职位',enable:'1',applyscope:'0',applybdtype:[{fbasedataid:{id:'hbjm_job'}}]},"
                + "{id:43,number:'DYNA_COND3',name:'本团队',enable:'1',applyscope:'0',applyteamcls:[{fbasedataid:{id:5}}]},"
                + "{id:44,number:'DYNA_COND4',name:'停用',enable:'0',applyscope:'1'}],"
                + "haos_structproject:[{id:1010,otclassify:{id:5}}]}");
        Set<String> keys = new HashSet<>(Arrays.asList("31", "33", "32#1010"));

        Map<String, Pair<String, String>> types = PermInitServiceHelper.getDimTypeMap(keys);
        // Three keys yield two types; the team key gets no type entry.
        assertEquals(2, types.size());
        assertEquals(Pair.of("hrbu", "tree"), types.get("33"));
        Map<String, List<String>> ranges = PermInitServiceHelper.getDimDynaRangeMap(keys);
        // The job dimension gets the universal 41 plus 42, whose basedata type is hbjm_job.
        assertEquals(new HashSet<>(Arrays.asList("DYNA_COND1", "DYNA_COND2")), new HashSet<>(ranges.get("31")));
        assertEquals(Collections.singletonList("DYNA_COND1"), ranges.get("33"));
        assertEquals(new HashSet<>(Arrays.asList("DYNA_COND1", "DYNA_COND3")), new HashSet<>(ranges.get("32#1010")));
        // The disabled DYNA_COND4 is absent from every all-conditions lookup, and this list is
        // compared in exact order.
        assertEquals(Arrays.asList("DYNA_COND1", "DYNA_COND2", "DYNA_COND3"), PermInitServiceHelper.getAllDynaCondNumbers());
        assertEquals(Long.valueOf(42), PermInitServiceHelper.getAllDynaCondMap().get("DYNA_COND2"));
        assertFalse(PermInitServiceHelper.getAllDynaCondMap().containsKey("DYNA_COND4"));
        assertEquals("同职位", PermInitServiceHelper.getAllDynaCondNameMap().get(42L));
        assertEquals("DYNA_COND3", PermInitServiceHelper.getAllDynaCondMapIdNumber().get(43L));

        // The expectations are: hrbu/tree gives false, basedata/list true, orgteam/list false, and
        // null false without throwing.
        assertFalse(PermInitServiceHelper.checkBaseDataTreeContainsSub(types.get("33")));
        assertTrue(PermInitServiceHelper.checkBaseDataTreeContainsSub(types.get("31")));
        assertFalse(PermInitServiceHelper.checkBaseDataTreeContainsSub(Pair.of("orgteam", "list")));
        assertFalse(PermInitServiceHelper.checkBaseDataTreeContainsSub(null));
        // Any right text containing "<包含" counts as including sub-levels.
        assertTrue(PermInitServiceHelper.isRightContainsSub("A<包含"));
        assertFalse(PermInitServiceHelper.isRightContainsSub("A"));

        // This bare entry row is the dimension row for getOrgInfo and later receives the operator
        // fields.
        DynamicObject dimRow = new DynamicObject(new DynamicObjectType("entry"));
        // The third orgrange element has no fbasedataid and is expected to be skipped.
        DataStore.loadJson("{hrcs_x:[{id:1,orgrange:[{fbasedataid:{id:100,name:'组织一'}},{fbasedataid:{id:101,name:'组织二'}},{other:1}]}]}");
        DynamicObject holder = DataStore.tables().get("hrcs_x").get(0);
        // The JSON maps org id to a flag: "1" appends <包含下级> to the name, "0" leaves it bare, and
        // names are joined with ";".
        assertEquals("组织一<包含下级>;组织二", PermInitServiceHelper.getOrgInfo(dimRow,
                holder.getDynamicObjectCollection("orgrange"), "{\"100\":\"1\",\"101\":\"0\"}"));
        // Empty flag text yields an empty string.
        assertEquals("", PermInitServiceHelper.getOrgInfo(dimRow, holder.getDynamicObjectCollection("orgrange"), ""));

        // Parts are joined with "_", and a null part is written as "null"; with no parts the
        // result is "".
        assertEquals("1001_r1_null", PermInitServiceHelper.joinToKey(1001L, "r1", null));
        assertEquals("", PermInitServiceHelper.joinToKey());
        // The current user id becomes both creator and modifier.
        RequestContext.get().setCurrUserId(7L);
        PermInitServiceHelper.setOperatorAndDate(dimRow);
        assertEquals(7L, dimRow.getLong("creator"));
        assertEquals(7L, dimRow.getLong("modifier"));
        // Both timestamps are expected to be the very same Date instance.
        assertSame(dimRow.getDate("createtime"), dimRow.getDate("modifytime"));
    }
}
