/*
 * Checks an imported role-permission workbook one sheet at a time and removes failing rows, so
 * each later sheet only sees rows that passed. validate runs the role sheet, then function items,
 * dimensions, data ranges and field permissions. Each check writes messages keyed by sheet row
 * number, and removeErrInfo or addErrRoleNum then deletes those rows from the record's lists. A
 * role that fails early therefore shows up later as missing, or as having a failed function sheet.
 * State also passes between steps through fields filled along the way (appIdMap, funcMap,
 * roleFuncMap, dimMapById), so the steps must keep their order; passing rows get resolved ids and
 * normalized values written back onto their models.
 */
package kd.hr.hrcs.bussiness.service.perm.init;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.servicehelper.perm.HRBuCaServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.RoleServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.init.PermInitServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.init.PermRoleInitServiceHelper;
import kd.hr.hrcs.common.model.perminit.DataRangeInitModel;
import kd.hr.hrcs.common.model.perminit.DataRangeInitValidateBO;
import kd.hr.hrcs.common.model.perminit.DimAndDataRangeBaseModel;
import kd.hr.hrcs.common.model.perminit.DimInitCheckedBO;
import kd.hr.hrcs.common.model.perminit.DimInitModel;
import kd.hr.hrcs.common.model.perminit.DimInitValidateBO;
import kd.hr.hrcs.common.model.perminit.DimValueBean;
import kd.hr.hrcs.common.model.perminit.FieldPermInitModel;
import kd.hr.hrcs.common.model.perminit.FieldPermInitValidateBO;
import kd.hr.hrcs.common.model.perminit.FunctionItemInitModel;
import kd.hr.hrcs.common.model.perminit.PermInitBaseModel;
import kd.hr.hrcs.common.model.perminit.PermRoleInitRecord;
import kd.hr.hrcs.common.model.perminit.PermRoleInitValidateBO;
import kd.hr.hrcs.common.model.perminit.RoleInitModel;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * 权限初始化-角色 校验服务
 */
public class PermRoleInitValidateService {
    private static final Log LOGGER = LogFactory.getLog(PermRoleInitValidateService.class);

    /**
     * Supplies the dimension configuration per entity, the related-item lookup, the HR application
     * map and the permission items grouped by entity; it is the only helper kept as an instance.
     */
    private final PermRoleFuncService funcService = new PermRoleFuncService();

    /**
     * Application id to (entity number to business function record with name and id).
     * checkDimSheet assigns it, and validateBuUncheck, validateCheckedDim and
     * validateLackWithDataRange read it, so it is null until the dimension sheet has been checked.
     */
    private Map<String, Map<String, DynamicObject>> funcMap;
    /**
     * Keyed by "roleNumber#functionName"; each value maps a dimension number to whether some
     * entity of that function marks it as required. validateCheckedDim builds it and validateLack
     * reads it, splitting the key on "#" again, so a role number containing "#" would split
     * wrongly.
     */
    Map<String, Map<String, Boolean>> roleFuncMap;
    /**
     * Dimension id to its hrcs_dimension record (id, name, number, datasource).
     * validateDimCheckWithDataRange fills it and the two data-range checks after it read it by id
     * without a null check.
     */
    Map<Long /*维度ID*/, DynamicObject> dimMapById;

    /**
     * HR application number to application id. validateFuncItem fills it from the HR application
     * map, and validatePermWithField uses it to resolve the application of each field-permission
     * row.
     */
    Map<String, String /* id */> appIdMap;

    /**
     * Runs the five sheet checks in a fixed order and bundles the results; the record's model
     * lists are changed in place as failing rows are removed. The role sheet must come first
     * because every later sheet builds its set of known roles from the pruned role list. The
     * function sheet must come before the dimension sheet, which reads its pruned role maps and
     * fills funcMap, and the data-range sheet takes the dimension result as an argument.
     */
    public PermRoleInitValidateBO validate(final PermRoleInitRecord record) {
        // 1.校验角色基本信息表
        // 2.校验角色功能权限表
        // 3.校验角色维度表
        // 4.校验角色数据范围表
        // 5.校验角色字段权限表
        // ================ 6.组装校验逻辑错误信息
        Map<Integer, String> roleErrMsgMap = this.checkRoleSheet(record);
        // Besides reporting errors, this step drops failing roles from every function row's role
        // map, and later sheets read those maps as the list of roles whose function sheet
        // succeeded.
        Map<Integer, Map<Integer, String>> funcErrMsgMap = this.checkFunctionItemSheet(record);
        // Must precede the data-range check: it assigns funcMap and roleFuncMap, and its
        // error-role set is what validateDimWithDataRange rejects.
        DimInitValidateBO dimInitValidateBO = this.checkDimSheet(record);
        DataRangeInitValidateBO dataRangeInitValidateBO =
            this.checkDataRangeSheet(record, dimInitValidateBO);
        // Runs last because validatePermWithField resolves application ids through appIdMap, which
        // the function-item check filled.
        FieldPermInitValidateBO fieldPermInitValidateBO = this.checkFieldPermSheet(record);

        PermRoleInitValidateBO permRoleInitValidateBO =
            new PermRoleInitValidateBO(roleErrMsgMap, funcErrMsgMap, dimInitValidateBO,
                dataRangeInitValidateBO, fieldPermInitValidateBO);
        // The whole result object is serialized to JSON for the log, so its size grows with the
        // number of messages.
        LOGGER.info("PermRoleInitValidateService_validate:{}", JSON.toJSONString(permRoleInitValidateBO));
        return permRoleInitValidateBO;
    }

    /**
     * 校验角色基本信息表
     */
    public Map<Integer, String> checkRoleSheet(PermRoleInitRecord record) {
        // Gathers every role's number and display name, plus the group numbers to look up, before
        // any row is removed; duplicates are therefore judged across all rows of the sheet.
        List<RoleInitModel> roleInitModelList = record.getRoleInitModelList();
        List<String> roleNumList =
            Lists.newArrayListWithExpectedSize(roleInitModelList.size());
        List<String> roleNameList =
            Lists.newArrayListWithExpectedSize(roleInitModelList.size());
        Set<String> roleGroupNumSet = Sets.newHashSetWithExpectedSize(roleInitModelList.size());
        Set<String> createAdminGrpNumSet = Sets.newHashSetWithExpectedSize(roleInitModelList.size());
        Set<String> adminGroupNumSet = Sets.newHashSetWithExpectedSize(roleInitModelList.size());
        for (RoleInitModel roleInitModel : roleInitModelList) {
            roleNumList.add(roleInitModel.getRoleNumber());
            // Names are compared in the current locale, both for duplicates within the sheet and
            // for names already in the system.
            roleNameList.add(roleInitModel.getRoleName().getLocaleValue());
            roleGroupNumSet.add(roleInitModel.getRoleGroupNumber());
            createAdminGrpNumSet.add(roleInitModel.getCreateAdminGrpNumber());

            // Both public ranges feed one set of admin-group numbers so validateAdminGroup can
            // resolve them in one query; dealValueCode splits on ";" or "；" and collapses repeats.
            String openRangeWithView = roleInitModel.getOpenRangeWithView();
            if (!HRStringUtils.isEmpty(openRangeWithView)) {
                String[] split = dealValueCode(openRangeWithView).toArray(new String[0]);
                adminGroupNumSet.addAll(Arrays.asList(split));
            }
            String openRangeWithEdit = roleInitModel.getOpenRangeWithEdit();
            if (!HRStringUtils.isEmpty(openRangeWithEdit)) {
                String[] split = dealValueCode(openRangeWithEdit).toArray(new String[0]);
                adminGroupNumSet.addAll(Arrays.asList(split));
            }
        }

        // Row number to message. After each step removeErrInfo deletes the flagged rows from
        // roleInitModelList, so later steps skip them and a row keeps the message of the first
        // step that failed it.
        Map<Integer, String> errorMsgMap = Maps.newHashMapWithExpectedSize(roleInitModelList.size());

        // 校验角色编码、角色名称是否重复
        // 规则2：校验系统是否已存在同一编码的角色 规则3：校验系统是否已存在同一名称的角色
        this.validateNumberAndName(errorMsgMap, roleInitModelList, roleNumList, roleNameList);
        removeErrInfo(errorMsgMap, roleInitModelList);

        // Rows that pass here get their property, intersection, scope and group ids set on the
        // model; validateLackWithDataRange later reads the stored property value.
        this.validateValueError(errorMsgMap, roleInitModelList, roleGroupNumSet, createAdminGrpNumSet);
        removeErrInfo(errorMsgMap, roleInitModelList);
        // 删除逻辑错误的数据不做第二步校验
        this.validateUserScope(errorMsgMap, roleInitModelList);
        removeErrInfo(errorMsgMap, roleInitModelList);
        // Admin-group ids for the public ranges are written onto the model only for rows that
        // still remain after the earlier steps.
        this.validateAdminGroup(errorMsgMap, roleInitModelList, adminGroupNumSet);
        removeErrInfo(errorMsgMap, roleInitModelList);
        // The roles left in roleInitModelList are the ones other sheets accept; every removed
        // role's rows in those sheets are reported as missing from the role sheet or failed there.
        return errorMsgMap;
    }

    /**
     * 校验角色功能权限表
     */
    public Map<Integer, Map<Integer, String>> checkFunctionItemSheet(PermRoleInitRecord record) {
        List<FunctionItemInitModel> functionItemInitModelList = record.getFunctionItemInitModelList();
        // Row number to (column to message). Column 0 holds a message about the function row
        // itself; a positive column holds a message for the role in that column, and those are
        // written under the first function row.
        Map<Integer, Map<Integer, String>> errMsgMap =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        // 校验权限项编码是否存在，是否有对应的业务对象数据，该角色是否有该业务对象的权限
        this.validateFuncItem(errMsgMap, record);
        this.validateFuncWithRole(errMsgMap, record);
        // 将获取报错的角色，并删除角色相应报错的角色功能
        Set<Integer> errRoleCol = Sets.newHashSetWithExpectedSize(record.getRoleInitModelList().size());
        // Every positive column with a message marks its role as failed, while column 0 is
        // skipped. Example: role R sits in column 3 and is checked on a row whose permission item
        // is unknown, so column 3 gets a message and 3 lands in errRoleCol.
        errMsgMap.forEach((key, value) -> value.forEach((col, errMsg) -> {
            if (col > 0) {
                errRoleCol.add(col);
            }
        }));
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {
            Map<String, Pair<Integer, Boolean>> roleCheckedMap =
                functionItemInitModel.getRoleCheckedMap();
            // Removing the failed role's entry from every row is what later checks rely on:
            // getSuccessFuncSet reads these keys, so that role's dimension, data-range and field
            // rows are then reported as a failed function sheet.
            roleCheckedMap.entrySet().removeIf(next -> errRoleCol.contains(next.getValue().getKey()));
        }
        return errMsgMap;
    }

    /**
     * 校验角色维度表
     */
    public DimInitValidateBO checkDimSheet(PermRoleInitRecord record) {
        // Row number of the dimension sheet to message; rows are pruned after each group of checks
        // through addErrRoleNum.
        Map<Integer, String> errorMsgMap =
            Maps.newHashMapWithExpectedSize(record.getDimInitModelList().size());
        // Role number to the row number of its last dimension row, since later rows overwrite
        // earlier ones. It is built before any pruning, and lack messages for a role that has
        // dimension rows are attached to that row.
        Map<String, Integer> roleRowNumMap = Maps.newHashMapWithExpectedSize(record.getDimInitModelList().size());
        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            roleRowNumMap.put(dimInitModel.getRoleNumber(), dimInitModel.getRowNum());
        }
        // Collects the roles of rows removed in the first two steps; roles from the later steps go
        // to errRoleNumSet, and both are merged at the end.
        Set<String> allErrRoleNumSet = Sets.newHashSetWithExpectedSize(record.getDimInitModelList().size());
        // 校验角色在角色基本信息中是否存在
        this.validateRoleWithDim(errorMsgMap, record);
        List<PermInitBaseModel> removeList = Lists.newArrayListWithExpectedSize(record.getDimInitModelList().size());
        // Deletes the rows flagged so far, records their roles and keeps the removed models in
        // removeList, so validateLack does not report those role-function pairs again as missing.
        this.addErrRoleNum(errorMsgMap, record.getDimInitModelList(), allErrRoleNumSet, removeList);
        // 校验角色功能权限是否为空或者错误
        this.validateFuncWithDim(errorMsgMap, record);
        this.addErrRoleNum(errorMsgMap, record.getDimInitModelList(), allErrRoleNumSet, removeList);
        // 校验业务功能是否存在
        // 根据应用和基础数据功能分组
        List<FunctionItemInitModel> functionItemInitModelList =
            record.getFunctionItemInitModelList();
        // entityGroup lists each application's entity numbers, repeats allowed, for the
        // business-function lookup. entityNumSet keeps only entities that some role checked, which
        // limits the dimension configurations loaded.
        Map<String, List<String>> entityGroup =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        Set<String> entityNumSet = Sets.newHashSetWithExpectedSize(functionItemInitModelList.size());
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {
            String appId = functionItemInitModel.getAppId();
            String entityNum = functionItemInitModel.getEntityNum();
            List<String> entityNumList =
                entityGroup.getOrDefault(appId, Lists.newArrayListWithExpectedSize(functionItemInitModelList.size()));
            entityNumList.add(entityNum);
            entityGroup.put(appId, entityNumList);

            Map<String, Pair<Integer, Boolean>> roleCheckedMap = functionItemInitModel.getRoleCheckedMap();
            // In each Pair the key is the role's column and the value is whether the role checked
            // this item.
            roleCheckedMap.forEach((key, value) -> {
                if (Boolean.TRUE.equals(value.getValue())) {
                    entityNumSet.add(entityNum);
                }
            });
        }
        // 应用, 业务对象
        this.funcMap = HRBuCaServiceHelper.getBuCaFuncFromSpec(entityGroup);
        // Entity number to its dimension configuration record, whose entryentity rows carry
        // dimension number, name and the required flag.
        Map<String, DynamicObject> dimMap = this.funcService.getDimMap(entityNumSet);

        // 校验是否包含应用或基础功能重复
        this.validateBuWithDim(errorMsgMap, record);
        // errRoleNumSet starts from the record's error-role set and gathers roles from the
        // remaining steps and the lack messages; the data-range sheet rejects rows of these roles.
        // Roles removed in the first two steps are left out, but their data-range rows fail the
        // same role and function checks there.
        Set<String> errRoleNumSet = Sets.newHashSetWithExpectedSize(record.getDimInitModelList().size());
        errRoleNumSet.addAll(record.getErrorRoleSet());
        this.addErrRoleNum(errorMsgMap, record.getDimInitModelList(), errRoleNumSet, removeList);
        // 校验角色维度管控的维度及方案是否存在
        this.validateCheckedDim(errorMsgMap, record, dimMap);
        this.addErrRoleNum(errorMsgMap, record.getDimInitModelList(), errRoleNumSet, removeList);

        // removeList lets validateLack skip role-function pairs whose rows were removed for
        // errors, so one problem is not reported twice.
        DimInitValidateBO dimInitValidateBO = validateLack(record, dimMap, removeList, roleRowNumMap);

        // A role with a lack message counts as failed for the data-range sheet as well.
        for (Map.Entry<DimAndDataRangeBaseModel, String> entry : dimInitValidateBO.getLackMsgMap().entrySet()) {
            errRoleNumSet.add(entry.getKey().getRoleNumber());
        }
        dimInitValidateBO.setErrMsgMap(errorMsgMap);
        dimInitValidateBO.setErrorRoleNumSet(errRoleNumSet);

        allErrRoleNumSet.addAll(errRoleNumSet);
        // The total failing set is the union of both sets minus the roles already in the record's
        // error-role set.
        allErrRoleNumSet.removeAll(record.getErrorRoleSet());
        dimInitValidateBO.setAllErrorRoleNumSet(allErrRoleNumSet);

