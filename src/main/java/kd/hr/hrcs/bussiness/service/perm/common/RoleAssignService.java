/*
 * Assigns roles to users in batch, writing each grant both to the platform's perm_userrole entity
 * and to the HR-side entities hrcs_userrolerelat, hrcs_userrole, hrcs_userroledimgrp,
 * hrcs_userdatarule and hrcs_userfield. roleAssignUserBatch first normalizes dates and source
 * types, resolves each request's organization ranges and pre-generates primary keys. It then saves
 * perm_userrole in one new transaction and the HR entities in a second. Every helper keys its maps
 * by the request's index in the input list, so all of them must receive the same list in the same
 * order. If the HR save fails, the perm_userrole rows written earlier are deleted by their
 * pre-generated ids; on success the permission cache is cleared and log entries are written.
 */
package kd.hr.hrcs.bussiness.service.perm.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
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
import kd.hr.hrcs.bussiness.servicehelper.PermFilesServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.PermLogServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogServiceHelper;
import kd.hr.hrcs.bussiness.util.PermRoleUtil;
import kd.hr.hrcs.common.model.perminit.OrgRangeBean;

import org.apache.commons.collections.CollectionUtils;

/**
 * 用户角色分配服务
 */
public class RoleAssignService {

  private static final Log LOGGER = LogFactory.getLog(RoleAssignService.class);

  /**
   * Each helper is bound to one entity number and shared by all calls; perm_userrole is written in
   * its own transaction, apart from the hrcs_ entities handled by the other helpers.
   */
  private static final HRBaseServiceHelper SYS_USER_ROLE_HELPER = new HRBaseServiceHelper(
      "perm_userrole");
  private static final HRBaseServiceHelper USER_ROLE_RELAT_HELPER = new HRBaseServiceHelper(
      "hrcs_userrolerelat");
  private static final HRBaseServiceHelper USER_ROLE_HELPER = new HRBaseServiceHelper(
      "hrcs_userrole");
  private static final HRBaseServiceHelper USER_ROLE_DIMGRP_HELPER = new HRBaseServiceHelper(
      "hrcs_userroledimgrp");
  private static final HRBaseServiceHelper USER_DATARULE_HELPER = new HRBaseServiceHelper(
      "hrcs_userdatarule");
  private static final HRBaseServiceHelper USER_FIELD_HELPER = new HRBaseServiceHelper(
      "hrcs_userfield");
  private static final HRBaseServiceHelper DIM_HELPER = new HRBaseServiceHelper("hrcs_dimension");

  /**
   * Mutates the params in place. When validity time is disabled, both dates are nulled, so the
   * format calls below are skipped and the save methods also leave the date fields unset.
   * Otherwise any non-null start or end date is normalized through PermRoleUtil's start and end
   * formatters before it is stored.
   */
  private static void resetValidDate(List<UserRoleAssignParam> userRoleAssignParams,
      boolean enableValidateTime) {
    for (UserRoleAssignParam param : userRoleAssignParams) {
      if (!enableValidateTime) {
        param.setValidStart(null);
        param.setValidEnd(null);
      }
      if (param.getValidStart() != null) {
        param.setValidStart(PermRoleUtil.formatStartDate(param.getValidStart()));
      }
      if (param.getValidEnd() != null) {
        param.setValidEnd(PermRoleUtil.formatEndDate(param.getValidEnd()));
      }
    }
  }

