/*
 * Turns a permission-log record for a newly created role into detail rows and saves it. doHandler
 * parses the "afteropdata" JSON into a RoleInfoLogModel, then for each section (base fields,
 * functions, dimensions, data ranges and rules, field permissions, open scopes) asks
 * PERM_LOG_HELPER for an empty entry row. It fills the row's "after" side from the model, leaves
 * "before" blank and labels it with RoleLogBaseService's add string before appending it to the
 * record's matching collection. handleDataRange covers the org, business-dimension and data-rule
 * collections. The header fields are set last and the record is saved once; any exception is only
 * logged, so nothing is saved.
 */
package kd.hr.hrcs.bussiness.service.perm.log.handler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.log.PermLogHandler;
import kd.hr.hrcs.common.constants.perm.log.BDDataRuleModel;
import kd.hr.hrcs.common.constants.perm.log.DataRangeLogModel;
import kd.hr.hrcs.common.constants.perm.log.DataRuleModel;
import kd.hr.hrcs.common.constants.perm.log.DimGrpLogModel;
import kd.hr.hrcs.common.constants.perm.log.FieldModel;
import kd.hr.hrcs.common.constants.perm.log.FieldPermLogModel;
import kd.hr.hrcs.common.constants.perm.log.FunctionItemLogModel;
import kd.hr.hrcs.common.constants.perm.log.MulValue;
import kd.hr.hrcs.common.constants.perm.log.OrgModel;
import kd.hr.hrcs.common.constants.perm.log.RoleDimLogModel;
import kd.hr.hrcs.common.constants.perm.log.RoleInfoLogModel;
import kd.hr.hrcs.common.constants.perm.log.ScopeModel;

/**
 *新增角色日志
 */
@ExcludeFromJacocoGeneratedReport
public class RoleAddLogHandler extends PermLogHandler {

    /**
     * Written to only in the catch block of doHandler.
     */
    private static final Log LOGGER = LogFactory.getLog(RoleAddLogHandler.class);

    /**
     * Bound to the "hrcs_permlog" entity; it both creates the empty entry rows for every
     * collection and saves the finished record.
     */
    private static final HRBaseServiceHelper PERM_LOG_HELPER = new HRBaseServiceHelper("hrcs_permlog");


    @Override
    public void doHandler(DynamicObject permLog) {
        // Everything runs inside one try, so bad JSON or a failing lookup ends the method with a
        // log line, and "hashandle" is never set or saved.
        try {

            String afterOpData = permLog.getString("afteropdata");
            // Only the post-operation state is parsed, which is why every row below gets an empty
            // before value.
            RoleInfoLogModel afterRoleInfo = SerializationUtils.fromJsonString(afterOpData, RoleInfoLogModel.class);
            List<FieldModel> fieldModelList = afterRoleInfo.getFieldModelList();
            DynamicObjectCollection baseInfoEntry = permLog.getDynamicObjectCollection("baseinfoentry");
            // A row is built for every field but appended only when it carries a value, so empty
            // fields leave no trace in the log.
            for (FieldModel fieldModel : fieldModelList) {
                DynamicObject baseinfoentry = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("baseinfoentry");
                baseinfoentry.set("baseinfo_changefield", fieldModel.getPropName());
                baseinfoentry.set("baseinfo_beforedata", "");
                baseinfoentry.set("baseinfo_description", RoleLogBaseService.getInstance().getAddStr());
                // Role name and remark are multilingual: the after text lists every language, and
                // the row is kept if at least one value is non-empty. The break stops the same row
                // being added twice; for values "" and "Admin" it is added once.
                if (HRStringUtils.equals(fieldModel.getPropNum(), "rolename") || HRStringUtils.equals(fieldModel.getPropNum(), "roleremark")) {
                    baseinfoentry.set("baseinfo_afterdata", getLocaleName(fieldModel.getMulValueList()));
                    for (MulValue mulValue : fieldModel.getMulValueList()) {
                        if (HRStringUtils.isNotEmpty(mulValue.getValue())) {
                            baseInfoEntry.add(baseinfoentry);
                            break;
                        }
                    }
                } else {
                    // Other fields hold one plain value, and the row is dropped when that value is
                    // empty.
                    baseinfoentry.set("baseinfo_afterdata", fieldModel.getVal());
                    if (HRStringUtils.isNotEmpty(fieldModel.getVal())) {
                        baseInfoEntry.add(baseinfoentry);
                    }
                }
            }

            List<FunctionItemLogModel> functionItemLogModelList = afterRoleInfo.getFunctionItemLogModelList();
            DynamicObjectCollection roleFuncEntry = permLog.getDynamicObjectCollection("rolefuncentry");
            // Unlike base fields, every function item yields a row, with no filtering on content.
            for (FunctionItemLogModel functionItemLogModel : functionItemLogModelList) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rolefuncentry");
                RoleLogBaseService.getInstance().setBaseInfoFuncEntry(functionItemLogModel, entryDyna);
                entryDyna.set("rolefunc_description", RoleLogBaseService.getInstance().getAddStr());
                roleFuncEntry.add(entryDyna);
            }

            List<RoleDimLogModel> roleDimLogModelList = afterRoleInfo.getRoleDimLogModelList();
            DynamicObjectCollection roleDimEntry = permLog.getDynamicObjectCollection("roledimentry");
            for (RoleDimLogModel roleDimLogModel : roleDimLogModelList) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("roledimentry");
                RoleLogBaseService.getInstance().setBaseInfoRoleDimEntry(roleDimLogModel, entryDyna);
                entryDyna.set("roledim_beforedata", "");
                // After data is text that the service derives from the dimension's check flag.
                entryDyna.set("roledim_afterdata", RoleLogBaseService.getInstance()
                        .getCheckDimStr(roleDimLogModel.getCheck()));
                entryDyna.set("roledim_description", RoleLogBaseService.getInstance().getAddStr());
                roleDimEntry.add(entryDyna);
            }