        return dimInitValidateBO;
    }

    /**
     * 校验角色数据范围表
     */
    public DataRangeInitValidateBO checkDataRangeSheet(PermRoleInitRecord record, DimInitValidateBO dimInitValidateBO) {
        // Row number of the data-range sheet to message.
        Map<Integer, String> errorMsgMap =
            Maps.newHashMapWithExpectedSize(record.getDataRangeInitModelList().size());

        // Role number to the row number of its last data-range row, used to place lack messages
        // from validateLackWithDataRange.
        Map<String, Integer> roleRowNumMap = Maps.newHashMapWithExpectedSize(record.getDimInitModelList().size());
        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            String roleNumber = dataRangeInitModel.getRoleNumber();
            roleRowNumMap.put(roleNumber, dataRangeInitModel.getRowNum());
        }

        // Collects the roles of every data-range row removed by the pruning steps below; lack
        // messages add more roles at the end.
        Set<String> allErrRoleNumSet = Sets.newHashSetWithExpectedSize(record.getDimInitModelList().size());
        // 校验角色在角色基本信息中是否存在
        this.validateRoleWithDataRange(errorMsgMap, record);
        // Holds every removed model, with nulls for row numbers already removed earlier, and feeds
        // validateLackWithDataRange.
        List<PermInitBaseModel> removeList = Lists.newArrayListWithExpectedSize(record.getDimInitModelList().size());
        this.addErrRoleNum(errorMsgMap, record.getDataRangeInitModelList(), allErrRoleNumSet, removeList);
        // 校验角色功能权限是否为空或者错误
        this.validateFuncWithDataRange(errorMsgMap, record);
        this.addErrRoleNum(errorMsgMap, record.getDataRangeInitModelList(), allErrRoleNumSet, removeList);
        // 校验角色维度页签是否导入失败
        this.validateDimWithDataRange(errorMsgMap, record, dimInitValidateBO);
        this.addErrRoleNum(errorMsgMap, record.getDataRangeInitModelList(), allErrRoleNumSet, removeList);
        // 校验是否包含应用、基础功能、角色缺失
        this.validateBuWithDataRange(errorMsgMap, record);
        this.addErrRoleNum(errorMsgMap, record.getDataRangeInitModelList(), allErrRoleNumSet, removeList);
        // 校验维度是否包含在维度范围
        this.validateDimCheckWithDataRange(errorMsgMap, record);
        this.addErrRoleNum(errorMsgMap, record.getDataRangeInitModelList(), allErrRoleNumSet, removeList);
        // 已勾选的维度是否填写了范围
        this.validateDimFillWithDataRange(errorMsgMap, record);
        // 已设置维度范围：值是否合法 维度是否包含下级
        this.validateRangeValWithDataRange(errorMsgMap, record);
        // 校验业务功能依赖同一业务范围
        this.validateDiffWithDataRange(errorMsgMap, record);
        this.addErrRoleNum(errorMsgMap, record.getDataRangeInitModelList(), allErrRoleNumSet, removeList);
        // 角色缺失的数据范围设置
        Map<DimAndDataRangeBaseModel, String> lackMsgMap =
            this.validateLackWithDataRange(record, removeList, roleRowNumMap);

        DataRangeInitValidateBO dataRangeInitValidateBO = new DataRangeInitValidateBO();
        dataRangeInitValidateBO.setErrMsgMap(errorMsgMap);
        dataRangeInitValidateBO.setLackMsgMap(lackMsgMap);

        for (Map.Entry<DimAndDataRangeBaseModel, String> entry : lackMsgMap.entrySet()) {
            // Roles with a lack message count as failed in the data-range sheet too.
            allErrRoleNumSet.add(entry.getKey().getRoleNumber());
        }
        dataRangeInitValidateBO.setAllErrorRoleNumSet(allErrRoleNumSet);
        return dataRangeInitValidateBO;
    }

    /**
     * 校验角色字段权限表
     */
    private FieldPermInitValidateBO checkFieldPermSheet(PermRoleInitRecord record) {
        // Row number of the field-permission sheet to message.
        Map<Integer, String> errorMsgMap =
            Maps.newHashMapWithExpectedSize(record.getDataRangeInitModelList().size());

        // 校验角色在角色基本信息中是否存在
        this.validateRoleWithField(errorMsgMap, record);
        // Collects removed models across all steps; an entry is null when its row number was
        // already removed by an earlier step, because errorMsgMap keeps every key.
        List<PermInitBaseModel> removeErrInfoList = removeErrInfo(errorMsgMap, record.getFieldPermInitModelList());

        // 校验角色功能权限是否为空或者错误
        this.validateFuncWithField(errorMsgMap, record);
        removeErrInfoList.addAll(removeErrInfo(errorMsgMap, record.getFieldPermInitModelList()));
        // 校验业务对象下，角色是否无对应业务对象权限
        this.validatePermWithField(errorMsgMap, record);
        removeErrInfoList.addAll(removeErrInfo(errorMsgMap, record.getFieldPermInitModelList()));

        // 校验查看列和编辑列值
        this.validateValueWithField(errorMsgMap, record);
        removeErrInfoList.addAll(removeErrInfo(errorMsgMap, record.getFieldPermInitModelList()));
        // 存在相同的字段属性
        this.validateDuplicateWithField(errorMsgMap, record);
        removeErrInfoList.addAll(removeErrInfo(errorMsgMap, record.getFieldPermInitModelList()));

        Set<String> allErrRoleNumSet = Sets.newHashSetWithExpectedSize(record.getDimInitModelList().size());
        // The null check skips the placeholders left for rows removed in earlier steps.
        for (PermInitBaseModel permInitBaseModel : removeErrInfoList) {
            FieldPermInitModel fieldPermInitModel = (FieldPermInitModel) permInitBaseModel;
            if (fieldPermInitModel != null) {
                allErrRoleNumSet.add(fieldPermInitModel.getRoleNumber());
            }
        }

        FieldPermInitValidateBO fieldPermInitValidateBO = new FieldPermInitValidateBO();
        fieldPermInitValidateBO.setErrMsgMap(errorMsgMap);
        fieldPermInitValidateBO.setAllErrorRoleNumSet(allErrRoleNumSet);
        return fieldPermInitValidateBO;
    }

    // ------------------------------角色字段权限表相关校验------------------------------//
    /**
     * 校验角色字段权限表中的角色是否在角色基本信息中存在
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateRoleWithField(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Field rows must belong to a role that is still in the pruned role sheet, so roles that
        // failed there are reported the same way as unknown roles.
        List<FieldPermInitModel> fieldPermInitModelList = record.getFieldPermInitModelList();
        List<RoleInitModel> roleInitModelList = record.getRoleInitModelList();
        // Built from the pruned role list, so it holds only roles that passed every role-sheet
        // check.
        Set<String> roleNumSet =
            roleInitModelList.stream().map(rs -> rs.getRoleNumber()).collect(Collectors.toSet());

        for (FieldPermInitModel fieldPermInitModel : fieldPermInitModelList) {
            String roleNumber = fieldPermInitModel.getRoleNumber();
            if (!roleNumSet.contains(roleNumber)) {
                String errMsg = ResManager.loadKDString("“角色基本信息”中不存在当前角色，或导入失败，请检查",
                    "PermRoleInitValidateService_21", "hrmp-hrcs-business");
                errorMsgMap.put(fieldPermInitModel.getRowNum(), errMsg);
            }
        }
    }

    /**
     * 校验角色字段权限表角色是否加载成功
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateFuncWithField(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Roles still present as keys in any function row's role map, that is, roles that passed
        // the function-item checks.
        Set<String> successFuncSet = getSuccessFuncSet(record);
        for (FieldPermInitModel fieldPermInitModel : record.getFieldPermInitModelList()) {
            if (!successFuncSet.contains(fieldPermInitModel.getRoleNumber())) {
                String errMsg = ResManager.loadKDString("“角色功能权限”页签导入失败，请检查",
                    "PermRoleInitValidateService_22", "hrmp-hrcs-business");
                errorMsgMap.put(fieldPermInitModel.getRowNum(), errMsg);
            }
        }
    }

    /**
     * 校验业务对象下，角色是否无对应业务对象权限
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validatePermWithField(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        List<FunctionItemInitModel> functionItemInitModelList =
            record.getFunctionItemInitModelList();
        // 校验业务对象的有效性: 分组 角色-应用-业务对象
        Map<String, Set<String>> roleAppEntityMap =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        Map<String, List<String>> entityGroup =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {

            Map<String, Pair<Integer, Boolean>> roleCheckedMap =
                functionItemInitModel.getRoleCheckedMap();
            String appNum = functionItemInitModel.getAppNum();
            String entityNum = functionItemInitModel.getEntityNum();

            for (Map.Entry<String, Pair<Integer, Boolean>> entry : roleCheckedMap.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue().getRight())) {
                    Set<String> appEntitySet =
                        roleAppEntityMap.getOrDefault(entry.getKey(),
                            Sets.newHashSetWithExpectedSize(functionItemInitModelList.size()));
                    // Application number and entity number are joined with no separator, so the
                    // lookup below must build its key the same way.
                    appEntitySet.add(appNum + entityNum);
                    roleAppEntityMap.put(entry.getKey(), appEntitySet);

                    String key = functionItemInitModel.getAppId() + "#" + entityNum;
                    List<String> permItemNumList =
                        entityGroup.getOrDefault(key, Lists.newArrayListWithExpectedSize(128));
                    permItemNumList.add(functionItemInitModel.getPermItemNum());
                    entityGroup.put(key, permItemNumList);
                }
            }
        }

        // Keys of the returned map are compared with "appId#entity" strings below; when the map is
        // null, rows without a direct permission fail.
        Map<String, List<String>> removeRelItemMap = this.funcService.getRelItemMap(entityGroup);
        List<FieldPermInitModel> fieldPermInitModelList =
            record.getFieldPermInitModelList();
        for (FieldPermInitModel fieldPermInitModel : fieldPermInitModelList) {
            String roleNumber = fieldPermInitModel.getRoleNumber();
            String appNum = fieldPermInitModel.getAppNum();
            String entityNum = fieldPermInitModel.getEntityNum();

            Set<String> appEntitySet = roleAppEntityMap.get(roleNumber);
            // Null when the application number is not an HR application, and the "#" key built
            // below then starts with "null".
            String appId = appIdMap.get(appNum);
            // A field row passes when its role checked an item on that application and entity, or
            // else when the related-item map has an "appId#entity" key for it; both passing cases
            // store the application id.
            if (appEntitySet != null && appEntitySet.contains(appNum + entityNum)) {
                fieldPermInitModel.setAppId(appId);
            } else if (removeRelItemMap == null || !removeRelItemMap.containsKey(appId + "#" + entityNum)) {
                // "业务对象编码错误，或该角色无“{0}”的“{1}”权限。请检查数据")
                String errMsg = String.format(
                    ResManager.loadKDString("业务对象编码错误，或该角色无“%1$s”的“%2$s”权限。请检查数据", "PermRoleInitValidateService_39",
                        "hrmp-hrcs-business"),
                    fieldPermInitModel.getAppNum(), fieldPermInitModel.getEntityNum());
                errorMsgMap.put(fieldPermInitModel.getRowNum(), errMsg);
            } else {
                fieldPermInitModel.setAppId(appId);
            }
        }
    }

    /**
     * 校验查看列和编辑列值
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateValueWithField(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        List<FieldPermInitModel> fieldPermInitModelList = record.getFieldPermInitModelList();

        // Distinct entity numbers, so each entity's field map is loaded once however many rows use
        // it.
        Set<String> successEntityNumSet = Sets.newHashSetWithExpectedSize(fieldPermInitModelList.size());

        for (FieldPermInitModel fieldPermInitModel : fieldPermInitModelList) {
            successEntityNumSet.add(fieldPermInitModel.getEntityNum());
        }
        Map<String, Map<String, String>> entityFieldMap =
            Maps.newHashMapWithExpectedSize(successEntityNumSet.size());
        for (String entityNum : successEntityNumSet) {
            // Field number to field name for the entity; a null map means every field of that
            // entity is reported as missing.
            Map<String, String> fieldMap = RoleServiceHelper.getEntityFieldMap(entityNum);
            entityFieldMap.put(entityNum, fieldMap);
        }

        for (FieldPermInitModel fieldPermInitModel : fieldPermInitModelList) {
            String entityNum = fieldPermInitModel.getEntityNum();
            String fieldNumber = fieldPermInitModel.getFieldNumber();

            Map<String, String> fieldMap = entityFieldMap.get(entityNum);
            // Messages for one row are collected together so a row with several problems reports
            // them all at once.
            StringBuilder stringBuilder = new StringBuilder();
            if (fieldMap == null || !fieldMap.containsKey(fieldNumber)) {
                String errMsg = ResManager.loadKDString("业务对象无“%s”字段属性，请检查数据", "PermRoleInitValidateService_40",
                    "hrmp-hrcs-business", fieldNumber);
                stringBuilder.append(errMsg).append("\n");
            }
            String view = fieldPermInitModel.getView();
            String edit = fieldPermInitModel.getEdit();

            // The allowed and not-allowed words come from the form-plugin resources that the
            // exported template uses, so cell text and comparison strings share a language.
            String notAllowedText = ResManager.loadKDString("不允许", "RoleTemplateExcelWriter_54",
                "hrmp-hrcs-formplugin");
            // When viewing is not allowed, editing must not be allowed either. Example: view "不允许"
            // with edit "允许" fails, while view "允许" with edit "不允许" passes and stores view "1",
            // edit "0".
            if (notAllowedText.equals(view) && !notAllowedText.equals(edit)) {
                String errMsg = ResManager.loadKDString("当“查看”列的值为“不允许”时，只能将“编辑”列的值设置为“不允许”",
                    "PermRoleInitValidateService_43", "hrmp-hrcs-business");
                stringBuilder.append(errMsg).append("\n");
            }

            String allowedText = ResManager.loadKDString("允许", "RoleTemplateExcelWriter_53",
                "hrmp-hrcs-formplugin");

            // Valid view text is normalized on the model to "0" for not allowed and "1" for
            // allowed; invalid text leaves the raw value and adds a message.
            if (!notAllowedText.equals(view) && !allowedText.equals(view)) {
                String errMsg = ResManager.loadKDString("查看列值错误",
                    "PermRoleInitValidateService_45", "hrmp-hrcs-business");
                stringBuilder.append(errMsg).append("\n");
            } else {
                fieldPermInitModel.setView(HRStringUtils.equals(view, notAllowedText)
                    ? "0"
                    : "1");
            }

            // Edit text is normalized the same way as view text.
            if (!notAllowedText.equals(edit) && !allowedText.equals(edit)) {
                String errMsg = ResManager.loadKDString("编辑列值错误", "PermRoleInitValidateService_46",
                    "hrmp-hrcs-business");
                stringBuilder.append(errMsg).append("\n");
            } else {
                fieldPermInitModel.setEdit(HRStringUtils.equals(edit, notAllowedText)
                    ? "0"
                    : "1");
            }
            if (stringBuilder.length() > 0) {
                errorMsgMap.put(fieldPermInitModel.getRowNum(), stringBuilder.toString());
            }
        }
    }

    /**
     * 同一个角色下，同一个业务对象下，存在相同业务对象字段
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateDuplicateWithField(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        List<FieldPermInitModel> fieldPermInitModelList = record.getFieldPermInitModelList();
        // Each row's "role#entity#field" key, in sheet order, for the duplicate test below.
        List<String> fieldStrList = Lists.newArrayListWithExpectedSize(fieldPermInitModelList.size());
        for (FieldPermInitModel fieldPermInitModel : fieldPermInitModelList) {
            fieldStrList.add(fieldPermInitModel.getRoleNumber() + "#" + fieldPermInitModel.getEntityNum()
                + "#" + fieldPermInitModel.getFieldNumber());
        }
        for (FieldPermInitModel fieldPermInitModel : fieldPermInitModelList) {
            String fieldStr = fieldPermInitModel.getRoleNumber() + "#" + fieldPermInitModel.getEntityNum()
                + "#" + fieldPermInitModel.getFieldNumber();
            // A key occurring more than once has different first and last positions, so every copy
            // is flagged. Example: two rows with "R1#E1#F1" sit at positions 0 and 1 and both get
            // the message.
            if (fieldStrList.indexOf(fieldStr) != fieldStrList.lastIndexOf(fieldStr)) {
                String errMsg =
                    ResManager.loadKDString("角色在“%s”业务对象下，存在相同字段属性，请检查数据", "PermRoleInitValidateService_44",
                        "hrmp-hrcs-business", fieldPermInitModel.getEntityNum());
                errorMsgMap.put(fieldPermInitModel.getRowNum(), errMsg);
            }
        }
    }

    // ------------------------------角色数据范围表相关校验------------------------------//
    /**
     * 校验角色数据范围表中的角色是否在角色基本信息中存在
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateRoleWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Same rule as the field sheet: data-range rows must belong to a role that survived the
        // role-sheet checks.
        List<DataRangeInitModel> dataRangeInitModelList = record.getDataRangeInitModelList();
        List<RoleInitModel> roleInitModelList = record.getRoleInitModelList();
        Set<String> roleNumSet =
            roleInitModelList.stream().map(rs -> rs.getRoleNumber()).collect(Collectors.toSet());

        for (DataRangeInitModel dataRangeInitModel : dataRangeInitModelList) {
            String roleNumber = dataRangeInitModel.getRoleNumber();
            if (!roleNumSet.contains(roleNumber)) {
                String errMsg = ResManager.loadKDString("“角色基本信息”中不存在当前角色，或导入失败，请检查",
                    "PermRoleInitValidateService_21", "hrmp-hrcs-business");
                errorMsgMap.put(dataRangeInitModel.getRowNum(), errMsg);
            }
        }
    }

    /**
     * 校验角色数据范围表角色是否加载成功 "角色功能权限页签导入失败，请检查"
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateFuncWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Rows whose role dropped out during the function-item checks are rejected with the
        // function-sheet message.
        Set<String> successFuncSet = getSuccessFuncSet(record);
        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            if (!successFuncSet.contains(dataRangeInitModel.getRoleNumber())) {
                String errMsg = ResManager.loadKDString("“角色功能权限”页签导入失败，请检查", "PermRoleInitValidateService_22",
                    "hrmp-hrcs-business");
                errorMsgMap.put(dataRangeInitModel.getRowNum(), errMsg);
            }
        }
    }

    /**
     * 校验角色数据范围表角色是否加载成功 "角色维度页签导入失败，请检查"
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateDimWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record,
        DimInitValidateBO dimInitValidateBO) {
        // Filled by checkDimSheet with roles that failed the dimension sheet's later checks or
        // lack messages, plus the record's error roles.
        Set<String> errorRoleNumSet = dimInitValidateBO.getErrorRoleNumSet();

        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            if (errorRoleNumSet.contains(dataRangeInitModel.getRoleNumber())) {
                String errMsg = ResManager.loadKDString("“角色维度”页签导入失败，请检查", "PermRoleInitValidateService_30",
                    "hrmp-hrcs-business");
                errorMsgMap.put(dataRangeInitModel.getRowNum(), errMsg);
            }
        }

    }

    /**
     * 校验业务功能和应用是否有缺失
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateBuWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Role to the "appId#entity" strings it checked, used to confirm that each row's function
        // belongs to the role.
        Map<String, List<String>> roleAppEntityMap = getRoleAppEntityMap(record);
        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            // A fresh list is passed because this sheet does not check repeated role-function
            // pairs; the call also stores the function id on matching rows.
            validateBuUncheck(roleAppEntityMap, errorMsgMap,
                Lists.newArrayList(), dataRangeInitModel);
        }
    }

    /**
     * 校验维度选值是否包含有勾选
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateDimCheckWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Key is role number plus function name with no separator, value maps each checked
        // dimension's id to its name.
        Map<String, Map<Long, String>> roleDimCheckedMap =
            Maps.newHashMapWithExpectedSize(record.getDimInitModelList().size());

        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            for (Map.Entry<String, DimInitCheckedBO> entry : dimInitModel.getDimCheckedMap()
                .entrySet()) {
                DimInitCheckedBO value = entry.getValue();
                if (Boolean.TRUE.equals(value.getCheck())) {
                    String key = dimInitModel.getRoleNumber() + dimInitModel.getBuCaFuncName();
                    Map<Long, String> dimMap =
                        roleDimCheckedMap.getOrDefault(key,
                            Maps.newHashMapWithExpectedSize(dimInitModel.getDimCheckedMap().size()));
                    dimMap.put(value.getDimId(), value.getDimName());
                    roleDimCheckedMap.put(key, dimMap);
                }
            }
        }

        // Struct-value keys are "dimId" or "dimId#structId", so the first part is always the
        // dimension id; a non-numeric id throws NumberFormatException.
        Set<Long> dimIdSet =
            Sets.newHashSetWithExpectedSize(record.getDataRangeInitModelList().size());

        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            Map<String, String> structValueMap = dataRangeInitModel.getStructValueMap();

            for (Map.Entry<String, String> entry : structValueMap.entrySet()) {
                String[] split = entry.getKey().split("#");
                dimIdSet.add(Long.parseLong(split[0]));
            }
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_dimension");
        // Loads every dimension used by any row in one query.
        DynamicObject[] dims = serviceHelper.queryOriginalArray("id,name,number,datasource",
            new QFilter[]{new QFilter("id", QCP.in, dimIdSet)});
        this.dimMapById =
            Arrays.stream(dims).collect(Collectors.toMap(rs -> rs.getLong("id"), rs -> rs, (oldDim, newDim) -> newDim));
        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            String key = dataRangeInitModel.getRoleNumber() + dataRangeInitModel.getBuCaFuncName();
            Map<Long, String> dimMap = roleDimCheckedMap.get(key);
            Map<String, String> structValueMap = dataRangeInitModel.getStructValueMap();
            StringBuilder stringBuilder = new StringBuilder();

            for (Map.Entry<String, String> entry : structValueMap.entrySet()) {
                String[] split = entry.getKey().split("#");
                // Only filled cells are checked; an empty cell never needs its dimension checked.
                if (!HRStringUtils.isEmpty(entry.getValue())) {
                    long dimId = Long.parseLong(split[0]);
                    // The dimension is assumed to have been loaded by the query above.
                    String name = this.dimMapById.get(dimId).getString("name");
                    // When the role-function pair has no checked dimension at all, every filled
                    // dimension is listed.
                    if (dimMap == null) {
                        // "当前角色维度未勾选%s，请检查数据"
                        stringBuilder.append(ResManager.loadKDString("“%s”",
                            "PermRoleInitValidateService_16", "hrmp-hrcs-business", name));
                        continue;
                    }

                    if (!dimMap.containsKey(dimId)) {
                        // "当前角色维度未勾选%s，请检查数据"
                        stringBuilder.append(ResManager.loadKDString("“%s”",
                            "PermRoleInitValidateService_16", "hrmp-hrcs-business", name));
                    }

                }
            }

            // The quoted names are wrapped into one message per row.
            if (stringBuilder.length() > 0) {
                errorMsgMap.put(dataRangeInitModel.getRowNum(), ResManager.loadKDString(
                    "当前角色维度未勾选%s，请检查数据", "PermRoleInitValidateService_31",
                    "hrmp-hrcs-business", stringBuilder.toString()));
            }
        }
    }

    /**
     * 校验已勾选的维度是否设置了范围，组织架构类维度必须设置一个范围
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateDimFillWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Key "role#function" to the numbers of dimensions checked for it; a key is created with
        // an empty set even when nothing is checked.
        Map<String, Set<String>> dimCheckedMap =
            Maps.newHashMapWithExpectedSize(record.getDimInitModelList().size());

        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            String key = dimInitModel.getRoleNumber() + "#" + dimInitModel.getBuCaFuncName();
            for (Map.Entry<String, DimInitCheckedBO> entry : dimInitModel.getDimCheckedMap()
                .entrySet()) {
                Set<String> checkedDimNumSet =
                    dimCheckedMap.getOrDefault(key,
                        Sets.newHashSetWithExpectedSize(dimInitModel.getDimCheckedMap().size()));
                if (Boolean.TRUE.equals(entry.getValue().getCheck())) {
                    checkedDimNumSet.add(entry.getKey());
                }
                dimCheckedMap.put(key, checkedDimNumSet);
            }

        }

        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            String key = dataRangeInitModel.getRoleNumber() + "#" + dataRangeInitModel.getBuCaFuncName();
            Set<String> dimNumSet = dimCheckedMap.get(key);
            Map<String, String> structValueMap = dataRangeInitModel.getStructValueMap();
            List<String> errMsgList = new ArrayList<>(2);
            // Rows whose role and function have no checked dimension need no filled range.
            if (!CollectionUtils.isEmpty(dimNumSet)) {
                StringBuilder stringBuilder = new StringBuilder();
                Map<String, String> emptyDimMap =
                    Maps.newHashMapWithExpectedSize(structValueMap.size());
                Set<String> hasValueDimSet = Sets.newHashSetWithExpectedSize(structValueMap.size());

                for (Map.Entry<String, String> entry : structValueMap.entrySet()) {
                    String[] split = entry.getKey().split("#");
                    // dimMapById from the previous check supplies the number and name; the
                    // dimension is assumed to exist there.
                    DynamicObject dim = this.dimMapById.get(Long.parseLong(split[0]));
                    String dimNum = dim.getString("number");
                    String dimName = dim.getString("name");
                    if (!dimNumSet.contains(dimNum)) {
                        continue;
                    }
                    // A plain dimension column must itself be filled when its dimension is
                    // checked.
                    if (split.length == 1) {
                        if (HRStringUtils.isEmpty(entry.getValue())) {
                            stringBuilder.append(ResManager.loadKDString("“%s”",
                                "PermRoleInitValidateService_16", "hrmp-hrcs-business", dimName));

                        }
                        continue;
                    }
                    // A dimension with structure columns passes when any one of them is filled.
                    // Example: columns D#S1 empty and D#S2 "X" put D into both collections, and
                    // the removal below clears the empty entry.
                    if (HRStringUtils.isEmpty(entry.getValue())) {
                        emptyDimMap.put(dimNum, dimName);
                    } else {
                        hasValueDimSet.add(dimNum);
                    }

                }

                if (stringBuilder.length() > 0) {
                    errMsgList.add(String.format(
                        ResManager.loadKDString("当前角色“%1$s”下需设置%2$s范围",
                            "PermRoleInitValidateService_32", "hrmp-hrcs-business"),
                        dataRangeInitModel.getBuCaFuncName(), stringBuilder));
                }

                for (String dimNum : hasValueDimSet) {
                    emptyDimMap.remove(dimNum);
                }

                StringBuilder emptyStructDimMsg = new StringBuilder();
                for (Map.Entry<String, String> entry : emptyDimMap.entrySet()) {
                    emptyStructDimMsg.append(ResManager.loadKDString("“%s”",
                        "PermRoleInitValidateService_16", "hrmp-hrcs-business", entry.getValue()));
                }
                if (emptyStructDimMsg.length() > 0) {
                    errMsgList.add(ResManager.loadKDString("“%s”必须设置一个组织架构范围",
                        "PermRoleInitValidateService_36", "hrmp-hrcs-business", emptyStructDimMsg.toString()));
                }
            }
            // Both kinds of message for the row are joined with the platform line separator.
            if ((!CollectionUtils.isEmpty(errMsgList))) {
                errorMsgMap.put(dataRangeInitModel.getRowNum(), String.join(System.lineSeparator(), errMsgList));
            }
        }
    }

    /**
     * 已设置维度范围：值是否合法 维度是否包含下级
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateRangeValWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        List<DataRangeInitModel> dataRangeInitModelList = record.getDataRangeInitModelList();

        // The first pass collects every code across all rows so each lookup below runs once rather
        // than once per row.
        Set<String> orgNumSetAll =
            Sets.newHashSetWithExpectedSize(dataRangeInitModelList.size());
        Map<String, List<String>> dimValMap =
            Maps.newHashMapWithExpectedSize(dataRangeInitModelList.size());
        Map<Long, Pair<String, Long>> structNameMap =
            Maps.newHashMapWithExpectedSize(dataRangeInitModelList.size());
        // Keyed by the raw org-range text, so rows with identical text share one code-to-flag map
        // ("1" when the code includes subordinates).
        Map<String, Map<String, String>> orgNumSetAllContainsSub = Maps.newHashMapWithExpectedSize(16);
        for (DataRangeInitModel dataRangeInitModel : dataRangeInitModelList) {
            String orgRange = dataRangeInitModel.getOrgRange();
            Set<String> orgNumSet = dealValueCode(orgRange);
            Map<String, String> orgNumSetContainsSub = dealValueCodeContainsSub(orgRange);
            orgNumSetAllContainsSub.put(orgRange, orgNumSetContainsSub);
            orgNumSetAll.addAll(orgNumSet);

            Map<String, String> structValueMap = dataRangeInitModel.getStructValueMap();
            for (Map.Entry<String, String> entry : structValueMap.entrySet()) {
                if (!HRStringUtils.isEmpty(entry.getValue())) {
                    // dimValMap is keyed by the column key ("dimId" or "dimId#structId") and
                    // collects codes from all rows, repeats allowed.
                    Set<String> dimValSet = dealValueCode(entry.getValue());
                    String[] split = entry.getKey().split("#");

                    List<String> dimValList =
                        dimValMap.getOrDefault(entry.getKey(), Lists.newArrayListWithExpectedSize(16));
                    dimValList.addAll(dimValSet);
                    dimValMap.put(entry.getKey(), dimValList);

                    if (split.length > 1) {
                        // Structure ids start with a null value and get their name and relied-on
                        // structure after the query below.
                        structNameMap.put(Long.parseLong(split[1]), null);
                    }
                }
            }
        }

        // 维度
        Map<Long, List<Triple<Long, String, Long>>> oTDimValueMap = Maps.newHashMapWithExpectedSize(16);
        // resultMap gives, per dimension id string, code to value id; the helper also fills
        // oTDimValueMap with triples of structure id, code and value id, as the structure branch
        // below reads them.
        Map<String, Map<String, String>> resultMap =
            PermInitServiceHelper.structDimInfoByNumber(dimValMap, oTDimValueMap);

        // Type information per dimension id string, consulted for whether a dimension accepts the
        // include-subordinates flag.
        Map<String, Pair<String, String>> dimInfoMap = PermInitServiceHelper.getDimTypeMap(dimValMap.keySet());

        // 动态数据范围
        List<String> allDynaCondNumbers = PermInitServiceHelper.getAllDynaCondNumbers();
        LOGGER.info("validateRangeValWithDataRange allDynaCondNumbers={}", allDynaCondNumbers);

        // Column key to the dynamic conditions allowed for it; allDynaCondMap maps a condition
        // number to its id.
        Map<String, List<String>> dimDynaRangeMap = PermInitServiceHelper.getDimDynaRangeMap(dimValMap.keySet());
        Map<String, Long> allDynaCondMap = PermInitServiceHelper.getAllDynaCondMap();

        // 业务组织
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org");
        DynamicObject[] org = serviceHelper.query("id,name,number",
            new QFilter[]{new QFilter("number", QCP.in, orgNumSetAll)});
        // Org number to id; toMap without a merge function throws IllegalStateException if two
        // orgs share a number.
        Map<String, Long> orgMap =
            Arrays.stream(org).collect(Collectors.toMap(og -> og.getString("number"), og -> og.getLong("id")));

        // 结构
        HRBaseServiceHelper structServiceHelper = new HRBaseServiceHelper("haos_structproject");
        DynamicObject[] struct =
            structServiceHelper.query("id,name,number,relyonstructproject",
                new QFilter[]{new QFilter("id", QCP.in, structNameMap.keySet())});

        for (DynamicObject dyn : struct) {
            String name = dyn.getString("name");
            long relyId = dyn.getLong("relyonstructproject.id");
            // Stores the structure's name and the id of the structure it relies on, which serves
            // as a fallback when resolving values.
            structNameMap.put(dyn.getLong("id"), Pair.of(name, relyId));
        }

        for (DataRangeInitModel dataRangeInitModel : dataRangeInitModelList) {

            String orgRange = dataRangeInitModel.getOrgRange();
            // Parsed again into a fresh set because setNotRightContainsSubMsg removes entries from
            // the set it is given.
            Set<String> orgNumSet = dealValueCode(orgRange);
            StringBuilder orgNumcontainsSubNotRightErrMsg = new StringBuilder();

            // Codes flagged by isRightContainsSub are taken out before lookup and reported on
            // their own.
            setNotRightContainsSubMsg(orgNumSet, orgNumcontainsSubNotRightErrMsg);

            // The code-to-flag map from the first pass, shared with other rows that have the same
            // org-range text.
            Map<String, String> orgRangeMap = orgNumSetAllContainsSub.get(orgRange);
            HashMap<Long, String> orgIdRangeMapContainsSub = Maps.newHashMapWithExpectedSize(16);
            List<Long> orgRangeList =
                Lists.newArrayListWithExpectedSize(orgNumSet.size());

            String errMsg = null;

            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder orgDynaExistErrMsg = new StringBuilder();
            StringBuilder orgDynaRightErrMsg = new StringBuilder();
            StringBuilder orgRangeErrorMsgBu = new StringBuilder();
            for (String orgNum : orgNumSet) {
                LOGGER.info("validateRangeValWithDataRange orgnum 666 dimValNum={}", orgNum);
                // In the org range a dynamic-condition code is never accepted: an unknown one is
                // reported as missing, and an existing one as not applicable to business
                // organizations.
                if (orgNum.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                    if (!allDynaCondNumbers.contains(orgNum)) {
                        LOGGER.info("validateRangeValWithDataRange orgnum dimValNum={}", orgNum);
                        // “%s”
                        orgDynaExistErrMsg.append(ResManager.loadKDString("“%s”",
                            "PermRoleInitValidateService_16", "hrmp-hrcs-business", orgNum));
                        continue;
                    }
                    // “%s”
                    orgDynaRightErrMsg.append(ResManager.loadKDString("“%s”",
                        "PermRoleInitValidateService_16", "hrmp-hrcs-business", orgNum));

                } else {
                    Long orgId = orgMap.get(orgNum);
                    // A code that is not found, or that maps to id 0, is reported as nonexistent.
                    if (orgId == null || orgId == 0) {
                        // “%s”
                        stringBuilder.append(ResManager.loadKDString("“%s”",
                            "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                            orgNum));
                    } else {
                        orgRangeList.add(orgId);
                        // Each resolved org keeps its include-subordinates flag from the first
                        // pass.
                        orgIdRangeMapContainsSub.put(orgId, orgRangeMap.get(orgNum));
                    }
                }
            }

            // The resolved org ids are stored even when other codes in the row failed.
            dataRangeInitModel.setOrgRangeList(orgRangeList);
            dataRangeInitModel.setOrgRangeContainsSubMap(orgIdRangeMapContainsSub);

            // Org messages are built in a fixed order: bad include-subordinate entries, unknown
            // codes, unknown dynamic conditions, then inapplicable dynamic conditions.
            if (orgNumcontainsSubNotRightErrMsg.length() > 0) {
                String errorTip = ResManager.loadKDString(
                    "“业务组织范围”：%s编码值不存在或包含下级录入错误，请检查",
                    "PermRoleInitValidateService_54",
                    "hrmp-hrcs-business", orgNumcontainsSubNotRightErrMsg.toString()) + "\n";
                orgRangeErrorMsgBu.append(errorTip);
            }

            if (stringBuilder.length() > 0) {
                String errorTip = ResManager.loadKDString(
                    "“业务组织范围”：%s编码值不存在，请检查数据",
                    "PermRoleInitValidateService_53",
                    "hrmp-hrcs-business", stringBuilder.toString()) + "\n";
                orgRangeErrorMsgBu.append(errorTip);
            }

            if (orgDynaExistErrMsg.length() > 0) {
                String errorTip = ResManager.loadKDString(
                    "“业务组织范围”：%s编码值不存在，请检查数据",
                    "PermRoleInitValidateService_53",
                    "hrmp-hrcs-business", orgDynaExistErrMsg.toString()) + "\n";
                orgRangeErrorMsgBu.append(errorTip);
            }

            if (orgDynaRightErrMsg.length() > 0) {
                String errorTip = ResManager.loadKDString(
                    "动态数据范围%s不适用于业务组织，请检查",
                    "PermInitImportValidateService_81",
                    "hrmp-hrcs-business", orgDynaRightErrMsg.toString()) + "\n";
                orgRangeErrorMsgBu.append(errorTip);
            }

            if (orgRangeErrorMsgBu.length() > 0) {
                errMsg = orgRangeErrorMsgBu.toString();
            }

            // dimValues collects the resolved values of every filled column in the row.
            Map<String, String> structValueMap = dataRangeInitModel.getStructValueMap();
            List<DimValueBean> dimValues =
                Lists.newArrayListWithExpectedSize(structValueMap.size());
            StringBuilder stringBuilderDimValError = new StringBuilder();
            for (Map.Entry<String, String> entry : structValueMap.entrySet()) {
                if (!HRStringUtils.isEmpty(entry.getValue())) {
                    StringBuilder stringBuilderDimVal = new StringBuilder();
                    StringBuilder dimContainsSubErrMsg = new StringBuilder();
                    StringBuilder dimDynaCondExistErrMsg = new StringBuilder();
                    StringBuilder dimDynaCondRightErrMsg = new StringBuilder();
                    StringBuilder noLimitErrMsg = new StringBuilder();
                    StringBuilder containsSubNotRightErrMsg = new StringBuilder();
                    String key;
                    String[] split = entry.getKey().split("#");
                    Long dimId = Long.parseLong(split[0]);
                    // Codes are parsed from the cell; the flag map comes from the same text parsed
                    // by dealValueCodeContainsSub.
                    Set<String> dimValSet = dealValueCode(entry.getValue());
                    // Codes flagged by isRightContainsSub are removed before lookup and reported
                    // for this column.
                    setNotRightContainsSubMsg(dimValSet, containsSubNotRightErrMsg);
                    Map<String, String> dimValSetContainsSub = dealValueCodeContainsSub(entry.getValue());
                    // A structure column: values must resolve within this structure project or the
                    // one it relies on.
                    if (split.length > 1) {
                        // 加入了结构
                        long structId = Long.parseLong(split[1]);
                        // The structure id is assumed to have been found by the structure query.
                        long relyStructId = structNameMap.get(structId).getRight();
                        // Messages for this column name both the dimension and the structure.
                        key = this.dimMapById.get(dimId).getString("name") + "_"
                            + structNameMap.get(structId).getLeft();
                        List<Triple<Long, String, Long>> triples = oTDimValueMap.get(dimId);
                        // No value of this dimension was resolved by code. Dynamic-condition codes
                        // that exist and apply to the column are still added, with containsSub
                        // false, and every other code is reported.
                        if (triples == null) {
                            for (String dimValNum : dimValSet) {
                                if (dimValNum.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                                    // 动态数据
                                    LOGGER.info("validateRangeValWithDataRange 746 dimValNum={}", dimValNum);
                                    if (!allDynaCondNumbers.contains(dimValNum)) {
                                        dimDynaCondExistErrMsg.append(ResManager.loadKDString("“%s”",
                                            "PermRoleInitValidateService_16", "hrmp-hrcs-business", dimValNum));
                                        continue;
                                    }
                                    // For structure columns the allowed-condition list is looked
                                    // up by the full column key.
                                    if (!dimDynaRangeMap.get(entry.getKey()).contains(dimValNum)) {
                                        dimDynaCondRightErrMsg.append(ResManager.loadKDString("“%s”",
                                            "PermRoleInitValidateService_16", "hrmp-hrcs-business", dimValNum));
                                        continue;
                                    }
                                    // Dynamic-condition values carry the condition id as text
                                    // (empty when unknown) and value type "2".
                                    DimValueBean dimValueBean = new DimValueBean(
                                        dimId, allDynaCondMap.get(dimValNum) == null
                                        ? ""
                                        : allDynaCondMap.get(dimValNum).toString());
                                    dimValueBean.setContainsSub(false);
                                    dimValueBean.setStructProjectId(structId);
                                    dimValueBean.setDynacondId(allDynaCondMap.get(dimValNum));
                                    dimValueBean.setValueType("2");
                                    dimValues.add(dimValueBean);
                                    continue;
                                }

                                stringBuilderDimVal.append(ResManager.loadKDString("“%s”",
                                    "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                                    dimValNum));
                            }

                        } else {
                            // Regroups the triples as code to (structure id to value id) so a code
                            // can be checked against a particular structure.
                            Map<String, Map<Long, Long>> otStructMap =
                                Maps.newHashMapWithExpectedSize(triples.size());
                            for (Triple<Long, String, Long> triple : triples) {
                                Map<Long, Long> tripleMap =
                                    otStructMap.getOrDefault(triple.getMiddle(),
                                        Maps.newHashMapWithExpectedSize(triples.size()));
                                tripleMap.put(triple.getLeft(), triple.getRight());
                                otStructMap.put(triple.getMiddle(), tripleMap);
                            }
                            // Each code in the cell is handled in turn; dynamic conditions are
                            // matched first, ordinary codes after.
                            for (String dimValNum : dimValSet) {
                                LOGGER.info("validateRangeValWithDataRange 729 dimValNum={}", dimValNum);
                                if (dimValNum.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                                    if (!allDynaCondNumbers.contains(dimValNum)) {
                                        LOGGER.info("validateRangeValWithDataRange struct dimValNum={}", dimValNum);
                                        // “%s”
                                        // 维度中的动态数据范围%s不存在
                                        dimDynaCondExistErrMsg.append(ResManager.loadKDString("“%s”",
                                            "PermRoleInitValidateService_16",
                                            "hrmp-hrcs-business", dimValNum));

                                    } else {
                                        List<String> rightDyanconds = dimDynaRangeMap.get(entry.getKey());
                                        if (!rightDyanconds.contains(dimValNum)) {
                                            // “%s”
                                            // 动态数据范围%s不适用于”%s”维度
                                            dimDynaCondRightErrMsg.append(
                                                ResManager.loadKDString("“%s”",
                                                    "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                                                    dimValNum));

                                        } else {
                                            DimValueBean dimValueBean = new DimValueBean(
                                                dimId, allDynaCondMap.get(dimValNum) == null
                                                ? ""
                                                : allDynaCondMap.get(dimValNum).toString());
                                            // Unlike in the unresolved case above, a dynamic
                                            // condition here keeps the include-subordinates flag
                                            // parsed from the cell.
                                            dimValueBean.setContainsSub(
                                                HRStringUtils.equals("1", dimValSetContainsSub.get(dimValNum)));
                                            dimValueBean.setStructProjectId(structId);
                                            dimValueBean.setDynacondId(allDynaCondMap.get(dimValNum));
                                            dimValueBean.setValueType("2");
                                            dimValues.add(dimValueBean);
                                        }
                                    }
                                    continue;
                                }

                                // A code with no triple at all does not exist for this dimension.
                                Map<Long, Long> structMap = otStructMap.get(dimValNum);
                                if (structMap == null) {
                                    // “%s”
                                    stringBuilderDimVal.append(ResManager.loadKDString("“%s”",
                                        "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                                        dimValNum));
                                    continue;
                                } else if (structMap.get(structId) == null && structMap.get(relyStructId) == null) {
                                    // “%s”
                                    stringBuilderDimVal.append(ResManager.loadKDString("“%s”",
                                        "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                                        dimValNum));
                                    continue;
                                }
                                Long dimVal = structMap.get(structId);
                                if (dimVal == null) {
                                    dimVal = structMap.get(relyStructId);
                                }
                                // Ordinary values get value type "1" and the column's structure
                                // id.
                                DimValueBean dimValueBean = new DimValueBean(dimId, dimVal.toString());
                                dimValueBean.setValueType("1");
                                dimValueBean.setContainsSub(HRStringUtils.equals("1", dimValSetContainsSub.get(dimValNum)));
                                dimValueBean.setStructProjectId(structId);
                                dimValues.add(dimValueBean);
                            }

                        }

                    } else {
                        // A plain dimension column: values resolve through resultMap without any
                        // structure.
                        key = this.dimMapById.get(dimId).getString("name");

                        Pair<String, String> dimInfoWithType = dimInfoMap.get(dimId.toString());
                        Map<String, String> dimValNumMap = resultMap.get(dimId.toString());
                        if (dimValNumMap != null) {
                            for (String dimValNum : dimValSet) {
                                LOGGER.info("validateRangeValWithDataRange 774 dimValNum={}", dimValNum);
                                if (dimValNum.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                                    if (!allDynaCondNumbers.contains(dimValNum)) {
                                        LOGGER.info("validateRangeValWithDataRange dimValNum={}", dimValNum);
                                        // “%s”
                                        // 维度中的动态数据范围%s不存在
                                        dimDynaCondExistErrMsg.append(ResManager.loadKDString("“%s”",
                                            "PermRoleInitValidateService_16",
                                            "hrmp-hrcs-business", dimValNum));

                                    } else {
                                        List<String> rightDyanconds =
                                            dimDynaRangeMap.get(dimId.toString());
                                        if (!rightDyanconds.contains(dimValNum)) {
                                            // “%s”
                                            // 动态数据范围%s不适用于”%s”维度
                                            dimDynaCondRightErrMsg.append(
                                                ResManager.loadKDString("“%s”",
                                                    "PermRoleInitValidateService_16",
                                                    "hrmp-hrcs-business", dimValNum));

                                        } else {
                                            DimValueBean dimValueBean = new DimValueBean(
                                                dimId, allDynaCondMap.get(dimValNum) == null
                                                ? ""
                                                : allDynaCondMap.get(dimValNum).toString());
                                            // Dynamic conditions in plain columns get no
                                            // include-subordinates flag and no structure id.
                                            dimValueBean.setDynacondId(allDynaCondMap.get(dimValNum));
                                            dimValueBean.setValueType("2");
                                            dimValues.add(dimValueBean);
                                        }
                                    }
                                } else {
                                    String dimVal = dimValNumMap.get(dimValNum);
                                    String containsSub = dimValSetContainsSub.get(dimValNum);
                                    // An unresolved code is accepted only as the unlimited word or
                                    // "all" in any letter case.
                                    if (HRStringUtils.isEmpty(dimVal)) {
                                        // 不限 空值 不含下级
                                        String unlimited =
                                            ResManager.loadKDString("不限", "PermRoleInitValidateService_47",
                                                "hrmp-hrcs-business");
                                        if (HRStringUtils.equals(unlimited, dimValNum)
                                            || HRStringUtils.equals("all", dimValNum.toLowerCase())) {
                                            // Unlimited must stand alone. Example: "all;D01" gives
                                            // two codes, so the error is added and the rest of the
                                            // cell is skipped.
                                            if (dimValSet.size() > 1) {
                                                noLimitErrMsg.append(ResManager.loadKDString("“不限”与具体的维度值不允许同时录入，请检查",
                                                    "PermRoleInitValidateService_55", "hrmp-hrcs-business"));
                                                break;
                                            }
                                            // An unlimited entry carries no value id; the all flag
                                            // alone selects every value.
                                            DimValueBean dimValueBean = new DimValueBean();
                                            dimValueBean.setDimId(dimId);
                                            dimValueBean.setAll(true);
                                            dimValueBean.setValueType("1");
                                            dimValueBean.setContainsSub(HRStringUtils.equals("1", containsSub));
                                            dimValues.add(dimValueBean);
                                        } else {
                                            // “%s”
                                            stringBuilderDimVal.append(ResManager.loadKDString("“%s”",
                                                "PermRoleInitValidateService_16",
                                                "hrmp-hrcs-business", dimValNum));
                                        }
                                    } else if (PermInitServiceHelper.checkBaseDataTreeContainsSub(dimInfoWithType)) {
                                        if (HRStringUtils.equals("1", containsSub)) {
                                            // “%s”
                                            // “%s”维度不支持包含下级
                                            dimContainsSubErrMsg.append(ResManager.loadKDString("“%s”",
                                                "PermRoleInitValidateService_16",
                                                "hrmp-hrcs-business", dimValNum));
                                        } else {
                                            String datasource = this.dimMapById.get(dimId).getString("datasource");
                                            // For enum-sourced dimensions the cell code itself is
                                            // stored as the value rather than the looked-up id.
                                            if ("enum".equals(datasource)) {
                                                dimVal = dimValNum;
                                            }
                                            DimValueBean dimValueBean = new DimValueBean(dimId, dimVal);
                                            dimValueBean.setValueType("1");
                                            dimValueBean.setContainsSub(HRStringUtils.equals("1", containsSub));
                                            dimValues.add(dimValueBean);
                                        }
                                    } else {
                                        String datasource = this.dimMapById.get(dimId).getString("datasource");
                                        if ("enum".equals(datasource)) {
                                            dimVal = dimValNum;
                                        }
                                        DimValueBean dimValueBean = new DimValueBean(dimId, dimVal);
                                        dimValueBean.setValueType("1");
                                        dimValueBean.setContainsSub(HRStringUtils.equals("1", containsSub));
                                        dimValues.add(dimValueBean);
                                    }
                                }
                            }
                        }
                    }
                    // The column's messages are built in a fixed order, each naming the column by
                    // key and ending with a newline.
                    if (noLimitErrMsg.length() > 0) {
                        //"“%1$s”：%2$s"
                        String notLimitErrorMsg =
                            String.format(ResManager.loadKDString("“%1$s”：%2$s", "PermRoleInitValidateService_51",
                                "hrmp-hrcs-business"), key, noLimitErrMsg.toString());
                        stringBuilderDimValError.append(notLimitErrorMsg).append("\n");

                    }

                    if (containsSubNotRightErrMsg.length() > 0) {
                        //“%1$s”：%2$s编码值不存在或包含下级录入错误，请检查"
                        String dimValErrorMsg =
                            String.format(
                                ResManager.loadKDString("“%1$s”：%2$s编码值不存在或包含下级录入错误，请检查",
                                    "PermRoleInitValidateService_56",
                                    "hrmp-hrcs-business"), key,
                                containsSubNotRightErrMsg.toString());
                        stringBuilderDimValError.append(dimValErrorMsg).append("\n");

                    }
                    if (stringBuilderDimVal.length() > 0) {
                        //“%1$s”的%2$s值不存在，请检查"
                        String dimValErrorMsg =
                            String.format(
                                ResManager.loadKDString("“%1$s”的%2$s值不存在，请检查",
                                    "PermRoleInitValidateService_34",
                                    "hrmp-hrcs-business"), key,
                                stringBuilderDimVal.toString());
                        stringBuilderDimValError.append(dimValErrorMsg).append("\n");

                    }
                    if (dimContainsSubErrMsg.length() > 0) {
                        String dimValErrorMsg =
                            String.format(ResManager.loadKDString("“%s”维度不支持包含下级，请检查",
                                "PermInitImportValidateService_80",
                                "hrmp-hrcs-business"), key);
                        stringBuilderDimValError.append(dimValErrorMsg).append("\n");
                    }
                    if (dimDynaCondExistErrMsg.length() > 0) {
                        String dimValErrorMsg =
                            String.format(ResManager.loadKDString("“%1$s”中的动态数据范围%2$s值不存在，请检查",
                                "PermInitImportValidateService_83",
                                "hrmp-hrcs-business"), key, dimDynaCondExistErrMsg.toString());
                        stringBuilderDimValError.append(dimValErrorMsg).append("\n");
                    }
                    if (dimDynaCondRightErrMsg.length() > 0) {
                        String dimValErrorMsg =
                            String.format(ResManager.loadKDString("动态数据范围%1$s不适用于”%2$s”维度，请检查",
                                "PermInitImportValidateService_82",
                                "hrmp-hrcs-business"), dimDynaCondRightErrMsg.toString(), key);
                        stringBuilderDimValError.append(dimValErrorMsg).append("\n");
                    }
                }
            }

            // Dimension messages go after any org-range messages for the row.
            if (stringBuilderDimValError.length() > 0) {
                errMsg = errMsg == null
                    ? ""
                    : errMsg;
                errMsg += stringBuilderDimValError.toString();
            }
            if (!HRStringUtils.isEmpty(errMsg)) {
                // Merges into a message left by validateDimFillWithDataRange, joining the two with
                // a newline.
                errorMsgMap.merge(dataRangeInitModel.getRowNum(), errMsg, (oldMsg, newMsg) -> oldMsg + "\n" + newMsg);
            }
            // The resolved values are stored even when the row has errors.
            dataRangeInitModel.setDimValues(dimValues);
        }

    }

    /**
     * Removes from the caller's set every code for which isRightContainsSub returns true and
     * appends each of them, quoted, to the given message builder.
     */
    private void setNotRightContainsSubMsg(Set<String> orgNumSet, StringBuilder orgNumcontainsSubNotRightErrMsg) {
        Iterator<String> iterator = orgNumSet.iterator();
        HashSet<String> containsSubNotRightSet = Sets.newHashSetWithExpectedSize(16);
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (PermInitServiceHelper.isRightContainsSub(next)) {
                containsSubNotRightSet.add(next);
                iterator.remove();
            }
        }

        for (String containsSubNotRight : containsSubNotRightSet) {
            // “%s”
            orgNumcontainsSubNotRightErrMsg.append(ResManager.loadKDString("“%s”",
                "PermRoleInitValidateService_16", "hrmp-hrcs-business", containsSubNotRight));
        }
    }

    /**
     * 业务功能依赖同一业务范围
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateDiffWithDataRange(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        List<DataRangeInitModel> dataRangeInitModelList = record.getDataRangeInitModelList();
        Map<String, String> roleBuOrgMap =
            Maps.newHashMapWithExpectedSize(dataRangeInitModelList.size());
        Set<String> diffSet = Sets.newHashSetWithExpectedSize(dataRangeInitModelList.size());
        for (DataRangeInitModel dataRangeInitModel : dataRangeInitModelList) {
            // All rows of one role and function must carry the same org-range text. The comparison
            // is on the raw cell text, so "A;B" and "B;A" count as different. The first row's text,
            // even an empty one, is the reference. Once any row differs, every row of that role and
            // function is flagged.
            String key = dataRangeInitModel.getRoleNumber() + dataRangeInitModel.getBuCaFuncName();
            String orgRange = roleBuOrgMap.get(key);
            if (!roleBuOrgMap.containsKey(key)) {
                roleBuOrgMap.put(key, dataRangeInitModel.getOrgRange());
            } else if (!HRStringUtils.equals(orgRange, dataRangeInitModel.getOrgRange())) {
                diffSet.add(key);
            }
        }
        for (DataRangeInitModel dataRangeInitModel : dataRangeInitModelList) {
            String key = dataRangeInitModel.getRoleNumber() + dataRangeInitModel.getBuCaFuncName();
            if (diffSet.contains(key)) {
                // Appends to any message the two previous checks left on the row, joining with a
                // newline.
                errorMsgMap.merge(dataRangeInitModel.getRowNum(), ResManager.loadKDString(
                    "当前角色职能下，业务组织范围不一致",
                    "PermRoleInitValidateService_35", "hrmp-hrcs-business"), (oldMsg, newMsg) -> oldMsg + "\n" + newMsg);
            }
        }
    }

    /**
     * 角色缺失数据范围设置
     */
    private Map<DimAndDataRangeBaseModel, String> validateLackWithDataRange(PermRoleInitRecord record,
        List<PermInitBaseModel> removeList, Map<String, Integer> roleRowNumMap) {
        // Role number to the function names of its rows removed for errors; null placeholders in
        // removeList are skipped.
        Map<String, Set<String>> removeMap = Maps.newHashMapWithExpectedSize(removeList.size());

        for (PermInitBaseModel permInitBaseModel : removeList) {
            DataRangeInitModel dataRangeInitModel = (DataRangeInitModel) permInitBaseModel;
            if (dataRangeInitModel != null) {
                Set<String> funcSet = removeMap.getOrDefault(dataRangeInitModel.getRoleNumber(),
                    Sets.newHashSetWithExpectedSize(record.getDimInitModelList().size()));
                funcSet.add(dataRangeInitModel.getBuCaFuncName());

                removeMap.put(dataRangeInitModel.getRoleNumber(), funcSet);
            }
        }

        // Role to the functions it covers: functions of remaining rows plus functions of removed
        // rows, so a failed row does not also count as missing. Only roles with at least one
        // remaining row get an entry.
        Map<String, Set<String>> roleNumFuncMap =
            Maps.newHashMapWithExpectedSize(record.getDataRangeInitModelList().size());
        for (DataRangeInitModel dataRangeInitModel : record.getDataRangeInitModelList()) {
            String roleNumber = dataRangeInitModel.getRoleNumber();
            String buCaFuncName = dataRangeInitModel.getBuCaFuncName();
            Set<String> funcErrorSet = removeMap.get(roleNumber);
            Set<String> funcSet =
                roleNumFuncMap.getOrDefault(roleNumber,
                    Sets.newHashSetWithExpectedSize(record.getDataRangeInitModelList().size()));
            funcSet.add(buCaFuncName);
            if (funcErrorSet != null) {
                funcSet.addAll(funcErrorSet);
            }

            roleNumFuncMap.put(roleNumber, funcSet);
        }

        Map<DimAndDataRangeBaseModel, String> lackMsgMap =
            Maps.newHashMapWithExpectedSize(16);
        // This local map shadows the field of the same name: role number to function name to
        // function id, for every checked item whose entity maps to a business function.
        Map<String, Map<String, Long>> roleFuncMap =
            Maps.newHashMapWithExpectedSize(record.getFunctionItemInitModelList().size());

        for (FunctionItemInitModel functionItemInitModel : record.getFunctionItemInitModelList()) {
            String entityNum = functionItemInitModel.getEntityNum();
            // funcMap from checkDimSheet; items whose entity has no function are skipped.
            Map<String, DynamicObject> entityFuncMap = this.funcMap.get(functionItemInitModel.getAppId());
            DynamicObject func = entityFuncMap.get(entityNum);
            if (func == null) {
                continue;
            }
            Map<String, Pair<Integer, Boolean>> roleCheckedMap =
                functionItemInitModel.getRoleCheckedMap();

            String buFuncName = func.getString("name");
            long buCaFuncId = func.getLong("id");
            for (Map.Entry<String, Pair<Integer, Boolean>> entry : roleCheckedMap.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue().getValue())) {
                    Map<String, Long> funcMap =
                        roleFuncMap.getOrDefault(entry.getKey(),
                            Maps.newHashMapWithExpectedSize(roleCheckedMap.size()));
                    funcMap.put(buFuncName, buCaFuncId);
                    roleFuncMap.put(entry.getKey(), funcMap);
                }
            }

        }

        List<RoleInitModel> roleInitModelList = record.getRoleInitModelList();
        for (RoleInitModel roleInitModel : roleInitModelList) {
            String rolePropertyValue = roleInitModel.getRolePropertyValue();
            String roleNumber = roleInitModel.getRoleNumber();
            String roleName = roleInitModel.getRoleName().getLocaleValue();
            // The stored property value "0" comes from validateCombo, and the message says such
            // roles may not define their own range, so every checked function needs a data-range
            // row.
            if ("0".equals(rolePropertyValue)) {
                Set<String> removeFuncSet = removeMap.get(roleNumber);
                Map<String, Long> funcMap = roleFuncMap.get(roleNumber);
                if (funcMap != null) {
                    for (Map.Entry<String, Long> entry : funcMap.entrySet()) {
                        String buFuncName = entry.getKey();
                        Long buCaFuncId = entry.getValue();
                        // 判断是否存在
                        if (removeFuncSet != null && removeFuncSet.contains(buFuncName)) {
                            continue;
                        }
                        Set<String> funcSet = roleNumFuncMap.get(roleNumber);
                        // A role with no remaining rows gets one lack entry per function with no
                        // row number, since no sheet row exists to mark.
                        if (funcSet == null) {
                            String errMsg =
                                ResManager.loadKDString("当前角色在《角色基本信息》中设置了“不允许自定义范围”，必须设置数据范围；",
                                    "PermRoleInitValidateService_37", "hrmp-hrcs-business");
                            addLackMsgByDataRange(roleNumber, roleName, buFuncName, buCaFuncId, null, errMsg,
                                lackMsgMap);

                        } else if (!funcSet.contains(buFuncName)) {
                            String errMsg =
                                ResManager.loadKDString("当前角色缺少“%s”，请补充数据范围",
                                    "PermRoleInitValidateService_38", "hrmp-hrcs-business",
                                    buFuncName);
                            // A missing function is reported on the role's last data-range row,
                            // found through roleRowNumMap.
                            addLackMsgByDataRange(roleNumber, roleName, buFuncName, buCaFuncId, roleRowNumMap.get(roleNumber), errMsg, lackMsgMap);
                        }
                    }
                }
            } else {
                // Other roles are checked only when they have at least one data-range row; then
                // each checked function must be covered. Example: functions F1 and F2 checked and
                // only an F1 row gives a lack entry for F2.
                Set<String> funcSet = roleNumFuncMap.get(roleNumber);
                Map<String, Long> funcMap = roleFuncMap.get(roleNumber);
                if (funcSet != null && funcMap != null) {

                    for (Map.Entry<String, Long> entry : funcMap.entrySet()) {
                        String buFuncName = entry.getKey();
                        Long buCaFuncId = entry.getValue();
                        if (!funcSet.contains(buFuncName)) {
                            String errMsg =
                                ResManager.loadKDString("当前角色缺少“%s”，请补充数据范围",
                                    "PermRoleInitValidateService_38", "hrmp-hrcs-business",
                                    buFuncName);
                            addLackMsgByDataRange(roleNumber, roleName, buFuncName, buCaFuncId, roleRowNumMap.get(roleNumber), errMsg, lackMsgMap);
                        }
                    }
                }
            }
        }
        return lackMsgMap;
    }

    // ------------------------------角色维度表相关校验------------------------------//
    /**
     * 校验角色维度表中的角色是否在角色基本信息中存在
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateRoleWithDim(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        List<DimInitModel> dimInitModelList = record.getDimInitModelList();
        List<RoleInitModel> roleInitModelList = record.getRoleInitModelList();
        // Built from the pruned role list, so dimension rows of roles that failed the role sheet
        // are rejected too.
        Set<String> roleNumSet =
            roleInitModelList.stream().map(rs -> rs.getRoleNumber()).collect(Collectors.toSet());
        for (DimInitModel dimInitModel : dimInitModelList) {
            String roleNumber = dimInitModel.getRoleNumber();
            if (!roleNumSet.contains(roleNumber)) {
                String errMsg = ResManager.loadKDString("“角色基本信息”中不存在当前角色，或导入失败，请检查",
                    "PermRoleInitValidateService_21", "hrmp-hrcs-business");
                errorMsgMap.put(dimInitModel.getRowNum(), errMsg);
            }
        }
    }

    /**
     * 校验角色维度表角色是否加载成功 "角色功能权限页签导入失败，请检查"
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateFuncWithDim(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Dimension rows of roles that dropped out in the function-item checks are rejected.
        Set<String> successFuncSet = getSuccessFuncSet(record);
        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            if (!successFuncSet.contains(dimInitModel.getRoleNumber())) {
                String errMsg = ResManager.loadKDString("“角色功能权限”页签导入失败，请检查", "PermRoleInitValidateService_22",
                    "hrmp-hrcs-business");
                errorMsgMap.put(dimInitModel.getRowNum(), errMsg);
            }
        }
    }

    /**
     * 校验业务功能和应用是否有缺失和角色职能是否重复
     *
     * @param errorMsgMap 错误行号及错误信息
     */
    private void validateBuWithDim(Map<Integer, String> errorMsgMap, PermRoleInitRecord record) {
        // Role to checked "appId#entity" strings, used by validateBuUncheck to confirm each row's
        // function.
        Map<String, List<String>> roleAppEntityMap = getRoleAppEntityMap(record);
        // Each row's "role#function" key is added by validateBuUncheck, for the repeat test below.
        List<String> roleFuncList =
            Lists.newArrayListWithExpectedSize(record.getDimInitModelList().size());
        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            validateBuUncheck(roleAppEntityMap, errorMsgMap, roleFuncList, dimInitModel);
        }

        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            String roleNumber = dimInitModel.getRoleNumber();
            String buCaFuncName = dimInitModel.getBuCaFuncName();
            String key = roleNumber + "#" + buCaFuncName;
            // Every copy of a repeated role-function pair is flagged, and the message is appended
            // to any earlier one.
            if (roleFuncList.indexOf(key) != roleFuncList.lastIndexOf(key)) {
                String errMsg = errorMsgMap.get(dimInitModel.getRowNum());
                String dupErrMsg =
                    ResManager.loadKDString("角色职能重复，请检查数据", "PermRoleInitValidateService_24",
                        "hrmp-hrcs-business");
                if (!HRStringUtils.isEmpty(errMsg)) {
                    dupErrMsg = errMsg + "\n" + dupErrMsg;
                }
                errorMsgMap.put(dimInitModel.getRowNum(), dupErrMsg);
            }
        }
    }

    /**
     * Builds, for each role, the "appId#entity" string of every item it checked; one string can
     * repeat when several items of the same entity are checked.
     */
    private Map<String, List<String>> getRoleAppEntityMap(PermRoleInitRecord record) {
        List<FunctionItemInitModel> functionItemInitModelList =
            record.getFunctionItemInitModelList();
        Map<String, List<String>> roleAppEntityMap =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {
            String appId = functionItemInitModel.getAppId();
            String entityNum = functionItemInitModel.getEntityNum();
            Map<String, Pair<Integer, Boolean>> roleCheckedMap =
                functionItemInitModel.getRoleCheckedMap();
            roleCheckedMap.forEach((key, value) -> {
                if (Boolean.TRUE.equals(value.getValue())) {
                    String appEntityKey = appId + "#" + entityNum;
                    List<String> appEntityList =
                        roleAppEntityMap.getOrDefault(key, Lists.newArrayListWithExpectedSize(
                            functionItemInitModelList.size()));
                    appEntityList.add(appEntityKey);
                    roleAppEntityMap.put(key, appEntityList);
                }
            });
        }
        return roleAppEntityMap;
    }

    /**
     * 业务功能缺失
     */
    private void validateBuUncheck(Map<String, List<String>> roleAppEntityMap,
        Map<Integer, String> errorMsgMap, List<String> roleFuncList,
        DimAndDataRangeBaseModel model) {
        // The key is recorded before the check, so a row is counted in the repeat test whether or
        // not its function is found.
        String roleNumber = model.getRoleNumber();
        roleFuncList.add(roleNumber + "#" + model.getBuCaFuncName());
        // The list is read without a null check, which relies on the earlier steps having removed
        // rows of roles with no checked item.
        List<String> appEntityList = roleAppEntityMap.get(roleNumber);
        boolean isExist = false;
        for (String appEntity : appEntityList) {
            String[] split = appEntity.split("#");
            // The stored string splits into application id and entity number; applications missing
            // from funcMap are skipped.
            Map<String, DynamicObject> entityFuncMap = this.funcMap.get(split[0]);
            if (CollectionUtils.isEmpty(entityFuncMap)) {
                continue;
            }
            DynamicObject func = entityFuncMap.get(split[1]);
            if (func != null) {
                // The first checked entity whose function name equals the row's function name
                // confirms the row, and its function id is written onto the model.
                if (HRStringUtils.equals(func.getString("name"), model.getBuCaFuncName())) {
                    isExist = true;
                    model.setBuCaFuncId(func.getLong("id"));
                    break;
                }
            }
        }

        if (!isExist) {
            errorMsgMap.put(model.getRowNum(),
                ResManager.loadKDString("角色无“%s”，请检查“角色功能权限”是否遗漏勾选权限项。",
                    "PermRoleInitValidateService_23",
                    "hrmp-hrcs-business", model.getBuCaFuncName()));
        }
    }

    /**
     * 校验角色维度管控的维度及方案是否存在
     *
     * @param errorMsgMap 错误行号及错误信息
     * @param dimMap      维度
     */
    private void validateCheckedDim(Map<Integer, String> errorMsgMap,
        PermRoleInitRecord record, Map<String, DynamicObject> dimMap) {
        List<FunctionItemInitModel> functionItemInitModelList =
            record.getFunctionItemInitModelList();
        // Rebuilt on every call, so it reflects only the function rows that are left at this
        // point.
        this.roleFuncMap =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {
            String entityNum = functionItemInitModel.getEntityNum();
            Map<String, DynamicObject> entityFuncMap = this.funcMap.get(functionItemInitModel.getAppId());
            // Entities with no business function are skipped.
            DynamicObject func = entityFuncMap.get(entityNum);
            if (func == null) {
                continue;
            }

            // An entity with no dimension configuration adds no dimensions for its function.
            DynamicObject dim = dimMap.get(entityNum);

            Map<String, Pair<Integer, Boolean>> roleCheckedMap =
                functionItemInitModel.getRoleCheckedMap();
            for (Map.Entry<String, Pair<Integer, Boolean>> entry : roleCheckedMap.entrySet()) {
                String roleNum = entry.getKey();
                String key = roleNum + "#" + func.getString("name");
                Pair<Integer, Boolean> value = entry.getValue();
                if (Boolean.TRUE.equals(value.getValue())) {
                    if (dim == null) {
                        continue;
                    }
                    DynamicObjectCollection rows = dim.getDynamicObjectCollection("entryentity");

                    Map<String, Boolean> dimIsMustMap =
                        this.roleFuncMap.getOrDefault(key,
                            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size()));
                    for (DynamicObject row : rows) {
                        String number = row.getString("dimension.number");
                        Boolean isMust = dimIsMustMap.get(number);
                        // Once any entity of the function marks a dimension as required it stays
                        // required. Example: entity A says false and entity B says true for
                        // dimension D, so D ends up true whatever the order.
                        if (isMust == null || Boolean.FALSE.equals(isMust)) {
                            dimIsMustMap.put(number, row.getBoolean("ismust"));
                        }
                        this.roleFuncMap.put(key, dimIsMustMap);
                    }
                }

            }
        }

        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            String roleNumber = dimInitModel.getRoleNumber();
            String buCaFuncName = dimInitModel.getBuCaFuncName();
            String key = roleNumber + "#" + buCaFuncName;
            // The row's function may be missing from the map, and then every dimension it checks
            // is reported as not needed.
            Map<String, Boolean> dimIsMustMap = this.roleFuncMap.get(key);
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder notNeededDimMsg = new StringBuilder();
            for (Map.Entry<String, DimInitCheckedBO> entry : dimInitModel.getDimCheckedMap()
                .entrySet()) {
                // A checked dimension must appear in the function's configuration; otherwise it is
                // listed as one the role does not need.
                if (Boolean.TRUE.equals(entry.getValue().getCheck())) {
                    if (dimIsMustMap != null) {
                        if (dimIsMustMap.containsKey(entry.getKey())) {
                            continue;
                        }
                    }
                    notNeededDimMsg.append(ResManager.loadKDString("“%s”",
                        "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                        entry.getValue().getDimName()));

                } else {
                    // An unchecked dimension is reported only when the configuration marks it as
                    // required.
                    if (dimIsMustMap != null) {
                        Boolean isMust = dimIsMustMap.get(entry.getKey());
                        if (Boolean.TRUE.equals(isMust)) {
                            stringBuilder.append(ResManager.loadKDString("“%s”",
                                "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                                entry.getValue().getDimName()));
                        }
                    }
                }
            }

            if (stringBuilder.length() > 0) {
                errorMsgMap.put(dimInitModel.getRowNum(), ResManager.loadKDString(
                    "角色需勾选%s", "PermRoleInitValidateService_25",
                    "hrmp-hrcs-business",
                    stringBuilder.toString()));
            }
            if (notNeededDimMsg.length() > 0) {
                String errMsg =
                    ResManager.loadKDString(
                        "根据角色功能权限和系统业务对象维度映射配置，检测角色无需勾选%s，请检查数据",
                        "PermRoleInitValidateService_26",
                        "hrmp-hrcs-business",
                        notNeededDimMsg.toString());
                // The not-needed message is appended after a must-check message on the same row.
                String errMsgOrigin = errorMsgMap.get(dimInitModel.getRowNum());
                if (!HRStringUtils.isEmpty(errMsgOrigin)) {
                    errMsg = errMsgOrigin + "\n" + errMsg;
                }
                errorMsgMap.put(dimInitModel.getRowNum(), errMsg);
            }
        }
    }

    /**
     * 角色缺少维度
     *
     * @param dimMap 维度
     */
    private DimInitValidateBO validateLack(PermRoleInitRecord record,
        Map<String, DynamicObject> dimMap,
        List<PermInitBaseModel> removeList, Map<String, Integer> roleRowNumMap) {
        // Dimension number to name across all configurations, used to name required dimensions in
        // lack messages.
        Map<String, String> dimNameMap = Maps.newHashMapWithExpectedSize(dimMap.size());
        dimMap.forEach((key, value) -> {
            DynamicObjectCollection dimEntry = value.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : dimEntry) {
                String name = row.getString("dimension.name");
                String number = row.getString("dimension.number");
                dimNameMap.put(number, name);
            }
        });
        Map<String, String> roleNameMap = Maps.newHashMapWithExpectedSize(record.getFunctionItemInitModelList().size());
        List<RoleInitModel> roleInitModelList = record.getRoleInitModelList();
        for (RoleInitModel roleInitModel : roleInitModelList) {
            roleNameMap.put(roleInitModel.getRoleNumber(), roleInitModel.getRoleName().getLocaleValue());
        }
        Map<DimAndDataRangeBaseModel, String> lackMsgMap =
            Maps.newHashMapWithExpectedSize(16);

        // Role number to the function names of its remaining dimension rows.
        Map<String, Set<String>> dimRoleFuncMap =
            Maps.newHashMapWithExpectedSize(record.getDimInitModelList().size());
        for (DimInitModel dimInitModel : record.getDimInitModelList()) {
            Set<String> funcSet =
                dimRoleFuncMap.getOrDefault(dimInitModel.getRoleNumber(),
                    Sets.newHashSetWithExpectedSize(record.getDimInitModelList().size()));
            funcSet.add(dimInitModel.getBuCaFuncName());
            dimRoleFuncMap.put(dimInitModel.getRoleNumber(), funcSet);
        }

        // Role number to the function names of dimension rows removed for errors; null
        // placeholders are skipped.
        Map<String, Set<String>> removeMap = Maps.newHashMapWithExpectedSize(removeList.size());
        for (PermInitBaseModel permInitBaseModel : removeList) {
            DimInitModel dimInitModel = (DimInitModel) permInitBaseModel;
            if (dimInitModel != null) {
                Set<String> funcSet = removeMap.getOrDefault(dimInitModel.getRoleNumber(),
                    Sets.newHashSetWithExpectedSize(record.getDimInitModelList().size()));
                funcSet.add(dimInitModel.getBuCaFuncName());
                removeMap.put(dimInitModel.getRoleNumber(), funcSet);
            }
        }

        for (Map.Entry<String, Map<String, Boolean>> entry : this.roleFuncMap.entrySet()) {
            String[] split = entry.getKey().split("#");
            String roleNum = split[0];
            String funcName = split[1];
            Set<String> funcSet = dimRoleFuncMap.get(roleNum);

            Set<String> removeFuncSet = removeMap.get(roleNum);
            // Pairs whose rows were removed for errors are not reported again as missing.
            if (removeFuncSet != null && removeFuncSet.contains(funcName)) {
                continue;
            }
            // A role with no remaining dimension rows gets a lack entry for each function that has
            // required dimensions, with no row number.
            if (funcSet == null) {
                Map<String, Boolean> value = entry.getValue();
                StringBuilder stringBuilder = new StringBuilder();

                for (Map.Entry<String, Boolean> isMustEntry : value.entrySet()) {
                    if (Boolean.TRUE.equals(isMustEntry.getValue())) {
                        stringBuilder.append(ResManager.loadKDString("“%s”",
                            "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                            dimNameMap.get(isMustEntry.getKey())));
                    }
                }
                if (stringBuilder.length() > 0) {
                    DimInitModel dimInitModel = new DimInitModel(roleNum, roleNameMap.get(roleNum), funcName, null);
                    String errMsg =
                        ResManager.loadKDString("角色需勾选%s", "PermRoleInitValidateService_25",
                            "hrmp-hrcs-business", stringBuilder.toString());
                    lackMsgMap.put(dimInitModel, errMsg);
                }
            } else if (!funcSet.contains(funcName)) {
                StringBuilder stringBuilder = new StringBuilder();
                Map<String, Boolean> value = entry.getValue();

                for (Map.Entry<String, Boolean> isMustEntry : value.entrySet()) {
                    if (Boolean.TRUE.equals(isMustEntry.getValue())) {
                        stringBuilder.append(ResManager.loadKDString("“%s”",
                            "PermRoleInitValidateService_16", "hrmp-hrcs-business",
                            dimNameMap.get(isMustEntry.getKey())));

                    }
                }
                if (stringBuilder.length() > 0) {
                    String errMsg =
                        ResManager.loadKDString("当前角色职能下未勾选%s", "PermRoleInitValidateService_27",
                            "hrmp-hrcs-business", stringBuilder.toString());
                    DimInitModel dimInitModel = new DimInitModel(roleNum, roleNameMap.get(roleNum), funcName, null);
                    dimInitModel.setRowNum(roleRowNumMap.get(roleNum));
                    lackMsgMap.put(dimInitModel, errMsg);
                }
            }
        }

        DimInitValidateBO dimInitValidateBO = new DimInitValidateBO();
        dimInitValidateBO.setLackMsgMap(lackMsgMap);

        return dimInitValidateBO;
    }
    // ------------------------------角色功能权限表相关校验------------------------------//

    /**
     * 校验权限项编码是否存在，是否有对应的业务对象数据
     *
     * @param errMsgMap 错误行号及错误信息
     */
    private void validateFuncItem(Map<Integer, Map<Integer, String>> errMsgMap,
        PermRoleInitRecord record) {
        List<FunctionItemInitModel> functionItemInitModelList =
            record.getFunctionItemInitModelList();
        // 校验业务对象的有效性: 分组 应用-业务对象
        Map<String, List<String>> appEntityMap =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        Set<String> entityNumSet =
            Sets.newHashSetWithExpectedSize(functionItemInitModelList.size());
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {
            String appNum = functionItemInitModel.getAppNum();
            String entityNum = functionItemInitModel.getEntityNum();
            List<String> entityNumList =
                appEntityMap.getOrDefault(appNum,
                    Lists.newArrayListWithExpectedSize(functionItemInitModelList.size()));
            entityNumList.add(entityNum);
            appEntityMap.put(appNum, entityNumList);
            entityNumSet.add(entityNum);
        }
        // 校验业务对象的有效性: 查询 应用-业务对象
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("perm_bizobjapp");
        // Links between applications and entities, fetched by application number and grouped by
        // application id.
        DynamicObject[] appEntityRel =
            serviceHelper.query("id,bizobj,bizapp",
                new QFilter[]{new QFilter("bizapp.number", QCP.in, appEntityMap.keySet())});
        Map<String, List<String>> appEntityRelMap =
            Maps.newHashMapWithExpectedSize(appEntityRel.length);
        for (DynamicObject rel : appEntityRel) {
            String appId = rel.getString("bizapp.id");
            String entityNum = rel.getString("bizobj.number");
            List<String> entityNumList =
                appEntityRelMap.getOrDefault(appId, Lists.newArrayListWithExpectedSize(appEntityRel.length));
            entityNumList.add(entityNum);
            appEntityRelMap.put(appId, entityNumList);
        }

        // Application id to HR application record, which carries a number and a master id.
        Map<String, DynamicObject> hrAppMap = this.funcService.getHRAppMap();

        // 校验业务对象的有效性: 查询 应用-业务对象
        HRBaseServiceHelper entityObjectHelper = new HRBaseServiceHelper("bos_entityobject");
        // Entities of the sheet with their application id; only HR applications are kept below.
        DynamicObject[] entities = entityObjectHelper.queryOriginalArray("id,bizappid",
            new QFilter[]{new QFilter("number", QCP.in, entityNumSet)});
        Map<String, List<String>> appEntityDBMap =
            Maps.newHashMapWithExpectedSize(appEntityRel.length);
        for (DynamicObject entity : entities) {
            String appId = entity.getString("bizappid");
            DynamicObject app = hrAppMap.get(appId);
            if (app != null) {
                // When the application has a master id the entity is filed under that master's id,
                // so rows naming the master application match it.
                String masterId = app.getString("masterid");
                if (!HRStringUtils.isEmpty(masterId)) {
                    appId = masterId;
                }
                // The entity record's id field is what is compared with the sheet's entity
                // numbers.
                String entityNum = entity.getString("id");
                List<String> entityNumList =
                    appEntityDBMap.getOrDefault(appId,
                        Lists.newArrayListWithExpectedSize(appEntityRel.length));
                entityNumList.add(entityNum);
                appEntityDBMap.put(appId, entityNumList);
            }
        }

        // Only HR applications enter this map, so a row naming any other application fails.
        this.appIdMap = Maps.newHashMapWithExpectedSize(hrAppMap.size());
        for (Map.Entry<String, DynamicObject> entry : hrAppMap.entrySet()) {
            this.appIdMap.put(entry.getValue().getString("number"), entry.getKey());
        }
        // 校验权限项编码是否存在
        Map<String, List<DynamicObject>> hrFuncItemGroup = this.funcService.getHRFuncItemGroup(entityNumSet);
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {
            String appNum = functionItemInitModel.getAppNum();
            String appId = this.appIdMap.get(appNum);
            String errMsg = null;
            if (HRStringUtils.isEmpty(appId)) {
                // "以下值错误，请检查“应用编码”“业务对象编码”“权限项”"
                errMsg = ResManager.loadKDString("以下值错误，请检查“应用编码”“业务对象编码”“权限项”",
                    "PermRoleInitValidateService_18", "hrmp-hrcs-business");

            } else {
                functionItemInitModel.setAppId(appId);
                String entityNum = functionItemInitModel.getEntityNum();
                List<String> entityNumRelList = appEntityRelMap.get(appId);
                List<String> entityNumList = appEntityDBMap.get(appId);
                // An entity passes when it is linked to the application in the link table or
                // belongs to it in the entity table.
                if (entityNumRelList == null || !entityNumRelList.contains(entityNum)) {
                    boolean isExist = false;

                    if (entityNumList != null) {
                        isExist = entityNumList.contains(entityNum);
                    }
                    if (!isExist) {
                        // "以下值错误，请检查“应用编码”“业务对象编码”“权限项”"
                        errMsg = ResManager.loadKDString("以下值错误，请检查“应用编码”“业务对象编码”“权限项”",
                            "PermRoleInitValidateService_18", "hrmp-hrcs-business");
                    }
                }
                if (errMsg == null) {
                    List<DynamicObject> itemList = hrFuncItemGroup.get(entityNum);
                    boolean hasItem = false;
                    // Item names are compared after trimming the stored name; a row with an empty
                    // name never matches. The first match stores the item id and number on the
                    // row.
                    if (itemList != null && !HRStringUtils.isEmpty(functionItemInitModel.getName())) {
                        for (DynamicObject item : itemList) {
                            String name = item.getString("permitem.name") == null
                                ? ""
                                : item.getString("permitem.name").trim();
                            if (HRStringUtils.equals(functionItemInitModel.getName(), name)) {
                                hasItem = true;
                                functionItemInitModel.setPermItemId(item.getString("permitem.id"));
                                functionItemInitModel.setPermItemNum(item.getString("permitem.number"));
                                break;
                            }
                        }
                    }
                    if (!hasItem) {
                        // "以下值错误，请检查“应用编码”“业务对象编码”“权限项”"
                        errMsg = ResManager.loadKDString("以下值错误，请检查“应用编码”“业务对象编码”“权限项”",
                            "PermRoleInitValidateService_18", "hrmp-hrcs-business");
                    }
                }
            }

            // A failing row gets its own message in column 0, replacing any map already held for
            // that row. Each role checked on it also gets a message in its column under the first
            // function row, which marks the role as failed.
            if (errMsg != null) {
                Map<String, Pair<Integer, Boolean>> roleCheckedMap =
                    functionItemInitModel.getRoleCheckedMap();
                Map<Integer, String> colErrMsgMap =
                    Maps.newHashMapWithExpectedSize(roleCheckedMap.size());
                colErrMsgMap.put(0, errMsg);
                errMsgMap.put(functionItemInitModel.getRowNum(), colErrMsgMap);

                Map<Integer, String> colRoleErrMsgMap =
                    errMsgMap.getOrDefault(functionItemInitModelList.get(0).getRowNum(),
                        Maps.newHashMapWithExpectedSize(roleCheckedMap.size()));
                roleCheckedMap.forEach((key, value) -> {
                    if (Boolean.TRUE.equals(value.getValue())) {
                        colRoleErrMsgMap.put(value.getKey(), ResManager.loadKDString(
                            "权限项错误，角色导入失败",
                            "PermRoleInitValidateService_19", "hrmp-hrcs-business"));
                        errMsgMap.put(functionItemInitModelList.get(0).getRowNum(), colRoleErrMsgMap);
                    }
                });
            }
        }
    }

    /**
     * 是否有勾选角色
     *
     * @param errMsgMap 错误行号及错误信息
     */
    private void validateFuncWithRole(Map<Integer, Map<Integer, String>> errMsgMap,
        PermRoleInitRecord record) {
        List<FunctionItemInitModel> functionItemInitModelList = record.getFunctionItemInitModelList();
        // Roles that checked at least one item on any row.
        Map<String, Boolean> isRoleCheckedMap =
            Maps.newHashMapWithExpectedSize(functionItemInitModelList.size());
        for (FunctionItemInitModel itemInitModel : functionItemInitModelList) {
            for (Map.Entry<String, Pair<Integer, Boolean>> entry : itemInitModel.getRoleCheckedMap()
                .entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue().getValue())) {
                    isRoleCheckedMap.put(entry.getKey(), Boolean.TRUE);
                }
            }
        }

        List<RoleInitModel> roleInitModelList = record.getRoleInitModelList();
        Set<String> roleNumSet =
            roleInitModelList.stream().map(rs -> rs.getRoleNumber()).collect(Collectors.toSet());

        // The first function row's role map stands for the column layout, and get(0) throws on an
        // empty list, so this expects at least one function row.
        FunctionItemInitModel topFunctionItemInitModel = functionItemInitModelList.get(0);
        Map<String, Pair<Integer, Boolean>> roleCheckedMap =
            topFunctionItemInitModel.getRoleCheckedMap();
        roleCheckedMap.forEach((key, value) -> {
            // A role that checked nothing gets a message in its column; the message is appended
            // after any earlier one with a newline.
            if (!isRoleCheckedMap.containsKey(key)) {

                Map<Integer, String> colErrMsgMap =
                    errMsgMap.getOrDefault(topFunctionItemInitModel.getRowNum(),
                        Maps.newHashMapWithExpectedSize(roleCheckedMap.size()));
                String errMsg = colErrMsgMap.get(value.getKey());
                errMsg = errMsg == null
                    ? ""
                    : errMsg;
                // 角色未勾选功能权限项
                errMsg += "\n" + ResManager.loadKDString("角色未勾选功能权限项",
                    "PermRoleInitValidateService_20", "hrmp-hrcs-business");
                colErrMsgMap.put(value.getKey(), errMsg);
                errMsgMap.put(topFunctionItemInitModel.getRowNum(), colErrMsgMap);
            }
            // A role in the header that is absent from the pruned role sheet, unknown or failed
            // there, also gets a column message.
            if (!roleNumSet.contains(key)) {
                Map<Integer, String> colErrMsgMap =
                    errMsgMap.getOrDefault(topFunctionItemInitModel.getRowNum(),
                        Maps.newHashMapWithExpectedSize(roleCheckedMap.size()));
                String errMsg = colErrMsgMap.get(value.getKey());
                errMsg = errMsg == null
                    ? ""
                    : errMsg;
                // "“角色基本信息”中不存在当前角色，或导入失败，请检查"
                errMsg = errMsg + "\n" + ResManager.loadKDString(
                    "“角色基本信息”中不存在当前角色，或导入失败，请检查", "PermRoleInitValidateService_21",
                    "hrmp-hrcs-business");
                colErrMsgMap.put(value.getKey(), errMsg);
                errMsgMap.put(topFunctionItemInitModel.getRowNum(), colErrMsgMap);
            }
        });
    }

    // ------------------------------角色基本信息表相关校验------------------------------//
    /**
     * 校验角色编码、角色名称是否已存在或重复
     *
     * @param errorMsgMap       错误报错信息
     * @param roleInitModelList 角色初始化数据
     * @param roleNumList       角色编号清单
     * @param roleNameList      角色名称清单
     */
    private void validateNumberAndName(Map<Integer, String> errorMsgMap,
        List<RoleInitModel> roleInitModelList, List<String> roleNumList,
        List<String> roleNameList) {
        // 查询是否包含已有的
        Set<String> existRoleNum = PermRoleInitServiceHelper.isExistRoleNum(roleNumList);
        // Role numbers and names already stored in the system; these are compared one by one with
        // each row.
        Set<String> existRoleName = PermRoleInitServiceHelper.isExistRoleName(roleNameList);
        for (RoleInitModel roleInitModel : roleInitModelList) {
            StringBuilder stringBuilder = new StringBuilder();
            String errMsg = validateIsExist(existRoleNum, existRoleName, roleInitModel);
            if (errMsg != null) {
                stringBuilder.append(errMsg).append("\n");
            }
            // Repeats within the sheet are judged on the full lists built before any row was
            // removed.
            errMsg = validateDuplicate(roleNumList, roleNameList, roleInitModel);
            if (errMsg != null) {
                stringBuilder.append(errMsg).append("\n");
            }
            if (stringBuilder.length() > 0) {
                errorMsgMap.put(roleInitModel.getRowNum(), stringBuilder.toString());
            }
        }
    }

    /**
     * 校验下拉框类型及基础数据类字段的值填写是否正确
     *
     * @param errorMsgMap          错误报错信息
     * @param roleInitModelList    角色初始化数据
     * @param roleGroupNumSet      角色组编码集合
     * @param createAdminGrpNumSet 所属管理员组编码集合
     */
    private void validateValueError(Map<Integer, String> errorMsgMap,
        List<RoleInitModel> roleInitModelList, Set<String> roleGroupNumSet,
        Set<String> createAdminGrpNumSet) {
        // The role entity's combo fields define which display texts are accepted for property,
        // intersection and public state.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("hrcs_role");
        ComboProp property = (ComboProp) mainEntityType.getProperty("property");
        ComboProp isIntersection = (ComboProp) mainEntityType.getProperty("isintersection");
        ComboProp userScope = (ComboProp) mainEntityType.getProperty("usescope");

        // Display name to stored value; toMap throws IllegalStateException if two items share a
        // display name.
        Map<String, String> propertyMap =
            property.getComboItems().stream().collect(Collectors.toMap(
                item -> item.getName().getLocaleValue(), ValueMapItem::getValue));
        Map<String, String> isIntersectionMap =
            isIntersection.getComboItems().stream().collect(Collectors.toMap(
                item -> item.getName().getLocaleValue(), ValueMapItem::getValue));
        Map<String, String> userScopeMap =
            userScope.getComboItems().stream().collect(Collectors.toMap(
                item -> item.getName().getLocaleValue(), ValueMapItem::getValue));

        // Role group number to id and admin group number to id, for the numbers used in the sheet.
        Map<String, String> existRoleGroup = PermRoleInitServiceHelper.isExistRoleGroup(roleGroupNumSet);
        Map<String, Long> existAdminGroup = PermRoleInitServiceHelper.isExistAdminGroup(createAdminGrpNumSet);

        for (RoleInitModel roleInitModel : roleInitModelList) {
            StringBuilder stringBuilder = new StringBuilder();
            String errMsg =
                this.validateCombo(roleInitModel, propertyMap, isIntersectionMap,
                    userScopeMap);
            if (errMsg != null) {
                stringBuilder.append(errMsg).append("\n");
            }
            errMsg = this.validateBaseData(roleInitModel, existRoleGroup, existAdminGroup);
            if (errMsg != null) {
                stringBuilder.append(errMsg).append("\n");
            }
            if (stringBuilder.length() > 0) {
                errorMsgMap.put(roleInitModel.getRowNum(), stringBuilder.toString());
            }
        }
    }

    /**
     * 校验角色公开状态
     *
     * @param errorMsgMap       错误报错信息
     * @param roleInitModelList 角色初始化数据
     */
    private void validateUserScope(Map<Integer, String> errorMsgMap,
        List<RoleInitModel> roleInitModelList) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("hrcs_role");

        ComboProp userScope = (ComboProp) mainEntityType.getProperty("usescope");

        // Reversed here, stored value to display name, because the sheet holds display text and
        // the rules below compare it with the names of values "0", "1" and "2".
        Map<String, String> userScopeMap =
            userScope.getComboItems().stream().collect(Collectors.toMap(ValueMapItem::getValue,
                item -> item.getName().getLocaleValue()));

        for (RoleInitModel roleInitModel : roleInitModelList) {
            String useScope = roleInitModel.getUseScope();
            StringBuilder stringBuilder = new StringBuilder();
            // A creating admin group is required when the state is the value "0" or "1" name, or
            // when either public range is filled; a null name for "0", "1" or "2" would throw.
            if (userScopeMap.get("0").equals(useScope) || userScopeMap.get("1").equals(useScope)
                || !HRStringUtils.isEmpty(roleInitModel.getOpenRangeWithView())
                || !HRStringUtils.isEmpty(roleInitModel.getOpenRangeWithEdit())) {
                if (HRStringUtils.isEmpty(roleInitModel.getCreateAdminGrpNumber())) {
                    // "请填写所属管理员组编码"
                    stringBuilder.append(ResManager.loadKDString("请填写所属管理员组编码",
                        "PermRoleInitValidateService_11", "hrmp-hrcs-business"))
                        .append("\n");
                }
            }

            // Per the message, value "2" is the public state, which may not have a view range.
            if (userScopeMap.get("2").equals(useScope) && !HRStringUtils.isEmpty(roleInitModel.getOpenRangeWithView())) {
                // "公开状态值为“公开”时，无需设置“角色公开范围（查看）”"
                stringBuilder.append(ResManager.loadKDString(
                    "公开状态值为“公开”时，无需设置“角色公开范围（查看）”",
                    "PermRoleInitValidateService_12", "hrmp-hrcs-business")).append("\n");
            }

            // Per the message, value "0" is the private state, which may have neither range.
            if (userScopeMap.get("0").equals(useScope) && (!HRStringUtils.isEmpty(roleInitModel.getOpenRangeWithView())
                || !HRStringUtils.isEmpty(roleInitModel.getOpenRangeWithEdit()))) {
                // "当公开状态值为“私有”时，无需设置“角色公开范围（查看）”和“角色公开范围（编辑）”"
                stringBuilder.append(ResManager.loadKDString(
                    "当公开状态值为“私有”时，无需设置“角色公开范围（查看）”和“角色公开范围（编辑）”",
                    "PermRoleInitValidateService_13", "hrmp-hrcs-business")).append("\n");

            }
            if (stringBuilder.length() > 0) {
                errorMsgMap.put(roleInitModel.getRowNum(), stringBuilder.toString());
            }
        }

    }

    /**
     * 校验公开范围
     *
     * @param errorMsgMap       错误报错信息
     * @param roleInitModelList 角色初始化数据
     * @param adminGroupNumSet  公开范围中的管理员组编码
     */
    private void validateAdminGroup(Map<Integer, String> errorMsgMap,
        List<RoleInitModel> roleInitModelList, Set<String> adminGroupNumSet) {
        // 查询是否包含已有的
        Map<String, Long> existAdminGroup = PermRoleInitServiceHelper.isExistAdminGroup(adminGroupNumSet);
        // 校验值是否存在
        for (RoleInitModel roleInitModel : roleInitModelList) {
            StringBuilder stringBuilderAll = new StringBuilder();
            String openRangeWithView = roleInitModel.getOpenRangeWithView();
            if (!HRStringUtils.isEmpty(openRangeWithView)) {
                // Range codes are parsed like other code lists, so separators, brackets and
                // include-subordinate suffixes are handled the same way.
                String[] split = dealValueCode(openRangeWithView).toArray(new String[0]);
                StringBuilder stringBuilder = getAdminGroupNumBuilder(existAdminGroup, split);
                if (stringBuilder.length() > 0) {
                    // “角色公开范围（查看)”的值“%s”不存在，请检查
                    stringBuilderAll.append(ResManager.loadKDString(
                        "“角色公开范围（查看)”的值“%s”不存在，请检查",
                        "PermRoleInitValidateService_15", "hrmp-hrcs-business",
                        stringBuilder.toString())).append("\n");
                } else {
                    // Ids are added only when every code in the range exists; otherwise only the
                    // missing ones are listed.
                    for (String num : split) {
                        Long id = existAdminGroup.get(num);
                        roleInitModel.getOpenRangeWithViewIds().add(id);
                    }
                }
            }
            String openRangeWithEdit = roleInitModel.getOpenRangeWithEdit();
            if (!HRStringUtils.isEmpty(openRangeWithEdit)) {
                String[] split = dealValueCode(openRangeWithEdit).toArray(new String[0]);
                StringBuilder stringBuilder = getAdminGroupNumBuilder(existAdminGroup, split);
                if (stringBuilder.length() > 0) {
                    // “角色公开范围（编辑)”的值“%s”不存在，请检查
                    stringBuilderAll.append(ResManager.loadKDString(
                        "“角色公开范围（编辑)”的值“%s”不存在，请检查",
                        "PermRoleInitValidateService_14", "hrmp-hrcs-business",
                        stringBuilder.toString())).append("\n");
                } else {
                    for (String num : split) {
                        Long id = existAdminGroup.get(num);
                        roleInitModel.getOpenRangeWithEditIds().add(id);
                    }
                }
            }
            if (stringBuilderAll.length() > 0) {
                errorMsgMap.put(roleInitModel.getRowNum(),
                    stringBuilderAll.toString());
            }
        }
    }

    /**
     * Lists, quoted, each admin group number that the lookup did not return; an empty builder
     * means all were found.
     */
    private StringBuilder getAdminGroupNumBuilder(Map<String, Long> existAdminGroup, String[] adminGroupNums) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String adminGroupNum : adminGroupNums) {
            if (!existAdminGroup.containsKey(adminGroupNum)) {
                stringBuilder.append(ResManager.loadKDString("“%s”",
                    "PermRoleInitValidateService_16", "hrmp-hrcs-business", adminGroupNum));
            }
        }
        return stringBuilder;
    }

    /**
     * 校验角色编码/角色名称是否存在
     *
     * @param existRoleNum  已经存在的角色编码
     * @param existRoleName 已经存在的角色名称
     * @param roleInitModel 角色初始化数据
     * @return 错误信息
     */
    private String validateIsExist(Set<String> existRoleNum, Set<String> existRoleName,
        RoleInitModel roleInitModel) {
        String errMsg = null;
        String roleNumber = roleInitModel.getRoleNumber();
        String roleName = roleInitModel.getRoleName().getLocaleValue();
        // Number and name are checked separately, and when both exist the message names both
        // fields.
        if (existRoleNum.contains(roleNumber)) {
            String param = ResManager.loadKDString("角色编码", "PermRoleInitValidateService_4",
                "hrmp-hrcs-business");
            errMsg = ResManager.loadKDString(
                "系统已存在角色“%s”，请检查", "PermRoleInitValidateService_0",
                "hrmp-hrcs-business", param);
        }
        if (existRoleName.contains(roleName)) {
            String param = ResManager.loadKDString("角色名称", "PermRoleInitValidateService_5",
                "hrmp-hrcs-business");
            if (errMsg == null) {
                errMsg = ResManager.loadKDString(
                    "系统已存在角色“%s”，请检查", "PermRoleInitValidateService_0",
                    "hrmp-hrcs-business", param);
            } else {
                String numberParam = ResManager.loadKDString("角色编码", "PermRoleInitValidateService_4",
                    "hrmp-hrcs-business");
                errMsg = String.format(ResManager.loadKDString(
                    "系统已存在角色“%1$s”“%2$s”，请检查",
                    "PermRoleInitValidateService_1",
                    "hrmp-hrcs-business"), numberParam, param);
            }
        }
        return errMsg;
    }

    /**
     * 校验角色编码/角色名称是否重复
     *
     * @param roleNumList   角色编码清单
     * @param roleNameList  角色名称清单
     * @param roleInitModel 角色初始化数据
     * @return 错误信息
     */
    private String validateDuplicate(List<String> roleNumList, List<String> roleNameList,
        RoleInitModel roleInitModel) {
        String errMsg = null;
        String roleNumber = roleInitModel.getRoleNumber();
        String roleName = roleInitModel.getRoleName().getLocaleValue();
        // A value found at two positions repeats. Example: numbers ["R1","R2","R1"] give indexOf 0
        // and lastIndexOf 2 for "R1", so both R1 rows fail.
        if (roleNumList.indexOf(roleNumber) != roleNumList.lastIndexOf(roleNumber)) {
            String param = ResManager.loadKDString("角色编码", "PermRoleInitValidateService_4",
                "hrmp-hrcs-business");
            errMsg = ResManager.loadKDString(
                "“%s”重复，请检查", "PermRoleInitValidateService_3",
                "hrmp-hrcs-business", param);
        }

        // When both number and name repeat, one combined message replaces the number message.
        if (roleNameList.indexOf(roleName) != roleNameList.lastIndexOf(roleName)) {
            if (errMsg == null) {
                String param = ResManager.loadKDString("角色名称", "PermRoleInitValidateService_5",
                    "hrmp-hrcs-business");
                errMsg = ResManager.loadKDString(
                    "“%s”重复，请检查", "PermRoleInitValidateService_3",
                    "hrmp-hrcs-business", param);
            } else {
                errMsg = ResManager.loadKDString(
                    "角色编码、角色名称重复，请检查", "PermRoleInitValidateService_2",
                    "hrmp-hrcs-business");
            }
        }
        return errMsg;
    }

    /**
     * 移除报错的行数据
     *
     * @param errorMsgMap 错误报错信息
     * @param modelList   初始化数据
     * @return 被移除的数据
     */
    private List<PermInitBaseModel> removeErrInfo(Map<Integer, String> errorMsgMap,
        List<? extends PermInitBaseModel> modelList) {
        // Returns the models for every row number in errorMsgMap, including rows flagged by
        // earlier steps; those are no longer in modelList, so they come back as null entries.
        List<PermInitBaseModel> removeList =
            Lists.newArrayListWithExpectedSize(modelList.size());
        Map<Integer, PermInitBaseModel> modelMap =
            modelList.stream().collect(Collectors.toMap(rs -> rs.getRowNum(), rs -> rs));

        errorMsgMap.forEach((key, value) -> {
            removeList.add(modelMap.get(key));
        });
        // Deletes the flagged rows from the caller's list, so later steps and sheets no longer see
        // them.
        modelList.removeAll(removeList);
        return removeList;
    }

    /**
     * 校验下拉框类似的字段值的正确性
     *
     * @param roleInitModel     角色初始化数据
     * @param propertyMap       角色成员范围属性
     * @param isIntersectionMap 自定义范围是否受限于角色范围
     * @param userScopeMap      公开状态
     * @return 错误信息
     */
    private String validateCombo(RoleInitModel roleInitModel,
        Map<String, String> propertyMap, Map<String, String> isIntersectionMap,
        Map<String, String> userScopeMap) {

        String roleProperty = roleInitModel.getRoleProperty();
        String roleCBisIntersection = roleInitModel.getRoleCBisIntersection();
        String useScope = roleInitModel.getUseScope();

        StringBuilder stringBuilder = new StringBuilder();
        String errMsg = null;

        // 角色成员范围属性
        if (!propertyMap.containsKey(roleProperty)) {
            // "角色成员范围属性"
            String name = ResManager.loadKDString("角色成员范围属性", "PermRoleInitValidateService_7",
                "hrmp-hrcs-business");
            stringBuilder.append(ResManager.loadKDString("“%s”",
                "PermRoleInitValidateService_16", "hrmp-hrcs-business", name));
        } else if ("1".equals(propertyMap.get(roleProperty))) {
            if (HRStringUtils.isEmpty(roleCBisIntersection)) {
                // "请填写“自定义范围是否受限于角色范围”"
                errMsg = ResManager.loadKDString("请填写“自定义范围是否受限于角色范围”",
                    "PermRoleInitValidateService_28",
                    "hrmp-hrcs-business");
            } else if (!isIntersectionMap.containsKey(roleCBisIntersection)) {
                // "自定义范围是否受限于角色范围"
                String name = ResManager.loadKDString("自定义范围是否受限于角色范围",
                    "PermRoleInitValidateService_8",
                    "hrmp-hrcs-business");
                stringBuilder.append(ResManager.loadKDString("“%s”",
                    "PermRoleInitValidateService_16", "hrmp-hrcs-business", name));
            } else {
                roleInitModel.setRolePropertyValue(propertyMap.get(roleProperty));
                roleInitModel.setRoleCBisIntersectionValue(isIntersectionMap.get(roleCBisIntersection));
            }
        } else if ("0".equals(propertyMap.get(roleProperty))) {
            if (!HRStringUtils.isEmpty(roleCBisIntersection)) {
                // "“自定义范围是否受限于角色范围”无需设值，请检查"
                errMsg = ResManager.loadKDString(
                    "“自定义范围是否受限于角色范围”无需设值，请检查",
                    "PermRoleInitValidateService_29",
                    "hrmp-hrcs-business");
            } else {
                roleInitModel.setRolePropertyValue(propertyMap.get(roleProperty));
                roleInitModel.setRoleCBisIntersectionValue(isIntersectionMap.get(roleCBisIntersection));
            }

        }
        // 公开状态值
        if (!userScopeMap.containsKey(useScope)) {
            // "公开状态"
            String name = ResManager.loadKDString("公开状态", "PermRoleInitValidateService_9",
                "hrmp-hrcs-business");
            stringBuilder.append(ResManager.loadKDString("“%s”",
                "PermRoleInitValidateService_16", "hrmp-hrcs-business", name));
        } else {
            roleInitModel.setUseScopeValue(userScopeMap.get(useScope));
        }

        // The list of wrong fields goes first, followed by any message from the rules above.
        if (stringBuilder.length() > 0) {
            errMsg = errMsg == null
                ? ""
                : errMsg;
            // 以下信息值录入错误，请查看批注后调整：%s
            errMsg = ResManager.loadKDString(
                "以下信息值录入错误，请查看批注后调整：%s",
                "PermRoleInitValidateService_6",
                "hrmp-hrcs-business",
                stringBuilder.toString()) + "\n" + errMsg;
        }
        return errMsg;
    }

    /**
     * 校验基础数据类字段的值填写是否正确
     *
     * @param roleInitModel        角色初始化数据
     * @param roleGroupNumMap      角色组编码
     * @param createAdminGrpNumMap 所属管理员组编码
     * @return 错误信息
     */
    private String validateBaseData(RoleInitModel roleInitModel, Map<String, String> roleGroupNumMap,
        Map<String, Long> createAdminGrpNumMap) {

        String roleGroupNumber = roleInitModel.getRoleGroupNumber();
        String createAdminGrpNumber = roleInitModel.getCreateAdminGrpNumber();
        StringBuilder stringBuilder = new StringBuilder();
        // Both numbers are optional here; a filled number must exist, and its id is then stored on
        // the model.
        if (!HRStringUtils.isEmpty(roleGroupNumber)) {
            if (!roleGroupNumMap.containsKey(roleGroupNumber)) {
                // "角色组编码"
                String fieldName = ResManager.loadKDString("角色组编码", "RoleTemplateExcelWriter_3",
                    "hrmp-hrcs-formplugin");
                // “%s”值不存在，请检查"
                stringBuilder.append(ResManager.loadKDString("“%s”值不存在，请检查",
                    "PermRoleInitValidateService_10", "hrmp-hrcs-business", fieldName))
                    .append("\n");
            } else {
                roleInitModel.setRoleGroupId(roleGroupNumMap.get(roleGroupNumber));
            }
        }
        if (!HRStringUtils.isEmpty(createAdminGrpNumber)) {
            if (!createAdminGrpNumMap.containsKey(createAdminGrpNumber)) {
                // "所属管理员组编码"
                String fieldName = ResManager.loadKDString("所属管理员组编码", "RoleTemplateExcelWriter_8",
                    "hrmp-hrcs-formplugin");
                // “%s”值不存在，请检查"
                stringBuilder.append(ResManager.loadKDString("“%s”值不存在，请检查",
                    "PermRoleInitValidateService_10", "hrmp-hrcs-business", fieldName))
                    .append("\n");
            } else {
                roleInitModel.setCreateAdminGrpId(createAdminGrpNumMap.get(createAdminGrpNumber));
            }
        }

        // Null means the row passed, matching how validateValueError appends only non-null
        // messages.
        return stringBuilder.length() > 0
            ? stringBuilder.toString()
            : null;
    }

    // ------------------------------通用方法------------------------------//
    private Set<String> dealValueCode(String orgCodeStr) {
        // Empty text gives an empty set.
        if (HRStringUtils.isEmpty(orgCodeStr)) {
            return Sets.newHashSet();
        }
        // Newlines are removed and full-width "【" and "；" are turned into "[" and ";" before
        // splitting, so both kinds of separator work.
        String codeStr = orgCodeStr.replaceAll("\\n", "").replaceAll("【", "[");
        String dotStr = codeStr.replaceAll("；", ";");
        String[] val = dotStr.split(";");
        Set<String> codeSet = Sets.newHashSetWithExpectedSize(val.length);
        String unlimited =
            ResManager.loadKDString("不限", "PermInitImportValidateService_38",
                "hrmp-hrcs-business");
        for (String dv : val) {
            if (!HRStringUtils.isEmpty(dv)) {
                // Dynamic-condition entries keep only the text before any "[".
                if (dv.startsWith(PermInitServiceHelper.DYNA_CONDE_PREFIX)) {
                    String[] dvs = dv.split("\\[");
                    String code = dvs[0];
                    codeSet.add(code);
                } else if (!dv.contains("[")) {
                    // The unlimited word and these spellings of "all" are kept as written.
                    if (dv.equals("all")
                        || dv.equals(unlimited)
                        || dv.equals("All")
                        || dv.equals("ALL")
                        || dv.equals("aLL")
                        || dv.equals("alL")
                        || dv.equals("AlL")
                        || dv.equals("aLl")) {
                        String[] dvs = dv.split("\\[");
                        String code = dvs[0];
                        codeSet.add(code);
                    } else {
                        // 去掉包含下级的后缀，只保留编码
                        int index = dv.lastIndexOf(PermInitServiceHelper.getContainsSubText());
                        if (index > 0) {
                            String code = dv.substring(0, index);
                            codeSet.add(code);
                        } else {
                            codeSet.add(dv);
                        }
                    }

                } else {
                    // For an entry with brackets, the code is the text before the first "[" and
                    // the name is the text up to the next "[".
                    String[] dvs = dv.split("\\[");
                    String code = dvs[0];
                    String name = dvs[1];
                    // An include-subordinates text inside the code part is cut off, keeping what
                    // precedes its last occurrence.
                    if (code.contains(PermInitServiceHelper.getContainsSubText())) {
                        code = code.substring(0, code.lastIndexOf(PermInitServiceHelper.getContainsSubText()));
                        codeSet.add(code);
                    } else if (name.contains("<") || name.contains(">")) {
                        if (name.contains(PermInitServiceHelper.getContainsSubText())) {
                            codeSet.add(code);
                        } else {
                            // When the name holds "<" or ">" without the include-subordinates
                            // text, the bracketed part is cut out and the text around it is
                            // joined. Example: "A[x<y]B" gives "A" and "B", so "AB".
                            String normalizedDv = dv.replaceAll("】", "]");
                            if (normalizedDv.contains("]")) {
                                String codePre = normalizedDv.substring(0, normalizedDv.indexOf("["));
                                String codeSuf = normalizedDv.substring(normalizedDv.indexOf("]") + 1);
                                String orignalCode = codePre + codeSuf;
                                codeSet.add(orignalCode);
                            } else {
                                codeSet.add(code);
                            }
                        }
                    } else {
                        codeSet.add(code);
                    }
                }

            }
        }

        // Returned as a set, so repeated codes collapse and the entries' order is not kept.
        return codeSet;
    }

    /**
     * Application number to id for applications whose deploystatus equals "2"; toMap throws
     * IllegalStateException if two share a number.
     */
    public Map<String, String> getAppIdMap(Set<String> appNumSet) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_devportal_bizapp");
        QFilter enableFilter = new QFilter("deploystatus", QCP.equals, "2");
        QFilter numFilter = new QFilter("number", QCP.in, appNumSet);
        DynamicObject[] results =
            serviceHelper.queryOriginalArray("id,number",
                new QFilter[]{enableFilter, numFilter});
        return Arrays.stream(results)
            .collect(Collectors.toMap(rs -> rs.getString("number"), rs -> rs.getString("id")));
    }

    /**
     * Collects every role that is still a key in any function row's role map, checked or not;
     * after checkFunctionItemSheet has pruned the maps, this is the set of roles whose function
     * sheet passed.
     */
    private Set<String> getSuccessFuncSet(PermRoleInitRecord record) {
        List<FunctionItemInitModel> functionItemInitModelList = record.getFunctionItemInitModelList();
        Set<String> successFuncSet = Sets.newHashSetWithExpectedSize(functionItemInitModelList.size());
        for (FunctionItemInitModel functionItemInitModel : functionItemInitModelList) {
            Map<String, Pair<Integer, Boolean>> roleCheckedMap = functionItemInitModel.getRoleCheckedMap();
            successFuncSet.addAll(roleCheckedMap.keySet());
        }
        return successFuncSet;
    }

    /**
     * Removes the rows flagged so far from the given list, adds the roles of the removed models to
     * errRoleNumSet and appends the removed models, null placeholders included, to removeList.
     */
    private void addErrRoleNum(Map<Integer, String> errorMsgMap,
        List<? extends DimAndDataRangeBaseModel> dimInitModelList, Set<String> errRoleNumSet,
        List<PermInitBaseModel> removeList) {
        //将校验不成功的行删除
        List<PermInitBaseModel> removeDimWithBuList = removeErrInfo(errorMsgMap, dimInitModelList);
        for (PermInitBaseModel permInitBaseModel : removeDimWithBuList) {
            // Null entries stand for rows removed by an earlier call and carry no role.
            if (permInitBaseModel != null) {
                DimAndDataRangeBaseModel dimAndDataRangeBaseModel =
                    (DimAndDataRangeBaseModel) permInitBaseModel;
                errRoleNumSet.add(dimAndDataRangeBaseModel.getRoleNumber());
            }
        }
        removeList.addAll(removeDimWithBuList);
    }

    /**
     * Builds a data-range model that has no sheet row behind it, holding the role, its name and
     * the function, and uses it as the lack-map key; rowNum may be null when the role has no
     * data-range rows.
     */
    private void addLackMsgByDataRange(String roleNumber, String roleName, String buCaFuncName, Long buCaFuncId,
            Integer rowNum, String errMsg, Map<DimAndDataRangeBaseModel, String> lackMsgMap) {
        DataRangeInitModel dataRangeInitModel = new DataRangeInitModel();
        dataRangeInitModel.setRoleNumber(roleNumber);
        dataRangeInitModel.setRoleName(roleName);
        dataRangeInitModel.setBuCaFuncName(buCaFuncName);
        dataRangeInitModel.setBuCaFuncId(buCaFuncId);
        dataRangeInitModel.setRowNum(rowNum);
        lackMsgMap.put(dataRangeInitModel, errMsg);
    }

    /**
     * 解析范围值编码及其是否包含下级
     *
     * @param dimValueCodeStr 范围值编码
     * @return 编码与是否包含下级（"1"/"0"）的映射
     */
    public static Map<String, String> dealValueCodeContainsSub(String dimValueCodeStr) {
        // Splits on ";" or "；" and cleans each part separately, mapping each code to "1" when it
        // includes subordinates and "0" otherwise.
        HashMap<String, String> dimValueContainsSubMap = Maps.newHashMapWithExpectedSize(16);
        if (HRStringUtils.isEmpty(dimValueCodeStr)) {
            return dimValueContainsSubMap;
        }
        String dotStr = dimValueCodeStr.replaceAll("；", ";");
        String[] val = dotStr.split(";");
        for (String dv : val) {
            String codeStr = dv.replaceAll("\\n", "").replaceAll("【", "[");
            if (!HRStringUtils.isEmpty(codeStr)) {
                // Without brackets, a trailing include-subordinates text not at the start marks
                // "1" and is cut off; any other entry, "all" included, maps to "0".
                if (!codeStr.contains("[")) {
                    int index = codeStr.lastIndexOf(PermInitServiceHelper.getContainsSubText());
                    if (index > 0) {
                        String code = codeStr.substring(0, index);
                        dimValueContainsSubMap.put(code, "1");
                    } else {
                        dimValueContainsSubMap.put(codeStr, "0");
                    }
                } else {
                    String[] dvs = codeStr.split("\\[");
                    String code = dvs[0];
                    // With brackets the code is the text before the first "[", minus any
                    // include-subordinates text; the flag is "1" when that text appears anywhere
                    // in the entry.
                    if (code.contains(PermInitServiceHelper.getContainsSubText())) {
                        code = code.substring(0, code.lastIndexOf(PermInitServiceHelper.getContainsSubText()));
                    }
                    if (codeStr.contains(PermInitServiceHelper.getContainsSubText())) {
                        dimValueContainsSubMap.put(code, "1");
                    } else {
                        dimValueContainsSubMap.put(code, "0");
                    }
                }
            }
        }
        return dimValueContainsSubMap;
    }

}
