/*
 * Decides from an activity instance's taskstatus which task actions are allowed. Reject needs
 * status "20", while consent, terminate, assign and transfer accept either "10" or "20".
 */
package kd.hr.hrcs.bussiness.servicehelper.activity.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 活动实例状态检查工具：10 待处理，20 进行中
 */
public class ActivityCommonUtil {

    private static final String STATUS_TO_HANDLE = "10";

    private static final String STATUS_RUNNING = "20";

    private ActivityCommonUtil() {
    }

    /**
     * 仅允许驳回进行中的任务
     */
    public static boolean canRejectStatus(DynamicObject actIns) {
        return STATUS_RUNNING.equals(actIns.getString("taskstatus"));
    }

    /**
     * 同意、终止、撤回：待处理或进行中
     */
    public static boolean canConsentOrTerminateStatus(DynamicObject actIns) {
        return isToHandleOrRunning(actIns);
    }

    /**
     * 分配、转交：待处理或进行中
     */
    public static boolean canAssignOrTransferStatus(DynamicObject actIns) {
        return isToHandleOrRunning(actIns);
    }

    private static boolean isToHandleOrRunning(DynamicObject actIns) {
        // A null status, or any status other than these two, gives false for every check.
        String taskStatus = actIns.getString("taskstatus");
        return STATUS_TO_HANDLE.equals(taskStatus) || STATUS_RUNNING.equals(taskStatus);
    }
}
