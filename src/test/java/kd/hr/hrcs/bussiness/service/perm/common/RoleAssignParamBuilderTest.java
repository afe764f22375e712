/*
 * Checks RoleAssignParamBuilder, which turns role data-permission models and field permissions
 * into UserRoleAssignParams for add, modify and copy operations. It also checks reading a saved
 * relation back as the "before" param. setUp enables the validate-time and perm-log flags and
 * makes user 99 current. It loads perm file 501 with stored relation 900, of source type 3 and
 * init record 7, which the modify case reads.
 */
package kd.hr.hrcs.bussiness.service.perm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.common.model.perm.DimGroupParam;
import kd.hr.hbp.common.model.perm.PermDataRangeParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hrcs.bussiness.md.FieldPermModel;
import kd.hr.hrcs.bussiness.md.UserRoleFieldPermInfo;
import kd.hr.hrcs.common.constants.perm.DimGrpModel;
import kd.hr.hrcs.common.constants.perm.DimModel;
import kd.hr.hrcs.common.constants.perm.RoleBdDataRuleEntryModel;
import kd.hr.hrcs.common.constants.perm.RoleDataPermModel;
import kd.hr.hrcs.common.constants.perm.RoleDataRuleEntryModel;
import kd.hr.hrcs.common.constants.perm.RoleDataRuleMainModel;

class RoleAssignParamBuilderTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        PermCommonUtil.setEnableValidateTime(true);
        PermCommonUtil.setEnablePermLog(true);
        RequestContext.get().setCurrUserId(99L);
        DataStore.loadJson("{\"hrcs_userpermfile\":[{\"id\":501,\"user\":{\"id\":11}}],"
                + "\"hrcs_perminitrecord\":[{\"id\":7,\"name\":{\"zh_CN\":\"初始化单一\"}}],"
                + "\"hrcs_userrolerelat\":[{\"id\":900,\"permfile\":501,\"role\":\"R1\",\"customenable\":\"0\","
                + "\"sourcetype\":\"3\",\"initrecord\":7}],"
                + "\"hrcs_userrole\":[{\"id\":1,\"userrolerealt\":900,\"bucafunc\":70,\"org\":100,\"includesuborg\":true}]}");
    }

    /**
     * Business type 70 with the given org including suborgs. Dim 9 has value D1 with struct
     * project 33; dim 10 has limit "1". Data rules under "app1#hrpi_person" are an unset
     * "emptyFlag" entry, rule 301 for items i1 and i2, and base-data rule 302 on org.
     */
    static RoleDataPermModel model(String orgId) {
        RoleDataPermModel model = new RoleDataPermModel();
        model.setHrBuCaFunc(70L);
        Map<String, Object> org = new HashMap<>();
        org.put("id", orgId);
        org.put("includeSub", true);
        model.getOrgMap().put(orgId, org);
        DimModel values = new DimModel();
        values.setDimId("9");
        Map<String, Object> value = new HashMap<>();
        value.put("id", "D1");
        value.put("includeSub", true);
        value.put("structProject", Collections.singletonMap("id", "33"));
        value.put("dynamicCondition", "");
        values.getDimValues().put("a", value);
        DimModel all = new DimModel();
        all.setDimId("10");
        all.setLimit("1");
        DimGrpModel group = new DimGrpModel();
        group.getDimMap().put("9", values);
        group.getDimMap().put("10", all);
        model.getDimGroupMap().put("g", group);
        RoleDataRuleMainModel rules = new RoleDataRuleMainModel();
        rules.getDataRuleMap().put("emptyFlag", new RoleDataRuleEntryModel());
        RoleDataRuleEntryModel rule = new RoleDataRuleEntryModel();
        rule.setPermItem(Arrays.asList("i1", "i2"));
        rule.setDataRuleId("301");
        rules.getDataRuleMap().put("x", rule);
        RoleBdDataRuleEntryModel bdRule = new RoleBdDataRuleEntryModel();
        bdRule.setProperty("org");
        bdRule.setPropertyNum("bos_org");
        bdRule.setDataRuleId("302");
        rules.getBdDataRuleMap().put("org", bdRule);
        model.getAppEntity2DataRules().put("app1#hrpi_person", rules);
        return model;
    }

    /**
     * Field permissions are keyed "app1@hrpi_person": ban read "0" becomes canRead true, and ban
     * write "true" becomes canWrite false.
     */
    static Map<String, UserRoleFieldPermInfo> fieldPerms() {
        FieldPermModel field = new FieldPermModel();
        field.setFiledNum("phone");
        field.setIsBanRead("0");
        field.setIsBanWrite("true");
        UserRoleFieldPermInfo info = new UserRoleFieldPermInfo();
        info.getFieldPermModelList().add(field);
        return Collections.singletonMap("app1@hrpi_person", info);
    }

    /** The data range as sorted text, to compare two params. */
    static String range(UserRoleAssignParam param) {
        PermDataRangeParam range = param.getDataRangeParam();
        List<String> lines = new ArrayList<>();
        range.getBucaPermData().forEach((buca, data) -> {
            // The TreeMap orders orgs so maps with different iteration order compare equal.
            lines.add(buca + " orgs " + new java.util.TreeMap<>(data.getOrgInfos()));
            for (DimGroupParam group : data.getUserDimGroupData()) {
                group.getDimValuesMap().forEach((dim, values) -> values.forEach(v -> lines.add(buca + " dim " + dim + " "
                        + v.isAll() + v.getDimVal() + v.isContainsSub() + v.isAdminContainsSub() + v.getStructProject()
                        + v.getValType() + v.getDynaCondId())));
            }
        });
        range.getDataRuleParams().forEach(r -> lines.add("dr " + r.getAppId() + r.getEntityNumber() + r.getPermItemId()
                + r.getDataRuleId()));
        range.getBdDataRuleParams().forEach(r -> lines.add("bd " + r.getAppId() + r.getEntityNumber() + r.getPropKey()
                + r.getPropEntityNumber() + r.getDataRuleId()));
        range.getFieldPermParams().forEach(f -> lines.add("field " + f.getAppId() + f.getEntityNumber() + f.getPropKey()
                + f.isCanRead() + f.isCanWrite()));
        // The TreeSet sorts the lines, so two params compare equal regardless of map and list
        // order.
        return new TreeSet<>(lines).toString();
    }

    @Test
    void builtParamIsSavedAndReadBackAsTheBeforeParam() {
        // Arguments: role R1, perm file 501, two nulls, the models, the field permissions, the
        // operation type, no stored relation id, and the page.
        List<UserRoleAssignParam> params = RoleAssignParamBuilder.buildUserRoleAssignParams("R1", 501L, null, null,
                Collections.singletonList(model("100")), fieldPerms(), "userRoleAdd", null, "hrcs_userassignrole");

        assertEquals(1, params.size());
        UserRoleAssignParam param = params.get(0);
        // A fresh add is custom data created by current user 99, with source type "1" and no
        // before param.
        assertTrue(param.isCustomData());
        assertEquals(99L, (long) param.getCreatorId());
        assertEquals("1", param.getAssignSource().getSourceType());
        assertEquals("userRoleAdd", param.getAssignSource().getObType());
        assertNull(param.getUserRoleAssignParamBefore());
        // Dim 10's limit "1" becomes one all-value with every other field null. The unset
        // "emptyFlag" rule adds no line, while rule 301 yields one line per item.
        assertEquals("[70 dim 10 truenullnullnullnullnullnull, 70 dim 9 falseD1truefalse3310, 70 orgs {100=true}, "
                + "bd app1hrpi_personorgbos_org302, dr app1hrpi_personi1301, dr app1hrpi_personi2301, "
                + "field app1hrpi_personphonetruefalse]", range(param));

        assertEquals("true", RoleAssignService.roleAssignUserBatch(params).get("success"));
        Long relateId = param.getAssignSource().getRelateId();
        // After saving, the relation is read back into a param whose range must match what was
        // saved.
        UserRoleAssignParam before = RoleAssignParamBuilder.buildBeforeUserRoleAssignParams("R1", relateId);

        assertEquals(range(param), range(before));
        assertTrue(before.isCustomData());
        assertEquals(501L, (long) before.getPermFileId());
        assertEquals(relateId, before.getAssignSource().getRelateId());
        assertEquals("1", before.getAssignSource().getSourceType());
        // A relation id with no stored relation gives null.
        assertNull(RoleAssignParamBuilder.buildBeforeUserRoleAssignParams("R1", 12345L));
    }

    @Test
    void modifyCarriesTheStoredRelationAndItsSourceCopyIsTypeTwo() {
        List<UserRoleAssignParam> params = RoleAssignParamBuilder.buildUserRoleAssignParams("R1", 501L, null, null,
                Collections.singletonList(model("100")), null, "userRoleModify", 900L, "hrcs_userassignrole");

        // Modify with relation 900 attaches a before param built from that stored row. It is not
        // custom, since customenable is "0", and has source type 3, init record 7 and the init
        // record's name. Its business-type data is empty.
        UserRoleAssignParam before = params.get(0).getUserRoleAssignParamBefore();
        assertEquals("userRoleModify", params.get(0).getAssignSource().getObType());
        assertFalse(before.isCustomData());
        assertEquals(900L, (long) before.getAssignSource().getRelateId());
        assertEquals("3", before.getAssignSource().getSourceType());
        assertEquals(7L, (long) before.getAssignSource().getInitRecordId());
        assertEquals("初始化单一", before.getAssignSource().getSchemeName());
        assertTrue(before.getDataRangeParam().getBucaPermData().isEmpty());

        assertEquals("true", RoleAssignService.roleAssignUserBatch(params).get("success"));
        // The relation saved by the modify, the second row, keeps source type 3 and init record 7
        // from relation 900.
        DynamicObject relat = DataStore.tables().get("hrcs_userrolerelat").get(1);
        assertEquals("3", relat.getString("sourcetype"));
        assertEquals(7L, relat.getLong("initrecord"));

        UserRoleAssignParam copy = RoleAssignParamBuilder.buildUserRoleAssignParams("R1", 501L, null, null,
                Collections.singletonList(model("100")), null, "userRoleCopy", null, "hrcs_userassignrole").get(0);
        // Copy uses source type "2" and, without a relation id, has no before param.
        assertEquals("2", copy.getAssignSource().getSourceType());
        assertEquals("userRoleCopy", copy.getAssignSource().getObType());
        assertNull(copy.getUserRoleAssignParamBefore());

        // With org key "x1" the builder returns no params at all.
        assertTrue(RoleAssignParamBuilder.buildUserRoleAssignParams("R1", 501L, null, null,
                Collections.singletonList(model("x1")), null, "userRoleAdd", null, "hrcs_userassignrole").isEmpty());
    }
}
