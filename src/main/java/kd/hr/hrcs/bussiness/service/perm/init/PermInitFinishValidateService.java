/*
 * Checks a permission-initialisation record before it is finished, writes an error message onto
 * each rejected row and saves the record. clickFinishValidate loads the record's four entry
 * collections and batch-queries role functions and data-rule schemes once. The user-role sheet is
 * checked first, and each rejected row's user/org/role key is put into a shared map as "fail". The
 * data-rule, data-object and field sheets then read that map and reject any row whose user-role
 * key failed. The four error counts are returned after the record, now carrying every row's
 * message, is saved.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kingdee.bos.qing.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.servicehelper.perm.init.PermInitServiceHelper;
import kd.hr.hrcs.common.model.perminit.RoleFuncInfo;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Holds no per-call instance state, so one instance can serve several records; everything a check
 * needs travels through method arguments and the shared result map.
 */
public class PermInitFinishValidateService {

    /**
     * Logs the four error counts of each run and the dimension values that fail the existence
     * checks.
     */
    private static final Log LOGGER = LogFactory.getLog(PermInitFinishValidateService.class);

    /**
     * Resource project key passed to every ResManager.loadKDString call, so each message and
     * separator is looked up under this project.
     */
    private static final String HRCS_BIZ = "hrmp-hrcs-business";

    /**
     * 完成校验模板数据
     *
     * @param recordId 权限初始化记录id
     * @return [用户角色校验错误数,业务数据规则校验错误数,数据对象授权校验错误数,字段权限校验错误数]
     */
    public int[] clickFinishValidate(Long recordId) {

        // 加载数据
        HRBaseServiceHelper permInitRecordHelper =
                new HRBaseServiceHelper("hrcs_perminitrecord");
        // The row messages written by the checks below live on this loaded object, which is why
        // the same object is saved at the end instead of a fresh one.
        DynamicObject recordDyna = permInitRecordHelper.loadSingle(recordId);
        // Entry fields use a sheet prefix: dim_ for user-role, dr_ for data rules, bd_ for
        // data-object grants and field_ for field rights.
        DynamicObjectCollection userDimEntryColl =
                recordDyna.getDynamicObjectCollection("userdimentry");
        DynamicObjectCollection userDataRuleEntryColl =
                recordDyna.getDynamicObjectCollection("userdataruleentry");
        DynamicObjectCollection userBdEntryColl =
                recordDyna.getDynamicObjectCollection("userbdentry");
        DynamicObjectCollection userFieldEntryColl =
                recordDyna.getDynamicObjectCollection("userfieldentry");

        // 批量查询角色功能型号，用于后续2、3、4sheet的校验
        Set<String> roleIds = collectRole(userDataRuleEntryColl, userBdEntryColl, userFieldEntryColl);
        // The user-role sheet is left out of this role set because its check does its own role
        // lookups; a role missing from the result falls back to an empty list in each later check.
        Map<String, List<RoleFuncInfo>> roleFuncMap = PermInitServiceHelper.queryRoleFuncInfo(roleIds);
        // 批量查询业务数据规则方案，用于后续2、3sheet的校验
        Set<Long> dataRuleIds = collectDataRule(userDataRuleEntryColl, userBdEntryColl);
        // Data-rule scheme ids are gathered from both the data-rule and data-object sheets, so one
        // query serves both checks.
        Map<Long, DynamicObject> dataRuleMap = PermInitServiceHelper.queryDataRuleInfo(dataRuleIds);

        // 校验用户-角色sheet
        Map<String, String> userRoleCheckResultMap =
                Maps.newHashMapWithExpectedSize(userDimEntryColl.size());
        // Must run before the three calls below, because only this check fills
        // userRoleCheckResultMap and they reject rows whose user/org/role key it marked "fail".
        int userRoleErrorNum = checkUserRoleSheet(userDimEntryColl, userRoleCheckResultMap);
        // 校验业务数据规则sheet
        int dateRuleErrorNum = checkDataRuleSheet(userDataRuleEntryColl, userRoleCheckResultMap, roleFuncMap, dataRuleMap);
        // 校验数据对象授权sheet
        int bdDataRuleErrorNum = checkBdDataRuleSheet(userBdEntryColl, userRoleCheckResultMap, roleFuncMap, dataRuleMap);
        // 校验字段权限sheet
        int fieldErrorNum = checkFieldSheet(userFieldEntryColl, userRoleCheckResultMap, roleFuncMap);

        // dateRuleErrorNum in this log is the data-rule sheet count.
        LOGGER.info("clickFinishValidate result userRoleErrorNum:{},dateRuleErrorNum:{},bdDataRuleErrorNum:{},fieldErrorNum:{}",
                userRoleErrorNum, dateRuleErrorNum, bdDataRuleErrorNum, fieldErrorNum);
        // 校验结果保存到刷新单据基本信息
        permInitRecordHelper.saveOne(recordDyna);

        // Index order is fixed: 0 user-role, 1 data rule, 2 data-object grant, 3 field right. Each
        // count is the number of rejected rows in that sheet.
        return new int[]{userRoleErrorNum, dateRuleErrorNum, bdDataRuleErrorNum, fieldErrorNum};
    }

