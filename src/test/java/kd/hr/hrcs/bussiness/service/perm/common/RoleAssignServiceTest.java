/*
 * Exercises batch role assignment against the in-memory DataStore. Each test seeds permission
 * files and role-organization rows, builds UserRoleAssignParam objects and passes them together to
 * RoleAssignService.roleAssignUserBatch. It then reads back every table the call writes. The
 * success test follows the data from the params into platform user-role rows, HR relation and
 * user-role rows, dimension, data-rule and field rows, and the permission log, all in input order.
 * The failure test checks that one bad param in the batch yields a FAIL response and leaves all
 * seven tables empty.
 */
package kd.hr.hrcs.bussiness.service.perm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.model.perm.DimGroupParam;
import kd.hr.hbp.common.model.perm.DimValueParam;
import kd.hr.hbp.common.model.perm.EntityBdDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityFieldPermParam;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;

class RoleAssignServiceTest {

    @BeforeEach
    void setUp() {
        // Tables persist in the shared DataStore across tests, so it is cleared before reseeding.
        // Both switches are set again here because the failure test turns time validation off.
        DataStore.clear();
        PermCommonUtil.setEnableValidateTime(true);
        PermCommonUtil.setEnablePermLog(true);
        // User 99 is expected later as the modifier on the written data-rule row.
        RequestContext.get().setCurrUserId(99L);
        // Permission file 501 belongs to user 11 and 502 to user 12. Role R2 maps to bucafunc 70
        // under org 200 with sub-orgs, and R3 to bucafunc 71 under org 300. The by-role param in
        // the success test is expected to take its org from this data.
        DataStore.loadJson("{\"hrcs_userpermfile\":[{\"id\":501,\"user\":{\"id\":11}},{\"id\":502,\"user\":{\"id\":12}}],"
                + "\"hrcs_rolebu\":[{\"id\":1,\"role\":{\"id\":\"R2\"},\"hrbucafunc\":{\"id\":70},\"org\":{\"id\":200},"
                + "\"containssub\":true},{\"id\":2,\"role\":{\"id\":\"R3\"},\"hrbucafunc\":{\"id\":71},\"org\":{\"id\":300}}]}");
    }

    /** A custom param with org, dimension, rule, base-data rule and field data, for permission file 501 and role R1. */
    static UserRoleAssignParam customParam(String pageSource) {
        UserRoleAssignParam param = new UserRoleAssignParam(501L, "R1", date("2026-01-05 10:00:00"),
                date("2026-02-01 08:00:00"), 99L);
        param.setCustomData(true);
        param.getAssignSource().setObType("userRoleAdd");
        param.getAssignSource().setPageSource(pageSource);
        param.getAssignSource().setSourceType("1");
        UserBucaPermDataParam buca = new UserBucaPermDataParam();
        buca.setBucaId(70L);
        // Org 100 mapped to true is expected back as a platform row for org 100 with includesuborg
        // set.
        buca.setOrgInfos(Collections.singletonMap(100L, true));
        DimValueParam value = new DimValueParam(false, "D1", true, false, null);
        value.setValType("1");
        value.setDynaCondId(0L);
        Map<Long, List<DimValueParam>> dims = new HashMap<>();
        dims.put(9L, Collections.singletonList(value));
        buca.getUserDimGroupData().add(new DimGroupParam(dims));
        // The buca entry is keyed by the same id 70 it carries, and that id is expected as the
        // bucafunc of the custom user-role row.
        param.getDataRangeParam().getBucaPermData().put(70L, buca);
        param.getDataRangeParam().getDataRuleParams().add(new EntityDataRuleParam("app1", "hrpi_person", "item1", 301L));
        param.getDataRangeParam().getBdDataRuleParams().add(
                new EntityBdDataRuleParam("app1", "hrpi_person", "org", "bos_org", 302L));
        param.getDataRangeParam().getFieldPermParams().add(
                new EntityFieldPermParam("app1", "hrpi_person", "phone", true, false));
        return param;
    }

