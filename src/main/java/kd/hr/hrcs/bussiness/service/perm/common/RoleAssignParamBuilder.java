/*
 * Converts a role's data-permission models and field-permission map into a UserRoleAssignParam for
 * role assignment, and can rebuild the same kind of param for an existing user-role relation from
 * its stored record. buildUserRoleAssignParams sets the assign source from the operation type. For
 * any operation other than add, copy or init, it calls buildBeforeUserRoleAssignParams so the
 * param also carries the state before the change. Both builders fill one PermDataRangeParam: a map
 * of business-capability data holding org ranges and dimension groups, flat lists of entity data
 * rules and base-data rules, and a field-permission list whose read and write flags come from
 * convertFieldValue inverting stored ban flags. An exception in either builder is logged and
 * yields an empty list or null instead of propagating.
 */
package kd.hr.hrcs.bussiness.service.perm.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.perm.AssignSource;
import kd.hr.hbp.common.model.perm.DimGroupParam;
import kd.hr.hbp.common.model.perm.DimValueParam;
import kd.hr.hbp.common.model.perm.EntityBdDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityFieldPermParam;
import kd.hr.hbp.common.model.perm.PermDataRangeParam;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.md.FieldPermModel;
import kd.hr.hrcs.bussiness.md.UserRoleFieldPermInfo;
import kd.hr.hrcs.bussiness.service.perm.RoleMemberService;
import kd.hr.hrcs.bussiness.servicehelper.perm.RoleMemberAssignSaveService;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogBussinessHelper;
import kd.hr.hrcs.common.constants.perm.DimGrpModel;
import kd.hr.hrcs.common.constants.perm.DimModel;
import kd.hr.hrcs.common.constants.perm.RoleBdDataRuleEntryModel;
import kd.hr.hrcs.common.constants.perm.RoleDataPermModel;
import kd.hr.hrcs.common.constants.perm.RoleDataRuleEntryModel;
import kd.hr.hrcs.common.constants.perm.RoleDataRuleMainModel;

/**
 * Stateless holder of static builders; its only field is the logger used by both builders' catch
 * blocks.
 */
public class RoleAssignParamBuilder {

    private static final Log LOGGER = LogFactory.getLog(RoleAssignParamBuilder.class);

    public RoleAssignParamBuilder() {
    }

