/*
 * Creates new hrcs_actassignrec objects in memory. The operator is written as the creator, and the
 * creation time is taken when the record is built, not when the caller saves it.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 活动分配记录（hrcs_actassignrec）构建
 */
public class ActivityRecConstructHelper {

    private static final String ENTITYNAME_REC = "hrcs_actassignrec";

    private ActivityRecConstructHelper() {
    }

    /**
     * 构建一条不含处理人的分配记录（未保存），处理人（mulhandler）由调用方按需添加
     *
     * @param actInsId     活动实例id
     * @param assignType   记录类型：ASSIGN、TRANSFER、CONSENT、REJECT、TERMINATE、REVOCATION
     * @param userId       操作人id
     * @param auditMessage 处理意见
     * @param description  记录描述
     * @return 分配记录
     */
    public static DynamicObject genRecInfoWithOutHandlers(Long actInsId, String assignType, Long userId, String auditMessage,
                                                          String description) {
        // newDynamicObject returns a blank object of the record entity without writing to the
        // database; the record exists only once the caller saves it.
        DynamicObject recInfo = BusinessDataServiceHelper.newDynamicObject(ENTITYNAME_REC);
        recInfo.set("assigntype", assignType);
        recInfo.set("creator", userId);
        recInfo.set("createtime", TimeServiceHelper.now());
        recInfo.set("activityins", actInsId);
        recInfo.set("auditmessage", auditMessage);
        recInfo.set("description", description);
        return recInfo;
    }
}
