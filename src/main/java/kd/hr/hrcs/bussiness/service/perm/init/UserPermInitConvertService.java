/*
 * Turns one stored user permission initialization record into real role assignments and then marks
 * the record as converted. convertRecord loads the record and accepts it only when dealstatus is
 * "0". It then matches each user and organization pair to an existing permission file. From the
 * "userdimentry" rows it builds one UserRoleAssignParam per user+org+role key. It then hangs data
 * rules, base data rules and field permissions from three other entry collections onto those same
 * params, so the dimension entries must be processed first. It submits everything in one batch,
 * sets dealstatus to "1" and clears the permission cache.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.perm.AssignSource;
import kd.hr.hbp.common.model.perm.DimGroupParam;
import kd.hr.hbp.common.model.perm.DimValueParam;
import kd.hr.hbp.common.model.perm.EntityBdDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityDataRuleParam;
import kd.hr.hbp.common.model.perm.EntityFieldPermParam;
import kd.hr.hbp.common.model.perm.UserBucaPermDataParam;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.HRPermCacheMgr;
import kd.hr.hrcs.bussiness.service.perm.common.RoleAssignService;
import kd.hr.hrcs.bussiness.servicehelper.perm.init.PermInitServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RolePermLogServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description: 用户权限初始化单据转换为系统权限业务逻辑
 */
public class UserPermInitConvertService {
    /**
     * Shared logger; failures are logged here and reported to callers only as a false return.
     */
    private static final Log LOGGER = LogFactory.getLog(UserPermInitConvertService.class);
    /**
     * Reads and updates the initialization record entity; also used to build the partial object
     * for the final status update.
     */
    private static final HRBaseServiceHelper PERM_INIT_RECORD_HELPER = new HRBaseServiceHelper("hrcs_perminitrecord");
    /**
     * Queried once per call to find the permission file for each user and organization pair.
     */
    private static final HRBaseServiceHelper PERM_FILE_HELPER = new HRBaseServiceHelper("hrcs_userpermfile");

