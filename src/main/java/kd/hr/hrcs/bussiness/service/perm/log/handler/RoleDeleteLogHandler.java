/*
 * Records the deletion of a whole role as one permission log. doHandler reads a RoleInfoLogModel
 * from "beforeopdata" and fills one entry collection per aspect of the role: base fields,
 * functions, dimensions, data ranges and rules, field permissions, open scopes and affected users.
 * Every row keeps the old value as its before data, a blank or null after value, and the shared
 * delete text. handleDataRange builds the org-range, business-range and both rule collections, and
 * getLocaleName formats multilingual values. The header fields are set last, followed by a single
 * save. Any exception is logged and swallowed, so a partly built log is not saved.
 */
package kd.hr.hrcs.bussiness.service.perm.log.handler;

import java.util.Arrays;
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
import kd.hr.hrcs.common.constants.perm.log.RoleUserFileModel;
import kd.hr.hrcs.common.constants.perm.log.ScopeModel;

/**
 * @Description:删除角色日志处理
 * <p>
 */
@ExcludeFromJacocoGeneratedReport
public class RoleDeleteLogHandler extends PermLogHandler {
    private static final Log LOGGER = LogFactory.getLog(RoleDeleteLogHandler.class);
    /**
     * This class keeps its own helper for the log entity. It is used both to create empty rows for
     * each collection and to save the finished record.
     */
    private static final HRBaseServiceHelper PERM_LOG_HELPER = new HRBaseServiceHelper("hrcs_permlog");

    @Override
    public void doHandler(DynamicObject dyn) {
        try {
            String beforeOpData = dyn.getString("beforeopdata");

            //base
            RoleInfoLogModel beforeRoleInfo = SerializationUtils.fromJsonString(beforeOpData, RoleInfoLogModel.class);
            List<FieldModel> fieldModelList = beforeRoleInfo.getFieldModelList();
            DynamicObjectCollection baseInfoEntry = dyn.getDynamicObjectCollection("baseinfoentry");
            // Each base field gives at most one row. Empty fields are dropped so that the log
            // lists only values that actually existed.
            for (FieldModel fieldModel : fieldModelList) {
                DynamicObject infoEntry = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("baseinfoentry");
                infoEntry.set("baseinfo_changefield", fieldModel.getPropName());
                infoEntry.set("baseinfo_afterdata", "");
                infoEntry.set("baseinfo_description", RoleLogBaseService.getInstance().getDelStr());

                // Role name and remark are multilingual, so the before value lists every language.
                // For values ("name1","A") and ("name2","") it reads "name1:A\nname2:\n". The row
                // is kept because at least one value is non-empty.
                if(HRStringUtils.equals(fieldModel.getPropNum(),"rolename") || HRStringUtils.equals(fieldModel.getPropNum(),"roleremark")){
                    infoEntry.set("baseinfo_beforedata", getLocaleName(fieldModel.getMulValueList()));
                    // The break stops the same row from being added once per non-empty language.
                    for (MulValue mulValue : fieldModel.getMulValueList()) {
                        if (HRStringUtils.isNotEmpty(mulValue.getValue())){
                            baseInfoEntry.add(infoEntry);
                            break;
                        }
                    }
                    // The continue keeps multilingual fields away from the single-value path
                    // below.
                    continue;
                }
                infoEntry.set("baseinfo_beforedata", fieldModel.getVal());

                // Single-value fields are logged only when their value is non-empty.
                if (HRStringUtils.isNotEmpty(fieldModel.getVal())){
                    baseInfoEntry.add(infoEntry);
                }
            }

            //function
            List<FunctionItemLogModel> functionItemLogModelList = beforeRoleInfo.getFunctionItemLogModelList();
            DynamicObjectCollection roleFuncEntry = dyn.getDynamicObjectCollection("rolefuncentry");
            // Function items are not filtered; each one becomes a row marked as deleted.
            for (FunctionItemLogModel functionItemLogModel : functionItemLogModelList) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rolefuncentry");
                RoleLogBaseService.getInstance().setBaseInfoFuncEntry(functionItemLogModel, entryDyna);
                entryDyna.set("rolefunc_description", RoleLogBaseService.getInstance().getDelStr());
                roleFuncEntry.add(entryDyna);
            }

            //dim
            List<RoleDimLogModel> roleDimLogModelList = beforeRoleInfo.getRoleDimLogModelList();
            DynamicObjectCollection roleDimEntry = dyn.getDynamicObjectCollection("roledimentry");
            for (RoleDimLogModel roleDimLogModel : roleDimLogModelList) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("roledimentry");
                RoleLogBaseService.getInstance().setBaseInfoRoleDimEntry(roleDimLogModel, entryDyna);
                // The dimension row's before value is the text for the old check state, and its
                // after value is blank.
                entryDyna.set("roledim_beforedata", RoleLogBaseService.getInstance().getCheckDimStr(roleDimLogModel.getCheck()));
                entryDyna.set("roledim_afterdata", "");
                entryDyna.set("roledim_description", RoleLogBaseService.getInstance().getDelStr());
                roleDimEntry.add(entryDyna);
            }

