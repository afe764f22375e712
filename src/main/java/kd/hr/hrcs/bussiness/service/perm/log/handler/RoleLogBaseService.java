/*
 * Supplies the localized texts and detail-row fields that role and role-assignment log handlers
 * share, through one shared instance. The row setters copy model fields onto a log entry the
 * caller passes in. The text builders turn models into display strings. Several methods first
 * batch-query names or rules so the texts show names rather than ids, and fall back to the raw id
 * when no name is found. setDimValName must run before getDimDisValue, or the dimension and value
 * names will not appear in the text.
 */
package kd.hr.hrcs.bussiness.service.perm.log.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.perm.EntityFieldPermParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogBussinessHelper;
import kd.hr.hrcs.common.constants.perm.log.BDDataRuleModel;
import kd.hr.hrcs.common.constants.perm.log.DataRuleModel;
import kd.hr.hrcs.common.constants.perm.log.DimGrpLogModel;
import kd.hr.hrcs.common.constants.perm.log.DimLogModel;
import kd.hr.hrcs.common.constants.perm.log.FieldPermLogModel;
import kd.hr.hrcs.common.constants.perm.log.FunctionItemLogModel;
import kd.hr.hrcs.common.constants.perm.log.OrgModel;
import kd.hr.hrcs.common.constants.perm.log.RoleDimLogModel;
import kd.hr.hrcs.common.constants.perm.log.RoleInfoLogModel;
import kd.hr.hrcs.common.constants.perm.log.RoleUserFileModel;
import kd.hr.hrcs.common.constants.perm.log.ScopeModel;

/**
 * 角色及角色分配日志的公共文本与明细列
 */
public class RoleLogBaseService {

    private static final String PROJECT = "hrmp-hrcs-business";

    /**
     * Created eagerly; because the constructor is private, callers outside the class reach it only
     * through getInstance.
     */
    private static final RoleLogBaseService INSTANCE = new RoleLogBaseService();

    private RoleLogBaseService() {
    }

    public static RoleLogBaseService getInstance() {
        return INSTANCE;
    }

    public String getAddStr() {
        return ResManager.loadKDString("新增", "RoleLogBaseHandler_0", PROJECT);
    }

    public String getDelStr() {
        return ResManager.loadKDString("删除", "RoleLogBaseHandler_1", PROJECT);
    }

    public String getModifyStr() {
        return ResManager.loadKDString("修改", "RoleLogBaseHandler_2", PROJECT);
    }

    public void setBaseInfoFuncEntry(FunctionItemLogModel functionItem, DynamicObject entry) {
        entry.set("rolefunc_app", functionItem.getAppId());
        entry.set("rolefunc_entitytype", functionItem.getEntityNumber());
        entry.set("rolefunc_permitem", functionItem.getPermItemId());
    }

    public void setBaseInfoRoleDimEntry(RoleDimLogModel roleDim, DynamicObject entry) {
        entry.set("roledim_dimension", roleDim.getDimensionId());
    }

    /**
     * Only Boolean.TRUE reads as checked; false and null both give the unchecked text.
     */
    public String getCheckDimStr(Boolean check) {
        return Boolean.TRUE.equals(check) ? ResManager.loadKDString("已勾选", "RoleLogBaseHandler_3", PROJECT)
                : ResManager.loadKDString("未勾选", "RoleLogBaseHandler_8", PROJECT);
    }

    public void setRoleFieldEntry(FieldPermLogModel fieldPerm, DynamicObject entry) {
        entry.set("rolefield_app", fieldPerm.getAppId());
        entry.set("rolefield_entitytype", fieldPerm.getEntityNumber());
        entry.set("rolefield_propkey", fieldPerm.getPropKey());
        entry.set("rolefield_fieldname", fieldPerm.getFieldName());
    }

    /**
     * 查看与编辑权限文本，如"查看：允许。\n编辑：不允许。"
     */
    public String getRoleFieldString(FieldPermLogModel fieldPerm) {
        return RoleAssignLogBussinessHelper.getUserRoleFieldString(new EntityFieldPermParam(fieldPerm.getAppId(),
                fieldPerm.getEntityNumber(), fieldPerm.getPropKey(), fieldPerm.getCanRead(), fieldPerm.getCanWrite()));
    }

