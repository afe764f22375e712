/*
 * Gathers and looks up the data used to check a user permission initialization import: what
 * existing roles grant, users' permission files, apps, data rules, function types (bucafunc) and
 * organizations. Most methods run one query through HRBaseServiceHelper and turn the rows into a
 * map keyed by number, id or name. getRoleInitInfo is the exception. It runs several batch queries
 * first and then builds one RoleInfoData per role from their results, using idToField to turn app
 * and permission item ids into numbers and names. No state is kept between calls, so every call
 * queries afresh.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.check.helper.EntityPropParser;
import kd.hr.hrcs.bussiness.servicehelper.perm.init.PermInitServiceHelper;
import kd.hr.hrcs.common.model.perminit.DimValueBean;
import kd.hr.hrcs.common.model.perminit.ObjStatus;
import kd.hr.hrcs.common.model.perminit.RoleFuncInfo;
import kd.hr.hrcs.common.model.perminit.RoleInfoData;

/**
 * 用户权限初始化导入：校验所需的角色、用户权限档案、应用、方案、职能类型及组织信息
 */
public class PermInitImportService {

    /**
     * 基础资料属性引用的业务对象
     */
    public String getBdEntity(String entityNumber, String bdPropKey) {
        // With an empty entity number or property key the parser is not called and null is
        // returned.
        if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(bdPropKey)) {
            return null;
        }
        return EntityPropParser.getPropF7EntityNumber(entityNumber, bdPropKey);
    }

    /**
     * 角色信息
     *
     * @param roleNumbers      角色编码
     * @param roleNumIdMap     角色编码 -> id（已存在的角色）
     * @param roleEntityMap    角色编码 -> 业务数据规则、字段权限的业务对象及基础资料属性引用的业务对象
     * @param roleBdEntityMap  角色编码 -> 数据对象授权的业务对象
     * @return 角色编码 -> 角色信息，不存在的角色不在其中
     */
    public Map<String, RoleInfoData> getRoleInitInfo(Set<String> roleNumbers, Map<String, String> roleNumIdMap,
                                                     Map<String, Set<String>> roleEntityMap,
                                                     Map<String, Set<String>> roleBdEntityMap) {
        // Only role numbers that have an id in roleNumIdMap contribute ids, so unknown roles are
        // left out of every batch query below and skipped again in the loop.
        Set<String> roleIds = roleNumbers.stream().filter(roleNumIdMap::containsKey).map(roleNumIdMap::get)
                .collect(Collectors.toSet());
        // Function permissions come back grouped by role id, which is the key the loop below uses
        // to read them.
        Map<String, List<RoleFuncInfo>> roleFuncMap = PermInitServiceHelper.queryRoleFuncInfo(roleIds);
        Set<String> appIds = new HashSet<>(16);
        Set<String> permItemIds = new HashSet<>(16);
        // App and permission item ids from all roles are collected first so each set is resolved
        // with a single query in idToField.
        roleFuncMap.values().forEach(funcs -> funcs.forEach(func -> {
            appIds.add(func.getAppId());
            permItemIds.add(func.getPermItemId());
        }));
        Map<String, String> appNumberMap = idToField("bos_devportal_bizapp", "number", appIds);
        Map<String, String> permItemNameMap = idToField("perm_permitem", "name", permItemIds);
        Map<String, Set<Long>> roleBucaFuncMap = PermInitServiceHelper.queryRoleBucaFuncInfo(roleIds);
        Map<Long, String> bucaFuncNameMap = PermInitServiceHelper.queryBucaFuncInfo();
        Map<String, DynamicObject> hrRoleMap = PermInitServiceHelper.queryHrRoleInfo(roleIds);
        Map<String, Set<Long>> roleBucaDimMap = PermInitServiceHelper.queryRoleDimensionInfo(roleIds);
        // Names of the system-preset function types (issyspreset = "1"); the same list is set on
        // every role below.
        List<String> presetBuTypes = new HRBaseServiceHelper("hbss_hrbucafunc").queryOriginalCollection("name",
                new QFilter[]{new QFilter("issyspreset", "=", "1")}).stream().map(it -> it.getString("name"))
                .collect(Collectors.toList());

        // Keys are role numbers, so if two numbers map to the same id, both get their own
        // RoleInfoData.
        Map<String, RoleInfoData> roleInfoMap = new HashMap<>(roleIds.size());
        for (String roleNumber : roleNumbers) {
            String roleId = roleNumIdMap.get(roleNumber);
            if (roleId == null) {
                continue;
            }
            RoleInfoData roleInfoData = new RoleInfoData();
            // A role with no function permissions keeps an empty app set and empty entity maps.
            for (RoleFuncInfo func : roleFuncMap.getOrDefault(roleId, new ArrayList<>())) {
                // appNumber is null when the app id has no bos_devportal_bizapp row, and that null
                // is then used as the set element and map key.
                String appNumber = appNumberMap.get(func.getAppId());
                roleInfoData.getAppSet().add(appNumber);
                // Entity numbers are grouped by app number, but permission items are grouped by
                // entity number alone, so one entity granted under two apps has one merged
                // permission list.
                roleInfoData.getEntityNumberMap().computeIfAbsent(appNumber, key -> new HashSet<>()).add(func.getEntityNum());
                ObjStatus perm = new ObjStatus();
                perm.setPermId(func.getPermItemId());
                perm.setName(permItemNameMap.get(func.getPermItemId()));
                roleInfoData.getEntityNumPermMap().computeIfAbsent(func.getEntityNum(), key -> new ArrayList<>()).add(perm);
            }
            // For the entities used by data rules and field permissions, every field key is
            // recorded, and all their data rules are read in one query.
            Set<String> entityNums = roleEntityMap.getOrDefault(roleNumber, new HashSet<>());
            entityNums.forEach(entityNum -> roleInfoData.getEntityFieldProMap()
                    .put(entityNum, EntityPropParser.getAllFields(entityNum).keySet()));
            roleInfoData.getEntityDataRuleMap().putAll(queryDataRules(entityNums));
            // For data object authorization only basedata and multi-basedata properties are
            // recorded, through basedataProps.
            roleBdEntityMap.getOrDefault(roleNumber, new HashSet<>()).forEach(entityNum -> roleInfoData
                    .getEntityBdFieldProMap().put(entityNum, basedataProps(entityNum)));
            roleInfoData.setBuType(presetBuTypes);
            // Each function type granted to the role adds its name to the role's types and its
            // dimension ids under that name. The dimension set is found by the combined key of
            // role id and function type id, and each dimension becomes a DimValueBean with no
            // value.
            for (Long bucaFuncId : roleBucaFuncMap.getOrDefault(roleId, new HashSet<>())) {
                String bucaFuncName = bucaFuncNameMap.get(bucaFuncId);
                roleInfoData.getRoleBuType().add(bucaFuncName);
                List<DimValueBean> dims = roleBucaDimMap.getOrDefault(PermInitServiceHelper.joinToKey(roleId, bucaFuncId),
                        new HashSet<>()).stream().map(dimId -> new DimValueBean(dimId, null)).collect(Collectors.toList());
                roleInfoData.getDimValuesMap().put(bucaFuncName, dims);
            }
            DynamicObject hrRole = hrRoleMap.get(roleId);
            // Data scope is "1" when the HR role's property flag is true, "0" when it is false,
            // and null when the role has no HR role row.
            roleInfoData.setDataScope(hrRole == null ? null : (hrRole.getBoolean("property") ? "1" : "0"));
            roleInfoMap.put(roleNumber, roleInfoData);
        }
        return roleInfoMap;
    }

    /**
     * 用户的权限档案
     *
     * @param userNumbers 工号
     * @return 工号 -> 权限档案（所属组织编码、状态"1"/"0"）
     */
    public Map<String, List<ObjStatus>> getUserPermFile(Set<String> userNumbers) {
        // Users are found by number first; their ids are then used to read permission files, and
        // each file's org id is turned into an org number.
        Map<Long, String> userNumberMap = new HashMap<>(16);
        new HRBaseServiceHelper("bos_user").queryOriginalCollection("id,number", new QFilter[]{new QFilter("number", "in", userNumbers)})
                .forEach(user -> userNumberMap.put(user.getLong("id"), user.getString("number")));
        DynamicObject[] permFiles = new HRBaseServiceHelper("hrcs_userpermfile").queryOriginalArray("user.id,org.id,permfileenable",
                new QFilter[]{new QFilter("user.id", "in", userNumberMap.keySet())});
        Map<String, String> orgNumberMap = idToField("bos_org", "number",
                Arrays.stream(permFiles).map(file -> file.getString("org.id")).collect(Collectors.toSet()));
        Map<String, List<ObjStatus>> permFileMap = new HashMap<>(16);
        for (DynamicObject permFile : permFiles) {
            ObjStatus status = new ObjStatus();
            status.setOrgNumber(orgNumberMap.get(permFile.getString("org.id")));
            // Status "1" means the permission file is enabled and "0" means it is disabled.
            status.setStatus(permFile.getBoolean("permfileenable") ? "1" : "0");
            // Rows are grouped back under the user's number. A user can have one entry per file
            // row, and users with no permission file are absent from the result.
            permFileMap.computeIfAbsent(userNumberMap.get(permFile.getLong("user.id")), key -> new ArrayList<>()).add(status);
        }
        return permFileMap;
    }

    /**
     * Id of the app with this number, or null when there is none.
     */
    public String getAppId(String appNumber) {
        DynamicObject app = new HRBaseServiceHelper("bos_devportal_bizapp").queryOriginalOne("id",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null ? null : app.getString("id");
    }

    /**
     * Id of the data rule with this number, or null when there is none.
     */
    public Long queryDataRuleColByNumber(String ruleNumber) {
        DynamicObject dataRule = new HRBaseServiceHelper("hrcs_datarule").queryOriginalOne("id",
                new QFilter[]{new QFilter("number", "=", ruleNumber)});
        return dataRule == null ? null : dataRule.getLong("id");
    }

    /**
     * 是否为模板格式的日期
     */
    public boolean checkDate(String dateText) {
        try {
            // Empty text and text that fails to parse both give false, so callers get a plain yes
            // or no with no exception.
            return HRStringUtils.isNotEmpty(dateText) && HRDateTimeUtils.parseDate(dateText) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 空文本为null
     */
    public Date parseDate(String dateText) throws ParseException {
        // Unlike checkDate, text that is not empty but cannot be parsed throws ParseException to
        // the caller.
        return HRStringUtils.isEmpty(dateText) ? null : HRDateTimeUtils.parseDate(dateText);
    }

    /**
     * 职能类型名称对应的id
     */
    public Long getBuId(String bucaFuncName) {
        // Null when no function type has exactly this name.
        DynamicObject bucaFunc = new HRBaseServiceHelper("hbss_hrbucafunc").queryOriginalOne("id",
                new QFilter[]{new QFilter("name", "=", bucaFuncName)});
        return bucaFunc == null ? null : bucaFunc.getLong("id");
    }

    /**
     * 职能类型（视图）下这些编码的组织id
     */
    public List<Long> getBuIdByCode(Set<String> orgNumbers, Long bucaFuncId) {
        // Structure rows are matched by org number and by a view equal to the function type id.
        // distinct() removes org ids repeated across structure rows, and numbers not in that view
        // are simply missing.
        return new HRBaseServiceHelper("bos_org_structure").queryOriginalCollection("org.id", new QFilter[]{
                new QFilter("org.number", "in", orgNumbers), new QFilter("view", "=", bucaFuncId)})
                .stream().map(it -> it.getLong("org.id")).distinct().collect(Collectors.toList());
    }

    /**
     * 组织编码 -> 组织
     */
    public Map<String, DynamicObject> getBuIdMapByCode(Set<String> orgNumbers) {
        // LinkedHashMap keeps the query order. Numbers with no org row are missing, so a caller
        // can find unknown numbers by checking for their keys.
        Map<String, DynamicObject> orgMap = new LinkedHashMap<>(16);
        new HRBaseServiceHelper("bos_org").queryOriginalCollection("id,number", new QFilter[]{new QFilter("number", "in", orgNumbers)})
                .forEach(org -> orgMap.put(org.getString("number"), org));
        return orgMap;
    }

    /**
     * 维度值"不限"的写法
     */
    public Collection<String> getAllDimValTip() {
        // The localized word for "unlimited" plus a fixed set of spellings of "all". Matching is
        // by exact string, so only the spellings listed here count.
        return Arrays.asList(ResManager.loadKDString("不限", "PermInitImportValidateService_38", "hrmp-hrcs-business"), "all", "All", "ALL", "aLL", "alL", "aLl", "AlL");
    }

    /**
     * Maps each row's id as text to the named field as text. Ids with no row are missing, so
     * lookups for them return null.
     */
    private static Map<String, String> idToField(String entityNumber, String field, Set<String> ids) {
        Map<String, String> valueMap = new HashMap<>(16);
        new HRBaseServiceHelper(entityNumber).queryOriginalCollection("id," + field, new QFilter[]{new QFilter("id", "in", ids)})
                .forEach(row -> valueMap.put(row.getString("id"), row.getString(field)));
        return valueMap;
    }

    /**
     * 业务对象编码 -> 该业务对象的数据规则方案（编码、启用"1"/"0"）
     */
    private static Map<String, List<ObjStatus>> queryDataRules(Set<String> entityNums) {
        // Data rules are grouped under their entity's number, with enable turned into "1" or "0";
        // entities with no rule are missing from the map.
        Map<String, List<ObjStatus>> dataRuleMap = new HashMap<>(16);
        new HRBaseServiceHelper("hrcs_datarule").queryOriginalCollection("number,enable,entitynum.number",
                new QFilter[]{new QFilter("entitynum.number", "in", entityNums)}).forEach(rule -> {
                    ObjStatus status = new ObjStatus();
                    status.setNumber(rule.getString("number"));
                    status.setEnable(rule.getBoolean("enable") ? "1" : "0");
                    dataRuleMap.computeIfAbsent(rule.getString("entitynum.number"), key -> new ArrayList<>()).add(status);
                });
        return dataRuleMap;
    }

    /**
     * Keys of the entity's fields whose property is a BasedataProp or a MulBasedataProp; other
     * fields are skipped.
     */
    private static Set<String> basedataProps(String entityNumber) {
        Set<String> props = new HashSet<>(16);
        for (Map.Entry<String, IDataEntityProperty> field : EntityPropParser.getAllFields(entityNumber).entrySet()) {
            if (field.getValue() instanceof BasedataProp || field.getValue() instanceof MulBasedataProp) {
                props.add(field.getKey());
            }
        }
        return props;
    }
}
