/*
 * Creates node-log rows that record an activity instance's status change on a workflow node. A row
 * is either saved on its own through save, or added to a caller's list with constructNodeLog and
 * saved later with batchSave. Both paths fill the row the same way in newNodeLog, stamping the
 * current time from TimeServiceHelper.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.WorkflowEventEnum;

/**
 * 活动节点日志（hrcs_activitynodelog）：记录活动实例在工作流节点上的状态变化，随调用方的事务保存
 */
public class ActivityNodeLogServiceHelper {

    private static final String ENTITYNAME_NODELOG = "hrcs_activitynodelog";

    private ActivityNodeLogServiceHelper() {
    }

    /**
     * 保存一条节点日志
     *
     * @param preStatus      变化前状态
     * @param newStatus      变化后状态
     * @param eventName      事件，WorkflowEventEnum 的名称
     * @param operatorId     操作人id
     * @param wfProcessInsId 流程实例id
     * @param wfNode         流程节点id
     */
    public static void save(String preStatus, String newStatus, String eventName, Long operatorId, long wfProcessInsId,
                            String wfNode) {
        HRBaseServiceHelper nodeLogHelper = new HRBaseServiceHelper(ENTITYNAME_NODELOG);
        // A fresh helper built on each call both creates and saves the row, so each call is its
        // own single-row save.
        nodeLogHelper.saveOne(newNodeLog(nodeLogHelper, preStatus, newStatus, eventName, operatorId, wfProcessInsId, wfNode));
    }

    /**
     * 构建一条节点日志（未保存）加入列表，变化前状态取活动实例当前的状态
     */
    public static void constructNodeLog(List<DynamicObject> nodeLogs, HRBaseServiceHelper nodeLogHelper, DynamicObject actIns,
                                        String newStatus, WorkflowEventEnum event, long operatorId, long wfProcessInsId,
                                        String wfNode) {
        // The previous status is read from the instance's current taskstatus, so this must be
        // called before the caller changes that status; called afterwards, it would record the new
        // status twice. The event is stored by enum name, e.g. WorkflowEventEnum.REJECT as
        // "REJECT".
        nodeLogs.add(newNodeLog(nodeLogHelper, actIns.getString("taskstatus"), newStatus, event.name(), operatorId,
            wfProcessInsId, wfNode));
    }

    /**
     * 批量保存构建好的节点日志
     */
    public static void batchSave(DynamicObject[] nodeLogs) {
        new HRBaseServiceHelper(ENTITYNAME_NODELOG).save(nodeLogs);
    }

    private static DynamicObject newNodeLog(HRBaseServiceHelper nodeLogHelper, String preStatus, String newStatus,
                                            String eventName, Long operatorId, long wfProcessInsId, String wfNode) {
        // The row comes from the given helper, so its type matches that helper's entity; nothing
        // is saved here.
        DynamicObject nodeLog = nodeLogHelper.generateEmptyDynamicObject();
        nodeLog.set("prestatus", preStatus);
        nodeLog.set("status", newStatus);
        nodeLog.set("event", eventName);
        nodeLog.set("operator", operatorId);
        nodeLog.set("wfprocessinsid", wfProcessInsId);
        nodeLog.set("wfnode", wfNode);
        nodeLog.set("createtime", TimeServiceHelper.now());
        return nodeLog;
    }
}
