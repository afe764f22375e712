/*
 * Turns the deletion of one user-role assignment into a permission log record and saves it.
 * doHandler reads the JSON snapshot from "beforeopdata" and builds one base-info row for each
 * field that had a value. It then writes a description chosen by the page the change came from.
 * Custom-data assignments also go through the inherited org/dimension, data-rule and
 * field-permission steps, tagged "userRoleDelete", before the single save. Any exception is logged
 * and swallowed, so nothing is saved in that case.
 */
package kd.hr.hrcs.bussiness.service.perm.log.handler;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.log.RoleAssignLogHandler;
import kd.hr.hrcs.common.constants.perm.log.RoleAssignFieldEnum;

/**
 * 角色分配——删除
 *
 */

@ExcludeFromJacocoGeneratedReport
public class RoleAssignDeleteLogHandler extends RoleAssignLogHandler {

    private static final Log LOGGER = LogFactory.getLog(RoleAssignDeleteLogHandler.class);

    @Override
    public void doHandler(DynamicObject dyn) {
        LOGGER.info("RoleAssignDeleteLogHandler start---");
        try {
            // The deleted assignment exists only as this pre-operation snapshot, so every logged
            // value is taken from it.
            String beforeOpData = dyn.getString("beforeopdata");
            UserRoleAssignParam beforeRoleAssignInfo = SerializationUtils.fromJsonString(beforeOpData, UserRoleAssignParam.class);
            // The map is keyed by RoleAssignFieldEnum constants; its values are read below as
            // strings.
            HashMap<Object, Object> fieldMap = getBaseDataFieldMap(beforeRoleAssignInfo, dyn);
            DynamicObjectCollection baseInfoEntry = dyn.getDynamicObjectCollection("baseinfoentry");
            for (RoleAssignFieldEnum field : LOG_FIELD_ARR_DYNA) {
                // A row is written only when the field had a non-empty before value. The after
                // value is left blank because the assignment no longer exists.
                if (!HRStringUtils.isEmpty((String) fieldMap.get(field))) {
                    DynamicObject baseinfoentry = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("baseinfoentry");
                    baseinfoentry.set("baseinfo_changefield", field.getDescription());
                    baseinfoentry.set("baseinfo_beforedata", fieldMap.get(field));
                    baseinfoentry.set("baseinfo_afterdata", "");
                    baseinfoentry.set("baseinfo_description", RoleLogBaseService.getInstance().getDelStr());
                    baseInfoEntry.add(baseinfoentry);
                }
            }
            // 消息描述复用
            if ("mservice".equals(beforeRoleAssignInfo.getAssignSource().getPageSource())) {
                // The pattern puts argument 3 (the source's other info) first in the sentence.
                // Arguments 1 and 2 join number and name with one space, so number "E01" and name
                // "N" become "E01 N".
                dyn.set("description", String.format(ResManager.loadKDString("通过“%3$s”删除“%1$s”的“%2$s”角色。", "RoleAssignAddLogHandler_6", "hrmp-hrcs-business"),
                        fieldMap.get(RoleAssignFieldEnum.number).toString() + " " + fieldMap.get(RoleAssignFieldEnum.name),
                        fieldMap.get(RoleAssignFieldEnum.rolenumber).toString() + " " + fieldMap.get(RoleAssignFieldEnum.rolename),
                        beforeRoleAssignInfo.getAssignSource().getOtherInfo()));
            } else if("dynaPerm".equals(beforeRoleAssignInfo.getAssignSource().getPageSource())){
                String dynaSchemeName = beforeRoleAssignInfo.getAssignSource().getSchemeName();
                // Removal by a dynamic-permission scheme cites that scheme's name as the rule that
                // was not met, before the user and the role.
                dyn.set("description", String.format(ResManager.loadKDString("不满足“%1$s”规则，取消“%2$s”的“%3$s”角色。", "RoleAssignAddLogHandler_8", "hrmp-hrcs-business"),
                        dynaSchemeName,
                        fieldMap.get(RoleAssignFieldEnum.number).toString() + " " + fieldMap.get(RoleAssignFieldEnum.name),
                        fieldMap.get(RoleAssignFieldEnum.rolenumber).toString() + " " + fieldMap.get(RoleAssignFieldEnum.rolename)
                ));
            }else {
                // Any other page source gets the short text, which uses only the user name and
                // role name, without numbers.
                dyn.set("description", String.format(ResManager.loadKDString("删除“%1$s”的“%2$s”角色。","RoleAssignAddLogHandler_4", "hrmp-hrcs-business"),
                        fieldMap.get(RoleAssignFieldEnum.name),
                        fieldMap.get(RoleAssignFieldEnum.rolename)));
            }
            // Assignments that are not custom data skip the org, rule and field steps and are
            // saved at once.
            if (!beforeRoleAssignInfo.isCustomData()) {
                dyn.set("influusernumber", 1);
                dyn.set("hashandle", true);
                PERM_LOG_HELPER.saveOne(dyn);
                return;
            }
            // These three calls fill more entries on dyn, so they must run before the save below.
            dealOrgAndDimData(beforeRoleAssignInfo, dyn, "userRoleDelete");
            dealDataRuleAndBdDataRule(dyn, beforeRoleAssignInfo, "userRoleDelete");
            dealWithFieldPerm(dyn,beforeRoleAssignInfo,"userRoleDelete");
            // One deleted assignment affects exactly one user.
            dyn.set("influusernumber", 1);
            dyn.set("hashandle", true);
            PERM_LOG_HELPER.saveOne(dyn);
        } catch (Exception ex) {
            LOGGER.error("kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAssignDeleteLogHandler", ex);
        }
    }

}