    /**
     * 将用户权限初始化生成为用户幂数组及用户角色分配数据表单
     *
     * @param recordId 用户权限初始化单ID
     */
    public static boolean convertRecord(Long recordId) {
        // The method returns false when the record is missing, when it is not pending, when the
        // batch assignment fails, or when any exception is thrown; it returns true only after the
        // status update and cache clear.
        LOGGER.info("ConvertPermInitRecord start,recordId:{}", recordId);
        // 加载导入单据
        DynamicObject recordDyna = PERM_INIT_RECORD_HELPER.loadDynamicObject(new QFilter("id", "=", recordId));
        if (recordDyna == null) {
            // 记录不存在
            LOGGER.error("PermInitRecord not exist. recordId={}", recordId);
            return false;
        }
        // Only status "0" is converted, so a record already set to "1" by an earlier successful
        // call is rejected instead of being assigned twice.
        if (!HRStringUtils.equals(recordDyna.getString("dealstatus"), "0")) {
            // 记录处理状态不为待转换
            LOGGER.error("PermInitRecord dealstatus is not 0. recordId={}", recordId);
            return false;
        }

        // 单据角色分配
        DynamicObjectCollection userDimEntryColl = recordDyna.getDynamicObjectCollection("userdimentry");
        // 单据用户id集合
        Set<Long> userIds = userDimEntryColl.stream().map(userDimEntry -> userDimEntry.getLong("dim_user.id")).collect(Collectors.toSet());

        // 查询出用户集合用户权限文件
        DynamicObject[] permFileDynaArr = PERM_FILE_HELPER.queryOriginalArray("id,user.id,org.id,permfileenable", new QFilter[]{new QFilter("user.id", "in", userIds)});
        // Keyed by the joined user id and org id; if two permission files share a pair, the later
        // put overwrites the earlier one.
        Map<String, Long> permFileIdMap = Maps.newHashMapWithExpectedSize(permFileDynaArr.length);// 用户+组织-》用户权限文件
        for (DynamicObject permFileDyna : permFileDynaArr) {
            String key = PermInitServiceHelper.joinToKey(permFileDyna.getLong("user.id"), permFileDyna.getLong("org.id"));
            permFileIdMap.put(key, permFileDyna.getLong("id"));
        }
        // 调用角色分配组件
        try {
            boolean includeSub = recordDyna.getBoolean("includesub");
            Map<String, UserRoleAssignParam> assignParamMap = Maps.newHashMapWithExpectedSize(16);
            // Collects every dimension id across all entries so dimension metadata is fetched in
            // one query rather than per value row.
            Set<Long> dimIds = Sets.newHashSetWithExpectedSize(16);
            for (DynamicObject userDimEntry : userDimEntryColl) {
                DynamicObjectCollection dimValSubEntryColl = userDimEntry.getDynamicObjectCollection("userdimvalueentry");
                for (DynamicObject dimValDyna : dimValSubEntryColl) {
                    dimIds.add(dimValDyna.getLong("dim_dimension.id"));
                }
            }
            HRBaseServiceHelper dimHelper = new HRBaseServiceHelper("hrcs_dimension");
            // Maps dimension id to (datasource, showtype); the merge function keeps the first row
            // if an id repeats.
            Map<Long, Pair<String, String>> dimInfoMap = Arrays.stream(dimHelper.query("id,datasource,showtype", new QFilter[]{new QFilter("id", "in", dimIds)}))
                    .collect(Collectors.toMap(it -> it.getLong("id"), it -> Pair.of(it.getString("datasource"), it.getString("showtype")), (oldValue, newValue) -> oldValue));
            for (DynamicObject userDimEntry : userDimEntryColl) {
                String permFileKey = PermInitServiceHelper.joinToKey(userDimEntry.getLong("dim_user.id"), userDimEntry.getLong("dim_fileorg.id"));
                // Null when the user has no permission file for that organization; the null is
                // passed into the assign param unchanged.
                Long permFileId = permFileIdMap.get(permFileKey);
                String assignParamKey = PermInitServiceHelper.joinToKey(userDimEntry.getLong("dim_user.id"), userDimEntry.getLong("dim_fileorg.id"), userDimEntry.getString("dim_role.id"));
                // userId+orgId+roleId
                Boolean isCustom = userDimEntry.getBoolean("dim_customenable");
                UserRoleAssignParam assignParam = assignParamMap.get(assignParamKey);
                // For a repeated user+org+role key, a non-custom row is skipped, so the first
                // row's settings stand. A custom row reuses the existing param, overwrites its
                // dates and role, and adds more data range to it.
                if (!Objects.isNull(assignParam) && !isCustom) {
                    continue;
                }
                // 角色分配
                if (Objects.isNull(assignParam)) {
                    assignParam = new UserRoleAssignParam();
                    AssignSource assignSource = assignParam.getAssignSource();
                    assignSource.setObType("userRoleInit");
                    assignSource.setPageSource("hrcs_perminitrecord");
                    assignParamMap.put(assignParamKey, assignParam);
                }
                assignParam.setPermFileId(permFileId);
                assignParam.setRoleId(userDimEntry.getString("dim_role.id"));// 角色id
                assignParam.setValidStart(userDimEntry.getDate("dim_validstart"));// 有效开始时间
                assignParam.setValidEnd(userDimEntry.getDate("dim_validend"));// 结束时间
                assignParam.setCustomData(isCustom);// 定制数据

                // The creator recorded on every assignment is the user running the conversion, not
                // the user being granted the role.
                assignParam.setCreatorId(RequestContext.get().getCurrUserId());// 创建人
                AssignSource assignSource = assignParam.getAssignSource();
                assignSource.setSourceType("3");// 来源类型
                assignSource.setInitRecordId(recordId);// 用户权限初始化单
                // Non-custom rows stop here and carry only the role and validity period, with no
                // data range.
                if (!isCustom) {
                    continue;
                }
                // 数据分配
                Map<Long, UserBucaPermDataParam> bucaPermDataMap = assignParam.getDataRangeParam().getBucaPermData();
                Long bucaId = userDimEntry.getLong("dim_bucafunc.id");// 查看功能ID
                // One UserBucaPermDataParam per bucaId within a param, so custom rows with the
                // same key and buca function share it.
                UserBucaPermDataParam bucaPermDataParam = bucaPermDataMap.get(bucaId);
                if (Objects.isNull(bucaPermDataParam)) {
                    bucaPermDataParam = new UserBucaPermDataParam();
                    bucaPermDataParam.setBucaId(bucaId);
                    bucaPermDataMap.put(bucaId, bucaPermDataParam);
                }
                // 组织数据分配
                // 取组织自身+包含子级
                Map<Long, Boolean> orgInfoMap = Maps.newHashMapWithExpectedSize(16);
                DynamicObjectCollection orgRangeColl = userDimEntry.getDynamicObjectCollection("dim_orgrange");
                String dim_orgcontainssubstr = userDimEntry.getString("dim_orgcontainssubstr");// 组织是否包含子级的map字符串
                Map<String, String> orgRangeContainsSubMap = Maps.newHashMapWithExpectedSize(16);
                // With an empty containment string the org map stays empty even when the org range
                // holds entries. Example: string {"100":"1"} with orgs 100 and 200 in range gives
                // 100→true and 200→false.
                if (!HRStringUtils.isEmpty(dim_orgcontainssubstr)) {
                    orgRangeContainsSubMap = SerializationUtils.fromJsonString(dim_orgcontainssubstr, Map.class);
                    for (DynamicObject orgRangeDyna : orgRangeColl) {
                        orgInfoMap.put(orgRangeDyna.getLong("fbasedataid_id"), HRStringUtils.equals("1", orgRangeContainsSubMap.get(String.valueOf(orgRangeDyna.getLong("fbasedataid_id")))));
                    }
                }
                // Replaces the whole org map, so when several rows share a buca function, the last
                // row's organizations win.
                bucaPermDataParam.setOrgInfos(orgInfoMap);

                List<DimGroupParam> userDimGroupData = bucaPermDataParam.getUserDimGroupData();

                // Groups this row's dimension values by dimension id; each user dimension row then
                // adds exactly one DimGroupParam to the shared buca param.
                Map<Long, List<DimValueParam>> dimValuesMap = Maps.newHashMapWithExpectedSize(16);
                DynamicObjectCollection dimValSubEntryColl = userDimEntry.getDynamicObjectCollection("userdimvalueentry");
                for (DynamicObject dimValDyna : dimValSubEntryColl) {
                    Long dimensionId = dimValDyna.getLong("dim_dimension.id");
                    List<DimValueParam> dimValueParams = dimValuesMap.get(dimensionId);
                    if (Objects.isNull(dimValueParams)) {
                        dimValueParams = Lists.newArrayListWithExpectedSize(16);
                        dimValuesMap.put(dimensionId, dimValueParams);
                    }
                    boolean dim_containssub = dimValDyna.getBoolean("dim_containssub");
                    // The row's contains-sub flag seeds both the normal and the admin contains-sub
                    // setting; the checks below may clear both.
                    DimValueParam dimValueParam = new DimValueParam(dimValDyna.getBoolean("dim_isall"), dimValDyna.getString("dim_dimval"), dim_containssub, dim_containssub, dimValDyna.getLong("dim_structproject.id"));
                    String dim_valtype = dimValDyna.getString("dim_valtype");
                    Object dim_dynacond = dimValDyna.get("dim_dynacond.id");
                    dimValueParam.setValType(dim_valtype);
                    // The raw dynamic condition id is cast to Long, so a missing condition stays
                    // null.
                    dimValueParam.setDynaCondId((Long) dim_dynacond);
                    // 【包含子级】，只有基础资料和组织团队、HRBU树形基础资料是需要的
                    Pair<String, String> dimInfo = dimInfoMap.get(dimensionId);
                    // 维度信息缺失时默认不包含子级
                    if (null == dimInfo) {
                        // A dimension id with no row in the hrcs_dimension query falls back to not
                        // including children.
                        dimValueParam.setContainsSub(false);
                        dimValueParam.setAdminContainsSub(false);
                        LOGGER.info("Got empty dimInfo with dimId: {}.", dimensionId);
                    } else if (HRStringUtils.equals("orgteam", dimInfo.getKey()) || (HRStringUtils.equals("hrbu", dimInfo.getKey()) && HRStringUtils.equals("tree", dimInfo.getValue())) || (HRStringUtils.equals("basedata", dimInfo.getKey()) && HRStringUtils.equals("tree", dimInfo.getValue()))) {
                        // 保留单据上的包含子级设置
                    } else {
                        // Any datasource/showtype combination other than orgteam, tree-shaped hrbu
                        // or tree-shaped basedata clears both flags; for example, basedata with a
                        // non-tree showtype ends up false.
                        dimValueParam.setContainsSub(false);
                        dimValueParam.setAdminContainsSub(false);
                    }
                    dimValueParams.add(dimValueParam);
                }
                userDimGroupData.add(new DimGroupParam(dimValuesMap));
            }
            // 数据权限
            DynamicObjectCollection userDataRuleEntryColl = recordDyna.getDynamicObjectCollection("userdataruleentry");
            // Each data rule row must share its user+org+role key with a dimension row; otherwise
            // assignParam is null, the call below throws, and the outer catch returns false.
            for (DynamicObject userDataRuleEntry : userDataRuleEntryColl) {
                String assignParamKey = PermInitServiceHelper.joinToKey(userDataRuleEntry.getLong("dr_user.id"), userDataRuleEntry.getLong("dr_fileorg.id"), userDataRuleEntry.getString("dr_role.id"));
                UserRoleAssignParam assignParam = assignParamMap.get(assignParamKey);
                List<EntityDataRuleParam> dataRuleParams = assignParam.getDataRangeParam().getDataRuleParams();
                DynamicObjectCollection permItemColl = userDataRuleEntry.getDynamicObjectCollection("dr_permitemmulti");
                // The multi-select permission item field expands into one EntityDataRuleParam per
                // selected item, all with the same app, entity and data rule.
                for (DynamicObject permItem : permItemColl) {
                    EntityDataRuleParam dataRuleParam = new EntityDataRuleParam(userDataRuleEntry.getString("dr_app.id"), userDataRuleEntry.getString("dr_entitytype.number"), permItem.getString("fbasedataid_id"), userDataRuleEntry.getLong("dr_datarule.id"));
                    dataRuleParams.add(dataRuleParam);
                }
            }
            // 基础资料数据权限
            DynamicObjectCollection userBdDataRuleEntryColl = recordDyna.getDynamicObjectCollection("userbdentry");
            // Base data rules add one param per row, looked up by the same three-part key as the
            // dimension rows.
            for (DynamicObject userBdDataRuleEntry : userBdDataRuleEntryColl) {
                String assignParamKey = PermInitServiceHelper.joinToKey(userBdDataRuleEntry.getLong("bd_user.id"), userBdDataRuleEntry.getLong("bd_fileorg.id"), userBdDataRuleEntry.getString("bd_role.id"));
                UserRoleAssignParam assignParam = assignParamMap.get(assignParamKey);
                List<EntityBdDataRuleParam> bdDataRuleParams = assignParam.getDataRangeParam().getBdDataRuleParams();
                EntityBdDataRuleParam bdDataRuleParam = new EntityBdDataRuleParam(userBdDataRuleEntry.getString("bd_app.id"), userBdDataRuleEntry.getString("bd_entitytype.number"), userBdDataRuleEntry.getString("bd_propkey"), userBdDataRuleEntry.getString("bd_propentnum"), userBdDataRuleEntry.getLong("bd_datarule.id"));
                bdDataRuleParams.add(bdDataRuleParam);
            }
            // 字段数据
            DynamicObjectCollection userFieldEntryColl = recordDyna.getDynamicObjectCollection("userfieldentry");
            // Field permission rows also attach to params keyed by user, org and role, carrying
            // read and write flags per property.
            for (DynamicObject userFieldEntry : userFieldEntryColl) {
                String assignParamKey = PermInitServiceHelper.joinToKey(userFieldEntry.getLong("field_user.id"), userFieldEntry.getLong("field_fileorg.id"), userFieldEntry.getString("field_role.id"));
                UserRoleAssignParam assignParam = assignParamMap.get(assignParamKey);
                List<EntityFieldPermParam> fieldPermParams = assignParam.getDataRangeParam().getFieldPermParams();
                EntityFieldPermParam fieldPermParam = new EntityFieldPermParam(userFieldEntry.getString("field_app.id"), userFieldEntry.getString("field_entitytype.number"), userFieldEntry.getString("field_propkey"), userFieldEntry.getBoolean("field_canread"), userFieldEntry.getBoolean("field_canwrite"));
                // The readable field name is optional; if the lookup throws, the error is logged
                // and the param is still added without a name.
                try {
                    Map<String, String> entityFieldMap = RolePermLogServiceHelper.getEntityFieldMap(userFieldEntry.getString("field_entitytype.number"));
                    fieldPermParam.setFieldName(entityFieldMap.get(userFieldEntry.getString("field_propkey")));
                } catch (Exception exception) {
                    LOGGER.error("convertRecord RolePermLogServiceHelper.getEntityFieldMap error", exception);
                }
                fieldPermParams.add(fieldPermParam);
            }
            // 调用角色分配接口
            Map<String, Object> assignResult = RoleAssignService.roleAssignUserBatch(Lists.newArrayList(assignParamMap.values()));
            // Only a success value equal to the string "true" counts; otherwise the record keeps
            // status "0" and can be converted again.
            if (!"true".equals(assignResult.get("success"))) {
                LOGGER.error("convertPermInitRecord roleAssignUserBatch failed. recordId:{}, result:{}", recordId, assignResult);
                return false;
            }
            // 修改用户权限初始化记录
            DynamicObject recordToUpdate = PERM_INIT_RECORD_HELPER.generateEmptyDynamicObject();
            recordToUpdate.set("id", recordId);
            recordToUpdate.set("dealstatus", "1");
            SaveServiceHelper.update(recordToUpdate);
            // 清理权限缓存
            HRPermCacheMgr.clearAllCache();
            LOGGER.info("ConvertPermInitRecord end,recordId:{}", recordId);
            return true;
        } catch (Exception ex) {
            // Any exception, including one from the status update or cache clear, is logged with
            // the record id and turns into a false result.
            LOGGER.error("convertPermInitRecord error. recordId:" + recordId, ex);
        }
        return false;
    }
}
