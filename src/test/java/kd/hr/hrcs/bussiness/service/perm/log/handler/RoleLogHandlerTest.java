/*
 * Tests how saved permission logs are expanded into readable entry rows. The rows cover base info,
 * org and business ranges, data rules, field rules, role functions, dimensions, openness and
 * affected users. setUp loads SEED, which supplies the names and numbers the log texts show, and
 * turns on validity checks and permission logging. The first test assigns R1 to perm file 501
 * through RoleAssignService, then changes that assignment via RoleAssignParamBuilder, and checks
 * the add and modify logs. The second writes removal logs directly through
 * RoleAssignLogServiceHelper. The third saves raw role add and delete logs whose opdata is role
 * JSON. customParam, log and rows are shared helpers.
 */
package kd.hr.hrcs.bussiness.service.perm.log.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.common.model.perm.DimGroupParam;
import kd.hr.hbp.common.model.perm.DimValueParam;
import kd.hr.hbp.common.model.perm.EntityBdDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityFieldPermParam;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hrcs.bussiness.md.FieldPermModel;
import kd.hr.hrcs.bussiness.md.UserRoleFieldPermInfo;
import kd.hr.hrcs.bussiness.service.perm.common.RoleAssignParamBuilder;
import kd.hr.hrcs.bussiness.service.perm.common.RoleAssignService;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.PermLogServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogServiceHelper;
import kd.hr.hrcs.common.constants.perm.RoleDataPermModel;

public class RoleLogHandlerTest {