    /**
     * 校验用户-角色sheet
     *
     * @param userDimEntryColl         用户-角色-成员授权数据
     * @param userRoleCheckResultMap   用于后续sheet校验参考结果
     * @return 用户-角色sheet校验错误数
     */
    private int checkUserRoleSheet(DynamicObjectCollection userDimEntryColl,
                                   Map<String, String> userRoleCheckResultMap) {
        // Each row adds at most one to this count, because every failing stage either continues to
        // the next row or is the last stage.
        int errorNum = 0;
        // 准备数据
        Set<String> roleIds =
                userDimEntryColl.stream().map(dyna -> dyna.getString("dim_role.id")).collect(Collectors.toSet());
        Set<Long> userIds =
                userDimEntryColl.stream().map(dyna -> dyna.getLong("dim_user.id")).collect(Collectors.toSet());
        // Role, user, permission-file and function-type data are fetched once for all distinct ids
        // before the loop, so the per-row checks below only read maps.
        Map<String, DynamicObject> sysRoleMap = PermInitServiceHelper.querySysRoleInfo(roleIds);
        Map<Long, DynamicObject> sysUserMap = PermInitServiceHelper.querySysUserInfo(userIds);
        Map<String, DynamicObject> permFileMap = PermInitServiceHelper.queryPermFileInfo(userIds);
        // Read once; when false, the validity-period stage further down is skipped for every row.
        boolean enableValidateTime = PermCommonUtil.isEnableValidateTime();
        // 构造角色对应职能类型
        Map<String, Set<Long>> roleBucaFuncMapFromRecord = collectRoleBucaFromRecord(userDimEntryColl);
        // Function types bound to each role in the database, compared per row with the types the
        // record uses for the same role.
        Map<String, Set<Long>> roleBucaFuncMapFromDb = PermInitServiceHelper.queryRoleBucaFuncInfo(roleIds);
        Map<Long, String> bucaFuncNameMap = PermInitServiceHelper.queryBucaFuncInfo();
        // 角色业务关系
        Map<String, List<Long>> roleBusMap = PermInitServiceHelper.queryRoleBus(roleIds);
        Map<String, DynamicObject> hrRoleDynaMap = PermInitServiceHelper.queryHrRoleInfo(roleIds);
        // 获取角色维度关系
        Map<String, Set<Long>> roleBucaDimMap = PermInitServiceHelper.queryRoleDimensionInfo(roleIds);
        // 获取维度名称关系
        Map<Long, String> dimNameMap = PermInitServiceHelper.queryDimNameInfo();
        // The separator is itself a localised string, so messages joined from several errors
        // follow the resource setting, not a hard-coded semicolon.
        String separator = ResManager.loadKDString(";", "PermInitFinishValidateService_18", HRCS_BIZ);

        // 获取所有动态关系的id-名称映射和id-编码映射
        Map<Long, String> allDynaCondNameMap = PermInitServiceHelper.getAllDynaCondNameMap();
        // Two views of the same dynamic relations: the name map's key set is the set of valid ids,
        // and the id-to-number map is what gets matched against each dimension's allowed range
        // list.
        Map<Long, String> allDynaCondMapIdNumber = PermInitServiceHelper.getAllDynaCondMapIdNumber();

        // 逐条校验
        userRoleLoop:
        for (DynamicObject userRoleEntry : userDimEntryColl) {
            // Reset to a single space first, so a message from an earlier run does not stay on a
            // row that now passes.
            userRoleEntry.set("dim_errormsg", " ");

            Long userId = userRoleEntry.getLong("dim_user.id");
            Long fileOrgId = userRoleEntry.getLong("dim_fileorg.id");
            String roleId = userRoleEntry.getString("dim_role.id");
            Long bucaFuncId = userRoleEntry.getLong("dim_bucafunc.id");
            // The same user/org/role key is rebuilt in the other three checks, so it must be
            // joined the same way there for their lookups to hit.
            String checkResultKey = PermInitServiceHelper.joinToKey(userId, fileOrgId, roleId);

            List<String> errorStrList = Lists.newArrayListWithExpectedSize(10);

            // Role, user and permission-file errors are gathered together so one message can
            // report all of them before the row is dropped.
            DynamicObject sysRoleDyna = sysRoleMap.get(roleId);
            if (sysRoleDyna == null) {
                errorStrList.add(
                        ResManager.loadKDString("该角色不存在，请检查数据", "PermInitFinishValidateService_7", HRCS_BIZ));
            } else if (!sysRoleDyna.getBoolean("enable")) {
                errorStrList.add(ResManager.loadKDString("该角色已禁用，不允许分配用户",
                        "PermInitFinishValidateService_8",
                        HRCS_BIZ));
            }

            // The user is looked up directly and read without a null check, so every user id in
            // the sheet is expected to be in sysUserMap.
            if (sysUserMap.get(userId).getBoolean("isforbidden")) {
                errorStrList.add(
                        ResManager.loadKDString("该用户已被禁用，不允许分配角色", "PermInitFinishValidateService_9",
                                HRCS_BIZ));
            }

            // Permission files are keyed by user and HR organisation together, so the same user
            // can pass for one organisation and fail for another.
            DynamicObject fileDyna = permFileMap.get(PermInitServiceHelper.joinToKey(userId, userRoleEntry.getLong("dim_fileorg.id")));
            if (fileDyna == null) {
                errorStrList.add(
                        ResManager.loadKDString("该用户没有HR管理组织的权限档案",
                                "PermInitFinishValidateService_10",
                                HRCS_BIZ));
            } else if (!fileDyna.getBoolean("permfileenable")) {
                errorStrList.add(
                        ResManager.loadKDString("该用户所属的组织的权限档案已失效，不允许分配角色",
                                "PermInitFinishValidateService_11", HRCS_BIZ));
            }

            // 角色、用户或权限档案校验有错误信息时，直接跳过本次循环，因为其他校验都会造成误导
            if (CollectionUtils.isNotEmpty(errorStrList)) {
                // A failed row gets the joined messages and a "fail" mark under its key; later
                // sheets rely on that mark.
                userRoleEntry.set("dim_errormsg", String.join(separator, errorStrList));
                userRoleCheckResultMap.put(checkResultKey, "fail");
                errorNum++;
                continue;
            }

            // The record set is the union of function types over every row of the same role, built
            // by collectRoleBucaFromRecord, not just this row.
            Set<Long> roleBucaFuncListFromRecord = roleBucaFuncMapFromRecord.get(roleId);
            Set<Long> roleBucaFuncListFromDb = roleBucaFuncMapFromDb.get(roleId);
            roleBucaFuncListFromRecord = nullGuard(roleBucaFuncListFromRecord);
            roleBucaFuncListFromDb = nullGuard(roleBucaFuncListFromDb);

            // Types bound to the role in the database but used by no row of that role. Example:
            // database {A, B}, rows of the role use only A, so the difference is {B} and the row
            // is told the role lacks B.
            Set<Long> roleBucaFuncListNoExist = Sets.difference(roleBucaFuncListFromDb, roleBucaFuncListFromRecord);
            if (CollectionUtils.isNotEmpty(roleBucaFuncListNoExist)) {
                List<String> bucaNames =
                        roleBucaFuncListNoExist.stream().map(bucaId -> bucaFuncNameMap.get(bucaId))
                                .collect(Collectors.toList());
                String roleBucaNameNoExist =
                        String.join(ResManager.loadKDString(";", "PermInitFinishValidateService_18",
                                HRCS_BIZ), bucaNames);
                errorStrList.add(ResManager.loadKDString("该角色缺少“%s”职能类型，请检查数据",
                        "PermInitFinishValidateService_12",
                        HRCS_BIZ, new Object[]{roleBucaNameNoExist}));
            }
            // This row's own function type must also be one the database binds to the role; a type
            // unknown to the role fails even when the difference above is empty.
            if (!roleBucaFuncListFromDb.contains(bucaFuncId)) {
                errorStrList.add(ResManager.loadKDString("该角色无“%s”职能类型，请检查数据",
                        "PermInitFinishValidateService_13", HRCS_BIZ, new Object[]{bucaFuncNameMap.get(bucaFuncId)}));
            }

            // Function-type errors stop the row here, so the data-range checks below only see rows
            // whose role and type already agree.
            if (CollectionUtils.isNotEmpty(errorStrList)) {
                userRoleEntry.set("dim_errormsg", String.join(separator, errorStrList));
                userRoleCheckResultMap.put(checkResultKey, "fail");
                errorNum++;
                continue;
            }


            // 校验数据范围是否符合标准
            // 基础信息：
            //   数据范围 是否允许定制
            DynamicObject hrRoleDyna = hrRoleDynaMap.get(roleId);
            // The role's "property" flag decides whether a custom data range is permitted;
            // hrRoleDyna is read without a null check, so every role that reached here is expected
            // to be in hrRoleDynaMap.
            boolean isAllowCustom = hrRoleDyna.getBoolean("property");
            boolean isCustom = userRoleEntry.getBoolean("dim_customenable");
            // Two opposite rules: a role that forbids customising must not be set to custom, and a
            // role that allows it but has no business relations in roleBusMap must be set to
            // custom.
            if (!isAllowCustom && isCustom) {
                errorStrList
                        .add(ResManager.loadKDString(
                                "该角色的数据范围属性必须设置为“与角色范围一致”，请调整数据", "PermInitFinishValidateService_14",
                                HRCS_BIZ));
            }
            if (isAllowCustom && CollectionUtils.isEmpty(roleBusMap.get(roleId)) && !isCustom) {
                errorStrList
                        .add(ResManager.loadKDString(
                                "该角色的数据范围属性必须设置为“自定义范围”，请调整数据", "PermInitFinishValidateService_19",
                                HRCS_BIZ));
            }
            if (CollectionUtils.isNotEmpty(errorStrList)) {
                userRoleEntry.set("dim_errormsg", String.join(separator, errorStrList));
                userRoleCheckResultMap.put(checkResultKey, "fail");
                errorNum++;
                continue;
            }

            // 分别收集普通维度和架构维度的动态关系
            HashMap<Long, List<Long>> dynacondMap = Maps.newHashMapWithExpectedSize(16);
            // Dynamic-relation values are split by whether the value row names a structure
            // project: keys here are "dimId#projectId", while dynacondMap uses the bare dimension
            // id.
            HashMap<String, List<Long>> orgTeamDynacondMap = Maps.newHashMapWithExpectedSize(16);
            // The left map holds every fixed value by dimension id, structure rows included; the
            // right map repeats the structure values under "dimId#projectId" keys.
            Pair<Map<Long, List<String>>, Map<String, List<String>>> dimValPair = collectDimVals(userRoleEntry, dynacondMap, orgTeamDynacondMap);
            Map<Long, List<String>> allDimValMap = dimValPair.getLeft();
            // 以维度id和项目id拼接成的key
            Map<String, List<String>> otDimtMap = dimValPair.getRight();
            // 架构维度值，按维度id分组
            Map<Long, List<Triple<Long, String, Long>>> oTDimValueMap = Maps.newHashMapWithExpectedSize(16);

            // oTDimValueMap is created empty, handed to structDimInfo, and read later by dimension
            // id to check structure values, so this call must come before that check.
            Map<Long, Map<String, Pair<String, String>>> dimValNameResult =
                    PermInitServiceHelper.structDimInfo(allDimValMap, otDimtMap, oTDimValueMap);
            // Range lookups take both key forms, bare dimension ids and "dimId#projectId" strings,
            // which is why the ids are turned into strings here.
            HashSet<String> allDimIdList = Sets.newHashSetWithExpectedSize(16);
            for (Long dimId : dynacondMap.keySet()) {
                allDimIdList.add(dimId.toString());
            }
            allDimIdList.addAll(orgTeamDynacondMap.keySet());
            // An empty or missing range list for a key means no restriction; the checks below only
            // reject a relation when the list is non-empty.
            Map<String, List<String>> dimDynaRangeMap = PermInitServiceHelper.getDimDynaRangeMap(allDimIdList);
            // 收集值不存在的维度
            Set<Long> notExistValDims = Sets.newHashSetWithExpectedSize(16);
            // 判断普通维度是否存在
            List<Long> otDimIds = Lists.newArrayListWithExpectedSize(otDimtMap.size());
            // The dimension id is the part before "#"; dimensions that carry a structure project
            // are skipped in the loop below and checked against structure values later instead.
            for (String otDimId : otDimtMap.keySet()) {
                otDimIds.add(Long.valueOf(otDimId.split("#")[0]));
            }
            // A dimension counts as missing when structDimInfo returned nothing for it or when one
            // of its values has no entry; the dimension is recorded once however many of its
            // values fail.
            for (Map.Entry<Long, List<String>> entry : allDimValMap.entrySet()) {
                Long dimId = entry.getKey();
                List<String> dimVals = entry.getValue();
                if (otDimIds.contains(dimId)) {
                    continue;
                }
                for (String dimVal : dimVals) {
                    // The inner map is keyed by the value string as entered on the row.
                    Map<String, Pair<String, String>> dimValInfoMap = dimValNameResult.get(dimId);
                    // 没有就是维度不存在
                    if (dimValInfoMap == null) {
                        notExistValDims.add(dimId);
                        continue;
                    }
                    if (dimValInfoMap.get(dimVal) == null) {
                        notExistValDims.add(dimId);
                    }
                }
            }

            // 收集不存在的动态关系或者动态关系的数据范围不正确
            StringBuilder notRightDynaStringBuilder = new StringBuilder();
            StringBuilder notRightStructDynaStringBuilder = new StringBuilder();
            // The key set of the name map is the set of dynamic relations that exist, used to test
            // whether every id a dimension names is real.
            Set<Long> allDynaCondId = allDynaCondNameMap.keySet();
            for (Map.Entry<Long, List<Long>> dynacond : dynacondMap.entrySet()) {
                ArrayList<String> notRightDynas = Lists.newArrayListWithCapacity(16);
                Long dimId = dynacond.getKey();
                List<String> dynaRanges = dimDynaRangeMap.get(dimId.toString());
                List<Long> value = dynacond.getValue();
                // One unknown relation id marks the whole dimension as missing, and then range
                // suitability is not checked for it.
                if (!allDynaCondId.containsAll(value)) {
                    notExistValDims.add(dimId);
                } else {
                    for (Long dynaid : value) {
                        // A relation is unsuitable when the dimension restricts its ranges and the
                        // relation's number is not in that list. Example: ranges ["a","b"],
                        // relation number "c" gives one unsuitable name.
                        if (CollectionUtils.isNotEmpty(dynaRanges) && !dynaRanges.contains(allDynaCondMapIdNumber.get(dynaid))) {
                            notRightDynas.add(allDynaCondNameMap.get(dynaid));
                        }
                    }
                    if (CollectionUtils.isNotEmpty(notRightDynas)) {
                        String dynaNotRightErrMsg =
                                ResManager.loadKDString("%s；", "PermInitFinishValidateService_22",
                                        HRCS_BIZ,
                                        new Object[]{String.join("、", notRightDynas)});
                        String dimDynaNotRightMsg =
                                String.format(ResManager.loadKDString(
                                                        "动态数据范围“%1$s”不适用于”%2$s”，请检查；",
                                                        "PermInitFinishValidateService_23", HRCS_BIZ),
                                        dynaNotRightErrMsg,
                                        dimNameMap.get(dimId));
                        notRightDynaStringBuilder.append(dimDynaNotRightMsg);
                    }
                }
            }
            // 有不存在的维度值就提示错误
            if (CollectionUtils.isNotEmpty(notExistValDims)) {
                // Missing values win over unsuitable relations: this message replaces any range
                // text built above and the row stops here.
                Set<String> dimNames =
                        notExistValDims.stream().map(dimId -> dimNameMap.get(dimId)).collect(Collectors.toSet());
                String notExistValDimName =
                        String.join(ResManager.loadKDString(";", "PermInitFinishValidateService_18",
                                HRCS_BIZ), dimNames);

                String errorMsg =
                        ResManager.loadKDString("【*%s*】的部分值不存在，请检查数据", "PermInitFinishValidateService_20",
                                HRCS_BIZ,
                                new Object[]{notExistValDimName});
                LOGGER.info("notExistValDims:{},notExistValDimName:{}", notExistValDims,
                        notExistValDimName);
                userRoleEntry.set("dim_errormsg", errorMsg);
                userRoleCheckResultMap.put(checkResultKey, "fail");
                errorNum++;
                continue;
            }
            // 有动态关系不适用的错误，就提示错误
            if (HRStringUtils.isNotEmpty(notRightDynaStringBuilder.toString())) {
                // Only reached when all plain values exist; the text carries one sentence per
                // dimension with unsuitable relations.
                userRoleEntry.set("dim_errormsg", notRightDynaStringBuilder.toString());
                userRoleCheckResultMap.put(checkResultKey, "fail");
                errorNum++;
                continue;
            }

            // 不限
            String unlimited =
                    ResManager.loadKDString("不限", "PermInitImportValidateService_38", HRCS_BIZ
                            );
            // A structure value equal to the localised "unlimited" word or to one of these exact
            // spellings of "all" is not looked up; other spellings are treated as ordinary values.
            Set<String> unlimitedSet = Sets.newHashSet(unlimited, "all", "All", "ALL", "aLL", "alL", "aLl", "AlL");
            // 校验架构维度的值是否存在
            if (MapUtils.isNotEmpty(otDimtMap)) {
                for (Map.Entry<String, List<String>> entry : otDimtMap.entrySet()) {
                    String dimKey = entry.getKey();
                    Long dimId = Long.valueOf(dimKey.split("#")[0]);
                    Long structProId = Long.valueOf(dimKey.split("#")[1]);
                    List<String> dimVals = entry.getValue();
                    // Values that must exist as structure values; an empty result means the row
                    // only used the unlimited markers for this key.
                    List<String> noLimitedDimVals = dimVals.stream().filter(it -> !unlimitedSet.contains(it)).collect(Collectors.toList());
                    List<Triple<Long, String, Long>> triples = oTDimValueMap.get(dimId);
                    // With no structure values returned for the dimension, any real value fails at
                    // once; the labelled continue leaves both this loop and the row.
                    if (CollectionUtils.isEmpty(triples)) {
                        if (CollectionUtils.isNotEmpty(noLimitedDimVals)) {
                            String dimName = dimNameMap.get(dimId);
                            String errorMsg =
                                    ResManager.loadKDString("【*%s*】的部分值不存在，请检查数据", "PermInitFinishValidateService_20",
                                            HRCS_BIZ,
                                            new Object[]{dimName});
                            LOGGER.info("triples:{},dimKey:{},dimVals:{},noLimitedDimVals:{}", triples, dimKey, dimVals, noLimitedDimVals);

                            userRoleEntry.set("dim_errormsg", errorMsg);
                            userRoleCheckResultMap.put(checkResultKey, "fail");
                            errorNum++;
                            continue userRoleLoop;
                        }
                    } else {
                        // 判断noLimitedDimVals是否都存在
                        noLimitedDimVals.removeIf(it -> dimValExists(triples, it, structProId));
                        // removeIf has already dropped each value that dimValExists matched for
                        // this structure project, so whatever is left could not be found.
                        if (CollectionUtils.isNotEmpty(noLimitedDimVals)) {
                            String dimName = dimNameMap.get(dimId);
                            String errorMsg =
                                    ResManager.loadKDString("【*%s*】的部分值不存在，请检查数据", "PermInitFinishValidateService_20",
                                            HRCS_BIZ,
                                            new Object[]{dimName});
                            LOGGER.info("triples:{},dimKey:{},dimVals:{},noLimitedDimVals:{}", triples, dimKey, dimVals, noLimitedDimVals);

                            userRoleEntry.set("dim_errormsg", errorMsg);
                            userRoleCheckResultMap.put(checkResultKey, "fail");
                            errorNum++;
                            continue userRoleLoop;
                        }
                    }
                }
            }
            // Structure dynamic relations are checked only after all structure values pass, and
            // with the same two-step test as the plain ones above.
            Set<Long> notExistDynaconds = Sets.newHashSetWithExpectedSize(16);
            // 校验架构维度的动态关系
            for (Map.Entry<String, List<Long>> entry : orgTeamDynacondMap.entrySet()) {
                String dimKey = entry.getKey();
                Long dimId = Long.valueOf(dimKey.split("#")[0]);
                ArrayList<String> notRightDynas = Lists.newArrayListWithCapacity(16);
                // Unlike the plain loop, the range list is looked up by the full "dimId#projectId"
                // key, so ranges are per dimension and project.
                List<String> dynaRanges = dimDynaRangeMap.get(dimKey);
                List<Long> value = entry.getValue();
                // Errors are still reported against the bare dimension id, so two projects of one
                // dimension give one name in the message.
                if (!allDynaCondId.containsAll(value)) {
                    notExistDynaconds.add(dimId);
                } else {
                    for (Long dynaid : value) {
                        if (CollectionUtils.isNotEmpty(dynaRanges) && !dynaRanges.contains(allDynaCondMapIdNumber.get(dynaid))) {
                            notRightDynas.add(allDynaCondNameMap.get(dynaid));
                        }
                    }
                    if (CollectionUtils.isNotEmpty(notRightDynas)) {
                        String dynaNotRightErrMsg =
                                ResManager.loadKDString("%s；", "PermInitFinishValidateService_22",
                                        HRCS_BIZ,
                                        new Object[]{String.join("、", notRightDynas)});
                        String dimDynaNotRightMsg =
                                String.format(ResManager.loadKDString(
                                                        "动态数据范围“%1$s”不适用于”%2$s”，请检查；",
                                                        "PermInitFinishValidateService_23", HRCS_BIZ),
                                        dynaNotRightErrMsg,
                                        dimNameMap.get(dimId));
                        notRightStructDynaStringBuilder.append(dimDynaNotRightMsg);
                    }
                }
            }
            // 有不存在的动态关系就提示错误
            if (CollectionUtils.isNotEmpty(notExistDynaconds)) {
                // Unknown structure relations again take precedence over unsuitable ones,
                // mirroring the plain dimension order above.
                Set<String> dimNames =
                        notExistDynaconds.stream().map(dimId -> dimNameMap.get(dimId)).collect(Collectors.toSet());
                String notExistValDimName =
                        String.join(ResManager.loadKDString(";", "PermInitFinishValidateService_18",
                                HRCS_BIZ), dimNames);

                String errorMsg =
                        ResManager.loadKDString("【*%s*】的部分值不存在，请检查数据", "PermInitFinishValidateService_20",
                                HRCS_BIZ,
                                new Object[]{notExistValDimName});
                LOGGER.info("notExistValDims:{},notExistValDimName:{}", notExistDynaconds,
                        notExistValDimName);
                userRoleEntry.set("dim_errormsg", errorMsg);
                userRoleCheckResultMap.put(checkResultKey, "fail");
                errorNum++;
                continue;
            }
            // 有动态关系不适用的错误，就提示错误
            if (HRStringUtils.isNotEmpty(notRightStructDynaStringBuilder.toString())) {
                userRoleEntry.set("dim_errormsg", notRightStructDynaStringBuilder.toString());
                userRoleCheckResultMap.put(checkResultKey, "fail");
                errorNum++;
                continue;
            }

            // 校验有效期（有效期是否启用 起始日期 截止日期）
            if (enableValidateTime) {
                // Both the start and the end date must be present when validity periods are
                // enabled; their order is not compared here.
                Date validStart = userRoleEntry.getDate("dim_validstart");
                Date validEnd = userRoleEntry.getDate("dim_validend");
                if (validStart == null || validEnd == null) {
                    String errorMsg =
                            ResManager.loadKDString("有效期不能为空，请检查数据", "PermInitFinishValidateService_17",
                                    HRCS_BIZ);
                    userRoleEntry.set("dim_errormsg", errorMsg);
                    userRoleCheckResultMap.put(checkResultKey, "fail");
                    errorNum++;
                    continue;
                }
            }
            // 自定义数据范围时，校验角色维度
            if (isCustom) {
                // Only custom-range rows carry their own dimensions, so only they are compared
                // with the dimensions bound to the role for this function type.
                DynamicObjectCollection dimValSubEntryColl =
                        userRoleEntry.getDynamicObjectCollection("userdimvalueentry");
                Set<Long> dimIdsFromRecord = Sets.newHashSetWithExpectedSize(16);
                dimValSubEntryColl.forEach(dimValDyna -> dimIdsFromRecord.add(dimValDyna.getLong("dim_dimension.id")));

                // Bound dimensions are keyed by role and function type together, so the same role
                // can need different dimensions per type.
                Set<Long> dimIdsFromDb = roleBucaDimMap.get(PermInitServiceHelper.joinToKey(roleId, bucaFuncId));
                dimIdsFromDb = nullGuard(dimIdsFromDb);

                // A role and type with no bound dimensions must have none on the row; when both
                // sides are empty the row passes this stage.
                if (CollectionUtils.isEmpty(dimIdsFromDb) && CollectionUtils.isNotEmpty(dimIdsFromRecord)) {
                    Set<String> dimNamesFromRecord =
                            dimIdsFromRecord.stream().map(id -> dimNameMap.get(id)).collect(Collectors.toSet());
                    String redundantDimName =
                            String.join(ResManager.loadKDString(";", "PermInitFinishValidateService_18",
                                    HRCS_BIZ), dimNamesFromRecord);
                    String errorMsg =
                            ResManager.loadKDString("该角色无需设置“%s”角色维度",
                                    "PermInitFinishValidateService_15",
                                    HRCS_BIZ, new Object[]{redundantDimName});
                    userRoleEntry.set("dim_errormsg", errorMsg);
                    userRoleCheckResultMap.put(checkResultKey, "fail");
                    errorNum++;
                    continue;
                }

                // Any extra or missing dimension fails the row, and the message lists the full
                // required set. Example: required {X, Y}, row has {X, Z}, so the message names X
                // and Y.
                Set<Long> redundantDims = Sets.difference(dimIdsFromRecord, dimIdsFromDb);
                Set<Long> lackDims = Sets.difference(dimIdsFromDb, dimIdsFromRecord);
                if (CollectionUtils.isNotEmpty(redundantDims) || CollectionUtils.isNotEmpty(lackDims)) {
                    Set<String> dimNamesFromDb =
                            dimIdsFromDb.stream().map(id -> dimNameMap.get(id)).collect(Collectors.toSet());
                    String needDimName =
                            String.join(ResManager.loadKDString(";", "PermInitFinishValidateService_18",
                                    HRCS_BIZ), dimNamesFromDb);
                    String errorMsg =
                            ResManager.loadKDString("该角色只需设置“%s”，无需设置其他角色维度",
                                    "PermInitFinishValidateService_16",
                                    HRCS_BIZ, new Object[]{needDimName});
                    userRoleEntry.set("dim_errormsg", errorMsg);
                    userRoleCheckResultMap.put(checkResultKey, "fail");
                    errorNum++;
                }
            }
        }

        return errorNum;
    }