    /**
     * Builds a single-element list holding the new assignment param, or an empty list if any step
     * throws. models supplies per-capability org, dimension and data-rule choices, and
     * fieldPermInfo is keyed "appId@entityNumber". beforeRelateId is stored on the assign source
     * and, for modify operations, is also used to load the previous state.
     */
    public static List<UserRoleAssignParam> buildUserRoleAssignParams(String roleId, long permFileId,
                                                                      Date validStart, Date validEnd, List<RoleDataPermModel> models,
                                                                      Map<String, UserRoleFieldPermInfo> fieldPermInfo, String operationType, Long beforeRelateId, String pageSource) {
        try {
            // The current request user id is passed as the last constructor argument; permFileId,
            // roleId and the validity window are used as given.
            UserRoleAssignParam param = new UserRoleAssignParam(permFileId, roleId, validStart, validEnd, RequestContext.get().getCurrUserId());
            // Params built here are always flagged as custom data, unlike the before-state, which
            // reads that flag from the stored relation.
            param.setCustomData(true);
            AssignSource assignSource = param.getAssignSource();
            assignSource.setBeforeRelateId(beforeRelateId);
            assignSource.setPageSource(pageSource);
            // Source type "2" is set only for userRoleCopy; every other operation type, including
            // null, gets "1".
            if (HRStringUtils.equals(operationType, "userRoleCopy")) {
                assignSource.setSourceType("2");
            } else {
                assignSource.setSourceType("1");
            }
            // Add, copy and init keep their own obType and build no before-state; any other value,
            // null included, is treated as a modify.
            if (HRStringUtils.equals("userRoleAdd", operationType)
                    || HRStringUtils.equals("userRoleCopy", operationType)
                    || HRStringUtils.equals("userRoleInit", operationType)) {
                assignSource.setObType(operationType);
            } else {
                //userRoleModify修改操作
                assignSource.setObType("userRoleModify");
                //生成之前的userRoleAssignParam
                param.setUserRoleAssignParamBefore(buildBeforeUserRoleAssignParams(roleId, beforeRelateId));
            }
            // 16 is only an initial capacity hint; the collections grow as the loops add to them.
            Map<Long, UserBucaPermDataParam> bucaPermData = Maps.newHashMapWithExpectedSize(16);
            List<EntityDataRuleParam> dataRuleParams = Lists.newArrayListWithExpectedSize(16);
            List<EntityBdDataRuleParam> bdDataRuleParams = Lists.newArrayListWithExpectedSize(16);
            List<EntityFieldPermParam> fieldPermParams = Lists.newArrayListWithExpectedSize(16);

            // The loops below fill these four collections after they have been handed to the range
            // param.
            PermDataRangeParam dataRangeParam = new PermDataRangeParam(bucaPermData, dataRuleParams, bdDataRuleParams, fieldPermParams);
            param.setDataRangeParam(dataRangeParam);


            // Each model describes one business capability. If two models share a getHrBuCaFunc
            // id, the later map entry replaces the earlier one, while the data rules of both
            // models are still appended to the shared lists.
            for (RoleDataPermModel model : models) {
                UserBucaPermDataParam bucaDataParam = new UserBucaPermDataParam();
                bucaDataParam.setBucaId(model.getHrBuCaFunc());
                bucaPermData.put(model.getHrBuCaFunc(), bucaDataParam);
                // 组织范围
                Map<String, Map<String, Object>> orgMaps = model.getOrgMap();

                Map<Long, Boolean> orgInfosParam = Maps.newHashMapWithExpectedSize(orgMaps.size());
                for (Map<String, Object> orgMap : orgMaps.values()) {
                    // Each org entry must hold "id" as a String of digits and "includeSub" as a
                    // Boolean; for example {"id":"100","includeSub":true} becomes 100L -> true. An
                    // id that is not a String throws ClassCastException and abandons the whole
                    // build.
                    orgInfosParam.put(Long.parseLong((String) orgMap.get("id")), (Boolean) orgMap.get("includeSub"));
                }
                bucaDataParam.setOrgInfos(orgInfosParam);
                // 维度组
                Map<String, DimGrpModel> dimGroupMap = model.getDimGroupMap();
                // One DimGroupParam per dimension group, each mapping a dimension id to its
                // allowed values.
                List<DimGroupParam> userDimGroupData = Lists.newArrayListWithExpectedSize(dimGroupMap.size());
                bucaDataParam.setUserDimGroupData(userDimGroupData);
                for (DimGrpModel groupModel : dimGroupMap.values()) {
                    Map<String, DimModel> dimMap = groupModel.getDimMap();
                    DimGroupParam groupParam = new DimGroupParam();
                    Map<Long, List<DimValueParam>> dimValuesMap = Maps.newHashMapWithExpectedSize(dimMap.size());
                    groupParam.setDimValuesMap(dimValuesMap);
                    for (DimModel dimModel : dimMap.values()) {
                        String dimId = dimModel.getDimId();
                        Map<String, Map<String, Object>> dimValues = dimModel.getDimValues();
                        // Limit "1" allows every value of the dimension, so a single DimValueParam
                        // with all=true stands in for the explicit value list.
                        if (HRStringUtils.equals(dimModel.getLimit(), "1")) {
                            DimValueParam dimValueParam = new DimValueParam();
                            dimValueParam.setAll(true);

                            dimValuesMap.put(Long.parseLong(dimId), Lists.newArrayList(dimValueParam));
                            // 表示全部，不用List所有维度值了
                            continue;
                        }
                        // For a limited dimension each selected value becomes its own
                        // DimValueParam; an empty value map yields an empty list, which is still
                        // stored under the dimension id.
                        List<DimValueParam> dimValueParams = Lists.newArrayListWithExpectedSize(dimValues.size());

                        for (Map<String, Object> dimValue : dimValues.values()) {
                            DimValueParam dimValueParam = new DimValueParam();
                            dimValueParam.setAll(false);
                            dimValueParam.setDimVal((String) dimValue.get("id"));
                            dimValueParam.setContainsSub((Boolean) dimValue.get("includeSub"));
                            // A missing "includeSubAdminOrg" defaults to false, whereas a missing
                            // "includeSub" is stored as null.
                            dimValueParam.setAdminContainsSub((Boolean) dimValue.getOrDefault("includeSubAdminOrg", Boolean.FALSE));
                            // structProject may arrive as a map with an "id" entry, as a
                            // DynamicObject whose primary key is cast to Long, or as any object
                            // whose toString is a number. For example {"id":5} and "5" both give
                            // 5L. A null value leaves the field unset.
                            Object structProject = dimValue.get("structProject");
                            if (Objects.nonNull(structProject)) {
                                if (structProject instanceof Map) {
                                    dimValueParam.setStructProject(Long.parseLong(((Map<String, Object>) structProject).get(
                                            "id").toString()));
                                } else if (structProject instanceof DynamicObject) {
                                    dimValueParam.setStructProject((Long) ((DynamicObject) structProject).getPkValue());
                                } else {
                                    dimValueParam.setStructProject(
                                            Long.parseLong(structProject.toString()));
                                }
                            }

                            // otClassify is resolved the same three ways as structProject and is
                            // likewise left unset when absent.
                            Object classify = dimValue.get("otClassify");
                            if (Objects.nonNull(classify)) {
                                if (classify instanceof Map) {
                                    dimValueParam.setOtClassify(Long.parseLong(((Map<String, Object>) classify).get("id").toString()));
                                } else if (classify instanceof DynamicObject) {
                                    dimValueParam.setOtClassify((Long) ((DynamicObject) classify).getPkValue());
                                } else {
                                    dimValueParam.setOtClassify(Long.parseLong(classify.toString()));
                                }
                            }
                            // A missing valueType defaults to "1".
                            dimValueParam.setValType((String) dimValue.getOrDefault("valueType", "1"));
                            String dynaCondStr = (String) dimValue.get("dynamicCondition");
                            // An empty or missing dynamicCondition is stored as id 0, so parseLong
                            // never receives an empty string.
                            if (HRStringUtils.isEmpty(dynaCondStr)) {
                                dynaCondStr = "0";
                            }
                            dimValueParam.setDynaCondId(Long.parseLong(dynaCondStr));
                            dimValueParams.add(dimValueParam);
                        }

                        dimValuesMap.put(Long.parseLong(dimId), dimValueParams);
                    }
                    userDimGroupData.add(groupParam);
                }
                // Data-rule keys have the form "appId#entityNumber"; for example "a1#e1" splits
                // into appId "a1" and entityNumber "e1". A key without "#" throws
                // ArrayIndexOutOfBoundsException, and the whole build then returns an empty list.
                Map<String, RoleDataRuleMainModel> appEntity2DataRules = model.getAppEntity2DataRules();
                if (!CollectionUtils.isEmpty(appEntity2DataRules)) {
                    for (Map.Entry<String, RoleDataRuleMainModel> entityEntry : appEntity2DataRules.entrySet()) {
                        String appEntityKey = entityEntry.getKey();
                        String[] split = appEntityKey.split("#");
                        String appId = split[0];
                        String entityNumber = split[1];
                        RoleDataRuleMainModel drModel = entityEntry.getValue();
                        Map<String, RoleDataRuleEntryModel> dataRuleMap = drModel.getDataRuleMap();
                        Map<String, RoleBdDataRuleEntryModel> bdDataRuleMap = drModel.getBdDataRuleMap();
                        for (Map.Entry<String, RoleDataRuleEntryModel> entry : dataRuleMap.entrySet()) {
                            if (HRStringUtils.equals(entry.getKey(), "emptyFlag")) {
                                // 全部分不用处理
                                continue;
                            }

                            // One EntityDataRuleParam is added per permission item, each sharing
                            // the entry's parsed rule id; for example two perm items under rule
                            // "9" add two params with rule 9L.
                            RoleDataRuleEntryModel drEntryModel = entry.getValue();
                            for (String permItemId : drEntryModel.getPermItem()) {
                                EntityDataRuleParam drParam = new EntityDataRuleParam(appId, entityNumber, permItemId, Long.parseLong(drEntryModel.getDataRuleId()));
                                dataRuleParams.add(drParam);
                            }
                        }

                        // Base-data rules add one param per entry, carrying the property and its
                        // number together with the parsed rule id.
                        for (Map.Entry<String, RoleBdDataRuleEntryModel> entry : bdDataRuleMap.entrySet()) {
                            if (HRStringUtils.equals(entry.getKey(), "emptyFlag")) {
                                // 全部分不用处理
                                continue;
                            }

                            RoleBdDataRuleEntryModel bdEntryModel = entry.getValue();
                            EntityBdDataRuleParam bdParam = new EntityBdDataRuleParam(appId, entityNumber, bdEntryModel.getProperty(), bdEntryModel.getPropertyNum(), Long.parseLong(bdEntryModel.getDataRuleId()));
                            bdDataRuleParams.add(bdParam);

                        }
                    }
                }

            }
            //fieldperm
            if (!CollectionUtils.isEmpty(fieldPermInfo)) {
                // Field-permission keys have the form "appId@entityNumber"; each field in the
                // entry's list becomes one EntityFieldPermParam.
                for (Map.Entry<String, UserRoleFieldPermInfo> fieldPermEntry : fieldPermInfo.entrySet()) {
                    String[] entityTypeInfo = fieldPermEntry.getKey().split("@");
                    UserRoleFieldPermInfo userRoleFieldPermInfo = fieldPermEntry.getValue();
                    List<FieldPermModel> fieldList = userRoleFieldPermInfo.getFieldPermModelList();
                    // An entry with an empty field list adds nothing.
                    if(CollectionUtils.isEmpty(fieldList)) {
                        continue;
                    }
                    for (FieldPermModel field : fieldList) {
                        EntityFieldPermParam fieldPermParam = new EntityFieldPermParam();
                        fieldPermParam.setAppId(entityTypeInfo[0]);
                        fieldPermParam.setEntityNumber(entityTypeInfo[1]);
                        fieldPermParam.setPropKey(field.getFiledNum());
                        // The model stores ban flags, so convertFieldValue inverts them: a read
                        // ban of "1" gives canRead false.
                        fieldPermParam.setCanRead(convertFieldValue(field.getIsBanRead()));
                        fieldPermParam.setCanWrite(convertFieldValue(field.getIsBanWrite()));
                        fieldPermParam.setFieldName(field.getFiledName());
                        fieldPermParams.add(fieldPermParam);
                    }
                }
            }
            // The single param is wrapped in a new mutable list.
            return Lists.newArrayList(param);
        } catch (Exception ex) {
            // Any exception, such as a malformed number or key, is logged here, and the method
            // falls through to the empty list, so callers see the same result as when nothing was
            // built.
            LOGGER.error("CommonRoleAssignUser buildUserRoleAssignParams error.", ex);
        }
        return Lists.newArrayListWithExpectedSize(0);
    }

