/*
 * Turns a queued role-assignment modification record into a finished log. It reads the after state
 * from the record's JSON and takes the before state embedded in it. For each logged field whose
 * text changed, it adds a base-info row. It then writes the description and passes the custom data
 * scope of both sides to the inherited comparisons. The record passed in is both the input and the
 * output, and it is saved only once, at the end.
 */
package kd.hr.hrcs.bussiness.service.perm.log.handler;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.log.RoleAssignLogHandler;
import kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogBussinessHelper;
import kd.hr.hrcs.common.constants.perm.log.RoleAssignFieldEnum;

/**
 * 角色分配——修改：分配前数据在分配后数据的 userRoleAssignParamBefore 中，逐项比较，只记录有变化的行
 */
public class RoleAssignModifyLogHandler extends RoleAssignLogHandler {

    private static final Log LOGGER = LogFactory.getLog(RoleAssignModifyLogHandler.class);

    @Override
    public void doHandler(DynamicObject dyn) {
        try {
            UserRoleAssignParam after = SerializationUtils.fromJsonString(dyn.getString("afteropdata"),
                    UserRoleAssignParam.class);
            // The before state travels inside the after object, so one JSON field carries both
            // sides. With no before state, every field is compared against an empty map.
            UserRoleAssignParam before = after.getUserRoleAssignParamBefore();
            HashMap<Object, Object> beforeMap = before == null ? new HashMap<>() : getBaseDataFieldMap(before, dyn);
            DynamicObject roleAssignRelate = RoleAssignLogBussinessHelper.getRoleAssignRelate(
                    after.getAssignSource().getRelateId());
            HashMap<Object, Object> afterMap = RoleAssignLogBussinessHelper.getFieldMap(after, roleAssignRelate, dyn);
            DynamicObjectCollection baseInfoEntry = dyn.getDynamicObjectCollection("baseinfoentry");
            for (RoleAssignFieldEnum field : LOG_FIELD_ARR_DYNA) {
                // A field missing from either map counts as "". A field set only after the change
                // is therefore still logged: before missing and after "X" gives a row from "" to
                // "X", while "A" on both sides gives no row.
                String beforeValue = (String) beforeMap.getOrDefault(field, "");
                String afterValue = (String) afterMap.getOrDefault(field, "");
                if (HRStringUtils.equals(beforeValue, afterValue)) {
                    continue;
                }
                DynamicObject baseinfoentry = PERM_LOG_HELPER.generateEmptyEntryDynamicObject("baseinfoentry");
                baseinfoentry.set("baseinfo_changefield", field.getDescription());
                baseinfoentry.set("baseinfo_beforedata", beforeValue);
                baseinfoentry.set("baseinfo_afterdata", afterValue);
                baseinfoentry.set("baseinfo_description", RoleLogBaseService.getInstance().getModifyStr());
                baseInfoEntry.add(baseinfoentry);
            }
            // The role and user in the description come from afterMap only. A key missing there
            // shows up as the text "null" through string concatenation.
            dyn.set("description", String.format(
                    ResManager.loadKDString("修改“%2$s”的“%1$s”角色分配。", "RoleAssignModifyLogHandler_0", "hrmp-hrcs-business"),
                    afterMap.get(RoleAssignFieldEnum.rolenumber) + " " + afterMap.get(RoleAssignFieldEnum.rolename),
                    afterMap.get(RoleAssignFieldEnum.number) + " " + afterMap.get(RoleAssignFieldEnum.name)));
            // 只比较自定义数据范围
            UserRoleAssignParam customBefore = before != null && before.isCustomData() ? before : null;
            UserRoleAssignParam customAfter = after.isCustomData() ? after : null;
            compareOrgAndDim(customBefore, customAfter, dyn);
            compareDataRules(customBefore, customAfter, dyn);
            compareFieldPerms(customBefore, customAfter, dyn);
            // The record is marked as handled with one affected user just before the single save.
            // Any exception on the way is only logged, so a record that fails before saveOne stays
            // unsaved and the caller never sees the error.
            dyn.set("influusernumber", 1);
            dyn.set("hashandle", true);
            PERM_LOG_HELPER.saveOne(dyn);
        } catch (Exception ex) {
            LOGGER.error("kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAssignModifyLogHandler", ex);
        }
    }
}