    public String getScopeStr(ScopeModel scope) {
        // The include-sub suffix is added only when includeSub is Boolean.TRUE. Otherwise the
        // third placeholder is empty and the sentence ends right after the closing quote.
        return String.format(ResManager.loadKDString("开放给管理员组“%1$s %2$s”%3$s。", "RoleLogBaseHandler_9", PROJECT),
                scope.getAdminGroupNumber(), scope.getAdminGroupName(), Boolean.TRUE.equals(scope.getIncludeSub())
                        ? ResManager.loadKDString("（包含下级管理员组）", "RoleLogBaseHandler_10", PROJECT) : "");
    }

    /**
     * 开放范围的用户：管理员组中的用户（hrcs_useradmingroup）
     */
    public void getUserDynamicObjects(ScopeModel scope, DynamicObject entry) {
        // Each membership row of the admin group adds its user to roleopen_users, with no
        // de-duplication. An empty group leaves the collection unchanged.
        DynamicObject[] members = new HRBaseServiceHelper("hrcs_useradmingroup").query("user",
                new QFilter[]{new QFilter("usergroup", "=", scope.getAdminGroupId())});
        for (DynamicObject member : members) {
            entry.getDynamicObjectCollection("roleopen_users").add(member.getDynamicObject("user"));
        }
    }

    /**
     * 组织名称（未带名称的按组织id查询 bos_org），包含下级的加注，以"、"分隔
     */
    public String getOrgStr(List<OrgModel> orgs) {
        // Only orgs without a name are looked up, all in one query. An org that query cannot find
        // shows its id instead. Example: [{1,"HQ",includeSub true},{2,"",false}] with org 2 not
        // found gives "HQ（包含下级）、2".
        Set<Long> unnamed = orgs.stream().filter(org -> HRStringUtils.isEmpty(org.getOrgName()))
                .map(OrgModel::getOrgId).collect(Collectors.toSet());
        Map<String, String> names = names("bos_org", new ArrayList<>(unnamed));
        return orgs.stream().map(org -> {
            // The names map is keyed by id strings, so the Long id is converted with
            // String.valueOf before the lookup.
            String name = HRStringUtils.isEmpty(org.getOrgName())
                    ? names.getOrDefault(String.valueOf(org.getOrgId()), String.valueOf(org.getOrgId())) : org.getOrgName();
            return Boolean.TRUE.equals(org.getIncludeSub())
                    ? name + ResManager.loadKDString("（包含下级）", "RoleLogBaseHandler_11", PROJECT) : name;
        }).collect(Collectors.joining("、"));
    }

