/*
 * Dispatches a role-assignment log to the add handler or the modify handler, based on the
 * operation type stored in the after-operation snapshot. Any other type is ignored. Parse or
 * handler failures are only logged.
 */
package kd.hr.hrcs.bussiness.service.perm.log.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.perm.UserRoleAssignParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.service.perm.log.RoleAssignLogHandler;
import kd.hr.hrcs.common.constants.perm.HRPermLogConst;

@ExcludeFromJacocoGeneratedReport
public class RoleAssignLogTransHandler extends RoleAssignLogHandler implements HRPermLogConst {
    private static final Log LOGGER = LogFactory.getLog(RoleAssignLogTransHandler.class);
    /**
     * Created once at class load and shared by every instance and call of this class.
     */
    private static RoleAssignAddLogHandler roleAssignAddLogHandler = new RoleAssignAddLogHandler();
    private static RoleAssignModifyLogHandler roleAssignModifyLogHandler = new RoleAssignModifyLogHandler();

    @Override
    public void doHandler(DynamicObject dyn) {
        try {
            String afterOpData = dyn.getString("afteropdata");
            UserRoleAssignParam afterRoleAssignInfo = SerializationUtils.fromJsonString(afterOpData, UserRoleAssignParam.class);
            // The routing key comes from "afteropdata"; "beforeopdata" is not read here.
            String obType = afterRoleAssignInfo.getAssignSource().getObType();
           // Only "userRoleAdd" and "userRoleModify" are routed. For any other value this handler
           // does nothing with the record.
           if(HRStringUtils.equals(obType,"userRoleAdd")){
                roleAssignAddLogHandler.doHandler(dyn);
            }else if(HRStringUtils.equals(obType,"userRoleModify")){
                roleAssignModifyLogHandler.doHandler(dyn);
            }
        }catch (Exception exception) {
            LOGGER.error("kd.hr.hrcs.bussiness.service.perm.log.handler.RoleAssignLogTransHelper.doHandler error",exception);
        }
    }
}