    /**
     * Parses the text with fastjson's type conversion, so expected values and parameter dates are
     * built the same way.
     */
    static Date date(String text) {
        return TypeUtils.castToDate(text);
    }

    static List<DynamicObject> rows(String entity) {
        // Tables that were never written are absent from DataStore.tables, so this gives an empty
        // list instead of null. The emptiness checks in the failure test rely on that.
        return DataStore.tables().getOrDefault(entity, Collections.emptyList());
    }

    @Test
    void batchSavesPlatformAndHrRowsAndRawLogs() {
        UserRoleAssignParam custom = customParam("hrcs_userassignrole");
        // Null start and end times and no custom data, so this param relies on the seeded R2
        // role-organization row.
        UserRoleAssignParam byRole = new UserRoleAssignParam(502L, "R2", null, null, 99L);
        byRole.getAssignSource().setObType("userRoleAdd");
        byRole.getAssignSource().setPageSource("hrcs_rolememassign");
        byRole.getAssignSource().setSourceType("1");
        // The before param carries source type 4 and scheme 8, and the relation row for byRole is
        // expected to inherit both.
        UserRoleAssignParam before = new UserRoleAssignParam();
        before.getAssignSource().setSourceType("4");
        before.getAssignSource().setSchemeId(8L);
        byRole.setUserRoleAssignParamBefore(before);

        Map<String, Object> result = RoleAssignService.roleAssignUserBatch(Arrays.asList(custom, byRole));

        assertEquals("true", result.get("success"));
        assertEquals(EnumResponseCode.SUCCESS.getCode(), result.get("code"));
        List<DynamicObject> sys = rows("perm_userrole");
        assertEquals(2, sys.size());
        // Platform rows come out in the order of the input list, so index 0 belongs to the custom
        // param.
        DynamicObject sysCustom = sys.get(0);
        assertEquals(11L, sysCustom.getLong("user"));
        assertEquals(100L, sysCustom.getLong("org"));
        assertEquals("R1", sysCustom.getString("role"));
        assertTrue(sysCustom.getBoolean("includesuborg"));
        assertEquals("hr", sysCustom.getString("source"));
        // With time validation on, a start at 10:00 is expected to be truncated to midnight of
        // that day, and an end at 08:00 moved to 23:59:59.
        assertEquals(date("2026-01-05 00:00:00"), sysCustom.getDate("starttime"));
        assertEquals(date("2026-02-01 23:59:59"), sysCustom.getDate("endtime"));
        assertEquals(12L, sys.get(1).getLong("user"));
        // The by-role row takes user 12 from file 502 and org 200 from the seeded R2 row.
        assertEquals(200L, sys.get(1).getLong("org"));

        List<DynamicObject> relats = rows("hrcs_userrolerelat");
        assertEquals(2, relats.size());
        // The relation id ends up in the param's assign source, and the relation row uses it as
        // its own id.
        assertEquals(custom.getAssignSource().getRelateId(), (Long) relats.get(0).getLong("id"));
        assertEquals("1", relats.get(0).getString("customenable"));
        assertEquals("1", relats.get(0).getString("sourcetype"));
        // a source-type "1" param with a before param takes its source type and scheme
        assertEquals("0", relats.get(1).getString("customenable"));
        assertEquals("4", relats.get(1).getString("sourcetype"));
        assertEquals(8L, relats.get(1).getLong("scheme"));

        List<DynamicObject> userRoles = rows("hrcs_userrole");
        assertEquals(2, userRoles.size());
        // Each HR user-role row points at its platform row through userrolepf and at its relation
        // through userrolerealt.
        assertEquals(sysCustom.getString("id"), userRoles.get(0).getString("userrolepf"));
        assertEquals(custom.getAssignSource().getRelateId(), (Long) userRoles.get(0).getLong("userrolerealt"));
        assertEquals(70L, userRoles.get(0).getLong("bucafunc"));
        // Both rows show bucafunc 70: the custom row gets it from its buca data, the by-role row
        // from the seeded R2 row.
        assertEquals(70L, userRoles.get(1).getLong("bucafunc"));

        DynamicObject dimRow = rows("hrcs_userroledimgrp").get(0).getDynamicObjectCollection("entry").get(0);
        assertEquals(9L, dimRow.getLong("dimension"));
        assertEquals("D1", dimRow.getString("dimval"));
        assertTrue(dimRow.getBoolean("containssub"));
        DynamicObject dataRule = rows("hrcs_userdatarule").get(0);
        // Only the custom param carries rules, so one data-rule row holds both the rule entry and
        // the base-data rule entry.
        assertEquals(1, rows("hrcs_userdatarule").size());
        assertEquals(301L, dataRule.getDynamicObjectCollection("dataruleentry").get(0).getLong("datarule"));
        assertEquals("org", dataRule.getDynamicObjectCollection("bddataruleentry").get(0).getString("propkey"));
        assertTrue(dataRule.getDate("modifydatefield") != null);
        assertEquals(99L, dataRule.getLong("modifierfield"));
        DynamicObject field = rows("hrcs_userfield").get(0).getDynamicObjectCollection("entryentity").get(0);
        // The field param was built with true then false, and it is expected to be stored with
        // read not banned and write banned.
        assertFalse(field.getBoolean("isbanread"));
        assertTrue(field.getBoolean("isbanwrite"));

        List<DynamicObject> logs = rows("hrcs_permlog");
        assertEquals(2, logs.size());
        // There is one log per param, in input order, with log types 2010 and 1050 expected for
        // the custom and by-role params.
        assertEquals(2010L, logs.get(0).getLong("logtype"));
        assertEquals(1050L, logs.get(1).getLong("logtype"));
        // The log's afteropdata holds the param as JSON. Reading it back must keep the relate id,
        // the org flag and the dimension's containsSub.
        UserRoleAssignParam logged = SerializationUtils.fromJsonString(logs.get(0).getString("afteropdata"),
                UserRoleAssignParam.class);
        assertEquals(custom.getAssignSource().getRelateId(), logged.getAssignSource().getRelateId());
        assertTrue(logged.getDataRangeParam().getBucaPermData().get(70L).getOrgInfos().get(100L));
        assertTrue(logged.getDataRangeParam().getBucaPermData().get(70L).getUserDimGroupData().get(0)
                .getDimValuesMap().get(9L).get(0).isContainsSub());
    }