            // Fills the org-range, business-dimension, basic-data-rule and data-rule collections.
            handleDataRange(permLog, afterRoleInfo);

            List<FieldPermLogModel> fieldPermLogModelList = afterRoleInfo.getFieldPermLogModelList();
            for (FieldPermLogModel fieldPermLogModel : fieldPermLogModelList) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangefieldentry");
                // The same collection is fetched on each pass; the rows all land in it.
                DynamicObjectCollection rangeFieldEntry = permLog.getDynamicObjectCollection("rangefieldentry");
                RoleLogBaseService.getInstance().setRoleFieldEntry(fieldPermLogModel, entryDyna);
                entryDyna.set("rolefield_beforedata", "");
                entryDyna.set("rolefield_afterdata", RoleLogBaseService.getInstance()
                        .getRoleFieldString(fieldPermLogModel));
                entryDyna.set("rolefield_description", RoleLogBaseService.getInstance().getAddStr());
                rangeFieldEntry.add(entryDyna);
            }

            List<ScopeModel> scopeModelList = afterRoleInfo.getScopeModelList();
            DynamicObjectCollection roleOpenEntry = permLog.getDynamicObjectCollection("roleopenentry");
            for (ScopeModel scopeModel : scopeModelList) {
                DynamicObject entry = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("roleopenentry");
                entry.set("roleopen_admingroup", scopeModel.getAdminGroupId());
                entry.set("roleopen_admingroupnumber", scopeModel.getAdminGroupNumber());
                entry.set("roleopen_admingroupname", scopeModel.getAdminGroupName());
                entry.set("roleopen_beforedata", "");
                entry.set("roleopen_afterdata", RoleLogBaseService.getInstance().getScopeStr(scopeModel));
                entry.set("roleopen_description", RoleLogBaseService.getInstance().getAddStr());
                // Runs on the row after its other fields are set and before it is appended, so
                // anything the service writes onto the row is saved with it.
                RoleLogBaseService.getInstance().getUserDynamicObjects(scopeModel, entry);
                roleOpenEntry.add(entry);
            }

            // Header fields come from the model, not from the rows built above.
            permLog.set("rolenumber", afterRoleInfo.getRoleNumber());
            permLog.set("rolename", afterRoleInfo.getRoleName());
            permLog.set("hashandle", true);
            // A new role is recorded as affecting zero users.
            permLog.set("influusernumber", 0);
            // The template receives number then name; number R001 and name Admin give 新增“R001
            // Admin”。
            permLog.set("description", String.format(ResManager.loadKDString(
                    "新增“%1$s %2$s”。", "RoleAddLogHandler_0", "hrmp-hrcs-business"), afterRoleInfo.getRoleNumber(), afterRoleInfo.getRoleName()));
            // The only save; every collection must be filled before this point.
            PERM_LOG_HELPER.saveOne(permLog);


        } catch (Exception ex) {
            LOGGER.error("kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAddLogHandler", ex);
        }
    }

    /**
     * Joins each value as "name:value" plus a newline, e.g. entries (en, Admin) and (fr, Admin2)
     * give "en:Admin\nfr:Admin2\n". A null list gives "", and an empty list also gives "".
     */
    private static String getLocaleName(List<MulValue> mulValues) {
        if (mulValues == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (MulValue mulValue : mulValues) {
            sb.append(mulValue.getName()).append(":");
            sb.append(mulValue.getValue()).append("\n");
        }
        return sb.toString();
    }


    /**
     * Walks the data-range list twice, once for org rows and once for dimension rows, then writes
     * both kinds of data rule with descriptions from a single lookup.
     */
    private void handleDataRange(DynamicObject dyn, RoleInfoLogModel afterRoleInfo) {
        List<DataRangeLogModel> dataRangeLogModelList = afterRoleInfo.getDataRangeLogModelList();
        DynamicObjectCollection rangeOrgDataEntry = dyn.getDynamicObjectCollection("rangeorgentry");
        // One org row per data range; when the org list is empty, "rangeorg_afterorgs" is left
        // unset rather than blanked.
        for (DataRangeLogModel dataRangeLogModel : dataRangeLogModelList) {
            DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangeorgentry");
            entryDyna.set("rangeorg_bucafunc", dataRangeLogModel.getBuCaFuncId());
            entryDyna.set("rangeorg_beforeorgs", "");
            List<OrgModel> orgRangeList = dataRangeLogModel.getOrgRangeList();
            if (CollectionUtils.isNotEmpty(orgRangeList)) {
                entryDyna.set("rangeorg_afterorgs", RoleLogBaseService.getInstance().getOrgStr(orgRangeList));
            }
            entryDyna.set("rangeorg_description", RoleLogBaseService.getInstance().getAddStr());
            rangeOrgDataEntry.add(entryDyna);
        }

        DynamicObjectCollection rangeDataEntry = dyn.getDynamicObjectCollection("rangebizentry");
        // Second pass over the same ranges, giving one row per dimension group, so a range with
        // three groups adds three rows.
        for (DataRangeLogModel dataRangeLogModel : dataRangeLogModelList) {
            List<DimGrpLogModel> dimValues = dataRangeLogModel.getDimValues();
            // Runs on a range's whole group list before any of its rows are built from
            // getDimDisValue.
            RoleLogBaseService.getInstance().setDimValName(dimValues);
            for (DimGrpLogModel dimGrpLogModel : dimValues) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangebizentry");
                entryDyna.set("rangebiz_bucafunc", dataRangeLogModel.getBuCaFuncId());
                entryDyna.set("rangebiz_beforebizdata", "");
                entryDyna.set("rangebiz_afterbizdata", RoleLogBaseService.getInstance().getDimDisValue(dimGrpLogModel));
                entryDyna.set("rangebiz_description", RoleLogBaseService.getInstance().getAddStr());
                rangeDataEntry.add(entryDyna);
            }
        }

        List<BDDataRuleModel> bdDataRuleModelList = afterRoleInfo.getBdDataRuleModelList();
        List<DataRuleModel> dataRuleModelList = afterRoleInfo.getDataRuleModelList();
        DynamicObjectCollection rangeDrEntry = dyn.getDynamicObjectCollection("rangedrentry");
        DynamicObjectCollection rangeBdEntry = dyn.getDynamicObjectCollection("rangebddrentry");
        // The basic-data-rule ids and data-rule ids are merged into one list so their descriptions
        // come from one getLongStringMap call.
        List<Long> bdDataRuleIds = bdDataRuleModelList.stream().map(BDDataRuleModel::getDataRuleId).collect(Collectors.toList());
        List<Long> dataRuleIds = dataRuleModelList.stream().map(DataRuleModel::getDataRuleId).collect(Collectors.toList());
        bdDataRuleIds.addAll(dataRuleIds);
        Map<Long, String> ruleDescMap = RoleLogBaseService.getInstance().getLongStringMap(bdDataRuleIds);

        for (BDDataRuleModel bdDataRuleModel : bdDataRuleModelList) {
            DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangebddrentry");
            RoleLogBaseService.getInstance().getBdEntry(bdDataRuleModel, entryDyna);
            // No rule existed before creation, so the before id is null and the before description
            // empty.
            entryDyna.set("rolebddr_beforedr", null);
            entryDyna.set("rolebddr_beforedrdesc", "");
            entryDyna.set("rolebddr_afterdr", bdDataRuleModel.getDataRuleId());
            // An id missing from the map leaves the description null.
            entryDyna.set("rolebddr_afterdrdesc", ruleDescMap.get(bdDataRuleModel.getDataRuleId()));
            entryDyna.set("rolebddr_description", RoleLogBaseService.getInstance().getAddStr());
            rangeBdEntry.add(entryDyna);
        }

        for (DataRuleModel dataRuleModel : dataRuleModelList) {
            DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangedrentry");
            RoleLogBaseService.getInstance().getDrEntry(dataRuleModel, entryDyna);
            entryDyna.set("roledr_beforedr", null);
            entryDyna.set("roledr_beforedrdesc", "");
            entryDyna.set("roledr_afterdr", dataRuleModel.getDataRuleId());
            // Looks up the shared map built from both rule lists.
            entryDyna.set("roledr_afterdrdesc", ruleDescMap.get(dataRuleModel.getDataRuleId()));
            entryDyna.set("roledr_description", RoleLogBaseService.getInstance().getAddStr());
            rangeDrEntry.add(entryDyna);
        }
    }

}