            // data range and dr
            handleDataRange(dyn, beforeRoleInfo);

            //功能字段权限
            List<FieldPermLogModel> fieldPermLogModelList = beforeRoleInfo.getFieldPermLogModelList();

            for (FieldPermLogModel fieldPermLogModel : fieldPermLogModelList) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangefieldentry");
                // This is the same collection on every pass, so all field-permission rows end up
                // in "rangefieldentry".
                DynamicObjectCollection rangeFieldEntry = dyn.getDynamicObjectCollection("rangefieldentry");
                RoleLogBaseService.getInstance().setRoleFieldEntry(fieldPermLogModel, entryDyna);
                entryDyna.set("rolefield_beforedata", RoleLogBaseService.getInstance().getRoleFieldString(fieldPermLogModel));
                entryDyna.set("rolefield_afterdata", "");
                entryDyna.set("rolefield_description", RoleLogBaseService.getInstance().getDelStr());
                rangeFieldEntry.add(entryDyna);
            }

            //open
            List<ScopeModel> scopeModelList = beforeRoleInfo.getScopeModelList();
            DynamicObjectCollection roleOpenEntry = dyn.getDynamicObjectCollection("roleopenentry");
            // Each open scope gives one row holding its admin group id, number and name and the
            // old scope text.
            for (ScopeModel scopeModel : scopeModelList) {
                DynamicObject entry =  PERM_LOG_HELPER.generateEmptyEntryDynamicObject("roleopenentry");
                entry.set("roleopen_admingroup", scopeModel.getAdminGroupId());
                entry.set("roleopen_admingroupnumber", scopeModel.getAdminGroupNumber());
                entry.set("roleopen_admingroupname", scopeModel.getAdminGroupName());
                entry.set("roleopen_beforedata", RoleLogBaseService.getInstance().getScopeStr(scopeModel));
                entry.set("roleopen_afterdata", "");
                entry.set("roleopen_description", RoleLogBaseService.getInstance().getDelStr());
                // The row is passed in before it is added, so anything this call writes to it is
                // saved with the scope.
                RoleLogBaseService.getInstance().getUserDynamicObjects(scopeModel, entry);
                roleOpenEntry.add(entry);
            }
            DynamicObjectCollection inUserEntry = dyn.getDynamicObjectCollection("influuserentry");
            List<RoleUserFileModel> roleUserFileModelList = beforeRoleInfo.getRoleUserFileModelList();
            // All permission-file ids are collected first, so their records load in one batch call
            // instead of one call per user.
            List<Long> permFileIds = roleUserFileModelList.stream().map(RoleUserFileModel:: getPermFileId).collect(Collectors.toList());
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_userpermfile");
            DynamicObject[] permFileDys = helper.loadDynamicObjectArray(permFileIds.toArray());
            // If the same id comes back twice, the merge function keeps the first record instead
            // of throwing.
            Map<Long, DynamicObject> permFileMap = Arrays.stream(permFileDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy,(k1,k2)->k1));
            for (RoleUserFileModel roleUserFileModel : roleUserFileModelList) {
                DynamicObject entry =  PERM_LOG_HELPER.generateEmptyEntryDynamicObject("influuserentry");
                // Each user-file model gets one row, filled from the preloaded map together with
                // the role info.
                RoleLogBaseService.getInstance().getBaseInfoUserFiles(permFileMap, beforeRoleInfo, roleUserFileModel, entry);
                inUserEntry.add(entry);
            }

            dyn.set("rolenumber", beforeRoleInfo.getRoleNumber());
            dyn.set("rolename", beforeRoleInfo.getRoleName());
            dyn.set("hashandle", true);
            // The affected-user count is the number of user-file models, duplicates included.
            // Three models give 3.
            dyn.set("influusernumber", roleUserFileModelList.size());
            // For role number "R01" and name "N", the description reads 删除“R01 N”。
            dyn.set("description", String.format(ResManager.loadKDString("删除“%1$s %2$s”。", "RoleDeleteLogHandler_0", "hrmp-hrcs-business"),
                    beforeRoleInfo.getRoleNumber(), beforeRoleInfo.getRoleName()));
            PERM_LOG_HELPER.saveOne(dyn);
        }catch (Exception ex) {
            LOGGER.error("kd.hr.hrcs.bussiness.service.perm.log.handler.RoleDeleteLogHandler", ex);
        }
    }

    /**
     * Formats multilingual values as one "name:value" line each, every line ending in a newline. A
     * null list gives "", and an empty list also gives "".
     */
    private static String getLocaleName(List<MulValue> mulValues) {
        if (mulValues == null){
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
     * Fills the org-range, business-range, basedata-rule and data-rule collections from the
     * deleted role's data ranges and rules. Each row is marked as deleted.
     */
    private void handleDataRange(DynamicObject dyn, RoleInfoLogModel beforeRoleInfo){
        List<DataRangeLogModel> dataRangeLogModelList = beforeRoleInfo.getDataRangeLogModelList();
        DynamicObjectCollection rangeOrgDataEntry = dyn.getDynamicObjectCollection("rangeorgentry");

        //range
        for (DataRangeLogModel dataRangeLogModel : dataRangeLogModelList) {
            DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangeorgentry");
            entryDyna.set("rangeorg_bucafunc", dataRangeLogModel.getBuCaFuncId());
            entryDyna.set("rangeorg_afterorgs", "");

            List<OrgModel> orgRangeList = dataRangeLogModel.getOrgRangeList();
            // The before-orgs text is written only when the range has orgs; otherwise that field
            // keeps its default.
            if (CollectionUtils.isNotEmpty(orgRangeList)) {
                entryDyna.set("rangeorg_beforeorgs", RoleLogBaseService.getInstance().getOrgStr(orgRangeList));
            }
            entryDyna.set("rangeorg_description", RoleLogBaseService.getInstance().getDelStr());
            rangeOrgDataEntry.add(entryDyna);
        }


        // biz data range
        DynamicObjectCollection rangeDataEntry = dyn.getDynamicObjectCollection("rangebizentry");
        // This is a second pass over the same ranges. Each dimension group in a range becomes its
        // own business-range row, tagged with the range's function id.
        for (DataRangeLogModel dataRangeLogModel : dataRangeLogModelList) {
            List<DimGrpLogModel> dimValues = dataRangeLogModel.getDimValues();
            // Display names are set on the whole group list before any row reads getDimDisValue
            // from it.
            RoleLogBaseService.getInstance().setDimValName(dimValues);
            for (DimGrpLogModel dimGrpLogModel : dimValues) {
                DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangebizentry");
                entryDyna.set("rangebiz_bucafunc", dataRangeLogModel.getBuCaFuncId());
                entryDyna.set("rangebiz_afterbizdata", "");
                entryDyna.set("rangebiz_beforebizdata",RoleLogBaseService.getInstance().getDimDisValue(dimGrpLogModel));
                entryDyna.set("rangebiz_description", RoleLogBaseService.getInstance().getDelStr());
                rangeDataEntry.add(entryDyna);
            }
        }

        List<BDDataRuleModel> bdDataRuleModelList = beforeRoleInfo.getBdDataRuleModelList();
        List<DataRuleModel> dataRuleModelList = beforeRoleInfo.getDataRuleModelList();
        DynamicObjectCollection rangeDrEntry = dyn.getDynamicObjectCollection("rangedrentry");
        DynamicObjectCollection rangeBdEntry = dyn.getDynamicObjectCollection("rangebddrentry");

        // Both rule id lists are merged so that all descriptions come from one lookup. A range
        // with basedata rules 1 and 2 and data rule 5 queries ids [1, 2, 5].
        List<Long> bdDataRuleIds = bdDataRuleModelList.stream().map(BDDataRuleModel::getDataRuleId).collect(Collectors.toList());
        List<Long> dataRuleIds = dataRuleModelList.stream().map(DataRuleModel::getDataRuleId).collect(Collectors.toList());
        bdDataRuleIds.addAll(dataRuleIds);
        Map<Long, String> ruleDescMap = RoleLogBaseService.getInstance().getLongStringMap(bdDataRuleIds);

        for (BDDataRuleModel bdDataRuleModel : bdDataRuleModelList) {
            DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangebddrentry");
            RoleLogBaseService.getInstance().getBdEntry(bdDataRuleModel, entryDyna);
            entryDyna.set("rolebddr_beforedr", bdDataRuleModel.getDataRuleId());
            // If an id is missing from the lookup, its description comes back null.
            entryDyna.set("rolebddr_beforedrdesc", ruleDescMap.get(bdDataRuleModel.getDataRuleId()));
            // A deleted rule has no successor, so the after-rule id is null and its description is
            // blank.
            entryDyna.set("rolebddr_afterdr", null);
            entryDyna.set("rolebddr_afterdrdesc", "");
            entryDyna.set("rolebddr_description", RoleLogBaseService.getInstance().getDelStr());
            rangeBdEntry.add(entryDyna);
        }

        for (DataRuleModel dataRuleModel : dataRuleModelList) {
            DynamicObject entryDyna = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("rangedrentry");
            RoleLogBaseService.getInstance().getDrEntry(dataRuleModel, entryDyna);
            // Data-rule rows mirror the basedata-rule rows and share the same description map.
            entryDyna.set("roledr_beforedr", dataRuleModel.getDataRuleId());
            entryDyna.set("roledr_beforedrdesc", ruleDescMap.get(dataRuleModel.getDataRuleId()));
            entryDyna.set("roledr_afterdr", null);
            entryDyna.set("roledr_afterdrdesc", "");
            entryDyna.set("roledr_description", RoleLogBaseService.getInstance().getDelStr());
            rangeDrEntry.add(entryDyna);
        }
    }

}
