/*
 * Tests for RoleAssignLogBussinessHelper against the in-memory DataStore. setUp seeds a person row
 * and RoleLogHandlerTest.SEED, turns on time validation and permission logging, and sets the
 * current user to 99. One test stores two role assignments through RoleAssignService, rebuilds
 * their assignment params from the relation ids, and writes removal logs for them. The other test
 * checks single-row lookups, source-type and scheme resolution, org-range calculation and
 * data-rule display text.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.common.model.perm.AssignSource;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hrcs.bussiness.service.perm.common.RoleAssignService;
import kd.hr.hrcs.bussiness.service.perm.log.handler.RoleLogHandlerTest;
import kd.hr.hrcs.common.model.perm.dyna.DynaScheme;
import kd.hr.hrcs.common.model.perminit.OrgRangeBean;

class RoleAssignLogBussinessHelperTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        DataStore.loadJson("{hrpi_person:[{id:1,number:'A'}]}");
        PermCommonUtil.setEnableValidateTime(true);
        PermCommonUtil.setEnablePermLog(true);
        RequestContext.get().setCurrUserId(99L);
        DataStore.loadJson(RoleLogHandlerTest.SEED);
    }

    /** Assigns the custom R1 param (perm file 501) and a role-range R2 param (502); gives their relation ids. */
    private static List<Long> assign() {
        UserRoleAssignParam custom = RoleLogHandlerTest.customParam();
        // This param has no custom ranges, so its data range comes from the role rather than the
        // perm file.
        UserRoleAssignParam byRole = new UserRoleAssignParam(502L, "R2", null, null, 99L);
        byRole.getAssignSource().setObType("userRoleAdd");
        byRole.getAssignSource().setPageSource("hrcs_userassignrole");
        // The relation ids are read only after this call, which sets them on each param's assign
        // source.
        assertEquals("true", RoleAssignService.roleAssignUserBatch(Arrays.asList(custom, byRole)).get("success"));
        return Arrays.asList(custom.getAssignSource().getRelateId(), byRole.getAssignSource().getRelateId());
    }

    @Test
    void removalLogsOfStoredRelations() {
        List<Long> relates = assign();
        // The LinkedHashSet keeps the relation order, so params come back custom first, then
        // role-range.
        ArrayList<UserRoleAssignParam> params = RoleAssignLogBussinessHelper.getUserRoleAssignParams(
                new LinkedHashSet<>(relates));
        assertEquals(2, params.size());
        UserRoleAssignParam custom = params.get(0);
        assertTrue(custom.isCustomData());
        assertEquals(relates.get(0), custom.getAssignSource().getRelateId());
        // The rebuilt custom param keeps org 100 under buca func 70 with include-sub set.
        assertTrue(custom.getDataRangeParam().getBucaPermData().get(70L).getOrgInfos().get(100L));
        UserRoleAssignParam byRole = params.get(1);
        assertFalse(byRole.isCustomData());
        assertEquals("R2", byRole.getRoleId());
        assertEquals(502L, (long) byRole.getPermFileId());
        // The role-range assignment is expected to carry source type "1".
        assertEquals("1", byRole.getAssignSource().getSourceType());

        RoleAssignLogBussinessHelper.savePermLogs(params, "hrcs_rolememassign");

        List<DynamicObject> logs = DataStore.tables().get("hrcs_permlog");
        // The first two rows come from the assignment; the two removal rows follow in param order.
        assertEquals(4, logs.size());
        DynamicObject removal = logs.get(2);
        // Log type 1060, with a before-op snapshot whose obType is userRoleDelete, marks a
        // removal.
        assertEquals(1060L, removal.getLong("logtype"));
        assertTrue(removal.getString("beforeopdata").contains("\"obType\":\"userRoleDelete\""));
        assertTrue(removal.getBoolean("hashandle"));
        assertEquals("删除“张三”的“角色一”角色。", removal.getString("description"));
        assertEquals("删除“李四”的“角色二”角色。", logs.get(3).getString("description"));

        HashMap<Long, DynaScheme> schemes = new HashMap<>();
        // Each scheme is keyed by a relation id, so each param must take the scheme name and id of
        // its own relation.
        schemes.put(relates.get(0), new DynaScheme(9L, "方案二"));
        schemes.put(relates.get(1), new DynaScheme(8L, "方案一"));
        ArrayList<UserRoleAssignParam> bySchemes = RoleAssignLogBussinessHelper.getUserRoleAssignParamsBySchem(
                new LinkedHashSet<>(relates), schemes);
        assertEquals("方案二", bySchemes.get(0).getAssignSource().getSchemeName());
        assertEquals(9L, (long) bySchemes.get(0).getAssignSource().getSchemeId());
        assertEquals("方案一", bySchemes.get(1).getAssignSource().getSchemeName());
        assertEquals(8L, (long) bySchemes.get(1).getAssignSource().getSchemeId());
    }

    @Test
    void lookupAndFormatHelpers() {
        // Relation 901 comes from init record 7 (source "3"), 902 from scheme 8 (source "4"), and
        // 903 is source "1" with neither.
        DataStore.loadJson("{\"hrcs_role\":[{\"id\":\"R1\",\"number\":\"HR001\"}],"
                + "\"hrcs_perminitrecord\":[{\"id\":7,\"name\":{\"zh_CN\":\"初始化单一\"}}],"
                + "\"hrcs_userrolerelat\":[{\"id\":901,\"sourcetype\":\"3\",\"initrecord\":7},"
                + "{\"id\":902,\"sourcetype\":\"4\",\"scheme\":8},{\"id\":903,\"sourcetype\":\"1\"}]}");
        assertEquals("总部", RoleAssignLogBussinessHelper.getPermFile(501L).getString("org.name"));
        // An unknown perm file id gives null rather than an exception.
        assertNull(RoleAssignLogBussinessHelper.getPermFile(599L));
        assertEquals(11L, RoleAssignLogBussinessHelper.getUserByPermFile(501L).getLong("id"));
        assertNull(RoleAssignLogBussinessHelper.getUserByPermFile(599L));
        assertEquals("角色一", RoleAssignLogBussinessHelper.getRoleById("R1").getString("name"));
        assertEquals("HR001", RoleAssignLogBussinessHelper.getHrcsRoleById("R1").getString("number"));
        assertNull(RoleAssignLogBussinessHelper.getRoleById("R9"));
        assertEquals("3", RoleAssignLogBussinessHelper.getRoleAssignRelate(901L).getString("sourcetype"));

        Map<Long, DynaScheme> schemes = new HashMap<>();
        schemes.put(903L, new DynaScheme(5L, "方案五"));
        schemes.put(902L, new DynaScheme(6L, "方案六"));
        // Each string reads "sourceType schemeName initRecordId schemeId": 901 takes its init
        // record name, 902 keeps its stored scheme 8 (方案一) over the map's 6, and 903 gets scheme 5
        // from the map.
        String[] expected = {"3 初始化单一 7 null", "4 方案一 null 8", "1 方案五 null 5"};
        for (int i = 0; i < expected.length; i++) {
            AssignSource source = new AssignSource();
            // With i from 0 to 2 the relation id runs 901, 902, 903.
            RoleAssignLogBussinessHelper.setSourceTypeAndSchemeName(source, 901L + i, new HashMap<>(schemes));
            assertEquals(expected[i], source.getSourceType() + " " + source.getSchemeName() + " "
                    + source.getInitRecordId() + " " + source.getSchemeId());
            AssignSource plain = new AssignSource();
            RoleAssignLogBussinessHelper.setSourceTypeAndSchemeName(plain, 901L + i);
            // Without the map, the names for 901 and 902 match, but 903 gets none, since only the
            // map supplied it.
            assertEquals(i < 2 ? source.getSchemeName() : null, plain.getSchemeName());
        }

        UserRoleAssignParam byRole = new UserRoleAssignParam(502L, "R2", null, null, 99L);
        // The role-range param yields org 200 under buca func 71 without sub-levels.
        Map<Long, List<OrgRangeBean>> roleOrgs = RoleAssignLogBussinessHelper.calUserOrgs(byRole);
        assertEquals(200L, (long) roleOrgs.get(71L).get(0).getOrgId());
        assertFalse(roleOrgs.get(71L).get(0).getIncludeSub());
        Map<Long, List<OrgRangeBean>> customOrgs = RoleAssignLogBussinessHelper.calUserOrgs(
                RoleLogHandlerTest.customParam());
        assertEquals(100L, (long) customOrgs.get(70L).get(0).getOrgId());
        // The custom param yields org 100 under buca func 70 with sub-levels.
        assertTrue(customOrgs.get(70L).get(0).getIncludeSub());

        // Each filter row renders as "field operator value", with = as 等于 and like as 包含; logic
        // '1' joins it to the next row with 或者.
        assertEquals("creator 等于 当前用户 或者 number 包含 A", RoleAssignLogBussinessHelper.getDataRuleDisplayText(
                "{'filterRow':[{'fieldName':'creator','compareType':'=','value':[{'value':'当前用户'}],'logic':'1'},"
                        + "{'fieldName':'number','compareType':'like','value':[{'value':'A'}]}]}", "hrpi_person"));
        // An empty filter row list renders as "".
        assertEquals("", RoleAssignLogBussinessHelper.getDataRuleDisplayText("{'filterRow':[]}", "hrpi_person"));
    }
}
