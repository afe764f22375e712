package kd.hr.hrcs.bussiness.servicehelper.activity.util;

/**
 * 活动节点日志记录的工作流事件
 */
public enum WorkflowEventEnum {
    /**
     * 驳回
     */
    REJECT,
    /**
     * 终止
     */
    TERMINATE,
    /**
     * 同意
     */
    CONSENT,
    /**
     * 分配（含重置为待分配）
     */
    ASSIGN,
    /**
     * 撤回
     */
    REVOKE
}