  /**
   * 批量给用户分配角色
   *
   * @param userRoleAssignParams 参数
   */
  public static Map<String, Object> roleAssignUserBatch(List<UserRoleAssignParam> userRoleAssignParams) {
    LOGGER.info("roleAssignUserBatch start,userRoleAssignParams:{}", userRoleAssignParams);
    Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
    try {
      // 1、保存到perm_userrole
      // 2、保存到hrcs_userrolerelat
      boolean enableValidateTime = PermCommonUtil.isEnableValidateTime();
      // Both resets must run before any row is built, because the save methods read the validity
      // dates and AssignSource.sourceType straight from these same param objects.
      resetValidDate(userRoleAssignParams, enableValidateTime);
      resetSourceType(userRoleAssignParams);
      // 1.1 获取参数permFileId
      List<Long> permFileIds = userRoleAssignParams.stream()
          .map(UserRoleAssignParam::getPermFileId)
          .collect(Collectors.toList());
      // Maps permission-file id to user id; perm_userrole and hrcs_userrolerelat both read the
      // user from this map, so a file id missing here leaves their user field null.
      Map<Long, Long> permFileUserMap = PermFilesServiceHelper.getPermFileUserMapByPermFile(permFileIds);
      // 1.2 生成perm_userrole参数
      Map<Integer, List<OrgRangeBean>> userOrgRangeMap = calUserOrgs(userRoleAssignParams);
      // Ids are generated before anything is saved so the same perm_userrole id can be written to
      // perm_userrole and also stored as the userrolepf reference in hrcs_userrole, and so the
      // compensating delete later knows exactly which rows to remove.
      Map<String, String> sysUserRoleIdMap = buildSysUserRoleIdMap(userRoleAssignParams, userOrgRangeMap);

      /* ----------------------------------保存到sys库---------------------------------- */
      try (TXHandle sysSave = TX.requiresNew()) {
        try {
          // Builds one perm_userrole row per (request, organization range) pair and saves the
          // whole batch in one call.
          saveToSysUserRole(userRoleAssignParams, userOrgRangeMap, sysUserRoleIdMap, permFileUserMap,
              enableValidateTime);
        } catch (Exception e) {
          LOGGER.error("roleAssignUserBatch save to sys error.", e);
          // Rolling back and returning here means the HR-side save never starts, so nothing needs
          // compensating.
          sysSave.markRollback();
          result.put("success", "false");
          result.put("code", EnumResponseCode.FAIL.getCode());
          result.put("message", e.getMessage());
          return result;
        }
      }

      // 保存到hrcs_userrolerelat、hrcs_userrole、hrcs_userroledimgrp、hrcs_userdatarule、hrcs_userfield
      boolean isSaveToHmpSuccess = true;
      // A second, separate transaction; a failure here cannot roll back perm_userrole, which is
      // why the explicit delete below exists.
      try (TXHandle saveToHmp = TX.requiresNew()) {
        try {
          // 1.3 生成userrolerelat参数
          Map<Integer, Long> userRoleRelatIdMap = buildUserRoleRelatIdMap(userRoleAssignParams);
          // hrcs_userrolerelat rows are built first; the remaining four saves only reference their
          // pre-generated ids through userRoleRelatIdMap, not the saved objects.
          saveToUserRoleRelat(userRoleAssignParams, userRoleRelatIdMap, permFileUserMap,
              enableValidateTime);
          // 1.4、保存到hrcs_userrole
          saveToUserRole(userRoleAssignParams, userOrgRangeMap, sysUserRoleIdMap, userRoleRelatIdMap);
          // Dimension groups, data rules and field permissions each come from
          // param.getDataRangeParam(), so every request needs a non-null data-range parameter to
          // get past these calls.
          saveToUserDimGroup(userRoleAssignParams, userRoleRelatIdMap);
          saveToUserDataRule(userRoleAssignParams, userRoleRelatIdMap);
          saveToUserField(userRoleAssignParams, userRoleRelatIdMap);
        } catch (Exception e) {
          LOGGER.error("roleAssignUserBatch save to hmp error.", e);
          saveToHmp.markRollback();
          isSaveToHmpSuccess = false;
        }
      }

      // Compensation step: the HR transaction was rolled back, so the perm_userrole rows are
      // deleted by the ids from sysUserRoleIdMap to keep both sides consistent.
      if (!isSaveToHmpSuccess) {
        // 回滚perm_userrole
        try(TXHandle rollbackSysUserRole = TX.requiresNew()) {
          try {
            // Runs in its own transaction; if this delete fails the error is only logged and the
            // method still reports the HR save failure.
            SYS_USER_ROLE_HELPER.delete(sysUserRoleIdMap.values().toArray(new String[0]));
          } catch (Exception e) {
            LOGGER.error("roleAssignUserBatch sys rollback error.", e);
          }
        }
        // The message is a fixed text rather than the exception's message, which was only logged
        // above.
        result.put("success", "false");
        result.put("code", EnumResponseCode.FAIL.getCode());
        result.put("message", "roleAssignUserBatch save to hmp error.");
        return result;
      }
      result.put("success", "true");
      result.put("code", EnumResponseCode.SUCCESS.getCode());
      result.put("message", "ok");
      // 清理全部权限缓存
      HRPermCacheMgr.clearAllCache();

      // 日志记录
      saveRoleAssignPermLog(userRoleAssignParams);
    } catch (Exception e) {
      // Catches failures from the preparation steps (date and source resets, user lookup, range
      // query, id generation) and anything else not handled by the inner blocks.
      LOGGER.error("roleAssignUserBatch error.", e);
      result.put("success", "false");
      result.put("code", EnumResponseCode.FAIL.getCode());
      result.put("message", e.getMessage());
    }
    LOGGER.info("roleAssignUserBatch end. ");
    return result;
  }