    /** Users, orgs, perm files, roles, a dimension, data rules and a scheme that the log texts name. */
    public static final String SEED = "{\"bos_user\":[{\"id\":11,\"name\":{\"zh_CN\":\"张三\"},\"number\":\"U11\"},"
            + "{\"id\":12,\"name\":{\"zh_CN\":\"李四\"},\"number\":\"U12\"}],"
            + "\"bos_org\":[{\"id\":100,\"name\":{\"zh_CN\":\"总部\"}},{\"id\":200,\"name\":{\"zh_CN\":\"分部\"}}],"
            + "\"hrcs_userpermfile\":[{\"id\":501,\"user\":11,\"org\":100},{\"id\":502,\"user\":12,\"org\":200}],"
            + "\"perm_role\":[{\"id\":\"R1\",\"name\":{\"zh_CN\":\"角色一\"},\"number\":\"R001\"},"
            + "{\"id\":\"R2\",\"name\":{\"zh_CN\":\"角色二\"},\"number\":\"R002\"}],"
            + "\"hrcs_rolebu\":[{\"id\":1,\"role\":{\"id\":\"R2\"},\"hrbucafunc\":{\"id\":71},\"org\":{\"id\":200}}],"
            + "\"hrcs_dimension\":[{\"id\":9,\"number\":\"adminorg\",\"name\":\"行政组织\",\"entitytype\":\"bos_org\"}],"
            + "\"hrcs_dynascheme\":[{\"id\":8,\"name\":{\"zh_CN\":\"方案一\"}}],"
            + "\"hrcs_datarule\":[{\"id\":301,\"name\":\"本人数据\",\"entitynum\":{\"id\":\"hrpi_person\",\"number\":\"hrpi_person\"},"
            + "\"rule\":\"{'filterRow':[{'fieldName':'creator','compareType':'=','value':[{'value':'当前用户'}]}]}\"},"
            + "{\"id\":302,\"name\":\"全部组织\"}]}";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        DataStore.loadJson("{hrpi_person:[{id:1,number:'A'}]}");
        PermCommonUtil.setEnableValidateTime(true);
        // Without the perm-log switch no hrcs_permlog rows are written, and log() would find
        // nothing.
        PermCommonUtil.setEnablePermLog(true);
        RequestContext.get().setCurrUserId(99L);
        DataStore.loadJson(SEED);
    }

    /**
     * Builds a custom-range assignment of R1 to perm file 501, made by user 99 as a manual
     * "userRoleAdd" from the user-assign page with source type "1". Its range is bucafunc 70 on
     * org 100, one dimension group, data rule 301 on item1, base-data rule 302 on org and field
     * phone. Each part appears as one entry row in the add log.
     */
    public static UserRoleAssignParam customParam() {
        UserRoleAssignParam param = new UserRoleAssignParam(501L, "R1", TypeUtils.castToDate("2026-01-05"),
                TypeUtils.castToDate("2026-02-01"), 99L);
        param.setCustomData(true);
        param.getAssignSource().setObType("userRoleAdd");
        param.getAssignSource().setPageSource("hrcs_userassignrole");
        param.getAssignSource().setSourceType("1");
        UserBucaPermDataParam buca = new UserBucaPermDataParam();
        buca.setBucaId(70L);
        // The true flag includes sub-orgs, shown in the log as "总部（包含下级）".
        buca.setOrgInfos(Collections.singletonMap(100L, true));
        Map<Long, List<DimValueParam>> dims = new HashMap<>();
        // Value "200" is org 200 of SEED on the adminorg dimension 9, logged as "行政组织：分部".
        dims.put(9L, Collections.singletonList(new DimValueParam(false, "200", false, false, null)));
        buca.getUserDimGroupData().add(new DimGroupParam(dims));
        param.getDataRangeParam().getBucaPermData().put(70L, buca);
        param.getDataRangeParam().getDataRuleParams().add(new EntityDataRuleParam("app1", "hrpi_person", "item1", 301L));
        param.getDataRangeParam().getBdDataRuleParams().add(
                new EntityBdDataRuleParam("app1", "hrpi_person", "org", "bos_org", 302L));
        param.getDataRangeParam().getFieldPermParams().add(
                new EntityFieldPermParam("app1", "hrpi_person", "phone", true, false));
        return param;
    }

    static DynamicObject log(int index) {
        // The index follows save order: the first saved log is 0.
        return DataStore.tables().get("hrcs_permlog").get(index);
    }

    /** Each entry row as "column=value" of the given columns, joined by " | ". */
    static String rows(DynamicObject log, String entry, String... columns) {
        // Columns join with "," and rows with " | ", e.g. two rows give "a1,b1 | a2,b2". A null
        // value prints as "null" while an empty string prints as nothing, which is why some
        // expectations show "null" and others ",,".
        return log.getDynamicObjectCollection(entry).stream().map(row -> Arrays.stream(columns)
                .map(column -> row.getString(column)).collect(Collectors.joining(","))).collect(Collectors.joining(" | "));
    }

    @Test
    void addAndModifyLogsAreExpandedThroughTheTransHandler() {
        UserRoleAssignParam added = customParam();
        // The batch result reports success as the string "true", not a Boolean.
        assertEquals("true", RoleAssignService.roleAssignUserBatch(Collections.singletonList(added)).get("success"));

        DynamicObject addLog = log(0);
        // hashandle marks a log whose raw data was expanded into entry rows; influusernumber 1
        // counts the one user of perm file 501.
        assertTrue(addLog.getBoolean("hashandle"));
        assertEquals(1, addLog.getInt("influusernumber"));
        assertEquals("R001", addLog.getString("rolenumber"));
        assertEquals(501L, addLog.getLong("permfile"));
        assertEquals("将“R001 角色一”分配给“U11 张三”。", addLog.getString("description"));
        // Flattens all base-info after-values into one line; source type "1" shows as 手工分配 and
        // custom data as 自定义数据范围.
        assertEquals("U11, 张三, 总部, R001, 角色一, 手工分配, 自定义数据范围, 2026-01-05~2026-02-01",
                rows(addLog, "baseinfoentry", "baseinfo_afterdata").replace(" | ", ", "));
        // On an add, the first base-info row has an empty before-value and the description 新增.
        assertEquals("用户工号,,新增", rows(addLog, "baseinfoentry", "baseinfo_changefield", "baseinfo_beforedata",
                "baseinfo_description").split(" \\| ")[0]);
        assertEquals("70,,总部（包含下级）,新增", rows(addLog, "rangeorgentry", "rangeorg_bucafunc",
                "rangeorg_beforeorgs", "rangeorg_afterorgs", "rangeorg_description"));
        assertEquals("70,行政组织：分部", rows(addLog, "rangebizentry", "rangebiz_bucafunc", "rangebiz_afterbizdata"));
        // roledr_beforedr prints "null" because the added rule has no earlier one.
        assertEquals("item1,null,301,本人数据：creator 等于 当前用户", rows(addLog, "rangedrentry", "roledr_permitem",
                "roledr_beforedr", "roledr_afterdr", "roledr_afterdrdesc"));
        assertEquals("org,302,全部组织", rows(addLog, "rangebddrentry", "rolebddr_propkey", "rolebddr_afterdr",
                "rolebddr_afterdrdesc"));
        assertEquals("phone,查看：允许。\n编辑：不允许。", rows(addLog, "rangefieldentry", "rolefield_propkey",
                "rolefield_afterdata"));

        // The new range keeps bucafunc 70 but drops sub-orgs of org 100, adds no dimension group
        // or data rule, and bans both reading and writing phone.
        RoleDataPermModel model = new RoleDataPermModel();
        model.setHrBuCaFunc(70L);
        Map<String, Object> org = new HashMap<>();
        org.put("id", "100");
        org.put("includeSub", false);
        model.getOrgMap().put("100", org);
        FieldPermModel field = new FieldPermModel();
        field.setFiledNum("phone");
        field.setIsBanRead("1");
        field.setIsBanWrite("1");
        UserRoleFieldPermInfo fields = new UserRoleFieldPermInfo();
        fields.getFieldPermModelList().add(field);
        // The relate id from the first assignment makes this a change of that assignment rather
        // than a new one. Only the end of the validity range moves, and the field map is keyed
        // "app1@hrpi_person".
        List<UserRoleAssignParam> modified = RoleAssignParamBuilder.buildUserRoleAssignParams("R1", 501L,
                TypeUtils.castToDate("2026-01-05"), TypeUtils.castToDate("2026-03-01"), Collections.singletonList(model),
                Collections.singletonMap("app1@hrpi_person", fields), "userRoleModify",
                added.getAssignSource().getRelateId(), "hrcs_userassignrole");
        assertEquals("true", RoleAssignService.roleAssignUserBatch(modified).get("success"));

        DynamicObject modifyLog = log(1);
        assertTrue(modifyLog.getBoolean("hashandle"));
        assertEquals("修改“U11 张三”的“R001 角色一”角色分配。", modifyLog.getString("description"));
        // Only the validity row changed among the base-info fields, so it is the sole base-info
        // row.
        assertEquals("有效期,2026-01-05~2026-02-01,2026-01-05~2026-03-01,修改", rows(modifyLog, "baseinfoentry",
                "baseinfo_changefield", "baseinfo_beforedata", "baseinfo_afterdata", "baseinfo_description"));
        assertEquals("总部（包含下级）,总部,修改", rows(modifyLog, "rangeorgentry", "rangeorg_beforeorgs",
                "rangeorg_afterorgs", "rangeorg_description"));
        // The dimension group and data rule given on add are absent now, so each is logged as 删除
        // with an empty or "null" after-value.
        assertEquals("行政组织：分部,,删除", rows(modifyLog, "rangebizentry", "rangebiz_beforebizdata",
                "rangebiz_afterbizdata", "rangebiz_description"));
        assertEquals("301,null,删除", rows(modifyLog, "rangedrentry", "roledr_beforedr", "roledr_afterdr",
                "roledr_description"));
        assertEquals("查看：允许。\n编辑：不允许。,查看：不允许。\n编辑：不允许。,修改", rows(modifyLog, "rangefieldentry",
                "rolefield_beforedata", "rolefield_afterdata", "rolefield_description"));
    }

    @Test
    void removalLogsNameTheSourceAndListTheRemovedRange() {
        UserRoleAssignParam removed = customParam();
        // Page source dynaPerm, source type "4" and a scheme name make this a dynamic-scheme
        // removal.
        removed.getAssignSource().setPageSource("dynaPerm");
        removed.getAssignSource().setSourceType("4");
        removed.getAssignSource().setSchemeName("方案一");
        // byService has no custom range and null dates, and comes from mservice with "接口A" as its
        // other info.
        UserRoleAssignParam byService = new UserRoleAssignParam(502L, "R2", null, null, 99L);
        byService.getAssignSource().setPageSource("mservice");
        byService.getAssignSource().setOtherInfo("接口A");
        DynamicObjectCollection logs = new DynamicObjectCollection();
        // The logs are only built here; savePermLogs below expands and stores them.
        RoleAssignLogServiceHelper.roleAssignPermLog("userRoleDelete", removed, null, 0, logs);
        RoleAssignLogServiceHelper.roleAssignPermLog("userRoleDelete", byService, null, 1, logs);
        PermLogServiceHelper.savePermLogs(logs);

        DynamicObject dynaLog = log(0);
        // 2065 is the dynamic-authorisation removal type in
        // HRPermLogConst.LOG_TYPES_ROLE_ASSIGN_DELETE, and 2095 below is the microservice one.
        assertEquals(2065L, dynaLog.getLong("logtype"));
        assertTrue(dynaLog.getBoolean("hashandle"));
        assertEquals("不满足“方案一”规则，取消“U11 张三”的“R001 角色一”角色。", dynaLog.getString("description"));
        // Base-info row 5 is the assign source and row 6 the source bill, which holds the scheme
        // name.
        assertEquals("分配来源,动态授权方案,,删除", rows(dynaLog, "baseinfoentry", "baseinfo_changefield",
                "baseinfo_beforedata", "baseinfo_afterdata", "baseinfo_description").split(" \\| ")[5]);
        assertEquals("来源单据,方案一", rows(dynaLog, "baseinfoentry", "baseinfo_changefield", "baseinfo_beforedata")
                .split(" \\| ")[6]);
        assertEquals("70,总部（包含下级）,,删除", rows(dynaLog, "rangeorgentry", "rangeorg_bucafunc",
                "rangeorg_beforeorgs", "rangeorg_afterorgs", "rangeorg_description"));
        assertEquals("301,本人数据：creator 等于 当前用户,null,删除", rows(dynaLog, "rangedrentry", "roledr_beforedr",
                "roledr_beforedrdesc", "roledr_afterdr", "roledr_description"));

        DynamicObject serviceLog = log(1);
        assertEquals(2095L, serviceLog.getLong("logtype"));
        assertEquals("通过“接口A”删除“U12 李四”的“R002 角色二”角色。", serviceLog.getString("description"));
        // A non-custom assignment shows its range as following the role and lists no org range
        // rows.
        assertEquals("与角色数据范围一致", rows(serviceLog, "baseinfoentry", "baseinfo_beforedata").split(" \\| ")[5]);
        assertTrue(serviceLog.getDynamicObjectCollection("rangeorgentry").isEmpty());
    }

    @Test
    void roleCreatedAndDeletedLogsListEveryPartAndTheAffectedUsers() {
        // Puts user 11 in admin group 40, so opening the role to that group names user 11.
        DataStore.loadJson("{\"hrcs_useradmingroup\":[{\"id\":1,\"user\":{\"id\":11},\"usergroup\":{\"id\":40}}]}");
        // The single-quoted role JSON is parsed into a Map and written back as JSON before it is
        // stored.
        String role = "{'roleNumber':'R009','roleName':'新角色',"
                + "'fieldModelList':[{'propName':'名称','propNum':'rolename','mulValueList':[{'name':'zh_CN','value':'新角色'},"
                + "{'name':'en_US','value':''}]},{'propName':'编码','propNum':'number','val':'R009'},"
                + "{'propName':'备注','propNum':'roleremark','mulValueList':[{'name':'zh_CN','value':''}]}],"
                + "'functionItemLogModelList':[{'appId':'app1','entityNumber':'hrpi_person','permItemId':'item1'}],"
                + "'roleDimLogModelList':[{'dimensionId':9,'check':true}],"
                + "'dataRangeLogModelList':[{'buCaFuncId':70,'orgRangeList':[{'orgId':200,'includeSub':false}],"
                + "'dimValues':[{'dimList':[{'dimId':9,'valueIds':['100']}]},{'dimList':[{'dimId':9,'all':true}]}]}],"
                + "'fieldPermLogModelList':[{'appId':'app1','entityNumber':'hrpi_person','propKey':'phone','canRead':true}],"
                + "'scopeModelList':[{'adminGroupId':40,'adminGroupNumber':'G40','adminGroupName':'人事组','includeSub':true}],"
                + "'bdDataRuleModelList':[{'dataRuleId':302,'propKey':'org'}],"
                + "'dataRuleModelList':[{'dataRuleId':301,'permItemId':'item1'}],"
                + "'roleUserFileModelList':[{'permFileId':501},{'permFileId':502}]}";
        DynamicObjectCollection logs = new DynamicObjectCollection();
        // Type 1010 (role added) keeps the role in afteropdata and type 1030 (role deleted) in
        // beforeopdata, matching HRPermLogConst.
        for (Object[] raw : new Object[][]{{1010L, "afteropdata"}, {1030L, "beforeopdata"}}) {
            DynamicObject log = new DynamicObject(new DynamicObjectType("hrcs_permlog"));
            log.set("logtype", raw[0]);
            log.set((String) raw[1], SerializationUtils.toJsonString(SerializationUtils.fromJsonString(role, Map.class)));
            logs.add(log);
        }
        PermLogServiceHelper.savePermLogs(logs);

        DynamicObject added = log(0);
        assertEquals("新增“R009 新角色”。", added.getString("description"));
        // An added role affects no users. The deleted role affects 2, the perm files 501 and 502
        // of roleUserFileModelList.
        assertEquals(0, added.getInt("influusernumber"));
        // en_US is listed even with an empty value, while 备注, whose only value is empty, gives no
        // row.
        assertEquals("名称,zh_CN:新角色\nen_US:\n | 编码,R009", rows(added, "baseinfoentry", "baseinfo_changefield",
                "baseinfo_afterdata"));
        assertEquals("app1,item1,新增", rows(added, "rolefuncentry", "rolefunc_app", "rolefunc_permitem",
                "rolefunc_description"));
        assertEquals("9,已勾选", rows(added, "roledimentry", "roledim_dimension", "roledim_afterdata"));
        assertEquals("70,分部", rows(added, "rangeorgentry", "rangeorg_bucafunc", "rangeorg_afterorgs"));
        // Each dimension group is one row: value 100 shows as 总部 and an all-values group as 全部.
        assertEquals("行政组织：总部 | 行政组织：全部", rows(added, "rangebizentry", "rangebiz_afterbizdata"));
        assertEquals("302,全部组织", rows(added, "rangebddrentry", "rolebddr_afterdr", "rolebddr_afterdrdesc"));
        assertEquals("item1,本人数据：creator 等于 当前用户", rows(added, "rangedrentry", "roledr_permitem",
                "roledr_afterdrdesc"));
        assertEquals("phone,查看：允许。\n编辑：不允许。", rows(added, "rangefieldentry", "rolefield_propkey",
                "rolefield_afterdata"));
        DynamicObject open = added.getDynamicObjectCollection("roleopenentry").get(0);
        assertEquals("开放给管理员组“G40 人事组”（包含下级管理员组）。", open.getString("roleopen_afterdata"));
        // User 11 comes from the admin-group membership loaded at the top of this test.
        assertEquals(11L, open.getDynamicObjectCollection("roleopen_users").get(0).getLong("id"));

        DynamicObject deleted = log(1);
        assertEquals("删除“R009 新角色”。", deleted.getString("description"));
        assertEquals(2, deleted.getInt("influusernumber"));
        // Deleting moves the org range to the before side and leaves the after side empty.
        assertEquals("分部,", rows(deleted, "rangeorgentry", "rangeorg_beforeorgs", "rangeorg_afterorgs"));
        assertEquals("删除", rows(deleted, "roleopenentry", "roleopen_description"));
        DynamicObjectCollection users = deleted.getDynamicObjectCollection("influuserentry");
        assertEquals("influuserentry", users.get(0).getDynamicObjectType().getName());
        // The second affected user is user 12, owner of perm file 502.
        assertEquals("12", users.get(1).getString("influuser_user"));
        assertEquals("删除角色“R009 新角色”，不再拥有该角色。", users.get(0).getString("influuser_description"));
        assertFalse(deleted.getDynamicObjectCollection("rolefuncentry").isEmpty());
    }
}
