/*
 * Checks that RoleAssignLogServiceHelper.roleAssignPermLog appends one log object to a
 * caller-supplied collection for each role assignment operation it is asked to log. The log type,
 * button name, operator and entity type of each log are chosen from the operation type and the
 * page source. The assignment parameter is serialized as JSON into the before-data of a delete and
 * into the after-data of every other operation. The helper writes nothing to the hrcs_permlog
 * table, and it skips the call when permission logging is off or a delete has no before-data. A
 * second test checks that getDynaSchemeName reads the Chinese scheme name.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;

class RoleAssignLogServiceHelperTest {

    @BeforeEach
    void setUp() {
        // Tables are cleared so that the absent-table check on hrcs_permlog holds, and current
        // user 99 is the operator expected for page-driven rows.
        DataStore.clear();
        PermCommonUtil.setEnablePermLog(true);
        RequestContext.get().setCurrUserId(99L);
    }

    /**
     * The last constructor argument, 77, is what the mservice rows expect as operator, while page
     * rows expect the current user 99.
     */
    private static UserRoleAssignParam param(String pageSource) {
        UserRoleAssignParam param = new UserRoleAssignParam(501L, "R1", null, null, 77L);
        param.getAssignSource().setPageSource(pageSource);
        return param;
    }

    @Test
    void rawLogPerOperationAndPageSource() {
        // Each row holds the operation type, page source, expected logtype, expected opbtnname and
        // expected operator. A null operator (dynaPerm rows) also means no entity type is
        // expected, and so does an mservice page source.
        Object[][] cases = {
            {"userRoleAdd", "hrcs_userassignrole", 2010L, "新增", 99L},
            {"userRoleAdd", "hrcs_rolememassign", 1050L, "新增", 99L},
            {"userRoleAdd", "mservice", 2090L, null, 77L},
            {"userRoleAdd", "dynaPerm", 2060L, "新增", null},
            {"userRoleModify", "hrcs_userassignrole", 2010L, "新增", 99L},
            {"userRoleModify", "hrcs_rolememassign", 1050L, "新增", 99L},
            {"userRoleDelete", "hrcs_userassignrole", 2030L, "删除", 99L},
            {"userRoleDelete", "hrcs_rolememassign", 1060L, "删除", 99L},
            {"userRoleDelete", "mservice", 2095L, null, 77L},
            {"userRoleDelete", "dynaPerm", 2065L, "删除", null},
            {"userRoleDelete", "dynaPermScheme_cancel", 2066L, "删除", null},
            {"userRoleCopy", "hrcs_userassignrole", 2015L, "复制", 99L},
            {"userRoleInit", "hrcs_perminitrecord", 2020L, "检测并初始化完成。", 99L}};
        DynamicObjectCollection logs = new DynamicObjectCollection();
        for (int i = 0; i < cases.length; i++) {
            String opType = (String) cases[i][0];
            // Deletes pass the parameter as before-data with null after-data; other operations
            // pass an empty parameter before and the real one after.
            boolean delete = "userRoleDelete".equals(opType);
            UserRoleAssignParam param = param((String) cases[i][1]);
            // The index i is the fourth argument and comes back as the number's three-digit tail,
            // e.g. i = 7 gives "007" from position 14 of a 17-character number.
            RoleAssignLogServiceHelper.roleAssignPermLog(opType, delete ? param : new UserRoleAssignParam(),
                    delete ? null : param, i, logs);
            DynamicObject log = logs.get(i);
            String label = opType + " " + cases[i][1];
            assertEquals(cases[i][2], log.get("logtype"), label);
            assertEquals(cases[i][3], log.get("opbtnname"), label);
            assertEquals(cases[i][4], log.get("operator"), label);
            DynamicObjectType entityType = (DynamicObjectType) log.get("opentitytype");
            // For page-driven rows the log's entity type must be named after the page source
            // itself, e.g. hrcs_rolememassign.
            assertEquals(cases[i][4] == null || "mservice".equals(cases[i][1]) ? null : cases[i][1],
                    entityType == null ? null : entityType.getName(), label);
            assertEquals(String.format("%03d", i), log.getString("number").substring(14), label);
            assertEquals("web", log.getString("clienttype"));
            // The JSON is read back into a parameter, so the page source must survive
            // serialization.
            UserRoleAssignParam stored = SerializationUtils.fromJsonString(
                    log.getString(delete ? "beforeopdata" : "afteropdata"), UserRoleAssignParam.class);
            assertEquals(cases[i][1], stored.getAssignSource().getPageSource(), label);
        }
        // Row 6 is a delete, so its null after-data is serialized as the text "null".
        assertEquals("null", logs.get(6).getString("afteropdata"));
        assertEquals(17, logs.get(0).getString("number").length());
        assertNull(DataStore.tables().get("hrcs_permlog"));

        // A delete without before-data, then an add made after logging is switched off, must both
        // leave the collection at one entry per case row.
        RoleAssignLogServiceHelper.roleAssignPermLog("userRoleDelete", null, param("mservice"), 0, logs);
        PermCommonUtil.setEnablePermLog(false);
        RoleAssignLogServiceHelper.roleAssignPermLog("userRoleAdd", new UserRoleAssignParam(),
                param("hrcs_userassignrole"), 0, logs);
        assertEquals(cases.length, logs.size());
    }

    @Test
    void dynamicSchemeName() {
        // The name is stored as a localized map, and the helper is expected to return its zh_CN
        // text.
        DataStore.loadJson("{\"hrcs_dynascheme\":[{\"id\":8,\"name\":{\"zh_CN\":\"方案一\",\"en_US\":\"Scheme 1\"}}]}");
        assertEquals("方案一", RoleAssignLogServiceHelper.getDynaSchemeName(8L));
    }
}
