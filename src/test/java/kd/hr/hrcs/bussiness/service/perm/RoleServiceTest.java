/*
 * Exercises static RoleService helpers. It finds the HR business units of an assigned role
 * relation and their roots, and keeps the selected business type in a PageCache. It also caches
 * org dimension ids and opens F7 pickers on a FormView, decides HR admin and admin rights per
 * user, and writes operation logs either to the log service or to a caller's list. setUp clears
 * DataStore and makes user 11 current. Later checks rely on that: logs carry user id 11, and the
 * admin loop starts from 11.
 */
package kd.hr.hrcs.bussiness.service.perm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.KeptLogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hrcs.bussiness.service.perm.common.RoleAssignService;

class RoleServiceTest {

    /**
     * An empty plugin, passed only as the owner of the pickers' close callbacks.
     */
    private static final IFormPlugin PLUGIN = new IFormPlugin() {
    };

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(11L);
    }

    @Test
    void hrBusinessUnitsOfARelationAndTheirRoots() {
        // A relation assigned with two orgs of business type 70, beside a row of another relation.
        DataStore.loadJson("{\"hrcs_userpermfile\":[{\"id\":501,\"user\":{\"id\":11}}],"
                + "\"hrcs_userrole\":[{\"id\":3,\"org\":300,\"includesuborg\":true,\"bucafunc\":71,\"userrolerealt\":901}]}");
        // Relation for perm file 501 and role R1, created by user 11.
        UserRoleAssignParam param = new UserRoleAssignParam(501L, "R1", null, null, 11L);
        param.setCustomData(true);
        param.getAssignSource().setSourceType("1");
        UserBucaPermDataParam buca = new UserBucaPermDataParam();
        buca.setBucaId(70L);
        // The LinkedHashMap keeps orgs 100 and 200 in insertion order; each value is that org's
        // include-suborg flag.
        buca.setOrgInfos(new LinkedHashMap<>());
        buca.getOrgInfos().put(100L, true);
        buca.getOrgInfos().put(200L, false);
        param.getDataRangeParam().getBucaPermData().put(70L, buca);
        // The batch save fills the relation id that queryUserHrBu reads from the assign source
        // below.
        assertEquals("true", RoleAssignService.roleAssignUserBatch(Collections.singletonList(param)).get("success"));
        // The hmp tables are emptied and refilled so queryHrBuca sees only these rows.
        DB.execute(DBRoute.of("hmp"), "delete from t_hbss_hrbuca");
        DB.execute(DBRoute.of("hmp"), "delete from t_hbss_hrbucafunc");
        DB.execute(DBRoute.of("hmp"), "insert into t_hbss_hrbucafunc values (70)");
        // Only rows 20 and 21 appear in the expected roots. Rows 22, 23 and 24 each differ from
        // them in one column: the fourth, the fifth and the third.
        DB.execute(DBRoute.of("hmp"), "insert into t_hbss_hrbuca values (20, 0, 70, 'C', '1'), (21, 20, 70, 'C', '1'),"
                + " (22, 0, 70, 'A', '1'), (23, 0, 70, 'C', '0'), (24, 0, 71, 'C', '1')");

        // Units are keyed "bucaId@orgId". The preloaded hrcs_userrole row of relation 901 is not
        // returned, so only 70@100 and 70@200 appear.
        Map<String, List<Map<String, Object>>> units = RoleService.queryUserHrBu(param.getAssignSource().getRelateId());
        assertEquals(2, units.size());
        Map<String, Object> unit = units.get("70@100").get(0);
        assertEquals(100L, ((Number) unit.get("org")).longValue());
        // The include-suborg flags true and false come back as "1" and "0".
        assertEquals("1", unit.get("containssub"));
        assertEquals("70@100", unit.get("hrbuca"));
        assertEquals("0", units.get("70@200").get(0).get("containssub"));

        // Each key is "70@" plus the unit id, mapped to its root: 21's parent is 20, so both 20
        // and 21 map to "20".
        Map<String, String> roots = new HashMap<>();
        roots.put("70@20", "20");
        roots.put("70@21", "20");
        assertEquals(roots, RoleService.queryHrBuca());
    }

    @Test
    void selectedBusinessTypeInThePageCache() {
        PageCache cache = new PageCache();
        assertTrue(RoleService.getSelectBuFunc(cache).isEmpty());
        RoleService.addHRBUCace("k1", cache);
        RoleService.addHRBUCace("k2", cache);
        // Only the last non-empty key is kept: after k1, k2 and "", the selection is just k2, and
        // the blank key changes nothing.
        RoleService.addHRBUCace("", cache);
        assertEquals(Collections.singleton("k2"), RoleService.getSelectBuFunc(cache));
        assertEquals("k2", cache.get("hr.businessType"));
        // Removing a key that is not the current one leaves the selection as it is.
        RoleService.removeHRBUCace("k1", cache);
        assertEquals("k2", cache.get("hr.businessType"));
        // Removing the current key clears both hr.businessType and hrequalsebuid; removing it
        // again is harmless.
        RoleService.removeHRBUCace("k2", cache);
        assertNull(cache.get("hr.businessType"));
        assertNull(cache.get("hrequalsebuid"));
        RoleService.removeHRBUCace("k2", cache);
        assertTrue(RoleService.getSelectBuFunc(cache).isEmpty());
    }

    @Test
    void orgDimensionsAndThePickers() {
        FormView view = new FormView("p1");
        // Before dimension ids are cached and with no team rows, the team picker only reports an
        // error and opens no form.
        RoleService.showOrgteamF7Form(view, PLUGIN);
        assertEquals("请设置项目团队维度", view.getErrorNotifications().get(0));
        assertTrue(view.getShownForms().isEmpty());

        DataStore.loadJson("{\"hrcs_dimension\":[{\"id\":1,\"number\":\"adminorg\"},{\"id\":2,\"number\":\"orgteam\"},"
                + "{\"id\":3,\"number\":\"position\"}]}");
        // getOrgDimension stores each dimension's id in the page cache under its number; adminorg
        // and orgteam are checked.
        RoleService.getOrgDimension(view);
        assertEquals("1", view.getPageCache().get("adminorg"));
        assertEquals("2", view.getPageCache().get("orgteam"));
        // Team 5 is saved and added to the entry, so the picker must exclude it.
        view.getDataEntity().getDynamicObjectCollection("orgteamentryentity").addNew()
                .set("orgteam", DataStore.save("haos_adminorgteam", team(5L, "1")));
        RoleService.showOrgteamF7Form(view, PLUGIN);

        ListShowParameter teams = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("haos_adminorgteam", teams.getBillFormId());
        assertEquals("bos_listf7", teams.getFormId());
        assertEquals("orgteam", teams.getCloseCallBack().getActionId());
        assertEquals(ShowType.Modal, teams.getOpenStyle().getShowType());
        assertTrue(teams.isMultiSelect() && teams.isHasRight() && !teams.isShowTitle());
        // The picker filter admits enabled teams not yet chosen: team 6 enabled passes, while
        // chosen team 5 and disabled team 6 fail.
        QFilter filter = teams.getListFilterParameter().getFilter();
        assertTrue(filter.test(team(6L, "1")));
        assertFalse(filter.test(team(5L, "1")));
        assertFalse(filter.test(team(6L, "0")));

        // The entity name doubles as the close-callback action id; false gives a single-select
        // list.
        RoleService.showF7Form(null, "bos_user", false, view, PLUGIN);
        ListShowParameter users = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("bos_user", users.getCloseCallBack().getActionId());
        assertFalse(users.isMultiSelect());
        // With a blank entity name only a message is shown and the shown-forms count stays at 2.
        RoleService.showF7Form(null, "", true, view, PLUGIN);
        assertEquals("实体名称未定义，请联系管理员。", view.getMessages().get(0));
        assertEquals(2, view.getShownForms().size());
    }

    private static DynamicObject team(long id, String enable) {
        DynamicObject team = new DynamicObject(new DynamicObjectType("haos_adminorgteam"));
        team.set("id", id);
        team.set("enable", enable);
        return team;
    }

    @Test
    void adminNeedsPlatformRightsAndAnHrAdminGroup() {
        // isHrAdmin needs admin scheme rows; with none loaded it throws IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, RoleService::isHrAdmin);
        DataStore.loadJson("{\"perm_adminscheme\":[{\"id\":4,\"enable\":\"0\"},{\"id\":5,\"enable\":\"1\"}],"
                + "\"bos_user\":[{\"id\":11,\"isadmin\":true},{\"id\":12,\"issuperuser\":true},{\"id\":13},{\"id\":14}],"
                + "\"hrcs_useradmingroup\":[{\"id\":1,\"user\":{\"id\":11},\"usergroup\":{\"id\":40,\"adminscheme\":{\"id\":5},"
                + "\"isdomain\":\"1\",\"domain\":{\"id\":1386267129346523136}}},"
                + "{\"id\":2,\"user\":{\"id\":12},\"usergroup\":{\"id\":40,\"adminscheme\":{\"id\":5},\"isdomain\":\"1\","
                + "\"domain\":{\"id\":1386267129346523136}}},"
                + "{\"id\":3,\"user\":{\"id\":13},\"usergroup\":{\"id\":1393280986623636480}},"
                + "{\"id\":4,\"user\":{\"id\":14},\"usergroup\":{\"id\":41,\"adminscheme\":{\"id\":4},\"isdomain\":\"1\","
                + "\"domain\":{\"id\":1386267129346523136}}}]}");
        // 11 admin, 12 super user, both in the domain group of the first enabled scheme; 13 only in the fixed group;
        // 14 in a group of a disabled scheme
        boolean[][] expected = {{true, true}, {true, true}, {true, false}, {false, false}};
        // Users 11 to 14 are made current in turn; each expected pair is {isHrAdmin, isAdmin}.
        // User 13 shows that the fixed group alone grants HR admin but not admin.
        for (int i = 0; i < expected.length; i++) {
            RequestContext.get().setCurrUserId(11L + i);
            assertEquals(expected[i][0], RoleService.isHrAdmin(), "user " + (11 + i));
            assertEquals(expected[i][1], RoleService.isAdmin(), "user " + (11 + i));
        }
    }

    @Test
    void operationLogsGoToTheLogServiceOrTheCallersList() {
        // App number hrcs maps to id APP1, which is the bizAppID logged for a view opened under
        // app hrcs.
        DataStore.loadJson("{\"bos_bizapp\":[{\"id\":\"APP1\",\"number\":\"hrcs\"}]}");
        KeptLogService service = (KeptLogService) ServiceFactory.getService(ILogService.class);
        // The log service is shared, so only logs appended after this count are inspected.
        int kept = service.getLogs().size();
        FormView view = new FormView("p1");
        view.getFormShowParameter().setAppId("hrcs");
        FormOperate operate = new FormOperate();
        operate.setEntityId("hrcs_role");
        operate.setView(view);
        operate.setOperateKey("save");
        LocaleString name = new LocaleString();
        name.put("en_US", "Save");
        name.put("zh_CN", "保存");
        operate.setOperateName(name);

        // Logging before the operation takes key, zh_CN name and entity from the operate, the app
        // from the view, user 11, and records status 1.
        RoleService.commonWriteLogBeforeDoOp(new BeforeDoOperationEventArgs(operate));
        // The false flag becomes status 0, and app id "a" is logged as passed.
        RoleService.commonWriteLogNoOpKey("delete", new MultiLangEnumBridge("删除", "k1", "p"), false, "hrcs_role", "a");
        List<OpLogAppInfo> logs = service.getLogs().subList(kept, kept + 2);
        assertEquals("save 保存 hrcs_role APP1 11 1", text(logs.get(0)));
        assertEquals("delete 删除 hrcs_role a 11 0", text(logs.get(1)));

        List<OpLogAppInfo> own = new ArrayList<>();
        // These two variants append to the caller's list instead; the service count checked last
        // is unchanged.
        RoleService.addLogWithOpKey("k", "n", false, "e", "a", own, "d1");
        RoleService.addLogNoOpKey("k2", new MultiLangEnumBridge("改", "k2", "p"), true, "e", "a", own, "d2");
        assertEquals("k n e a 11 0 d1", text(own.get(0)) + " " + own.get(0).getOpDescription());
        assertEquals("k2 改 e a 11 1 d2", text(own.get(1)) + " " + own.get(1).getOpDescription());
        assertEquals(kept + 2, service.getLogs().size());
    }

    /**
     * Joins opKey, opName, bizObjID, bizAppID, userID and status with spaces, in that order.
     */
    private static String text(OpLogAppInfo log) {
        return log.getOpKey() + " " + log.getOpName() + " " + log.getBizObjID() + " " + log.getBizAppID() + " "
                + log.getUserID() + " " + log.getStatus();
    }
}
