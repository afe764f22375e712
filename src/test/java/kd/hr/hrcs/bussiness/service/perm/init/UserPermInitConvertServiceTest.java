/*
 * Tests UserPermInitConvertService.convertRecord, which turns a waiting permission-initialisation
 * record into role assignments and their data ranges. Each test clears the in-memory DataStore and
 * seeds two perm files, a role range of R2 and two dimensions. It then loads one record built by
 * record(), converts it, and reads the resulting tables through rows() and relat(). The first test
 * checks everything one conversion writes, and that converting again or converting an unknown id
 * returns false. The second checks that a record whose field row fails writes nothing and stays
 * waiting.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;

class UserPermInitConvertServiceTest {

    /**
     * Holds user 11, perm-file org 100 and role R1 with bare "_" keys; record() prefixes them per
     * entry type, so "{dim" + USER_R1.replace(",_", ",dim_") gives
     * "{dim_user:{id:11},dim_fileorg:{id:100},dim_role:{id:'R1'}".
     */
    private static final String USER_R1 = "_user:{id:11},_fileorg:{id:100},_role:{id:'R1'}";

    @BeforeEach
    void setUp() {
        // Clears rows left by an earlier test; without this the size checks of two assignments
        // would count stale rows.
        DataStore.clear();
        PermCommonUtil.setEnableValidateTime(true);
        RequestContext.get().setCurrUserId(99L);
        // Perm file 501 is user 11 in org 100, which the R1 assignment must resolve to. Dimension
        // 9 is a tree-shown base-data dimension and 8 an enum one, so only dimension 9 keeps its
        // containssub flag.
        DataStore.loadJson("{hrcs_userpermfile:[{id:501,user:{id:11},org:{id:100}},{id:502,user:{id:12},org:{id:100}}],"
                + "hrcs_rolebu:[{id:1,role:{id:'R2'},hrbucafunc:{id:70},org:{id:200}}],"
                + "hrcs_dimension:[{id:9,datasource:'basedata',showtype:'tree'},{id:8,datasource:'enum'}]}");
    }

    @Test
    void recordBecomesRoleAssignmentsOnceAndIsMarkedConverted() {
        DataStore.loadJson(record(7, "'app1'"));

        assertTrue(UserPermInitConvertService.convertRecord(7L));

        // There is one assignment per userdimentry row: the custom R1 row of user 11 and the
        // role-range R2 row of user 12.
        assertEquals(2, rows("hrcs_userrolerelat").size());
        DynamicObject custom = relat("R1");
        // Source type "3" and initrecord 7 tie the assignment back to the record it came from.
        assertEquals("3", custom.getString("sourcetype"));
        assertEquals(7L, custom.getLong("initrecord"));
        assertEquals("1", custom.getString("customenable"));
        assertEquals(501L, custom.getLong("permfile"));
        // R2 was loaded with dim_customenable false, so its range follows the role range seeded in
        // setUp.
        assertEquals("0", relat("R2").getString("customenable"));
        List<DynamicObject> dimValues = rows("hrcs_userroledimgrp").get(0).getDynamicObjectCollection("entry");
        DynamicObject tree = dimValues.stream().filter(row -> row.getLong("dimension") == 9L).findFirst().get();
        assertEquals("D1", tree.getString("dimval"));
        assertTrue(tree.getBoolean("containssub"));
        // The record set containssub true on the enum dimension 8 too, but the converted value
        // must drop it.
        assertFalse(dimValues.stream().filter(row -> row.getLong("dimension") == 8L).findFirst().get().getBoolean("containssub"));
        DynamicObject dataRule = rows("hrcs_userdatarule").get(0);
        assertEquals(301L, dataRule.getDynamicObjectCollection("dataruleentry").get(0).getLong("datarule"));
        assertEquals("bos_org", dataRule.getDynamicObjectCollection("bddataruleentry").get(0).getString("propentnum"));
        DynamicObject field = rows("hrcs_userfield").get(0).getDynamicObjectCollection("entryentity").get(0);
        // field_canwrite false in the record becomes a write ban on the saved field rule.
        assertTrue(field.getBoolean("isbanwrite"));
        // The permission log names the field by its display text, not by the propkey gender.
        assertTrue(rows("hrcs_permlog").stream().anyMatch(log -> log.getString("afteropdata").contains("\"fieldName\":\"性别\"")));
        assertEquals("1", rows("hrcs_perminitrecord").get(0).getString("dealstatus"));

        // Once the record is marked converted, a second call returns false and adds no rows; an id
        // with no record also returns false.
        assertFalse(UserPermInitConvertService.convertRecord(7L));
        assertEquals(2, rows("hrcs_userrolerelat").size());
        assertFalse(UserPermInitConvertService.convertRecord(404L));
    }

    @Test
    void aFailedAssignmentLeavesTheRecordWaiting() {
        // fieldApp "null" leaves the field row without an app, which makes this conversion fail.
        DataStore.loadJson(record(8, "null"));

        assertFalse(UserPermInitConvertService.convertRecord(8L));

        assertEquals("0", rows("hrcs_perminitrecord").get(0).getString("dealstatus"));
        assertTrue(rows("hrcs_userrolerelat").isEmpty());
        // The field table must not exist at all (null rather than empty), so the failure stops
        // before anything is saved.
        assertNull(DataStore.tables().get("hrcs_userfield"));
    }

    /** A record waiting for conversion: a custom row of R1 and a role-range row of R2, with rule, base-data rule and field rows of R1. */
    private static String record(long id, String fieldApp) {
        // The custom R1 row carries org 100 with subordinates and two dimension values. The R2 row
        // has no range of its own, and the rule, base-data rule and field rows all reuse USER_R1
        // under their own prefix.
        return "{hrcs_perminitrecord:[{id:" + id + ",dealstatus:'0',userdimentry:[{dim" + USER_R1.replace(",_", ",dim_")
                + ",dim_bucafunc:{id:70},dim_customenable:true,dim_validstart:'2026-01-05',dim_validend:'2026-02-01',"
                + "dim_orgrange:[{fbasedataid_id:100}],dim_orgcontainssubstr:'{\"100\":\"1\"}',userdimvalueentry:["
                + "{dim_dimension:{id:9},dim_valtype:'1',dim_dimval:'D1',dim_containssub:true},"
                + "{dim_dimension:{id:8},dim_valtype:'1',dim_dimval:'M',dim_containssub:true}]},"
                + "{dim_user:{id:12},dim_fileorg:{id:100},dim_role:{id:'R2'},dim_bucafunc:{id:70},dim_customenable:false,"
                + "dim_validstart:'2026-01-05',dim_validend:'2026-02-01'}],"
                + "userdataruleentry:[{dr" + USER_R1.replace(",_", ",dr_") + ",dr_app:{id:'app1'},dr_entitytype:{number:'hrpi_person'},"
                + "dr_datarule:{id:301},dr_permitemmulti:[{fbasedataid_id:'item1'}]}],"
                + "userbdentry:[{bd" + USER_R1.replace(",_", ",bd_") + ",bd_app:{id:'app1'},bd_entitytype:{number:'hrpi_person'},"
                + "bd_propkey:'org',bd_propentnum:'bos_org',bd_datarule:{id:302}}],"
                + "userfieldentry:[{field" + USER_R1.replace(",_", ",field_") + ",field_app:{id:" + fieldApp + "},"
                + "field_entitytype:{number:'hrpi_person'},field_propkey:'gender',field_canread:true,field_canwrite:false}]}]}";
    }

    private static DynamicObject relat(String roleId) {
        // get() throws when no assignment has that role, which fails the test.
        return rows("hrcs_userrolerelat").stream().filter(row -> roleId.equals(row.getString("role"))).findFirst().get();
    }

    private static List<DynamicObject> rows(String entity) {
        // An entity with no table yields an empty list, so checks on it see zero rows instead of a
        // null.
        return DataStore.tables().getOrDefault(entity, Collections.emptyList());
    }
}
