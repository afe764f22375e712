/*
 * Builds one permission-log record for a user-role assignment and appends it to a collection
 * supplied by the caller, without saving it. roleAssignPermLog picks a button label and log type
 * from the operation type and the assignment's page source. It then calls setOpentitytype to fill
 * the operator and, for form sources, the entity type, and stores both assignment states as JSON.
 * getDynaSchemeName is a separate lookup of a scheme's localized name by id.
 */
package kd.hr.hrcs.bussiness.servicehelper.perm.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class RoleAssignLogServiceHelper {

    private static final Log LOGGER  = LogFactory.getLog(RoleAssignLogServiceHelper.class);

    /**
     * 记录权限日志
     *
     * @param opType         操作类型
     * @param oldRoleAssign  修改前的用户角色分配数据
     * @param roleAssignInfo 操作中的用户角色分配数据
     * @param size           日志编号末三位的序号
     */
    public static void roleAssignPermLog(String opType, UserRoleAssignParam oldRoleAssign, UserRoleAssignParam roleAssignInfo, int size, DynamicObjectCollection dynamicObjectCollection) {
        // Everything, including the final add, sits inside the try, so on any exception the error
        // is only logged and the collection gets no record from this call.
        try {
            // With permission logging switched off the method returns before building anything,
            // leaving the collection unchanged.
            if(!PermCommonUtil.isEnablePermLog()) {
                return;
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_permlog");
            DynamicObject dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
            //设置编号
            String number = HRDateTimeUtils.format(new Date(), "yyyyMMddHHmmss") + String.format("%03d", size);
            dynamicObject.set("number", number);
            dynamicObject.set("operationtime", new Date());
            dynamicObject.set("clienttype", "web");
            // An unrecognized opType still yields a record with number, time, client type and both
            // JSON snapshots, but with no label, log type or operator.
            if (HRStringUtils.equals(opType, "userRoleAdd")) {
                // Add, modify, copy and init take the page source from roleAssignInfo, here or in
                // setOpentitytype, while delete takes it from oldRoleAssign.
                String source = roleAssignInfo.getAssignSource().getPageSource();
                // A source that matches no branch leaves label and log type unset, but
                // setOpentitytype still runs.
                if (HRStringUtils.equals("hrcs_userassignrole", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("新增", "PermLogService_3", "hrmp-hrcs-business"));//新增
                    dynamicObject.set("logtype", 2010L);
                } else if (HRStringUtils.equals("hrcs_rolememassign", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("新增", "PermLogService_3", "hrmp-hrcs-business"));//新增
                    dynamicObject.set("logtype", 1050L);
                } else if ("mservice".equals(source)) {
                    dynamicObject.set("logtype", 2090L);
                } else if (HRStringUtils.equals("dynaPerm", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("新增", "PermLogService_3", "hrmp-hrcs-business"));//新增
                    dynamicObject.set("logtype", 2060L);
                }
                //人员业务对象
                setOpentitytype(roleAssignInfo, dynamicObject);
            } else if (HRStringUtils.equals(opType, "userRoleDelete")) {
                String source = oldRoleAssign.getAssignSource().getPageSource();
                if (HRStringUtils.equals("hrcs_userassignrole", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("删除", "PermLogService_4", "hrmp-hrcs-business"));//删除
                    dynamicObject.set("logtype", 2030L);
                } else if (HRStringUtils.equals("hrcs_rolememassign", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("删除", "PermLogService_4", "hrmp-hrcs-business"));//删除
                    dynamicObject.set("logtype", 1060L);
                } else if ("mservice".equals(source)) {
                    dynamicObject.set("logtype", 2095L);
                } else if (HRStringUtils.equals("dynaPerm", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("删除", "PermLogService_4", "hrmp-hrcs-business"));//删除
                    dynamicObject.set("logtype", 2065L);
                } else if (HRStringUtils.equals("dynaPermScheme_cancel", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("删除", "PermLogService_4", "hrmp-hrcs-business"));//删除
                    dynamicObject.set("logtype", 2066L);
                }
                //人员业务对象
                setOpentitytype(oldRoleAssign, dynamicObject);
            } else if (HRStringUtils.equals(opType, "userRoleModify")) {
                // Modification reuses the add label and log types and recognizes only the two form
                // sources.
                String source = roleAssignInfo.getAssignSource().getPageSource();
                if (HRStringUtils.equals("hrcs_userassignrole", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("新增", "PermLogService_3", "hrmp-hrcs-business"));//新增
                    dynamicObject.set("logtype", 2010L);
                } else if (HRStringUtils.equals("hrcs_rolememassign", source)) {
                    dynamicObject.set("opbtnname", ResManager.loadKDString("新增", "PermLogService_3", "hrmp-hrcs-business"));//新增
                    dynamicObject.set("logtype", 1050L);
                }
                //人员业务对象
                setOpentitytype(roleAssignInfo, dynamicObject);
            } else if (HRStringUtils.equals(opType, "userRoleCopy")) {
                dynamicObject.set("opbtnname", ResManager.loadKDString("复制", "PermLogService_6", "hrmp-hrcs-business"));//复制
                dynamicObject.set("logtype", 2015L);
                //人员业务对象
                setOpentitytype(roleAssignInfo, dynamicObject);
            } else if (HRStringUtils.equals(opType, "userRoleInit")) {
                dynamicObject.set("opbtnname", ResManager.loadKDString("检测并初始化完成。", "PermLogService_7", "hrmp-hrcs-business"));//检测并初始化完成。
                dynamicObject.set("logtype", 2020L);
                //人员业务对象
                setOpentitytype(roleAssignInfo, dynamicObject);
            }
            // Both snapshots are serialized in every branch: the old assignment becomes the
            // before-data and the new one the after-data.
            dynamicObject.set("beforeopdata", SerializationUtils.toJsonString(oldRoleAssign));
            dynamicObject.set("afteropdata", SerializationUtils.toJsonString(roleAssignInfo));
            dynamicObjectCollection.add(dynamicObject);
        } catch (Exception e) {
            LOGGER.error("kd.hr.hrcs.bussiness.servicehelper.perm.log.RoleAssignLogServiceHelper.roleAssignPermLog error", e);
        }
    }

    /**
     * Fills the operator from the page source: mservice uses the creator id, and dynaPerm and
     * dynaPermScheme_cancel clear it. Any other source is used as a form key whose entity type
     * becomes opentitytype, with the current request user as operator.
     */
    private static void setOpentitytype(UserRoleAssignParam roleAssignInfo, DynamicObject dynamicObject) {
        if ("mservice".equals(roleAssignInfo.getAssignSource().getPageSource()) || "dynaPerm".equals(roleAssignInfo.getAssignSource().getPageSource()) || "dynaPermScheme_cancel".equals(roleAssignInfo.getAssignSource().getPageSource())) {
            if (!"dynaPerm".equals(roleAssignInfo.getAssignSource().getPageSource()) && !"dynaPermScheme_cancel".equals(roleAssignInfo.getAssignSource().getPageSource())) {
                dynamicObject.set("operator", roleAssignInfo.getCreatorId());
            } else {
                dynamicObject.set("operator", null);
            }
        } else {
            // An empty object is built only to read its entity type; if this throws, the catch in
            // roleAssignPermLog drops the whole record.
            dynamicObject.set("opentitytype", new HRBaseServiceHelper(roleAssignInfo.getAssignSource().getPageSource()).generateEmptyDynamicObject().getDataEntityType());
            dynamicObject.set("operator", RequestContext.get().getCurrUserId());
        }
    }

    /**
     * Loads the hrcs_dynascheme row by id and returns the string form of its localized name field.
     */
    public static String getDynaSchemeName(Long id) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_dynascheme");
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(id);
        return dynamicObject.getLocaleString("name").toString();
    }
}