    /**
     * Finds whether a structure value exists for the row's structure project; the middle element
     * of each triple is not used here.
     */
    private boolean dimValExists(List<Triple<Long, String, Long>> triples, String number, Long structProId) {
        for (Triple<Long, String, Long> triple : triples) {
            // Matches on the same project id with the value compared as a string, or on a triple
            // from project 1010 when the row's project is not 1010. Example: project 2000 and
            // triple (1010, _, 55) match "55".
            if ((structProId.equals(triple.getLeft()) && number.equals(String.valueOf(triple.getRight()))) || (!structProId.equals(1010L) && (triple.getLeft()).equals(1010L) && number.equals(String.valueOf(triple.getRight())))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验业务数据规则sheet
     *
     * @param userDataRuleEntryColl  业务数据规则数据
     * @param userRoleCheckResultMap 用户-角色sheet的校验参考结果
     * @param roleFuncMap            角色功能数据
     * @param dataRuleMap            业务数据规则方案数据
     * @return 业务数据规则sheet校验错误数
     */
    private int checkDataRuleSheet(DynamicObjectCollection userDataRuleEntryColl,
                                   Map<String, String> userRoleCheckResultMap,
                                   Map<String, List<RoleFuncInfo>> roleFuncMap, Map<Long, DynamicObject> dataRuleMap) {
        // Same shape as the user-role count: at most one increment per row, since each failing
        // stage ends the row.
        int errorNum = 0;
        String separator = ResManager.loadKDString(";", "PermInitFinishValidateService_18", HRCS_BIZ);

        // 逐条校验
        for (DynamicObject userDataRuleEntry : userDataRuleEntryColl) {

            // Reset first so a message from an earlier run does not remain on a row that now
            // passes.
            userDataRuleEntry.set("dr_errormsg", " ");

            String roleId = userDataRuleEntry.getString("dr_role.id");
            String appId = userDataRuleEntry.getString("dr_app.id");
            String entityNum = userDataRuleEntry.getString("dr_entitytype.number");
            String userRoleKey = PermInitServiceHelper.joinToKey(userDataRuleEntry.getLong("dr_user.id"),
                    userDataRuleEntry.getLong("dr_fileorg.id"), roleId);

            // Only a key stored as "fail" blocks the row; a key absent from the map, because the
            // user-role sheet has no such row or it passed, is treated as not failed.
            if (isUserRoleCheckFail(userRoleCheckResultMap, userRoleKey)) {
                String errorMsg =
                        ResManager.loadKDString("“用户角色”不存在用户角色记录，或者“用户角色”的数据校验失败",
                                "PermInitFinishValidateService_1", HRCS_BIZ);
                userDataRuleEntry.set("dr_errormsg", errorMsg);
                errorNum++;
                continue;
            }

            // A role absent from roleFuncMap becomes an empty list, so every app and entity check
            // below fails instead of throwing.
            List<RoleFuncInfo> roleFuncInfos = roleFuncMap.getOrDefault(roleId, Collections.emptyList());

            List<String> errorStrList = Lists.newArrayListWithExpectedSize(10);
            // The entity check also matches the app, so a row missing the app normally gets both
            // messages joined.
            if (!roleFuncHasApp(roleFuncInfos, appId)) {
                errorStrList.add(ResManager.loadKDString("角色无应用的权限，请检查数据",
                        "PermInitFinishValidateService_2", HRCS_BIZ));
            }
            if (!roleFuncHasEntity(roleFuncInfos, appId, entityNum)) {
                errorStrList.add(
                        ResManager.loadKDString("角色无业务对象权限，请检查数据",
                                "PermInitFinishValidateService_3",
                                HRCS_BIZ));
            }

            // 判断方案是否存在，方案是否启用
            DynamicObject dataRuleDyna = dataRuleMap.get(userDataRuleEntry.getLong("dr_datarule.id"));
            // A scheme id not returned by the batch query counts as missing; the enabled flag is
            // only looked at once the other errors are clear.
            if (dataRuleDyna == null) {
                errorStrList.add(
                        ResManager.loadKDString("数据规则方案不存在，请检查数据",
                                "PermInitFinishValidateService_4",
                                HRCS_BIZ));
            }

            if (CollectionUtils.isNotEmpty(errorStrList)) {
                userDataRuleEntry.set("dr_errormsg", String.join(separator, errorStrList));
                errorNum++;
                continue;
            } else {
                // Reached only with an empty error list, so a disabled scheme is reported alone
                // and stops the row before the permission items are checked.
                if (Objects.nonNull(dataRuleDyna)) {
                    boolean dataRuleEnable = dataRuleDyna.getBoolean("enable");
                    if (!dataRuleEnable) {
                        String errorMsg =
                                ResManager.loadKDString("数据规则方案已禁用，请检查数据规则",
                                        "PermInitFinishValidateService_5",
                                        HRCS_BIZ);
                        userDataRuleEntry.set("dr_errormsg", errorMsg);
                        errorNum++;
                        continue;
                    }
                }
            }

            // 获取导入的权限项数据
            DynamicObjectCollection permItemColl =
                    userDataRuleEntry.getDynamicObjectCollection("dr_permitemmulti");
            // Ids are read from the multi-select's "fbasedataid_id" column; duplicates are kept
            // and each is checked.
            List<String> permItemList = permItemColl.stream()
                    .map(dyna -> dyna.getString("fbasedataid_id"))
                    .collect(Collectors.toList());

            // 校验权限项
            List<String> notPermItemIdList =
                    roleNotPermItemList(roleFuncInfos, appId, entityNum, permItemList);
            if (CollectionUtils.isNotEmpty(notPermItemIdList)) {
                // Names come back in the order of the missing ids, not the order of the selection
                // rows.
                List<String> notPermItemNameList = getPermItemName(permItemColl, notPermItemIdList);

                String nameStr = String.join(
                        ResManager.loadKDString(";", "PermInitFinishValidateService_18", HRCS_BIZ),
                        notPermItemNameList);
                String errorMsg =
                        ResManager.loadKDString("角色无业务对象的“%s权限项”",
                                "PermInitFinishValidateService_6",
                                HRCS_BIZ, new Object[]{nameStr});
                userDataRuleEntry.set("dr_errormsg", errorMsg);
                errorNum++;
            }
        }

        return errorNum;
    }

    /**
     * 校验数据对象授权sheet
     *
     * @param userBdEntryColl        数据对象授权数据
     * @param userRoleCheckResultMap 用户-角色sheet的校验参考结果
     * @param roleFuncMap            角色功能数据
     * @param dataRuleMap            业务数据规则方案数据
     * @return 数据对象授权sheet校验错误数
     */
    private int checkBdDataRuleSheet(DynamicObjectCollection userBdEntryColl,
                                     Map<String, String> userRoleCheckResultMap,
                                     Map<String, List<RoleFuncInfo>> roleFuncMap, Map<Long, DynamicObject> dataRuleMap) {
        // Same checks as the data-rule sheet except there is no permission-item step, so a
        // disabled scheme is the last error and needs no continue.
        int errorNum = 0;
        String separator = ResManager.loadKDString(";", "PermInitFinishValidateService_18", HRCS_BIZ);

        // 逐条校验
        for (DynamicObject userBdDataRuleEntry : userBdEntryColl) {

            userBdDataRuleEntry.set("bd_errormsg", " ");

            String roleId = userBdDataRuleEntry.getString("bd_role.id");
            String appId = userBdDataRuleEntry.getString("bd_app.id");
            String entityNum = userBdDataRuleEntry.getString("bd_entitytype.number");
            String userRoleKey = PermInitServiceHelper.joinToKey(userBdDataRuleEntry.getLong("bd_user.id"),
                    userBdDataRuleEntry.getLong("bd_fileorg.id"), roleId);

            // Same rule as the data-rule sheet: only an explicit "fail" mark from the user-role
            // sheet rejects the row.
            if (isUserRoleCheckFail(userRoleCheckResultMap, userRoleKey)) {
                String errorMsg =
                        ResManager.loadKDString("“用户角色”不存在用户角色记录，或者“用户角色”的数据校验失败",
                                "PermInitFinishValidateService_1", HRCS_BIZ);
                userBdDataRuleEntry.set("bd_errormsg", errorMsg);
                errorNum++;
                continue;
            }

            List<RoleFuncInfo> roleFuncInfos = roleFuncMap.getOrDefault(roleId, Collections.emptyList());

            List<String> errorStrList = Lists.newArrayListWithExpectedSize(10);
            if (!roleFuncHasApp(roleFuncInfos, appId)) {
                errorStrList.add(ResManager.loadKDString("角色无应用的权限，请检查数据",
                        "PermInitFinishValidateService_2", HRCS_BIZ));
            }
            if (!roleFuncHasEntity(roleFuncInfos, appId, entityNum)) {
                errorStrList.add(
                        ResManager.loadKDString("角色无业务对象权限，请检查数据",
                                "PermInitFinishValidateService_3",
                                HRCS_BIZ));
            }

            // 判断方案是否存在，方案是否启用
            DynamicObject dataRuleDyna = dataRuleMap.get(userBdDataRuleEntry.getLong("bd_datarule.id"));
            if (dataRuleDyna == null) {
                errorStrList.add(
                        ResManager.loadKDString("数据规则方案不存在，请检查数据",
                                "PermInitFinishValidateService_4",
                                HRCS_BIZ));
            }

            if (CollectionUtils.isNotEmpty(errorStrList)) {
                userBdDataRuleEntry.set("bd_errormsg", String.join(separator, errorStrList));
                errorNum++;
                continue;
            } else {
                // Only reached with no app, entity or missing-scheme errors, so a disabled scheme
                // is reported as the single message.
                if (Objects.nonNull(dataRuleDyna)) {
                    boolean dataRuleEnable = dataRuleDyna.getBoolean("enable");
                    if (!dataRuleEnable) {
                        String errorMsg =
                                ResManager.loadKDString("数据规则方案已禁用，请检查数据规则",
                                        "PermInitFinishValidateService_5",
                                        HRCS_BIZ);
                        userBdDataRuleEntry.set("bd_errormsg", errorMsg);
                        errorNum++;
                    }
                }
            }
        }

        return errorNum;
    }

    /**
     * 校验字段权限sheet
     *
     * @param userFieldEntryColl     字段权限数据
     * @param userRoleCheckResultMap 用户-角色sheet的校验参考结果
     * @param roleFuncMap            角色功能数据
     * @return 字段权限sheet校验错误数
     */
    private int checkFieldSheet(DynamicObjectCollection userFieldEntryColl,
                                Map<String, String> userRoleCheckResultMap, Map<String, List<RoleFuncInfo>> roleFuncMap) {
        // Field rows carry no data-rule scheme, so only the user-role mark and the role's app and
        // entity access are checked.
        int errorNum = 0;
        String separator = ResManager.loadKDString(";", "PermInitFinishValidateService_18", HRCS_BIZ);

        // 逐条校验
        for (DynamicObject userFieldEntry : userFieldEntryColl) {

            userFieldEntry.set("field_errormsg", " ");

            String roleId = userFieldEntry.getString("field_role.id");
            String appId = userFieldEntry.getString("field_app.id");
            String entityNum = userFieldEntry.getString("field_entitytype.number");
            String userRoleKey = PermInitServiceHelper.joinToKey(userFieldEntry.getLong("field_user.id"),
                    userFieldEntry.getLong("field_fileorg.id"), roleId);

            if (isUserRoleCheckFail(userRoleCheckResultMap, userRoleKey)) {
                String errorMsg =
                        ResManager.loadKDString("“用户角色”不存在用户角色记录，或者“用户角色”的数据校验失败",
                                "PermInitFinishValidateService_1", HRCS_BIZ);
                userFieldEntry.set("field_errormsg", errorMsg);
                errorNum++;
                continue;
            }

            List<RoleFuncInfo> roleFuncInfos = roleFuncMap.getOrDefault(roleId, Collections.emptyList());

            List<String> errorStrList = Lists.newArrayListWithExpectedSize(10);
            if (!roleFuncHasApp(roleFuncInfos, appId)) {
                errorStrList.add(ResManager.loadKDString("角色无应用的权限，请检查数据",
                        "PermInitFinishValidateService_2", HRCS_BIZ));
            }
            if (!roleFuncHasEntity(roleFuncInfos, appId, entityNum)) {
                errorStrList.add(
                        ResManager.loadKDString("角色无业务对象权限，请检查数据",
                                "PermInitFinishValidateService_3",
                                HRCS_BIZ));
            }

            // App and entity errors are joined into one message and counted once per row.
            if (CollectionUtils.isNotEmpty(errorStrList)) {
                userFieldEntry.set("field_errormsg", String.join(separator, errorStrList));
                errorNum++;
            }
        }

        return errorNum;
    }

    /**
     * 用户角色校验结果是否失败
     *
     * @param userRoleCheckResultMap 之前的校验结果
     * @param userRoleKey            当前条目的用户id、组织id和角色id拼接表示的key
     * @return 是否失败
     */
    private boolean isUserRoleCheckFail(Map<String, String> userRoleCheckResultMap,
                                        String userRoleKey) {
        // The map only ever stores "fail", so this is true exactly when the user-role check
        // rejected that user/org/role combination.
        String userRoleCheckResult = userRoleCheckResultMap.get(userRoleKey);
        return userRoleCheckResult != null && HRStringUtils.equals(userRoleCheckResult, "fail");
    }

    /**
     * 空保护，空集合转为0个长度的集合，非空集合不变
     *
     * @return Set<Long>
     */
    private Set<Long> nullGuard(Set<Long> list) {
        // Returns a new empty set for null so Sets.difference and contains in the callers never
        // receive null.
        if (list == null) {
            return Sets.newHashSetWithExpectedSize(0);
        }
        return list;
    }

    /**
     * 收集用户维度中的职能类型
     *
     * @param userDimEntryColl 用户角色维度表
     * @return java.util.Map<java.lang.String,java.util.Set<java.lang.Long>>
     */
    private Map<String, Set<Long>> collectRoleBucaFromRecord(DynamicObjectCollection userDimEntryColl) {
        // Maps each role to the union of function-type ids over all its rows in the user-role
        // sheet. Example: rows (R1, A), (R1, B), (R2, A) give R1 {A, B} and R2 {A}.
        Map<String, Set<Long>> roleBucaFuncMap =
                Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject userDimEntry : userDimEntryColl) {
            String roleId = userDimEntry.getString("dim_role.id");
            // First row of a role creates its set; later rows of the same role add to it.
            Set<Long> bucaList = roleBucaFuncMap.get(roleId);
            if (bucaList == null) {
                bucaList = Sets.newHashSetWithExpectedSize(16);
                roleBucaFuncMap.put(roleId, bucaList);
            }
            bucaList.add(userDimEntry.getLong("dim_bucafunc.id"));
        }
        return roleBucaFuncMap;
    }

    /**
     * 获取无权限的权限项id在导入数据中对应的名称
     * 但是需要保证顺序
     *
     * @param permItemColl      导入的权限项数据
     * @param notPermItemIdList 无权限的权限项id
     * @return List<String>
     */
    private List<String> getPermItemName(DynamicObjectCollection permItemColl,
                                         List<String> notPermItemIdList) {
        // Loops over the missing ids on the outside so the names keep their order; an id with no
        // matching selection row adds no name, so the list can be shorter.
        List<String> notPermItemNameList = Lists.newArrayListWithExpectedSize(16);
        // 这样做是为了保证顺序
        for (String permItemId : notPermItemIdList) {
            // The first selection row with a matching id wins, and break stops a duplicate id from
            // adding its name twice.
            for (DynamicObject dyna : permItemColl) {
                DynamicObject permItemDyna = dyna.getDynamicObject("fbasedataid");
                if (HRStringUtils.equals(permItemDyna.getString("id"), permItemId)) {
                    notPermItemNameList.add(permItemDyna.getString("name"));
                    break;
                }
            }
        }
        return notPermItemNameList;
    }

    /**
     * 角色功能中是否存在该应用
     */
    private boolean roleFuncHasApp(List<RoleFuncInfo> roleFuncInfos, String appId) {
        // True when any of the role's function entries belongs to the app; an empty list gives
        // false.
        for (RoleFuncInfo roleFuncInfo : roleFuncInfos) {
            if (HRStringUtils.equals(roleFuncInfo.getAppId(), appId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 角色功能中是否存在该应用下的业务对象
     */
    private boolean roleFuncHasEntity(List<RoleFuncInfo> roleFuncInfos, String appId,
                                      String entityNum) {
        // App and entity number must match on the same function entry, not on two different ones.
        for (RoleFuncInfo roleFuncInfo : roleFuncInfos) {
            if (HRStringUtils.equals(roleFuncInfo.getAppId(), appId)
                    && HRStringUtils.equals(roleFuncInfo.getEntityNum(), entityNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 收集角色功能中不存在的权限项id
     */
    private List<String> roleNotPermItemList(List<RoleFuncInfo> roleFuncInfos, String appId,
                                             String entityNum, List<String> permItemIds) {
        // Keeps the order and duplicates of permItemIds, which getPermItemName relies on to name
        // the items.
        List<String> notPermItemList = Lists.newArrayListWithExpectedSize(16);
        for (String permItemId : permItemIds) {
            if (!roleFuncHasPermItem(roleFuncInfos, appId, entityNum, permItemId)) {
                notPermItemList.add(permItemId);
            }
        }
        return notPermItemList;
    }


    /**
     * 角色功能中是否存在该应用、业务对象下的权限项
     */
    private boolean roleFuncHasPermItem(List<RoleFuncInfo> roleFuncInfos, String appId,
                                        String entityNum, String permItemId) {
        // App, entity number and permission item must all match on one function entry.
        for (RoleFuncInfo roleFuncInfo : roleFuncInfos) {
            if (HRStringUtils.equals(roleFuncInfo.getAppId(), appId)
                    && HRStringUtils.equals(roleFuncInfo.getEntityNum(), entityNum)
                    && HRStringUtils.equals(roleFuncInfo.getPermItemId(), permItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 收集各sheet中的角色id集合
     *
     * @param userDataRuleEntryColl 业务数据规则sheet集合
     * @param userBdEntryColl       数据对象授权sheet集合
     * @param userFieldEntryColl    字段权限sheet集合
     * @return java.util.Set<java.lang.String>
     */
    private Set<String> collectRole(DynamicObjectCollection userDataRuleEntryColl,
                                    DynamicObjectCollection userBdEntryColl,
                                    DynamicObjectCollection userFieldEntryColl) {
        // Union of roles from the three sheets that use role functions; the user-role sheet is not
        // included.
        Set<String> roleIds = Sets.newHashSetWithExpectedSize(16);
        userDataRuleEntryColl.forEach(dyna -> roleIds.add(dyna.getString("dr_role.id")));
        userBdEntryColl.forEach(dyna -> roleIds.add(dyna.getString("bd_role.id")));
        userFieldEntryColl.forEach(dyna -> roleIds.add(dyna.getString("field_role.id")));
        return roleIds;
    }

    /**
     * 收集各sheet中的方案id集合
     *
     * @param userDataRuleEntryColl 业务数据规则sheet集合
     * @param userBdEntryColl       数据对象授权sheet集合
     * @return java.util.Set<java.lang.Long>
     */
    private Set<Long> collectDataRule(DynamicObjectCollection userDataRuleEntryColl,
                                      DynamicObjectCollection userBdEntryColl) {
        // Union of scheme ids from the two sheets that reference schemes, so one query in
        // clickFinishValidate covers both.
        Set<Long> dataRuleIds = Sets.newHashSetWithExpectedSize(16);
        userDataRuleEntryColl.forEach(dyna -> dataRuleIds.add(dyna.getLong("dr_datarule.id")));
        userBdEntryColl.forEach(dyna -> dataRuleIds.add(dyna.getLong("bd_datarule.id")));
        return dataRuleIds;
    }

    /**
     * Splits a user-role row's value sub-entries into fixed values and dynamic relations, filling
     * the two relation maps passed in and returning the fixed values by dimension and by
     * "dimId#projectId".
     */
    private Pair<Map<Long, List<String>>, Map<String, List<String>>> collectDimVals(DynamicObject userRoleEntry,
                                                                                    Map<Long, List<Long>> dynacondMap, Map<String, List<Long>> orgTeamDynacondMap) {
        Map<Long, List<String>> allDimValMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, List<String>> allDimStructProjectMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection dimValSubEntryColl =
                userRoleEntry.getDynamicObjectCollection("userdimvalueentry");
        for (DynamicObject dimValDyna : dimValSubEntryColl) {
            String dimValType = dimValDyna.getString("dim_valtype");
            // 如果是维度值是动态关系，需要将维度id和动态关系id放入一个map中
            if (HRStringUtils.equals("2", dimValType)) {
                // Type "2" rows hold a relation id instead of a value and go only into the
                // relation maps, never into the value maps.
                Long dimensionId = dimValDyna.getLong("dim_dimension.id");
                Long structProjectId = dimValDyna.getLong("dim_structproject.id");
                String otDimId = "";
                // A null or zero structure project means a plain dimension, keyed by the bare
                // dimension id.
                if (structProjectId != null && structProjectId != 0) {
                    otDimId = dimensionId + "#" + structProjectId;
                    // 构建一个ot的动态关系的map
                    List<Long> otDynaCondIdList = orgTeamDynacondMap.get(otDimId);
                    if (otDynaCondIdList == null) {
                        otDynaCondIdList = Lists.newArrayListWithExpectedSize(16);
                        orgTeamDynacondMap.put(otDimId, otDynaCondIdList);
                    }
                    otDynaCondIdList.add(dimValDyna.getLong("dim_dynacond.id"));
                } else {
                    List<Long> dynaCondIdList = dynacondMap.get(dimensionId);
                    if (dynaCondIdList == null) {
                        dynaCondIdList = Lists.newArrayListWithExpectedSize(16);
                        dynacondMap.put(dimensionId, dynaCondIdList);
                    }
                    dynaCondIdList.add(dimValDyna.getLong("dim_dynacond.id"));
                }
                continue;
            }
            // 如果是所有值就没有必要查值是否存在了
            if (dimValDyna.getBoolean("dim_isall")) {
                continue;
            }
            // 收集维度值，架构维度另按维度id和项目id收集
            Long dimensionId = dimValDyna.getLong("dim_dimension.id");
            // Rows marked "all values" were skipped just above, so only concrete values are
            // collected for the existence checks.
            Long structProjectId = dimValDyna.getLong("dim_structproject.id");
            String otDimId = "";
            if (structProjectId != null && structProjectId != 0) {
                otDimId = dimensionId + "#" + structProjectId;
            }
            // Every fixed value goes under its bare dimension id, including structure values; the
            // caller skips dimensions with a structure key there.
            List<String> dimValList = allDimValMap.get(dimensionId);
            if (dimValList == null) {
                dimValList = Lists.newArrayListWithExpectedSize(16);
                allDimValMap.put(dimensionId, dimValList);
            }
            // Structure values are also listed under "dimId#projectId", which the structure check
            // splits back into dimension and project ids.
            if (HRStringUtils.isNotEmpty(otDimId)) {
                List<String> otDimValList = allDimStructProjectMap.get(otDimId);
                if (otDimValList == null) {
                    otDimValList = Lists.newArrayListWithExpectedSize(16);
                    allDimStructProjectMap.put(otDimId, otDimValList);
                }
                otDimValList.add(dimValDyna.getString("dim_dimval"));
            }
            dimValList.add(dimValDyna.getString("dim_dimval"));
        }
        return Pair.of(allDimValMap, allDimStructProjectMap);
    }
}
