/*
 * Defines the two flow-transition parameter values for activities: 1 for the strong, handle-driven
 * flow and 2 for the free flow.
 */
package kd.hr.hrcs.common.constants.activity;

/**
 * Hr-hrcs
 * 活动常量
 */
public class ActivityConstants {

    /**
     * 流程流转参数：强流程，由活动处理驱动流程，处理前检查任务状态
     */
    public static final Integer FLOW_BY_HANDLE = 1;

    /**
     * 流程流转参数：自由流程，无需状态检查
     */
    public static final Integer FLOW_BY_ACTIVATE = 2;

    private ActivityConstants() {
    }
}