    /**
     * 填写维度名称（hrcs_dimension）与维度值名称（维度的基础资料 entitytype）
     */
    public void setDimValName(List<DimGrpLogModel> dimGroups) {
        // Dimensions from all groups are flattened so a single hrcs_dimension query serves every
        // group. The models are updated in place, and getDimDisValue later reads those updates.
        List<DimLogModel> dims = dimGroups.stream().flatMap(group -> group.getDimList().stream())
                .collect(Collectors.toList());
        Set<Long> dimIds = dims.stream().map(DimLogModel::getDimId).collect(Collectors.toSet());
        Map<Long, DynamicObject> dimensions = new HashMap<>();
        for (DynamicObject dimension : new HRBaseServiceHelper("hrcs_dimension").query("id,name,entitytype",
                new QFilter[]{new QFilter("id", "in", dimIds)})) {
            dimensions.put(dimension.getLong("id"), dimension);
        }
        for (DimLogModel dim : dims) {
            DynamicObject dimension = dimensions.get(dim.getDimId());
            // A dimension missing from hrcs_dimension keeps its name and value names unset, so
            // getDimDisValue falls back to its id and its raw value ids.
            if (dimension == null) {
                continue;
            }
            dim.setDimName(dimension.getString("name"));
            String entityType = dimension.getString("entitytype");
            // Value names are queried separately for each dimension from its entitytype. With no
            // entitytype the map is empty and every value keeps its id as its name. Example: ids
            // ["7","8"] with only "7" found gives [name of 7, "8"].
            Map<String, String> names = HRStringUtils.isEmpty(entityType) ? new HashMap<>()
                    : names(entityType, new ArrayList<>(dim.getValueIds()));
            dim.setValueNames(dim.getValueIds().stream().map(id -> names.getOrDefault(id, id))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * 维度组文本，如"行政组织：总部、分部；职位：全部"
     */
    public String getDimDisValue(DimGrpLogModel dimGroup) {
        // A dimension with a null name shows its id. A dimension whose value names were never
        // filled shows its raw value ids. The "全部" text replaces the values entirely whenever all
        // is set.
        return dimGroup.getDimList().stream().map(dim -> (dim.getDimName() == null ? String.valueOf(dim.getDimId())
                : dim.getDimName()) + "：" + (dim.getAll() ? ResManager.loadKDString("全部", "RoleLogBaseHandler_12", PROJECT)
                : String.join("、", dim.getValueNames().isEmpty() ? dim.getValueIds() : dim.getValueNames())))
                .collect(Collectors.joining("；"));
    }

    /**
     * 数据规则id -> 规则名称及条件文本（hrcs_datarule）
     */
    public Map<Long, String> getLongStringMap(List<Long> dataRuleIds) {
        Map<Long, String> ruleTexts = new HashMap<>();
        for (DynamicObject dataRule : new HRBaseServiceHelper("hrcs_datarule").query("id,name,rule,entitynum",
                new QFilter[]{new QFilter("id", "in", new HashSet<>(dataRuleIds))})) {
            String rule = dataRule.getString("rule");
            // A rule whose condition is empty, or whose display text comes back empty, is shown by
            // its name alone; otherwise it is shown as "name：text".
            String text = HRStringUtils.isEmpty(rule) ? ""
                    : RoleAssignLogBussinessHelper.getDataRuleDisplayText(rule, dataRule.getString("entitynum.number"));
            ruleTexts.put(dataRule.getLong("id"),
                    HRStringUtils.isEmpty(text) ? dataRule.getString("name") : dataRule.getString("name") + "：" + text);
        }
        return ruleTexts;
    }

    public void getBdEntry(BDDataRuleModel bdDataRule, DynamicObject entry) {
        entry.set("rolebddr_app", bdDataRule.getAppId());
        entry.set("rolebddr_entitytype", bdDataRule.getEntityNumber());
        entry.set("rolebddr_propkey", bdDataRule.getPropKey());
        entry.set("rolebddr_propentnum", bdDataRule.getPropEntityNumber());
    }

    public void getDrEntry(DataRuleModel dataRule, DynamicObject entry) {
        entry.set("roledr_app", dataRule.getAppId());
        entry.set("roledr_entitytype", dataRule.getEntityNumber());
        entry.set("roledr_permitem", dataRule.getPermItemId());
    }

    /**
     * 受影响用户：权限档案、用户、所属组织
     */
    public void getBaseInfoUserFiles(Map<Long, DynamicObject> permFiles, RoleInfoLogModel roleInfo,
                                     RoleUserFileModel userFile, DynamicObject entry) {
        DynamicObject permFile = permFiles.get(userFile.getPermFileId());
        // When the permission file is not in the preloaded map, only its id is stored and the user
        // and org columns stay unset. The description always says the role was deleted, whatever
        // the change was.
        entry.set("influuser_permfile", permFile == null ? userFile.getPermFileId() : permFile);
        if (permFile != null) {
            entry.set("influuser_user", permFile.get("user"));
            entry.set("influuser_org", permFile.get("org"));
        }
        entry.set("influuser_description", String.format(ResManager.loadKDString("删除角色“%1$s %2$s”，不再拥有该角色。",
                "RoleLogBaseHandler_13", PROJECT), roleInfo.getRoleNumber(), roleInfo.getRoleName()));
    }

    /**
     * 基础资料 id -> 名称
     */
    private static Map<String, String> names(String entityNumber, List<Object> ids) {
        Map<String, String> names = new HashMap<>();
        // An empty id list returns an empty map without running a query. Keys are the id as a
        // string, so callers must look up with string ids.
        if (ids.isEmpty()) {
            return names;
        }
        for (DynamicObject row : new HRBaseServiceHelper(entityNumber).queryOriginalCollection("id,name",
                new QFilter[]{new QFilter("id", "in", ids)})) {
            names.put(row.getString("id"), row.getString("name"));
        }
        return names;
    }
}