    /**
     * 构建修改前的人员角色关联参数
     * */
    public static UserRoleAssignParam buildBeforeUserRoleAssignParams(String roleId,Long relationId) {
        try {
            //人员角色关系记录
            HRBaseServiceHelper userRoleRelatHelper = new HRBaseServiceHelper("hrcs_userrolerelat");
            // The perm file, validity window, custom flag, source type, init record and scheme are
            // all read from this one record.
            DynamicObject relateDy = userRoleRelatHelper.queryOne(relationId);
            long permFileId = relateDy.getLong("permfile.id");
            Date validStart = relateDy.getDate("validstart");
            Date validEnd = relateDy.getDate("validend");
            String customEnable = relateDy.getString("customenable");
            //获取之前的字段授权
            Map<String, UserRoleFieldPermInfo> fieldPermInfo = RoleMemberService.getUserFieldPermInfoFromDatabase(null, null, relationId);
            //获取之前的数据权限
            List<RoleDataPermModel> models = RoleMemberAssignSaveService.getRoleMemberInfoCustom(relationId);
            // Returns before any param is built, so stored field permissions on their own never
            // produce a before-state.
            if(CollectionUtils.isEmpty(models)) {
                LOGGER.info("buildBeforeUserRoleAssignParams is empty relationId={}",relationId);
                return null;
            }
            UserRoleAssignParam param = new UserRoleAssignParam(permFileId, roleId, validStart, validEnd, RequestContext.get().getCurrUserId());
            // customenable "1" marks custom data; any other value leads to the early return below
            // with only the base param.
            param.setCustomData(customEnable.equals("1"));
            AssignSource assignSource = param.getAssignSource();
            // Unlike the new-assignment path, the relate id, source type, init record and scheme
            // are taken from the stored record.
            assignSource.setRelateId(relationId);
            assignSource.setSourceType(relateDy.getString("sourcetype"));
            assignSource.setInitRecordId(relateDy.getLong("initrecord.id"));
            assignSource.setSchemeId(relateDy.getLong("scheme.id"));
            // Called only after the relate id, source type and scheme have been set, with the same
            // relation id.
            RoleAssignLogBussinessHelper.setSourceTypeAndSchemeName(assignSource, relationId);
            //非自定义权限时，不用组装业务数据，只需要return出基础数据即可
            if(!customEnable.equals("1")) {
                return param;
            }
            Map<Long, UserBucaPermDataParam> bucaPermData = Maps.newHashMapWithExpectedSize(16);
            List<EntityDataRuleParam> dataRuleParams = Lists.newArrayListWithExpectedSize(16);
            List<EntityBdDataRuleParam> bdDataRuleParams = Lists.newArrayListWithExpectedSize(16);
            List<EntityFieldPermParam> fieldPermParams = Lists.newArrayListWithExpectedSize(16);

            PermDataRangeParam dataRangeParam = new PermDataRangeParam(bucaPermData, dataRuleParams, bdDataRuleParams, fieldPermParams);
            param.setDataRangeParam(dataRangeParam);


            // Applies the same conversion as buildUserRoleAssignParams to the stored models: the
            // same key formats, the same limit "1" shortcut and the same defaults for missing
            // values.
            for (RoleDataPermModel model : models) {
                UserBucaPermDataParam bucaDataParam = new UserBucaPermDataParam();
                bucaDataParam.setBucaId(model.getHrBuCaFunc());
                bucaPermData.put(model.getHrBuCaFunc(), bucaDataParam);
                // 组织范围
                Map<String, Map<String, Object>> orgMaps = model.getOrgMap();

                Map<Long, Boolean> orgInfosParam = Maps.newHashMapWithExpectedSize(orgMaps.size());
                for (Map<String, Object> orgMap : orgMaps.values()) {
                    orgInfosParam.put(Long.parseLong((String) orgMap.get("id")), (Boolean) orgMap.get("includeSub"));
                }
                bucaDataParam.setOrgInfos(orgInfosParam);
                // 维度组
                Map<String, DimGrpModel> dimGroupMap = model.getDimGroupMap();
                List<DimGroupParam> userDimGroupData = Lists.newArrayListWithExpectedSize(dimGroupMap.size());
                bucaDataParam.setUserDimGroupData(userDimGroupData);
                for (DimGrpModel groupModel : dimGroupMap.values()) {
                    Map<String, DimModel> dimMap = groupModel.getDimMap();
                    DimGroupParam groupParam = new DimGroupParam();
                    Map<Long, List<DimValueParam>> dimValuesMap = Maps.newHashMapWithExpectedSize(dimMap.size());
                    groupParam.setDimValuesMap(dimValuesMap);
                    for (DimModel dimModel : dimMap.values()) {
                        String dimId = dimModel.getDimId();
                        Map<String, Map<String, Object>> dimValues = dimModel.getDimValues();
                        // Limit "1" again replaces the stored value list with a single all=true
                        // entry.
                        if (HRStringUtils.equals(dimModel.getLimit(), "1")) {
                            DimValueParam dimValueParam = new DimValueParam();
                            dimValueParam.setAll(true);

                            dimValuesMap.put(Long.parseLong(dimId), Lists.newArrayList(dimValueParam));
                            // 表示全部，不用List所有维度值了
                            continue;
                        }
                        List<DimValueParam> dimValueParams = Lists.newArrayListWithExpectedSize(dimValues.size());

                        for (Map<String, Object> dimValue : dimValues.values()) {
                            DimValueParam dimValueParam = new DimValueParam();
                            dimValueParam.setAll(false);
                            dimValueParam.setDimVal((String) dimValue.get("id"));
                            dimValueParam.setContainsSub((Boolean) dimValue.get("includeSub"));
                            dimValueParam.setAdminContainsSub((Boolean) dimValue.getOrDefault("includeSubAdminOrg", Boolean.FALSE));
                            Object structProject = dimValue.get("structProject");
                            if (Objects.nonNull(structProject)) {
                                if (structProject instanceof Map) {
                                    dimValueParam.setStructProject(Long.parseLong(((Map<String, Object>) structProject).get(
                                            "id").toString()));
                                } else if (structProject instanceof DynamicObject) {
                                    dimValueParam.setStructProject((Long) ((DynamicObject) structProject).getPkValue());
                                } else {
                                    dimValueParam.setStructProject(
                                            Long.parseLong(structProject.toString()));
                                }
                            }

                            Object classify = dimValue.get("otClassify");
                            if (Objects.nonNull(classify)) {
                                if (classify instanceof Map) {
                                    dimValueParam.setOtClassify(Long.parseLong(((Map<String, Object>) classify).get("id").toString()));
                                } else if (classify instanceof DynamicObject) {
                                    dimValueParam.setOtClassify((Long) ((DynamicObject) classify).getPkValue());
                                } else {
                                    dimValueParam.setOtClassify(Long.parseLong(classify.toString()));
                                }
                            }
                            dimValueParam.setValType((String) dimValue.getOrDefault("valueType", "1"));
                            String dynaCondStr = (String) dimValue.get("dynamicCondition");
                            // Stored values with no dynamic condition become id 0, as on the
                            // new-assignment path.
                            if (HRStringUtils.isEmpty(dynaCondStr)) {
                                dynaCondStr = "0";
                            }
                            dimValueParam.setDynaCondId(Long.parseLong(dynaCondStr));
                            dimValueParams.add(dimValueParam);
                        }

                        dimValuesMap.put(Long.parseLong(dimId), dimValueParams);
                    }
                    userDimGroupData.add(groupParam);
                }
                Map<String, RoleDataRuleMainModel> appEntity2DataRules = model.getAppEntity2DataRules();
                if (!CollectionUtils.isEmpty(appEntity2DataRules)) {
                    for (Map.Entry<String, RoleDataRuleMainModel> entityEntry : appEntity2DataRules.entrySet()) {
                        String appEntityKey = entityEntry.getKey();
                        // Stored rule keys follow the same "appId#entityNumber" form; a malformed
                        // key makes the method return null.
                        String[] split = appEntityKey.split("#");
                        String appId = split[0];
                        String entityNumber = split[1];
                        RoleDataRuleMainModel drModel = entityEntry.getValue();
                        Map<String, RoleDataRuleEntryModel> dataRuleMap = drModel.getDataRuleMap();
                        Map<String, RoleBdDataRuleEntryModel> bdDataRuleMap = drModel.getBdDataRuleMap();
                        for (Map.Entry<String, RoleDataRuleEntryModel> entry : dataRuleMap.entrySet()) {
                            if (HRStringUtils.equals(entry.getKey(), "emptyFlag")) {
                                // 全部分不用处理
                                continue;
                            }

                            RoleDataRuleEntryModel drEntryModel = entry.getValue();
                            for (String permItemId : drEntryModel.getPermItem()) {
                                EntityDataRuleParam drParam = new EntityDataRuleParam(appId, entityNumber, permItemId, Long.parseLong(drEntryModel.getDataRuleId()));
                                dataRuleParams.add(drParam);
                            }
                        }

                        for (Map.Entry<String, RoleBdDataRuleEntryModel> entry : bdDataRuleMap.entrySet()) {
                            if (HRStringUtils.equals(entry.getKey(), "emptyFlag")) {
                                // 全部分不用处理
                                continue;
                            }

                            RoleBdDataRuleEntryModel bdEntryModel = entry.getValue();
                            EntityBdDataRuleParam bdParam = new EntityBdDataRuleParam(appId, entityNumber, bdEntryModel.getProperty(), bdEntryModel.getPropertyNum(), Long.parseLong(bdEntryModel.getDataRuleId()));
                            bdDataRuleParams.add(bdParam);

                        }
                    }
                }

            }
            //fieldperm
            if (!CollectionUtils.isEmpty(fieldPermInfo)) {
                for (Map.Entry<String, UserRoleFieldPermInfo> fieldPermEntry : fieldPermInfo.entrySet()) {
                    // Stored field-permission keys use "@" between the app id and the entity
                    // number, as fieldPermInfo does on the new-assignment path.
                    String[] entityTypeInfo = fieldPermEntry.getKey().split("@");
                    UserRoleFieldPermInfo userRoleFieldPermInfo = fieldPermEntry.getValue();
                    List<FieldPermModel> fieldList = userRoleFieldPermInfo.getFieldPermModelList();
                    if(CollectionUtils.isEmpty(fieldList)) {
                        continue;
                    }
                    for (FieldPermModel field : fieldList) {
                        EntityFieldPermParam fieldPermParam = new EntityFieldPermParam();
                        fieldPermParam.setAppId(entityTypeInfo[0]);
                        fieldPermParam.setEntityNumber(entityTypeInfo[1]);
                        fieldPermParam.setPropKey(field.getFiledNum());
                        fieldPermParam.setCanRead(convertFieldValue(field.getIsBanRead()));
                        fieldPermParam.setCanWrite(convertFieldValue(field.getIsBanWrite()));
                        fieldPermParam.setFieldName(field.getFiledName());
                        fieldPermParams.add(fieldPermParam);
                    }
                }
            }
            // Only custom relations reach this point, so only they carry a filled data range.
            return param;
        } catch (Exception ex) {
            // Uses the same log message as the new-assignment builder; the null returned after it
            // becomes the before-state when this method was called from there.
            LOGGER.error("CommonRoleAssignUser buildUserRoleAssignParams error.", ex);
        }
        return null;
    }

    /**
     * Maps a stored ban flag to a permission flag: "true" or "1" (banned) give false, "false" or
     * "0" give true, and any other string gives null, leaving the permission unspecified. A null
     * argument makes the switch throw NullPointerException, which the builders' catch blocks turn
     * into their failure results.
     */
    private static Boolean convertFieldValue(String isBan) {
        switch (isBan) {
            case "true":
            case "1":
                return false;
            case "false":
            case "0":
                return true;
            default:
                return null;
        }
    }
}
