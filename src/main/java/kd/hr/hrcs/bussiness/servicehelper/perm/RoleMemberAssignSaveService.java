/*
 * Rebuilds the saved data scope of one user-role relation as a list of RoleDataPermModel, one per
 * bucafunc value, in the order each bucafunc is first seen. Org rows from hrcs_userrole and
 * dimension groups from hrcs_userroledimgrp both go through getModel into the same ordered map, so
 * a bucafunc found in either source gets a model. Data rules from hrcs_userdatarule are read last
 * and attached only to the first model, so they appear in the result only when at least one org or
 * dimension group row exists.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.common.constants.perm.DimGrpModel;
import kd.hr.hrcs.common.constants.perm.DimModel;
import kd.hr.hrcs.common.constants.perm.RoleBdDataRuleEntryModel;
import kd.hr.hrcs.common.constants.perm.RoleDataPermModel;
import kd.hr.hrcs.common.constants.perm.RoleDataRuleEntryModel;
import kd.hr.hrcs.common.constants.perm.RoleDataRuleMainModel;

/**
 * 角色成员分配数据
 */
public class RoleMemberAssignSaveService {

    private static final HRBaseServiceHelper USER_ROLE_HELPER = new HRBaseServiceHelper("hrcs_userrole");

    private static final HRBaseServiceHelper USER_ROLE_DIMGRP_HELPER = new HRBaseServiceHelper("hrcs_userroledimgrp");

    private static final HRBaseServiceHelper USER_DATARULE_HELPER = new HRBaseServiceHelper("hrcs_userdatarule");

    private RoleMemberAssignSaveService() {
    }

    /**
     * 读取人员角色关联保存的数据范围，每个业务类型一个模型：组织范围（hrcs_userrole）、维度组（hrcs_userroledimgrp）；
     * 数据规则（hrcs_userdatarule）不分业务类型，只挂在第一个模型上
     */
    public static List<RoleDataPermModel> getRoleMemberInfoCustom(Long relateId) {
        // Insertion order decides which model comes first, and so which model receives every data
        // rule further down.
        Map<Long, RoleDataPermModel> models = new LinkedHashMap<>();
        for (DynamicObject userRole : USER_ROLE_HELPER.queryOriginalCollection("bucafunc,org,includesuborg",
                new QFilter[]{new QFilter("userrolerealt", "=", relateId)})) {
            Map<String, Object> org = new HashMap<>(2);
            org.put("id", userRole.getString("org"));
            org.put("includeSub", userRole.getBoolean("includesuborg"));
            // Keyed by org id, so a second row for the same org and bucafunc replaces the first.
            getModel(models, userRole.getLong("bucafunc")).getOrgMap().put(userRole.getString("org"), org);
        }
        for (DynamicObject dimGrp : USER_ROLE_DIMGRP_HELPER.query("bucafunc,entry",
                new QFilter[]{new QFilter("userrolerelat", "=", relateId)})) {
            DimGrpModel dimGrpModel = new DimGrpModel();
            for (DynamicObject row : dimGrp.getDynamicObjectCollection("entry")) {
                String dimId = String.valueOf(row.getLong("dimension"));
                // Entry rows of the same dimension within one group merge into a single DimModel.
                DimModel dimModel = dimGrpModel.getDimMap().computeIfAbsent(dimId, key -> new DimModel());
                dimModel.setDimId(dimId);
                // 全部维度值
                if (row.getBoolean("isall")) {
                    // A limit of "1" marks every value of the dimension as granted; such a row
                    // adds nothing to dimValues and takes no position number.
                    dimModel.setLimit("1");
                    continue;
                }
                Map<String, Object> dimValue = new HashMap<>(8);
                dimValue.put("id", row.getString("dimval"));
                dimValue.put("includeSub", row.getBoolean("containssub"));
                dimValue.put("includeSubAdminOrg", row.getBoolean("admincontainssub"));
                // The structProject and valueType keys are written only when the row has them, so
                // readers must allow them to be absent.
                if (row.getLong("structproject") != 0L) {
                    dimValue.put("structProject", row.getLong("structproject"));
                }
                if (row.getString("valtype") != null) {
                    dimValue.put("valueType", row.getString("valtype"));
                }
                // A dynacond of 0 becomes an empty string instead of "0".
                dimValue.put("dynamicCondition", row.getLong("dynacond") == 0L ? "" : String.valueOf(row.getLong("dynacond")));
                // Values are keyed by their running position as a string, "0" for the first, "1"
                // for the next, so values of one dimension never overwrite each other.
                dimModel.getDimValues().put(String.valueOf(dimModel.getDimValues().size()), dimValue);
            }
            getModel(models, dimGrp.getLong("bucafunc")).getDimGroupMap().put(dimGrp.getString("id"), dimGrpModel);
        }
        DynamicObject[] dataRules = USER_DATARULE_HELPER.query("app,entitytype,dataruleentry,bddataruleentry",
                new QFilter[]{new QFilter("userrolerelate", "=", relateId)});
        // With no model there is nothing to attach rules to; with no rules the models are returned
        // as built.
        if (models.isEmpty() || dataRules.length == 0) {
            return new ArrayList<>(models.values());
        }
        // Every data rule joins the first model regardless of its bucafunc, keyed by app and
        // entity type joined with "#".
        Map<String, RoleDataRuleMainModel> appEntity2DataRules = models.values().iterator().next()
                .getAppEntity2DataRules();
        for (DynamicObject dataRule : dataRules) {
            RoleDataRuleMainModel mainModel = appEntity2DataRules.computeIfAbsent(
                    dataRule.getString("app") + "#" + dataRule.getString("entitytype"), key -> new RoleDataRuleMainModel());
            for (DynamicObject row : dataRule.getDynamicObjectCollection("dataruleentry")) {
                String dataRuleId = String.valueOf(row.getLong("datarule"));
                // A data rule id that appears on several rows collects all their permission items
                // on one entry.
                RoleDataRuleEntryModel entryModel = mainModel.getDataRuleMap().computeIfAbsent(dataRuleId,
                        key -> new RoleDataRuleEntryModel());
                entryModel.setDataRuleId(dataRuleId);
                entryModel.getPermItem().add(row.getString("permitem"));
            }
            for (DynamicObject row : dataRule.getDynamicObjectCollection("bddataruleentry")) {
                RoleBdDataRuleEntryModel entryModel = new RoleBdDataRuleEntryModel();
                entryModel.setProperty(row.getString("propkey"));
                entryModel.setPropertyNum(row.getString("propentnum"));
                entryModel.setDataRuleId(String.valueOf(row.getLong("bddatarule")));
                // Keyed by property, so a later row for the same property replaces an earlier one.
                mainModel.getBdDataRuleMap().put(entryModel.getProperty(), entryModel);
            }
        }
        return new ArrayList<>(models.values());
    }

    /**
     * Returns the model for a bucafunc, creating it and setting its bucafunc id on first use.
     */
    private static RoleDataPermModel getModel(Map<Long, RoleDataPermModel> models, Long bucaFuncId) {
        return models.computeIfAbsent(bucaFuncId, key -> {
            RoleDataPermModel model = new RoleDataPermModel();
            model.setHrBuCaFunc(key);
            return model;
        });
    }
}