    @Test
    void failedHrSaveUndoesEverythingAndReportsFailure() {
        // Validation is off only for this test; setUp turns it back on.
        PermCommonUtil.setEnableValidateTime(false);
        UserRoleAssignParam custom = customParam("hrcs_userassignrole");
        // R3 is seeded with org 300 and bucafunc 71. The valid byRole param is listed first, so
        // the emptiness checks cover its rows as well as the failing param's.
        UserRoleAssignParam byRole = new UserRoleAssignParam(502L, "R3", null, null, 99L);
        // a field permission without an app cannot be keyed: the HR save fails after the relations were written
        custom.getDataRangeParam().getFieldPermParams().add(new EntityFieldPermParam(null, "hrpi_person", "x", true, true));

        Map<String, Object> result = RoleAssignService.roleAssignUserBatch(Arrays.asList(byRole, custom));

        assertEquals("false", result.get("success"));
        assertEquals(EnumResponseCode.FAIL.getCode(), result.get("code"));
        assertEquals("roleAssignUserBatch save to hmp error.", result.get("message"));
        assertNull(custom.getValidStart());
        // Each of the seven tables the success test reads must be empty. The entity name is the
        // assertion message, so a failing check names its table.
        for (String entity : new String[]{"perm_userrole", "hrcs_userrolerelat", "hrcs_userrole",
            "hrcs_userroledimgrp", "hrcs_userdatarule", "hrcs_userfield", "hrcs_permlog"}) {
            assertTrue(rows(entity).isEmpty(), entity);
        }
    }
}