  /**
   * Builds one log record per request, passing its list index and an empty UserRoleAssignParam as
   * the state before assignment; AssignSource must be non-null because its operation type is read
   * for every request.
   */
  private static void saveRoleAssignPermLog(List<UserRoleAssignParam> userRoleAssignParams) {
    DynamicObjectCollection permLogs = new DynamicObjectCollection();
    for (int i = 0; i < userRoleAssignParams.size(); i++) {
      UserRoleAssignParam userRoleAssignParam = userRoleAssignParams.get(i);
      AssignSource assignSource = userRoleAssignParam.getAssignSource();
      String opType = assignSource.getObType();
      // The helper appends into permLogs, which is collected across the whole loop and saved at
      // once below.
      RoleAssignLogServiceHelper.roleAssignPermLog(opType, new UserRoleAssignParam(),
          userRoleAssignParam, i, permLogs);
    }
    // An empty input list skips the save call entirely.
    if (CollectionUtils.isNotEmpty(userRoleAssignParams)) {
      PermLogServiceHelper.savePermLogs(permLogs);
    }
  }

  /**
   * 保存到perm_userrole
   *
   * @param userRoleAssignParams 分配角色参数
   * @param userOrgRangeMap key：userRoleAssignParams数组下标，value:组织范围
   * @param sysUserRoleIdMap key：userRoleAssignParams数组下标_bucafunc_org，用来回写id
   * @param permFileUserMap
   * @param enableValidateTime
   */
  private static void saveToSysUserRole(List<UserRoleAssignParam> userRoleAssignParams,
      Map<Integer, List<OrgRangeBean>> userOrgRangeMap, Map<String, String> sysUserRoleIdMap,
      Map<Long, Long> permFileUserMap, boolean enableValidateTime) {
    // A request whose range list is empty contributes no rows; a null list (no entry for that
    // index) would fail in the inner loop.
    DynamicObjectCollection permUserRoleColl = new DynamicObjectCollection();
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      List<OrgRangeBean> orgRangeBeans = userOrgRangeMap.get(idx);
      for (OrgRangeBean orgRangeBean : orgRangeBeans) {
        DynamicObject permUserRole = SYS_USER_ROLE_HELPER.generateEmptyDynamicObject();
        String sysUserRoleIdKey = joinToKey(idx, orgRangeBean.getBucaFuncId(),
            orgRangeBean.getOrgId());
        // The id comes from the pre-generated map under the key index_bucafunc_org, e.g. request 0
        // with business function 101 and org 202 uses key "0_101_202".
        permUserRole.set("id", sysUserRoleIdMap.get(sysUserRoleIdKey));
        // The user is resolved from the request's permission-file id, not passed in directly.
        permUserRole.set("user", permFileUserMap.get(param.getPermFileId()));
        permUserRole.set("org", orgRangeBean.getOrgId());
        permUserRole.set("role", param.getRoleId());
        permUserRole.set("includesuborg", orgRangeBean.getIncludeSub());
        permUserRole.set("source", "hr");
        //暂默认bos_org
        permUserRole.set("dimtype", "bos_org");
        // When validity time is off, start and end time stay unset on the new row rather than
        // being written as null explicitly.
        if (enableValidateTime) {
          permUserRole.set("starttime", param.getValidStart());
          permUserRole.set("endtime", param.getValidEnd());
        }
        permUserRoleColl.add(permUserRole);
      }
    }
    SYS_USER_ROLE_HELPER.save(permUserRoleColl);
  }

  /**
   * 保存到userRole
   *
   * @param userRoleAssignParams
   * @param userOrgRangeMap
   * @param sysUserRoleIdMap
   * @param userRoleRelatIdMap
   */
  private static void saveToUserRole(List<UserRoleAssignParam> userRoleAssignParams,
      Map<Integer, List<OrgRangeBean>> userOrgRangeMap, Map<String, String> sysUserRoleIdMap,
      Map<Integer, Long> userRoleRelatIdMap) {
    // Writes one hrcs_userrole row per (request, organization range) pair, mirroring
    // saveToSysUserRole row for row, and links each row both to its hrcs_userrolerelat id and to
    // the matching perm_userrole id.
    DynamicObjectCollection userRoleColl = new DynamicObjectCollection();
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      List<OrgRangeBean> orgRangeBeans = userOrgRangeMap.get(idx);
      for (OrgRangeBean orgRangeBean : orgRangeBeans) {
        DynamicObject userRoleDyna = USER_ROLE_HELPER.generateEmptyDynamicObject();
        userRoleDyna.set("org", orgRangeBean.getOrgId());
        userRoleDyna.set("includesuborg", orgRangeBean.getIncludeSub());
        // The relat id is looked up by request index, so every org-range row of one request points
        // to the same hrcs_userrolerelat record.
        userRoleDyna.set("userrolerealt", userRoleRelatIdMap.get(idx));
        String sysUserRoleIdKey = joinToKey(idx, orgRangeBean.getBucaFuncId(),
            orgRangeBean.getOrgId());
        // 角色控制表主键
        userRoleDyna.set("userrolepf", sysUserRoleIdMap.get(sysUserRoleIdKey));
        // Unlike perm_userrole, this entity stores the business function explicitly, which is why
        // both sides share the same three-part key.
        userRoleDyna.set("bucafunc", orgRangeBean.getBucaFuncId());
        userRoleColl.add(userRoleDyna);
      }
    }
    USER_ROLE_HELPER.save(userRoleColl);
  }

  /**
   * 计算新增用户的角色数据范围
   *
   * @param userRoleAssignParams 分配角色参数
   */
  private static Map<Integer, List<OrgRangeBean>> calUserOrgs(
      List<UserRoleAssignParam> userRoleAssignParams) {
    // 非自定义数据的角色沿用角色自身的业务类型组织范围
    Set<String> keepSameRoles = userRoleAssignParams.stream()
        .filter(param -> !param.isCustomData())
        .map(UserRoleAssignParam::getRoleId)
        .collect(Collectors.toSet());
    // 查询角色业务类型对应的组织
    HRBaseServiceHelper roleBuHelper = new HRBaseServiceHelper("hrcs_rolebu");
    // One query covers every non-custom role; each row yields a business function, org id and
    // whether sub-organizations are included.
    DynamicObject[] roleBuDynaArr = roleBuHelper.queryOriginalArray("hrbucafunc,role,org.id,containssub",
        new QFilter[]{new QFilter("role", "in", keepSameRoles)});
    // role: list(OrgRangeBean)
    Map<String, List<OrgRangeBean>> roleOrgRangeMap = Maps.newHashMapWithExpectedSize(
        keepSameRoles.size());
    // Each queried role is pre-seeded with an empty list, so a role with no hrcs_rolebu rows maps
    // to an empty range and its requests produce no org-range rows later.
    keepSameRoles.forEach(roleId -> roleOrgRangeMap.put(roleId, Lists.newArrayListWithExpectedSize(16)));
    for (DynamicObject roleBuDyna : roleBuDynaArr) {
      String roleId = roleBuDyna.getString("role");
      OrgRangeBean orgRangeBean = new OrgRangeBean(roleBuDyna.getLong("hrbucafunc"),
          roleBuDyna.getLong("org.id"), roleBuDyna.getBoolean("containssub"));
      // Rows are only returned for roles in keepSameRoles, so the get never finds a missing key
      // here.
      roleOrgRangeMap.get(roleId).add(orgRangeBean);
    }
    // userOrgRangeMap: key：userRoleAssignParams数组下标，value:组织范围
    Map<Integer, List<OrgRangeBean>> userOrgRangeMap = Maps.newHashMapWithExpectedSize(
        userRoleAssignParams.size());
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      List<OrgRangeBean> userOrgRanges = Lists.newArrayListWithExpectedSize(16);
      // Custom requests take ranges from their own data: for each business function, every entry
      // in getOrgInfos() becomes one bean with the key as org id and the value as the include-sub
      // flag.
      if (param.isCustomData()) {
        // 自定义数据
        Map<Long, UserBucaPermDataParam> bucaPermData = param.getDataRangeParam().getBucaPermData();
        // bucaPermData must be non-null for custom requests; an empty map gives that request an
        // empty range list.
        for (UserBucaPermDataParam bucaPermDataParam : bucaPermData.values()) {
          Long bucaId = bucaPermDataParam.getBucaId();
          for (Entry<Long, Boolean> orgEntry : bucaPermDataParam.getOrgInfos().entrySet()) {
            OrgRangeBean orgRangeBean = new OrgRangeBean(bucaId, orgEntry.getKey(),
                orgEntry.getValue());
            userOrgRanges.add(orgRangeBean);
          }
        }
      } else {
        // Requests using the same non-custom role receive the same list instance from
        // roleOrgRangeMap, so changing one request's list would change them all.
        userOrgRanges = roleOrgRangeMap.get(param.getRoleId());
      }
      userOrgRangeMap.put(idx, userOrgRanges);
    }
    return userOrgRangeMap;
  }

  /**
   * 保存到userRoleRelat
   *
   * @param userRoleAssignParams 分配角色参数
   * @param userRoleRelatIdMap key：userRoleAssignParams数组下标，value：hrcs_userrolerelat主键
   * @param permFileUserMap key：人员档案主键，value：用户主键
   * @param enableValidateTime
   */
  private static void saveToUserRoleRelat(List<UserRoleAssignParam> userRoleAssignParams,
      Map<Integer, Long> userRoleRelatIdMap, Map<Long, Long> permFileUserMap,
      boolean enableValidateTime) {
    // Builds one hrcs_userrolerelat row per request using the ids pre-generated by
    // buildUserRoleRelatIdMap, so the child tables saved afterwards can reference them.
    DynamicObjectCollection userRoleRelatColl = new DynamicObjectCollection();
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      Long permFileId = param.getPermFileId();
      Long userRoleRelatId = userRoleRelatIdMap.get(idx);
      DynamicObject userRoleRelatDyna = USER_ROLE_RELAT_HELPER.generateEmptyDynamicObject();
      userRoleRelatDyna.set("id", userRoleRelatId);
      // 人员档案主键
      userRoleRelatDyna.set("permfile", permFileId);
      // 用户主键（userrole中的sys用户主键）
      userRoleRelatDyna.set("user", permFileUserMap.get(permFileId));
      userRoleRelatDyna.set("role", param.getRoleId());
      // The custom-data flag is stored as the string "1" or "0", not as a boolean.
      userRoleRelatDyna.set("customenable", param.isCustomData() ? "1" : "0");
      if (enableValidateTime) {
        userRoleRelatDyna.set("validstart", param.getValidStart());
        userRoleRelatDyna.set("validend", param.getValidEnd());
      }
      // Create and modify time share one timestamp, and the creator is also recorded as the
      // modifier.
      Date now = new Date();
      userRoleRelatDyna.set("createtime", now);
      userRoleRelatDyna.set("creator", param.getCreatorId());
      userRoleRelatDyna.set("modifytime", now);
      userRoleRelatDyna.set("modifier", param.getCreatorId());
      // 分配来源，未指定时默认为"1"
      AssignSource assignSource = param.getAssignSource();
      String sourceType = assignSource.getSourceType();
      // Null or empty source types fall back to "1"; resetSourceType has already run, so an
      // inherited value wins over this default.
      if (HRStringUtils.isEmpty(sourceType)) {
        sourceType = "1";
      }
      userRoleRelatDyna.set("sourcetype", sourceType);
      // 按来源类型回写初始化记录或方案
      if (HRStringUtils.equals(sourceType, "3")) {
        // Only source type "3" writes an init record and only "4" writes a scheme; any other type
        // leaves both fields unset.
        userRoleRelatDyna.set("initrecord", assignSource.getInitRecordId());
      } else if (HRStringUtils.equals(sourceType, "4")) {
        userRoleRelatDyna.set("scheme", assignSource.getSchemeId());
      }
      userRoleRelatColl.add(userRoleRelatDyna);
    }
    USER_ROLE_RELAT_HELPER.save(userRoleRelatColl);
  }

  /**
   * 保存到userField
   *
   * @param userRoleAssignParams 分配角色参数
   * @param userRoleRelatIdMap key：userRoleAssignParams数组下标，value：hrcs_userrolerelat主键
   */
  private static void saveToUserField(List<UserRoleAssignParam> userRoleAssignParams,
      Map<Integer, Long> userRoleRelatIdMap) {
    // Field permissions are grouped per request by app and entity number, so each hrcs_userfield
    // header carries one entryentity row per field.
    DynamicObjectCollection userFieldColl = new DynamicObjectCollection();
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      Long userRoleRelatId = userRoleRelatIdMap.get(idx);
      List<EntityFieldPermParam> fieldPermParams = param.getDataRangeParam().getFieldPermParams();
      if (CollectionUtils.isNotEmpty(fieldPermParams)) {
        // The grouping map is recreated for each request, so the same entity in two requests
        // yields two separate headers, each tied to its own relat id.
        Map<String, DynamicObject> entityFieldDynaMap = Maps.newHashMapWithExpectedSize(16);
        Date now = new Date();
        for (EntityFieldPermParam userFieldParam : fieldPermParams) {
          // Example: two field params for app A and entity E share key "A_E", giving one header
          // with two entry rows.
          String key = joinToKey(userFieldParam.getAppId(), userFieldParam.getEntityNumber());
          DynamicObject entityFieldDyna = entityFieldDynaMap.get(key);
          if (Objects.isNull(entityFieldDyna)) {
            entityFieldDyna = USER_FIELD_HELPER.generateEmptyDynamicObject();
            entityFieldDyna.set("userrolerealt", userRoleRelatId);
            entityFieldDyna.set("app", userFieldParam.getAppId());
            entityFieldDyna.set("entitytype", userFieldParam.getEntityNumber());
            entityFieldDyna.set("createtime", now);
            // 需要确定是不是hrcs_sysuser
            entityFieldDyna.set("creator", param.getCreatorId());
            entityFieldDyna.set("modifytime", now);
            entityFieldDyna.set("modifier", param.getCreatorId());
            entityFieldDynaMap.put(key, entityFieldDyna);
            userFieldColl.add(entityFieldDyna);
          }
          DynamicObjectCollection fieldEntryColl = entityFieldDyna.getDynamicObjectCollection(
              "entryentity");
          // addNew appends the row to the header's entry collection, so no separate add is needed
          // after setting its values.
          DynamicObject entryRow = fieldEntryColl.addNew();

          entryRow.set("fieldname", userFieldParam.getPropKey());
          // Stored as ban flags, so they are the negation of the parameter: a readable field gets
          // isbanread false.
          entryRow.set("isbanread", !userFieldParam.isCanRead());
          entryRow.set("isbanwrite", !userFieldParam.isCanWrite());
        }
      }
    }
    USER_FIELD_HELPER.save(userFieldColl);
  }

  /**
   * 保存到userDataRule
   *
   * @param userRoleAssignParams 分配角色参数
   * @param userRoleRelatIdMap key：userRoleAssignParams数组下标，value：hrcs_userrolerelat主键
   */
  private static void saveToUserDataRule(List<UserRoleAssignParam> userRoleAssignParams,
      Map<Integer, Long> userRoleRelatIdMap) {
    // Builds hrcs_userdatarule headers, one per request per app and entity, holding both ordinary
    // data-rule entries and base-data rule entries.
    DynamicObjectCollection userDataRuleColl = new DynamicObjectCollection();
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      Long userRoleRelatId = userRoleRelatIdMap.get(idx);
      List<EntityDataRuleParam> dataRuleParams = param.getDataRangeParam().getDataRuleParams();
      List<EntityBdDataRuleParam> bdDataRuleParams = param.getDataRangeParam().getBdDataRuleParams();
      // The map is shared by both loops below, so a rule and a base-data rule for the same app and
      // entity end up on one header in different entry collections.
      Map<String, DynamicObject> entityDataRuleDynaMap = Maps.newHashMapWithExpectedSize(16);
      Date now = new Date();
      if (CollectionUtils.isNotEmpty(dataRuleParams)) {
        for (EntityDataRuleParam dataRuleParam : dataRuleParams) {
          String key = joinToKey(dataRuleParam.getAppId(), dataRuleParam.getEntityNumber());
          DynamicObject entityDataRuleDyna = entityDataRuleDynaMap.get(key);
          if (Objects.isNull(entityDataRuleDyna)) {
            entityDataRuleDyna = USER_DATARULE_HELPER.generateEmptyDynamicObject();
            entityDataRuleDyna.set("userrolerelate", userRoleRelatId);
            entityDataRuleDyna.set("app", dataRuleParam.getAppId());
            entityDataRuleDyna.set("entitytype", dataRuleParam.getEntityNumber());
            entityDataRuleDyna.set("createdatefield", now);
            // 需要确定是不是hrcs_sysuser
            entityDataRuleDyna.set("createrfield", param.getCreatorId());
            entityDataRuleDyna.set("modifydatefield", now);
            entityDataRuleDyna.set("modifierfield", param.getCreatorId());
            entityDataRuleDynaMap.put(key, entityDataRuleDyna);
            userDataRuleColl.add(entityDataRuleDyna);
          }
          DynamicObjectCollection dataRuleEntryColl = entityDataRuleDyna.getDynamicObjectCollection(
              "dataruleentry");
          DynamicObject entryRow = dataRuleEntryColl.addNew();

          entryRow.set("permitem", dataRuleParam.getPermItemId());
          entryRow.set("datarule", dataRuleParam.getDataRuleId());
        }
      }
      // Base-data rules reuse the header created by the first loop when the key matches, otherwise
      // they create a new one with the same audit fields.
      if (CollectionUtils.isNotEmpty(bdDataRuleParams)) {
        for (EntityBdDataRuleParam bdDataRuleParam : bdDataRuleParams) {
          String key = joinToKey(bdDataRuleParam.getAppId(), bdDataRuleParam.getEntityNumber());
          DynamicObject entityDataRuleDyna = entityDataRuleDynaMap.get(key);
          if (Objects.isNull(entityDataRuleDyna)) {
            entityDataRuleDyna = USER_DATARULE_HELPER.generateEmptyDynamicObject();
            entityDataRuleDyna.set("userrolerelate", userRoleRelatId);
            entityDataRuleDyna.set("app", bdDataRuleParam.getAppId());
            entityDataRuleDyna.set("entitytype", bdDataRuleParam.getEntityNumber());
            entityDataRuleDyna.set("createdatefield", now);
            // 需要确定是不是hrcs_sysuser
            entityDataRuleDyna.set("createrfield", param.getCreatorId());
            entityDataRuleDyna.set("modifydatefield", now);
            entityDataRuleDyna.set("modifierfield", param.getCreatorId());
            entityDataRuleDynaMap.put(key, entityDataRuleDyna);
            userDataRuleColl.add(entityDataRuleDyna);
          }
          DynamicObjectCollection dataRuleEntryColl = entityDataRuleDyna.getDynamicObjectCollection(
              "bddataruleentry");
          // Each base-data rule records the property key, the property's entity number and the
          // rule id.
          DynamicObject entryRow = dataRuleEntryColl.addNew();

          entryRow.set("propkey", bdDataRuleParam.getPropKey());
          entryRow.set("propentnum", bdDataRuleParam.getPropEntityNumber());
          entryRow.set("bddatarule", bdDataRuleParam.getDataRuleId());
        }
      }
    }
    USER_DATARULE_HELPER.save(userDataRuleColl);
  }

  /**
   * 保存到userRoleDimGroup
   *
   * @param userRoleAssignParams 分配角色参数
   * @param userRoleRelatIdMap key：userRoleAssignParams数组下标，value：hrcs_userrolerelat主键
   */
  private static void saveToUserDimGroup(List<UserRoleAssignParam> userRoleAssignParams,
      Map<Integer, Long> userRoleRelatIdMap) {
    // One timestamp is used for every group row written by this call, across all requests.
    Date now = new Date();
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      Long userRoleRelatId = userRoleRelatIdMap.get(idx);
      Map<Long, UserBucaPermDataParam> bucaPermDataMap = param.getDataRangeParam().getBucaPermData();
      // Requests without business-function data are skipped, so no dim-group rows are written for
      // them.
      if (bucaPermDataMap != null && bucaPermDataMap.size() > 0) {
        DynamicObjectCollection userRoleDimGrpColl = new DynamicObjectCollection();
        for (Entry<Long, UserBucaPermDataParam> permDataEntry : bucaPermDataMap.entrySet()) {
          Long bucaId = permDataEntry.getKey();
          UserBucaPermDataParam permDataParam = permDataEntry.getValue();
          List<DimGroupParam> userDimGroupData = permDataParam.getUserDimGroupData();
          // A business function with no dimension groups adds nothing and moves on.
          if (CollectionUtils.isEmpty(userDimGroupData)) {
            continue;
          }
          for (DimGroupParam userDimGroupDatum : userDimGroupData) {
            // One hrcs_userroledimgrp row per dimension group; its entry collection gets one row
            // per value of every dimension in that group.
            DynamicObject userRoleDimGrp = USER_ROLE_DIMGRP_HELPER.generateEmptyDynamicObject();
            // 角色（人、角色、业务类型）关联表
            userRoleDimGrp.set("userrolerelat", userRoleRelatId);
            userRoleDimGrp.set("bucafunc", bucaId);
            userRoleDimGrp.set("createtime", now);
            // 需要确定是不是hrcs_sysuser
            userRoleDimGrp.set("creator", param.getCreatorId());
            userRoleDimGrp.set("modifytime", now);
            userRoleDimGrp.set("modifier", param.getCreatorId());

            DynamicObjectCollection dimValueCollection = userRoleDimGrp.getDynamicObjectCollection(
                "entry");
            // Keys are dimension ids; e.g. a group with dimension 7 holding two values and
            // dimension 9 holding one gives three entry rows.
            Map<Long, List<DimValueParam>> dimValuesMap = userDimGroupDatum.getDimValuesMap();
            for (Entry<Long, List<DimValueParam>> dimValueEntry : dimValuesMap.entrySet()) {
              Long dimId = dimValueEntry.getKey();
              for (DimValueParam dimValueParam : dimValueEntry.getValue()) {
                DynamicObject row = dimValueCollection.addNew();
                row.set("dimension", dimId);
                // 是否全部
                row.set("isall", dimValueParam.isAll());
                // 结构项目
                row.set("structproject", dimValueParam.getStructProject());
                // 管理范围包含下级
                row.set("admincontainssub", dimValueParam.isAdminContainsSub());
                // 包含下级
                row.set("containssub", dimValueParam.isContainsSub());
                // 维度值
                row.set("dimval", dimValueParam.getDimVal());
                // 值类型
                row.set("valtype", dimValueParam.getValType());
                // 维度动态条件
                row.set("dynacond", dimValueParam.getDynaCondId());
              }
            }
            userRoleDimGrpColl.add(userRoleDimGrp);
          }
        }
        // Saved once per request inside the loop, unlike the other save methods, which save the
        // whole batch in one call.
        USER_ROLE_DIMGRP_HELPER.save(userRoleDimGrpColl);
      }
    }
  }

  /**
   * Generates one hrcs_userrolerelat id per request in a single batch; index i of the result
   * belongs to request i.
   */
  private static Map<Integer, Long> buildUserRoleRelatIdMap(
      List<UserRoleAssignParam> userRoleAssignParams) {
    Map<Integer, Long> userRoleRelatIdMap = Maps.newHashMapWithExpectedSize(
        userRoleAssignParams.size());
    long[] relatIds = ORM.create().genLongIds("hrcs_userrolerelat", userRoleAssignParams.size());
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      UserRoleAssignParam param = userRoleAssignParams.get(idx);
      AssignSource assignSource = param.getAssignSource();
      // The id is also written back into the request's AssignSource, so later readers of that
      // object, such as the log step, see the new relat id.
      assignSource.setRelateId(relatIds[idx]);
      userRoleRelatIdMap.put(idx, relatIds[idx]);
    }
    return userRoleRelatIdMap;
  }

  /**
   * Collects every index_bucafunc_org key in the same nested order used by the save methods, then
   * pairs the keys with perm_userrole ids generated in one batch call.
   */
  private static Map<String, String> buildSysUserRoleIdMap(
      List<UserRoleAssignParam> userRoleAssignParams,
      Map<Integer, List<OrgRangeBean>> userOrgRangeMap) {
    List<String> sysUserRoleIdMapKeys = Lists.newArrayListWithExpectedSize(16);
    for (int idx = 0; idx < userRoleAssignParams.size(); idx++) {
      List<OrgRangeBean> orgRangeBeans = userOrgRangeMap.get(idx);
      for (OrgRangeBean orgRangeBean : orgRangeBeans) {
        // The request index is part of the key, so two requests covering the same business
        // function and org still get distinct ids.
        String key = joinToKey(idx, orgRangeBean.getBucaFuncId(), orgRangeBean.getOrgId());
        sysUserRoleIdMapKeys.add(key);
      }
    }
    Map<String, String> sysUserRoleIdMap = Maps.newHashMapWithExpectedSize(
        sysUserRoleIdMapKeys.size());
    // The number of ids requested equals the key list size, so ids[idx] lines up one-to-one with
    // sysUserRoleIdMapKeys.get(idx).
    String[] ids = ORM.create().genStringIds("perm_userrole", sysUserRoleIdMapKeys.size());
    for (int idx = 0; idx < sysUserRoleIdMapKeys.size(); idx++) {
      sysUserRoleIdMap.put(sysUserRoleIdMapKeys.get(idx), ids[idx]);
    }
    return sysUserRoleIdMap;
  }

  /**
   * Joins the values with underscores; no arguments give an empty string.
   */
  private static String joinToKey(Object... objects) {
    StringBuilder sb = new StringBuilder();
    if (objects.length < 1) {
      return sb.toString();
    }
    // The first value must be non-null since toString is called on it; later values go through
    // StringBuilder.append, which writes a null as "null". Example: (0, 101L, 202L) gives
    // "0_101_202".
    sb.append(objects[0].toString());
    for (int idx = 1; idx < objects.length; idx++) {
      sb.append("_").append(objects[idx]);
    }
    return sb.toString();
  }

  /**
   * 来源类型为"1"且存在分配前参数时，沿用分配前的来源类型、初始化记录和方案
   */
  private static void resetSourceType(List<UserRoleAssignParam> userRoleAssignParams) {
    // Only type "1" with a before-state is changed: e.g. type "1" whose before-state has type "4"
    // and a scheme id becomes type "4" with that scheme, so saveToUserRoleRelat then writes the
    // scheme.
    for (UserRoleAssignParam param : userRoleAssignParams) {
      AssignSource assignSource = param.getAssignSource();
      // Any other type, including null or empty, is left for saveToUserRoleRelat to handle.
      if (!HRStringUtils.equals(assignSource.getSourceType(), "1")) {
        continue;
      }
      UserRoleAssignParam paramBefore = param.getUserRoleAssignParamBefore();
      if (Objects.isNull(paramBefore)) {
        // 没有分配前参数，不用处理
        continue;
      }
      AssignSource assignSourceBefore = paramBefore.getAssignSource();
      // The before-state's AssignSource must be non-null; its type, init record and scheme are
      // copied even when they are null.
      assignSource.setSourceType(assignSourceBefore.getSourceType());
      assignSource.setInitRecordId(assignSourceBefore.getInitRecordId());
      assignSource.setSchemeId(assignSourceBefore.getSchemeId());
    }
  }
}
