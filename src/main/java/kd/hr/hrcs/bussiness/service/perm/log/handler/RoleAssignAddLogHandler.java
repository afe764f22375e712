/*
 * Builds and saves a permission-log record for a new user-role assignment. doHandler parses
 * "afteropdata" into a UserRoleAssignParam, loads the assignment relation by its relate id and has
 * RoleAssignLogBussinessHelper build a field map. From the map it adds a base-info row for each
 * listed field with a value and composes a description chosen by page source. For custom data, the
 * inherited deal methods then add org/dimension, data-rule and field-permission rows with the
 * "userRoleAdd" tag. In every path that reaches the end, the record is marked handled with one
 * affected user and saved; exceptions are logged and the record is not saved.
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
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogBussinessHelper;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogServiceHelper;
import kd.hr.hrcs.common.constants.perm.HRPermLogConst;
import kd.hr.hrcs.common.constants.perm.log.RoleAssignFieldEnum;

@ExcludeFromJacocoGeneratedReport
public class RoleAssignAddLogHandler extends RoleAssignLogHandler implements HRPermLogConst {


    private static final Log LOGGER = LogFactory.getLog(RoleAssignAddLogHandler.class);

    @Override
    public void doHandler(DynamicObject dyn) {
        try {
            String afterOpData = dyn.getString("afteropdata");
            UserRoleAssignParam afterRoleAssignInfo = SerializationUtils.fromJsonString(afterOpData, UserRoleAssignParam.class);
            //查询角色关联信息
            DynamicObject roleAssignRelate = RoleAssignLogBussinessHelper.getRoleAssignRelate(afterRoleAssignInfo.getAssignSource().getRelateId());
            // Keyed by RoleAssignFieldEnum; the same map feeds both the base-info rows and the
            // description text.
            HashMap<Object, Object> fieldMap = RoleAssignLogBussinessHelper.getFieldMap(afterRoleAssignInfo, roleAssignRelate, dyn);


            DynamicObjectCollection baseInfoEntry = dyn.getDynamicObjectCollection("baseinfoentry");
            for (RoleAssignFieldEnum field : LOG_FIELD_ARR_DYNA) {
                // Values are cast to String, so a non-String value throws and lands in the catch;
                // empty values produce no row.
                if (!HRStringUtils.isEmpty((String) fieldMap.get(field))) {
                    DynamicObject baseinfoentry = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("baseinfoentry");
                    baseinfoentry.set("baseinfo_changefield", field.getDescription());
                    baseinfoentry.set("baseinfo_beforedata", "");
                    baseinfoentry.set("baseinfo_afterdata", fieldMap.get(field));
                    baseinfoentry.set("baseinfo_description", RoleLogBaseService.getInstance().getAddStr());
                    baseInfoEntry.add(baseinfoentry);
                }
            }

            // A "mservice" source adds the assignment source's other info as the third argument.
            // Role R01 Admin and user U01 Name give "R01 Admin" and "U01 Name" as the first two.
            if ("mservice".equals(afterRoleAssignInfo.getAssignSource().getPageSource())) {
                dyn.set("description", String.format(
                        ResManager.loadKDString("通过“%3$s”分配“%1$s”给“%2$s”。", "RoleAssignAddLogHandler_5", "hrmp-hrcs-business"),
                        fieldMap.get(RoleAssignFieldEnum.rolenumber).toString() + " " + fieldMap.get(RoleAssignFieldEnum.rolename),
                        fieldMap.get(RoleAssignFieldEnum.number).toString() + " " + fieldMap.get(RoleAssignFieldEnum.name),
                        afterRoleAssignInfo.getAssignSource().getOtherInfo()));
            } else if ("dynaPerm".equals(afterRoleAssignInfo.getAssignSource().getPageSource())) {
                // "dynaPerm" looks up the scheme name by scheme id and puts it first in the
                // template.
                String dynaSchemeName = RoleAssignLogServiceHelper.getDynaSchemeName(afterRoleAssignInfo.getAssignSource().getSchemeId());
                dyn.set("description", String.format(
                        ResManager.loadKDString("满足“%1$s”规则，分配“%2$s”给“%3$s”。", "RoleAssignAddLogHandler_7", "hrmp-hrcs-business"),
                        dynaSchemeName,
                        fieldMap.get(RoleAssignFieldEnum.rolenumber).toString() + " " + fieldMap.get(RoleAssignFieldEnum.rolename),
                        fieldMap.get(RoleAssignFieldEnum.number).toString() + " " + fieldMap.get(RoleAssignFieldEnum.name)));
            } else {
                // Any other or null page source uses the plain template.
                dyn.set("description", String.format(
                        ResManager.loadKDString("将“%1$s”分配给“%2$s”。", "RoleAssignAddLogHandler_2", "hrmp-hrcs-business"),
                        fieldMap.get(RoleAssignFieldEnum.rolenumber).toString() + " " + fieldMap.get(RoleAssignFieldEnum.rolename),
                        fieldMap.get(RoleAssignFieldEnum.number).toString() + " " + fieldMap.get(RoleAssignFieldEnum.name)));
            }

            // Non-custom assignments stop here and skip the org, rule and field-permission rows.
            if (!afterRoleAssignInfo.isCustomData()) {
                dyn.set("influusernumber", 1);
                dyn.set("hashandle", true);
                PERM_LOG_HELPER.saveOne(dyn);
                return;
            }
            //处理组织,维度
            dealOrgAndDimData(afterRoleAssignInfo, dyn, "userRoleAdd");
            //处理数据规则
            dealDataRuleAndBdDataRule(dyn, afterRoleAssignInfo, "userRoleAdd");
            //处理列表字段权限
            dealWithFieldPerm(dyn, afterRoleAssignInfo, "userRoleAdd");
            // Same header and save as the early-return branch.
            dyn.set("influusernumber", 1);
            dyn.set("hashandle", true);
            PERM_LOG_HELPER.saveOne(dyn);

        } catch (Exception ex) {
            LOGGER.error("kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAssignAddLogHandler", ex);
        }
    }


}
