/*
 * Keeps activity-instance records in step with workflow tasks, covering creating an instance for a
 * workflow node and rejecting, consenting, terminating, revoking, assigning, transferring or
 * reverting it, plus query helpers over the same entity. Each state-changing method loads the
 * instance, runs null, handler and status checks, and rewrites status, handle time and handlers.
 * It then saves the instance together with an assignment record and writes a node log through
 * ActivityNodeLogServiceHelper. The scheme's flow parameter, read through getFlowParam, decides
 * whether the change is also pushed outward. The stored taskswitch chooses where it goes: "2" goes
 * to the message-center task service, "3" to the remote forced-assignment service, and any other
 * value to the workflow engine. Outward calls run inside TX.notSupported blocks nested in a
 * TX.required block, and task-center failures mark the outer transaction for rollback.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFExtendAttributeGroup;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;
import kd.hr.hbp.business.extpoint.activity.IActivityTaskExtService;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.activity.exception.ActivityErrorCode;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.ActivityCommonUtil;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.ActivityRecConstructHelper;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.DecOptionNumberEnum;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.WorkflowEventEnum;
import kd.hr.hrcs.common.constants.activity.ActivityConstants;

import org.apache.commons.lang3.tuple.Pair;

public class ActivityInsServiceHelper {

    /**
     * Entity for assignment records; generateActivityTask builds its CREATE record from this
     * entity, while the other operations get their records from ActivityRecConstructHelper.
     */
    private static final String ENTITYNAME_REC = "hrcs_actassignrec";
    /**
     * Activity-instance entity targeted by every query here; saves pass the instance and its
     * record together to the "save" operation of this entity.
     */
    private static final String ENTITYNAME_INS = "hrcs_activityins";
    private static final Log log = LogFactory.getLog(ActivityInsServiceHelper.class);
    /**
     * Default field list, used whenever a caller passes an empty selector to getActivityInsById,
     * getActivityInsByIds, getActivityInsByBizId or getSelector; getLatestActivityTask and
     * getActivityTasksByUser always use it.
     */
    private static final String PROPERTIES_INS = "id,applier,bizbillid,biznum,bizkey,bindbizbillid,bindbiznum,bindbizkey,bindinglayoutid,actthemestr,taskstatus,createtime,wfcurtaskid," +
        "wfprocessinsid,wfprocessdefinitionid,actscheme,schemenumber,schemeversion,activity,handletime,handlers,wfnode,globaltaskid,ssctaskid,taskswitch";

    /**
     * Resource project name passed to every ResManager.loadKDString lookup for the error texts
     * below.
     */
    private static final String HRCS_BUSINESS = "hrmp-hrcs-business";

    /**
     * Maps the decision numbers used by the completeWorkFlowTask callers to the enum whose name
     * becomes the result name of a replacement workflow comment; the three keys match the three
     * literals the wrappers pass.
     */
    private static final Map<String, DecOptionNumberEnum> DEC_OPTION_NUMBER_MAPPING = new HashMap<>();

    static {
        DEC_OPTION_NUMBER_MAPPING.put("consent", DecOptionNumberEnum.CONSENT);
        DEC_OPTION_NUMBER_MAPPING.put("reject", DecOptionNumberEnum.REJECT);
        DEC_OPTION_NUMBER_MAPPING.put("terminal", DecOptionNumberEnum.TERMINAL);
    }

    /**
     * These three constants address the remote service that HRMServiceHelper.invokeBizService
     * calls for instances whose taskswitch is "3"; the method names passed with them are
     * taskApproveByTerminate, taskDeleteByTaskId and taskApproveByComplete.
     */
    private static final String SSC_CLOUD_ID = "ssc";

    private static final String SSC_APP_ID = "task";

    private static final String SSC_SERVICE_NAME = "ITaskService";


    /**
     * Sends the "reject" decision and writes the same boolean, as a string, under two variable
     * keys, so true gives "true" for both rejectBackToNode and allowRejectAndGoBack.
     */
    public static void rejectWorkFlowTask(final TXHandle txHandle, final Long actInsId, final Long userId, final String auditMessage,
                                    final boolean rejectBackToNode) {
        final String decOptionNumber = "reject";
        final Map<String, Object> variables = new HashMap<>();
        variables.put("rejectBackToNode", String.valueOf(rejectBackToNode));
        variables.put("allowRejectAndGoBack", String.valueOf(rejectBackToNode));
        completeWorkFlowTask(txHandle, actInsId, userId, decOptionNumber, auditMessage, variables);
    }

    /**
     * Same as rejectWorkFlowTask, plus dynType "dynReject" and the target node id, which route the
     * rejection to a chosen node instead of the default one.
     */
    public static void rejectWorkFlowToNodeTask(final TXHandle txHandle, final Long actInsId, final Long userId, final String auditMessage,
                                          final boolean rejectBackToNode, final String nextNodeId) {
        final String decOptionNumber = "reject";
        final Map<String, Object> variables = new HashMap<>();
        variables.put("rejectBackToNode", String.valueOf(rejectBackToNode));
        variables.put("allowRejectAndGoBack", String.valueOf(rejectBackToNode));
        variables.put("dynType", "dynReject");
        variables.put("nextNodeId", nextNodeId);
        completeWorkFlowTask(txHandle, actInsId, userId, decOptionNumber, auditMessage, variables);
    }

    /**
     * Consent carries no extra variables; a fresh empty map is passed so completeWorkFlowTask
     * always receives a non-null map.
     */
    public static void consentWorkFlowTask(final TXHandle txHandle, final Long actInsId, final Long userId, final String auditMessage) {
        final String decOptionNumber = "consent";
        completeWorkFlowTask(txHandle, actInsId, userId, decOptionNumber, auditMessage, new HashMap<>());
    }

    /**
     * Terminate sends decision "terminal", which completeWorkFlowTask treats specially when the
     * instance uses forced assignment (taskswitch "3").
     */
    public static void terminateWorkFlowTask(final TXHandle txHandle, final Long actInsId, final Long userId, final String auditMessage) {
        final String decOptionNumber = "terminal";
        completeWorkFlowTask(txHandle, actInsId, userId, decOptionNumber, auditMessage, new HashMap<>());
    }

    /**
     * Drives the outward task for one instance according to its taskswitch: "2" completes the
     * task-center task, "3" calls the forced-assignment service and then the workflow, and
     * anything else completes the workflow task directly. When the workflow task is gone, its
     * stored history comment is rewritten instead. The caller's transaction handle is passed in
     * only so that a task-center failure can mark it for rollback.
     */
    @ExcludeFromJacocoGeneratedReport
    private static void completeWorkFlowTask(final TXHandle txHandle, final Long actInsId, final Long userId, final String decOptionNumber,
                                             final String auditMessage, final Map<String, Object> variables) {
        // Loads only the fields the branches below read; a missing instance is logged and ignored,
        // so callers get no error for a bad id.
        final DynamicObject actInsInfo =
            getActivityInsById("wfcurtaskid,globaltaskid,actscheme,activity,handlers,taskswitch,wfprocessinsid,taskstatus,ssctaskid", actInsId);
        if (null == actInsInfo) {
            log.info("Got empty activity instance with id: {}.", actInsId);
            return;
        }
        final long activitySchemeId = actInsInfo.getDynamicObject("actscheme").getLong("id");
        final long activityId = actInsInfo.getDynamicObject("activity").getLong("id");
        final Long taskId = actInsInfo.getLong("wfcurtaskid");
        // flowParam is fetched here but only appears in a log line of the forced-assignment
        // branch.
        final Integer flowParam = getFlowParam(activitySchemeId, activityId);
        Long userIdLocal = userId;
        // A null or zero user id means "act as the logged-in user"; the resolved id is used as
        // operator, comment author and fallback handler.
        if (userIdLocal == null || userIdLocal.compareTo(0L) == 0) {
            userIdLocal = RequestContext.get().getCurrUserId();
        }

        final String taskSwitch = actInsInfo.getString("taskswitch");
        log.info("Task[{}] activitySchemeId:{}, activityId:{}, wfTaskId:{}, taskSwitch:{}.", actInsId, activitySchemeId, activityId,
            taskId, taskSwitch);
        try {
            // Task-center path: the single global task id is completed with the decision number,
            // operator and variables.
            if (HRStringUtils.equals("2", taskSwitch)) {
                //使用任务中心处理待办
                long globalTaskId = actInsInfo.getLong("globaltaskid");
                log.info("Task[{}] globalTaskId:{}.", actInsId, globalTaskId);
                // 完成待办
                CompleteOperationParam completeOperationParam = new CompleteOperationParam();
                completeOperationParam.setTaskIds(Lists.newArrayList(globalTaskId));
                completeOperationParam.setOperaterId(userIdLocal);
                completeOperationParam.setDecOptionNumber(decOptionNumber);
                // An empty audit message is sent as "-" on this path only; the workflow paths pass
                // the message through unchanged.
                completeOperationParam.setAuditMessage(HRStringUtils.isEmpty(auditMessage) ? "-" : auditMessage);
                completeOperationParam.setVariables(variables);
                final BatchOperateResult operateResult = MessageCenterServiceHelper.completeBizTask(completeOperationParam);
                // On failure the per-task messages are joined with newlines, logged, and the outer
                // transaction is marked for rollback instead of throwing, so the caller's earlier
                // save is undone without an exception.
                if (!operateResult.isSuccess()) {
                    final String resultMessage =
                        operateResult.getOperateResults().stream().map(OperateResult::getOperateMsg).reduce((acc, it) -> acc + "\n" + it)
                            .orElse("-");
                    log.info("Got error message: {} when drive task center with complete task[{}].", resultMessage, decOptionNumber);
                    txHandle.markRollback();
                }
            } else if (!HRStringUtils.equals("3", taskSwitch)) {
                final TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(taskId);
                log.info("find taskInfo2 ? {} ,actInsId is {},taskId is {}", taskInfo, actInsId, taskId);
                if (taskInfo != null) {
                    WorkflowServiceHelper.completeTask(taskId, userIdLocal, decOptionNumber, auditMessage, variables);
                    return;
                } else {
                    // 工作流任务已不存在时，替换该任务的审批意见
                    HRBaseServiceHelper commentHelper = new HRBaseServiceHelper("wf_hicomment");
                    // When the workflow task no longer exists, the history comments for that task
                    // id are replaced. The activity name is read from one of them, all matching
                    // rows are deleted, and one new "approve" comment is added carrying the
                    // decision name and the assignee label from getAssignee. If no row exists,
                    // nothing is written.
                    QFilter[] qFilters = {new QFilter("taskid", "=", taskId)};
                    DynamicObject item = commentHelper.queryOne("activityname", qFilters);
                    if (null != item) {
                        commentHelper.deleteByFilter(qFilters);
                        Comment comment = WorkflowServiceHelper.createNewComment();
                        comment.setType("comment");
                        comment.setUserId(userIdLocal);
                        comment.setTime(TimeServiceHelper.now());
                        comment.setActivityName(item.getLocaleString("activityname"));
                        comment.setResultName(DEC_OPTION_NUMBER_MAPPING.get(decOptionNumber).getName());
                        comment.setAssignee(getAssignee(userIdLocal));
                        comment.setTaskId(taskId);
                        comment.setDecisionType("approve");
                        WorkflowServiceHelper.addComment(comment);
                    }
                }
            } else {
                //使用强分配处理待办
                long sscTaskId = actInsInfo.getLong("ssctaskid");
                log.info("Task[{}] sscTaskId:{}.", actInsId, sscTaskId);
                // A zero ssctaskid means no forced-assignment task was ever bound, so neither the
                // remote service nor the workflow is touched.
                if (0L != sscTaskId) {
                    // Terminating a forced-assignment instance clears every open forced-assignment
                    // task of the same workflow process, not just this instance's task.
                    if (HRStringUtils.equals("terminal", decOptionNumber)) {
                        // 单据终止场景走特殊逻辑
                        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
                        final Long finalUserId = userIdLocal;
                        // Groups the process's instances in status 10 or 20 by status, each value
                        // a list of (ssctaskid, person) pairs; the merge function concatenates, so
                        // two instances in status 20 yield one "20" key holding two pairs.
                        final Map<String, List<Pair<Long, Long>>> activityInsMap =
                            Arrays.stream(insHelper.query("taskstatus,ssctaskid,handlers", new QFilter[] {
                                new QFilter("wfprocessinsid", "=", actInsInfo.getLong("wfprocessinsid")),
                                new QFilter("taskstatus", "in", Lists.newArrayList("10", "20"))
                            })).collect(Collectors.toMap(it -> it.getString("taskstatus"), it -> {
                                // The person sent with each task defaults to the acting user and
                                // is replaced by the instance's first handler when it has any.
                                long processPersonId = finalUserId;
                                int handlersSize = it.getDynamicObjectCollection("handlers").size();
                                if (handlersSize > 0) {
                                    processPersonId =
                                        (Long)((DynamicObject)it.getDynamicObjectCollection("handlers").get(0).get("fbasedataid"))
                                            .getPkValue();
                                }
                                return Collections.singletonList(Pair.of(it.getLong("ssctaskid"), processPersonId));
                            }, (it1, it2) -> ImmutableList.copyOf(Iterables.concat(it1, it2))));
                        log.info("Got activityInsMap: {}.", activityInsMap);
                        final long operatorId = RequestContext.get().getCurrUserId();
                        // Status-20 tasks are terminated through taskApproveByTerminate and
                        // status-10 tasks are deleted through taskDeleteByTaskId; each item also
                        // carries the logged-in user as operatorId, which may differ from the
                        // resolved acting user.
                        List<Pair<Long, Long>> processingList = activityInsMap.get("20");
                        List<Pair<Long, Long>> toAssignList = activityInsMap.get("10");
                        if (null != processingList && !processingList.isEmpty()) {
                            String methodName = "taskApproveByTerminate";
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("list", processingList.stream().map(sscItemTask -> {
                                Map<String, Object> mapItem = new HashMap<>();
                                mapItem.put("taskId", sscItemTask.getKey());
                                mapItem.put("currentPersonId", sscItemTask.getValue());
                                mapItem.put("operatorId", operatorId);
                                return mapItem;
                            }).collect(Collectors.toList()));
                            log.info("Got request methodName: {} and params: {}.", methodName, paramMap);
                            // The returned map is only logged; a failure reported in it does not
                            // stop the flow or mark a rollback.
                            Map<String, String> result = (Map<String, String>)HRMServiceHelper.invokeBizService(SSC_CLOUD_ID, SSC_APP_ID, SSC_SERVICE_NAME,
                                methodName, new Object[] {paramMap});
                            log.info("Got result map: {}.", result);
                        }

                        if (null != toAssignList && !toAssignList.isEmpty()) {
                            String methodName = "taskDeleteByTaskId";
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("list", toAssignList.stream().map(sscItemTask -> {
                                Map<String, Object> mapItem = new HashMap<>();
                                mapItem.put("taskId", sscItemTask.getKey());
                                mapItem.put("currentPersonId", sscItemTask.getValue());
                                mapItem.put("operatorId", operatorId);
                                return mapItem;
                            }).collect(Collectors.toList()));
                            log.info("Got request methodName: {} and params: {}.", methodName, paramMap);
                            Map<String, String> result =
                                (Map<String, String>)HRMServiceHelper.invokeBizService(SSC_CLOUD_ID, SSC_APP_ID, SSC_SERVICE_NAME, methodName, new Object[] {paramMap});
                            log.info("Got result map: {}.", result);

                        }
                    } else {
                        // Consent and reject complete only this instance's forced-assignment task,
                        // naming the acting user as the current person.
                        final String methodName = "taskApproveByComplete";
                        final Map<String, Object> item = new HashMap<>();
                        item.put("taskId", sscTaskId);
                        item.put("currentPersonId", userIdLocal);
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("list", Lists.newArrayList(item));
                        log.info("Got request methodName: {} and params: {}.", methodName, paramMap);
                        Map<String, String> result =
                            (Map<String, String>)HRMServiceHelper.invokeBizService(SSC_CLOUD_ID, SSC_APP_ID, SSC_SERVICE_NAME, methodName, new Object[] {paramMap});
                        log.info("Got result map: {}.", result);
                    }

                    // After the forced-assignment call the workflow task is completed too, or its
                    // comment rewritten when missing, exactly as in the plain workflow path.
                    final TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(taskId);
                    log.info("find taskInfo1 ? {} ,actInsId is {},taskId is {}, flowParam: {}.", taskInfo, actInsId, taskId, flowParam);
                    if (null != taskInfo) {
                        WorkflowServiceHelper.completeTask(taskId, userIdLocal, decOptionNumber, auditMessage, variables);
                    } else {
                        // 工作流任务已不存在时，替换该任务的审批意见
                        HRBaseServiceHelper commentHelper = new HRBaseServiceHelper("wf_hicomment");
                        QFilter[] qFilters = {new QFilter("taskid", "=", taskId)};
                        DynamicObject item = commentHelper.queryOne("activityname", qFilters);
                        if (null != item) {
                            commentHelper.deleteByFilter(qFilters);
                            Comment comment = WorkflowServiceHelper.createNewComment();
                            comment.setType("comment");
                            comment.setUserId(userIdLocal);
                            comment.setTime(TimeServiceHelper.now());
                            comment.setActivityName(item.getLocaleString("activityname"));
                            comment.setResultName(DEC_OPTION_NUMBER_MAPPING.get(decOptionNumber).getName());
                            comment.setAssignee(getAssignee(userIdLocal));
                            comment.setTaskId(taskId);
                            comment.setDecisionType("approve");
                            WorkflowServiceHelper.addComment(comment);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Every failure on any path, including remote or workflow exceptions, surfaces to
            // callers as a KDException with error code "4".
            log.error("Got exception when drive task center or workflow.", ex);
            throw new KDException(ex,
                new ErrorCode("4", ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
        }
    }

    /**
     * Plain reject does not send the rejection back to the node (rejectBackToNode false).
     */
    public static OperationResult reject(Long activityInsId, Long userId, String auditMessage) {
        return reject(activityInsId, userId, auditMessage, false);
    }

    @ExcludeFromJacocoGeneratedReport
    public static OperationResult reject(Long activityInsId, Long userId, String auditMessage, boolean rejectBackToNode) {
        DynamicObject taskInsInfo =
            getActivityInsById("actscheme,activity,handlers,taskstatus,handletime,wfprocessinsid,wfnode,globaltaskid", activityInsId);
        // Returns early carrying the error info when the instance is missing or the current user
        // is not a handler.
        OperationResult result = basicCheck(Boolean.TRUE, taskInsInfo, activityInsId);
        if (result.getAllErrorInfo().size() > 0) {
            return result;
        }
        String preTaskstatus = taskInsInfo.getString("taskstatus");
        long activitySchemeId = taskInsInfo.getLong("actscheme.id");
        long activityId = taskInsInfo.getLong("activity.id");
        Integer flowParam = getFlowParam(activitySchemeId, activityId);
        if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
            //强流程，处理人相关基本检查，状态检查等
            if (!ActivityCommonUtil.canRejectStatus(taskInsInfo)) {
                result.addErrorInfo(new OperateErrorInfo(
                    ResManager.loadKDString("仅允许驳回运行中的任务。", "ActivityInsServiceHelper_1", HRCS_BUSINESS),
                    ErrorLevel.Error, activityInsId));
                result.setSuccess(false);
                return result;
            }
            // Sets status "30", stamps handletime and replaces the handlers with the current user,
            // all in memory until the save below.
            constructTaskInfo(taskInsInfo, "30");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "REJECT", userId,
                    auditMessage, null);
            // The local save and node log run first inside the required transaction; the workflow
            // step then runs with the transaction suspended, and a task-center failure inside it
            // marks this transaction for rollback.
            try (TXHandle txHandle = TX.required()) {
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "30",
                        WorkflowEventEnum.REJECT.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
                } catch (Exception exception) {
                    log.error("Got error when reject task.", exception);
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
                try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                    try {
                        rejectWorkFlowTask(txHandle, activityInsId, userId, auditMessage, rejectBackToNode);
                    } catch (Exception exception) {
                        log.error("Got error when reject workflow task.", exception);
                        throw new KDException(exception, new ErrorCode("4",
                            ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
                    }
                }
            }
        } else if (ActivityConstants.FLOW_BY_ACTIVATE.equals(flowParam)) {
            //自由流程，无需状态检查
            constructTaskInfo(taskInsInfo, "30");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "REJECT", userId,
                    auditMessage, null);
            //事务，保存，单据状态等
            try (TXHandle txHandle = TX.required()) {
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "30",
                        WorkflowEventEnum.REJECT.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
                } catch (Exception exception) {
                    log.error("Got error when reject task2.", exception);
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
            }
        } else {
            throw new KDBizException(ActivityErrorCode.analyzeSchemeFlowParamError(flowParam));
        }
        return result;
    }

    @ExcludeFromJacocoGeneratedReport
    public static OperationResult terminate(Long activityInsId, Long userId, String auditMessage) {
        DynamicObject taskInsInfo =
            getActivityInsById("actscheme,activity,handlers,taskstatus,handletime,wfprocessinsid,wfnode", activityInsId);
        OperationResult result = basicCheck(Boolean.FALSE, taskInsInfo, activityInsId);
        if (result.getAllErrorInfo().size() > 0) {
            return result;
        }
        String preTaskstatus = taskInsInfo.getString("taskstatus");
        Integer flowParam = getFlowParam(taskInsInfo.getLong("actscheme.id"), taskInsInfo.getLong("activity.id"));
        if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
            //强流程，状态检查
            if (!ActivityCommonUtil.canConsentOrTerminateStatus(taskInsInfo)) {
                result.addErrorInfo(new OperateErrorInfo(
                    ResManager.loadKDString("仅允许终止运行中的任务。", "ActivityInsServiceHelper_2", HRCS_BUSINESS),
                    ErrorLevel.Error, activityInsId));
                result.setSuccess(false);
                return result;
            }
            // Terminate writes status "50" and a TERMINATE record.
            constructTaskInfo(taskInsInfo, "50");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "TERMINATE", userId,
                    auditMessage, null);
            try (TXHandle txHandle = TX.required()) {
                try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                    try {
                        terminateWorkFlowTask(txHandle, activityInsId, userId, auditMessage);
                    } catch (Exception exception) {
                        log.error("Got error when terminate workflow task.", exception);
                        throw new KDException(exception, new ErrorCode("4",
                            ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
                    }
                }
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "50",
                        WorkflowEventEnum.TERMINATE.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));

                } catch (Exception exception) {
                    log.error("Got error when terminate task.", exception);
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
            }
        } else if (ActivityConstants.FLOW_BY_ACTIVATE.equals(flowParam)) {
            //自由流程，无需状态检查
            constructTaskInfo(taskInsInfo, "50");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "TERMINATE", userId,
                    auditMessage, null);
            try (TXHandle txHandle = TX.required()) {
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "50",
                        WorkflowEventEnum.TERMINATE.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));

                } catch (Exception exception) {
                    log.error("Got error when terminate task2.", exception);
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
            }
        } else {
            throw new KDBizException(ActivityErrorCode.analyzeSchemeFlowParamError(flowParam));
        }
        return result;
    }

    /**
     * Consents to an instance. Whether the handler check applies is read from the scheme entry's
     * checkhandler flag, so the instance must be loaded and null-checked before the scheme can be
     * reached. Both flow types save status "40" and then drive the workflow; only FLOW_BY_HANDLE
     * checks the status first.
     */
    public static OperationResult consent(Long activityInsId, Long userId, String auditMessage) {
        DynamicObject taskInsInfo =
            getActivityInsById("actscheme,activity,handlers,taskstatus,handletime,wfprocessinsid,wfnode", activityInsId);
        // The null check must come first, because the scheme below is read from the
        // instance.
        OperationResult result = checkNull(taskInsInfo, activityInsId);
        if (result.getAllErrorInfo().size() > 0) {
            return result;
        }
        DynamicObject activityScheme = taskInsInfo.getDynamicObject("actscheme");
        // Looks the scheme up again by number, version and activity to read the first entry's
        // first actinfo row; checkhandler "1" enables the handler check, and any other value skips
        // it.
        DynamicObject tempActivityScheme =
            ActivitySchemeServiceHelper
                .getByNumberAndVersionAndActivityId("actschemeentry.checkhandler", activityScheme.getString("number"),
                    activityScheme.getString("version"), taskInsInfo.getLong("activity.id"));
        boolean checkHandler = HRStringUtils.equals("1",
            tempActivityScheme.getDynamicObjectCollection("actschemeentry").get(0)
                .getDynamicObjectCollection("actinfo").get(0).getString("checkhandler"));
        // basicCheck repeats the null check harmlessly and adds the handler check only when the
        // flag was "1".
        result = basicCheck(checkHandler, taskInsInfo, activityInsId);
        if (result.getAllErrorInfo().size() > 0) {
            return result;
        }
        String preTaskstatus = taskInsInfo.getString("taskstatus");
        Integer flowParam = getFlowParam(taskInsInfo.getLong("actscheme.id"), taskInsInfo.getLong("activity.id"));
        if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
            //强流程，状态检查
            if (!ActivityCommonUtil.canConsentOrTerminateStatus(taskInsInfo)) {
                result.addErrorInfo(new OperateErrorInfo(
                    ResManager.loadKDString("仅允许处理运行中的任务。", "ActivityInsServiceHelper_3", HRCS_BUSINESS),
                    ErrorLevel.Error, activityInsId));
                result.setSuccess(false);
                return result;
            }
            // Consent writes status "40" with a CONSENT record and a CONSENT node log.
            constructTaskInfo(taskInsInfo, "40");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "CONSENT", userId,
                    auditMessage, null);
            //事务，保存，单据状态等
            try (TXHandle txHandle = TX.required()) {
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "40",
                        WorkflowEventEnum.CONSENT.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
                } catch (Exception exception) {
                    log.error("Got error when consent task.", exception);
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
                try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                    try {
                        consentWorkFlowTask(txHandle, activityInsId, userId, auditMessage);
                    } catch (Exception exception) {
                        log.error("Got error when consent workflow task.", exception);
                        throw new KDException(exception, new ErrorCode("4",
                            ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
                    }
                }
            }
        } else if (ActivityConstants.FLOW_BY_ACTIVATE.equals(flowParam)) {
            //自由流程，无需状态检查
            constructTaskInfo(taskInsInfo, "40");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "CONSENT", userId,
                    auditMessage, null);
            //事务，保存，单据状态等
            try (TXHandle txHandle = TX.required()) {
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "40",
                        WorkflowEventEnum.CONSENT.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
                } catch (Exception exception) {
                    log.error("Got error when consent task2.", exception);
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
                // Unlike reject and terminate, free-flow consent still completes the workflow task
                // after the local save.
                try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                    try {
                        consentWorkFlowTask(txHandle, activityInsId, userId, auditMessage);
                    } catch (Exception exception) {
                        log.error("Got error when consent workflow task2.", exception);
                        throw new KDException(exception, new ErrorCode("4",
                            ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
                    }
                }
            }
        } else {
            throw new KDBizException(ActivityErrorCode.analyzeSchemeFlowParamError(flowParam));
        }
        return result;
    }

    /**
     * Replaces every handler with exactly one entry for the logged-in user; the user object is an
     * empty bos_user shell carrying only the id, enough for the save to reference it.
     */
    private static void constructHandler(DynamicObjectCollection handlerColl) {
        DynamicObjectType dynamicObjectType = handlerColl.getDynamicObjectType();
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        handlerColl.clear();
        DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
        DynamicObject handlerUsers = insHelper.generateEmptyDynamicObject("bos_user");
        handlerUsers.set("id", RequestContext.get().getCurrUserId());
        mulBasedataDy.set("fbasedataid", handlerUsers);
        handlerColl.add(mulBasedataDy);
    }

    /**
     * 修改状态及处理人
     */
    private static void constructTaskInfo(DynamicObject taskInsInfo, String taskStatus) {
        taskInsInfo.set("taskstatus", taskStatus);
        taskInsInfo.set("handletime", TimeServiceHelper.now());
        DynamicObjectCollection handlerColl = taskInsInfo.getDynamicObjectCollection("handlers");
        constructHandler(handlerColl);
    }

    /**
     * 基本的权限检查用于任务状态变更操作：终止、驳回、同意
     */
    private static OperationResult basicCheck(boolean checkHandler, DynamicObject taskInsInfo, Long activityInsId) {
        OperationResult result = checkNull(taskInsInfo, activityInsId);
        if (taskInsInfo == null) {
            return result;
        }
        if (checkHandler) {
            //处理人检查：检查当前登录人是否是处理人
            if (!validateCanHandleByCurUser(taskInsInfo)) {
                result.addErrorInfo(new OperateErrorInfo(
                    ResManager.loadKDString("非当前活动处理人不允许进行此项操作。", "ActivityInsServiceHelper_5", HRCS_BUSINESS),
                    ErrorLevel.Error, activityInsId));
                result.setSuccess(false);
                return result;
            }
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * 基本的空值检查
     */
    @ExcludeFromJacocoGeneratedReport
    private static OperationResult checkNull(DynamicObject taskInsInfo, Long activityInsId) {
        OperationResult result = new OperationResult();
        if (taskInsInfo == null) {
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("活动实例不存在。", "ActivityInsServiceHelper_4", HRCS_BUSINESS),
                ErrorLevel.Error, activityInsId));
            result.setSuccess(false);
            return result;
        }
        return result;
    }

    /**
     * 基本的权限检查用于任务状态变更操作：撤回
     */
    @ExcludeFromJacocoGeneratedReport
    private static OperationResult revocationBasicCheck(boolean checkHandler, DynamicObject taskInsInfo,
                                                        Long activityInsId, OperationResult result) {
        if (taskInsInfo == null) {
            //活动实例不存在
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("活动实例不存在。", "ActivityInsServiceHelper_4", HRCS_BUSINESS),
                ErrorLevel.Error, activityInsId));
            return result;
        }
        if (checkHandler) {
            //处理人检查：检查当前登录人是否是处理人
            if (!validateCanHandleByCurUser(taskInsInfo)) {
                result.addErrorInfo(new OperateErrorInfo(
                    ResManager.loadKDString("非当前活动处理人不允许进行此项操作。", "ActivityInsServiceHelper_5", HRCS_BUSINESS),
                    ErrorLevel.Error, activityInsId));
                return result;
            }
        }
        return result;
    }

    /**
     * A null or empty selector falls back to the full default field list; returns null when no
     * instance has that id.
     */
    public static DynamicObject getActivityInsById(String selectProperties, Long activityInsId) {
        String selector = PROPERTIES_INS;
        if (HRStringUtils.isNotEmpty(selectProperties)) {
            selector = selectProperties;
        }
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        return insHelper.queryOne(selector, new QFilter[] {new QFilter("id", "=", activityInsId)});
    }


    /**
     * Same selector rule as getActivityInsById, returning every instance whose id is in the set.
     */
    public static DynamicObject[] getActivityInsByIds(String selectProperties, Set<Long> activityInsIds) {
        String selector = PROPERTIES_INS;
        if (HRStringUtils.isNotEmpty(selectProperties)) {
            selector = selectProperties;
        }
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        return insHelper.query(selector, new QFilter[] {new QFilter("id", "in", activityInsIds)});
    }

    /**
     * True as soon as one handler entry's user id equals the logged-in user; entries with no user
     * or no id are skipped, and an empty handler list gives false.
     */
    public static boolean validateCanHandleByCurUser(DynamicObject taskInsInfo) {
        DynamicObjectCollection handlerColl = taskInsInfo.getDynamicObjectCollection("handlers");
        Long curUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject handlerEntry : handlerColl) {
            if (handlerEntry.get("fbasedataid") != null && ((DynamicObject)handlerEntry.get("fbasedataid")).getPkValue() != null) {
                Long dbHandlerId = (Long)((DynamicObject)handlerEntry.get("fbasedataid")).getPkValue();
                if (curUserId.compareTo(dbHandlerId) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates one activity instance for a workflow node. It resolves the scheme and the task
     * switch, fills the business-bill, workflow and scheme fields, and derives status and handlers
     * from the participants. It then refuses a duplicate of an open instance, allocates an id and
     * saves the instance with a CREATE assignment record.
     */
    public static OperationResult generateActivityTask(String nodeId, Long bizBillCreatorId, String bizBillId, String bizNum, String bizKey,
                                                       String bindBizBillId, String bindBizNum, String bindBizKey, String bindinglayoutid, Long wfProDefId,
                                                       Long wfProInsId, Long wfCurTaskId, String activitySchemeNumber,
                                                       String activitySchemeVersion, Long activityId, Long[] wfNodeParticipantIds) {
        DynamicObject actScheme = ActivitySchemeServiceHelper
            .getByNumberAndVersionAndActivityId("bizobj,actschemeentry.tasktheme,actschemeentry.activity", activitySchemeNumber,
                activitySchemeVersion, activityId);
        // The scheme may be absent for this number, version and activity; its id then stays null
        // and the method returns an unsuccessful result without saving.
        final Long schemeId = null != actScheme ? actScheme.getLong("id") : null;
        final String taskSwitch = getTaskSwitch(schemeId, activityId, wfProDefId, nodeId);
        // Forced-assignment instances start with no participants, which setHandlersAndStatus turns
        // into status "10" with empty handlers.
        if (HRStringUtils.equals("3", taskSwitch)) {
            wfNodeParticipantIds = new Long[0];
        }
        DynamicObject actIns = BusinessDataServiceHelper.newDynamicObject(ENTITYNAME_INS);
        actIns.set("applier", bizBillCreatorId);
        actIns.set("bizbillid", bizBillId);
        actIns.set("biznum", bizNum);
        actIns.set("bizkey", bizKey);
        actIns.set("bindbizbillid", bindBizBillId);
        actIns.set("bindbiznum", bindBizNum);
        actIns.set("bindbizkey", bindBizKey);
        actIns.set("bindinglayoutid", bindinglayoutid);
        //处理任务处理人，如果处理人为空，则状态为待处理，反之为‘执行中’
        setHandlersAndStatus(actIns, wfNodeParticipantIds);
        actIns.set("createtime", TimeServiceHelper.now());
        actIns.set("wfcurtaskid", wfCurTaskId);
        actIns.set("wfprocessdefinitionid", wfProDefId);
        actIns.set("wfprocessinsid", wfProInsId);
        actIns.set("schemenumber", activitySchemeNumber);
        actIns.set("schemeversion", activitySchemeVersion);
        actIns.set("activity", activityId);
        actIns.set("wfnode", nodeId);
        // The stored theme text is derived from the scheme's tasktheme for this activity.
        actIns.set("actthemestr", ActivitySchemeServiceHelper.transformActivityTheme(actScheme, activityId));
        actIns.set("actscheme", schemeId);
        actIns.set("taskswitch", taskSwitch);
        // The duplicate check runs before an id is allocated, so a refused creation consumes no
        // id.
        OperationResult result =
            validateNotDupTask(activityId, schemeId, activitySchemeVersion, wfCurTaskId, bizBillId, bizKey, bindBizBillId);
        // A duplicate returns the check's result, whose error info points at the existing
        // instance.
        if (!result.isSuccess() && result.getAllErrorInfo().size() > 0) {
            result.setSuccess(false);
            return result;
        }
        // The id is generated up front because the assignment record must reference it in the same
        // save call.
        Long actInsId = ORM.create().genLongId(ENTITYNAME_INS);
        actIns.set("id", actInsId);
        // 生成创建分配记录
        String desc = ResManager.loadKDString("由工作流创建并自动分配给流程参与人。", "ActivityInsServiceHelper_6", HRCS_BUSINESS);
        DynamicObject recDyn = new HRBaseServiceHelper(ENTITYNAME_REC).generateEmptyDynamicObject();
        recDyn.set("description", desc);
        recDyn.set("assigntype", "CREATE");
        recDyn.set("activityins", actInsId);
        // With no scheme, the result from the passing duplicate check is flipped to unsuccessful
        // but gets no error info.
        if (null == schemeId) {
            result.setSuccess(false);
            return result;
        } else {
            return OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                new DynamicObject[] {actIns, recDyn}, OperateOption.create());
        }
    }

    /**
     * 根据待办处理人设置处理人及任务状态
     */
    private static void setHandlersAndStatus(DynamicObject actIns, Long[] wfNodeParticipantIds) {
        if (null != wfNodeParticipantIds && wfNodeParticipantIds.length > 0) {
            actIns.set("taskstatus", "20");
            HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
            DynamicObjectCollection dyColl = actIns.getDynamicObjectCollection("handlers");
            DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
            for (Long handlerId : wfNodeParticipantIds) {
                DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
                DynamicObject handlerUsers = insHelper.generateEmptyDynamicObject("bos_user");
                handlerUsers.set("id", handlerId);
                mulBasedataDy.set("fbasedataid", handlerUsers);
                dyColl.add(mulBasedataDy);
            }
        } else {
            actIns.set("taskstatus", "10");
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private static OperationResult validateNotDupTask(Long activityId, Long schemeId, String activitySchemeVersion, Long wfCurTaskId,
                                                      String bizBillId, String bizKey, String bindBizBillId) {
        OperationResult result = new OperationResult();
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        QFilter qfilter = new QFilter("activity", "=", activityId);
        qfilter.and(new QFilter("actscheme", "=", schemeId));
        qfilter.and(new QFilter("schemeversion", "=", activitySchemeVersion));
        qfilter.and(new QFilter("wfcurtaskid", "=", wfCurTaskId));
        qfilter.and(new QFilter("bizbillid", "=", bizBillId));
        qfilter.and(new QFilter("bizkey", "=", bizKey));
        qfilter.and(new QFilter("bindbizbillid", "=", bindBizBillId));
        QFilter statusFilter = new QFilter("taskstatus", "=", "10");
        statusFilter.or(new QFilter("taskstatus", "=", "20"));
        statusFilter.or(new QFilter("taskstatus", "=", "40"));
        qfilter.and(statusFilter);
        DynamicObject insInDB = insHelper.queryOne("id", qfilter);
        if (insInDB != null && insInDB.getPkValue() != null) {
            // The serialized filter is logged so the exact matching criteria can be reproduced.
            log.info(String.format("根据活动id、活动方案、业务单据id查询到有正在执行的活动实例，因此不重复生成,过滤条件为 ：%s", qfilter.toSerializedString()));
            result.setSuccess(false);
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("查询到对应单据已有活动正在进行中，不允许重复生成。", "ActivityInsServiceHelper_7", HRCS_BUSINESS),
                ErrorLevel.Error, insInDB.getPkValue()));
            return result;
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * Replaces all handlers of an instance with the given users and sets the status to "20". It
     * saves an ASSIGN record and node log, then, for FLOW_BY_HANDLE schemes with a bound workflow
     * task, pushes the new participants outward according to taskswitch.
     */
    public static OperationResult assignTask(Long activityInsId, List<Long> newHandlerId, String auditMessage) {
        OperationResult result = new OperationResult();
        DynamicObject actInsInfo = getActivityInsById("", activityInsId);
        if (actInsInfo == null) {
            //活动实例不存在
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("活动实例不存在。", "ActivityInsServiceHelper_4", HRCS_BUSINESS),
                ErrorLevel.Error, activityInsId));
            result.setSuccess(false);
            return result;
        }
        String preTaskstatus = actInsInfo.getString("taskstatus");
        // An empty handler list is rejected before any status check, so the instance is never left
        // without handlers by this method.
        if (newHandlerId == null || newHandlerId.size() == 0) {
            //待分配的处理人不能为空
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("待分配的处理人不能为空。", "ActivityInsServiceHelper_8", HRCS_BUSINESS),
                ErrorLevel.Error, activityInsId));
            result.setSuccess(false);
            return result;
        }
        // canAssignOrTransferStatus limits assignment to the statuses its error text names,
        // pending or in progress.
        if (!ActivityCommonUtil.canAssignOrTransferStatus(actInsInfo)) {
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("非“待处理”或“进行中”的活动不允许进行分配操作。", "ActivityInsServiceHelper_9", HRCS_BUSINESS),
                ErrorLevel.Error, activityInsId));
            result.setSuccess(false);
            return result;
        }
        //替换处理人，变更状态为已分配
        final Long curUserId = RequestContext.get().getCurrUserId();
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        DynamicObjectCollection dyColl = actInsInfo.getDynamicObjectCollection("handlers");
        // Clearing first means assignment replaces rather than adds: handlers [A, B] assigned [C]
        // become [C].
        dyColl.clear();
        for (Long handlerId : newHandlerId) {
            DynamicObject mulBasedataDy = new DynamicObject(dyColl.getDynamicObjectType());
            DynamicObject handlerUsers = insHelper.generateEmptyDynamicObject("bos_user");
            handlerUsers.set("id", handlerId);
            mulBasedataDy.set("fbasedataid", handlerUsers);
            dyColl.add(mulBasedataDy);
        }
        // Status becomes "20" whatever it was, so a status-10 instance moves to in progress once
        // handlers exist.
        actInsInfo.set("taskstatus", "20");
        //插入分配记录
        DynamicObject assignRec =
            ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "ASSIGN", curUserId,
                auditMessage, null);
        try (TXHandle txHandle = TX.required()) {
            try {
                result =
                    OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                        new DynamicObject[] {actInsInfo, assignRec}, OperateOption.create());
            } catch (Exception exception) {
                log.error("Got error when assign task.");
                throw new KDException(exception, new ErrorCode("5",
                    ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
            }

            // The node log records the transition from the status read before the change to "20".
            ActivityNodeLogServiceHelper.save(preTaskstatus, "20",
                WorkflowEventEnum.ASSIGN.name(), RequestContext.get().getCurrUserId(),
                actInsInfo.getLong("wfprocessinsid"), actInsInfo.getString("wfnode"));

            final long activitySchemeId = actInsInfo.getLong("actscheme.id");
            final long activityId = actInsInfo.getLong("activity.id");
            Integer flowParam = getFlowParam(activitySchemeId, activityId);
            // Only FLOW_BY_HANDLE schemes sync participants outward; free-flow assignment stays
            // local.
            if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
                //强流程，同步到工作流
                Long wfTaskID = actInsInfo.getLong("wfcurtaskid");
                final String taskSwitch = actInsInfo.getString("taskswitch");
                log.info("Task[{}] activitySchemeId:{}, activityId:{}, wfTaskId:{}, taskSwitch:{}.", activityInsId, activitySchemeId, activityId,
                    wfTaskID, taskSwitch);
                // A zero workflow task id means no workflow task is bound, so the outward sync is
                // skipped.
                if (wfTaskID != 0L) {
                    log.info("Assign task [{}] with handlers [{}].", wfTaskID, newHandlerId);
                    try {
                        try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                            if (HRStringUtils.equals("2", taskSwitch)) {
                                //使用任务中心处理待办
                                long globalTaskId = actInsInfo.getLong("globaltaskid");
                                log.info("Task[{}] globalTaskId:{}.", activityInsId, globalTaskId);
                                //更新待办参与人
                                UpdateParticipantParam updateParticipantParam = new UpdateParticipantParam();
                                updateParticipantParam.setTaskIds(Lists.newArrayList(globalTaskId));
                                updateParticipantParam.setParticipantIds(newHandlerId);
                                final BatchOperateResult operateResult = MessageCenterServiceHelper.updateParticipant(updateParticipantParam);
                                if (!operateResult.isSuccess()) {
                                    final String resultMessage =
                                        operateResult.getOperateResults().stream().map(OperateResult::getOperateMsg)
                                            .reduce((acc, it) -> acc + "\n" + it).orElse("-");
                                    log.info("Got error message: {} when drive task center with transfer task.", resultMessage);
                                    result.setSuccess(false);
                                    result.addErrorInfo(
                                        new OperateErrorInfo(resultMessage, ErrorLevel.Error, actInsInfo.getPkValue()));
                                    txHandle.markRollback();
                                }
                            } else if (HRStringUtils.equals("3", taskSwitch)) {
                                // 使用强分配处理待办
                                long sscTaskId = actInsInfo.getLong("ssctaskid");
                                log.info("Task[{}] sscTaskId:{}.", activityInsId, sscTaskId);
                            } else {
                                // The default path updates the workflow task's participants to the
                                // full new handler list.
                                WorkflowServiceHelper.updateTaskInfoAndParticipant(getWFTaskInfo(wfTaskID), newHandlerId);
                            }

                        }
                    } catch (Exception ex) {
                        log.error("Got error when assign workflow task", ex);
                        throw new KDException(ex, new ErrorCode("4",
                            ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
                    }
                }
            }
        }
        return result;
    }

    private static TaskInfo getWFTaskInfo(Long wfTaskId) {
        return WorkflowServiceHelper.findTaskById(wfTaskId);
    }

    /**
     * Moves the logged-in user's handler slot to another user. The caller must be a current
     * handler, and the target must not already be a handler. The instance and a TRANSFER record
     * naming the new user are saved, then the transfer is pushed to the task center or to the
     * workflow task.
     */
    public static OperationResult transferTask(Long activityInsId, Long newHandlerId, String auditMessage) {
        OperationResult result = new OperationResult();
        DynamicObject actInsInfo = getActivityInsById("", activityInsId);
        if (actInsInfo == null) {
            //活动实例不存在
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("活动实例不存在。", "ActivityInsServiceHelper_4", HRCS_BUSINESS),
                ErrorLevel.Error, activityInsId));
            result.setSuccess(false);
            return result;
        }
        if (!ActivityCommonUtil.canAssignOrTransferStatus(actInsInfo)) {
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("非“待处理”或“进行中”的活动不允许进行转交。", "ActivityInsServiceHelper_10", HRCS_BUSINESS),
                ErrorLevel.Error, activityInsId));
            result.setSuccess(false);
            return result;
        }
        DynamicObjectCollection handlerColl = actInsInfo.getDynamicObjectCollection("handlers");
        Long curUserId = RequestContext.get().getCurrUserId();
        boolean isCurrentHandler = false;
        DynamicObject transRecInfo = null;
        Set<Long> oriHandlerIDs = new HashSet<>(handlerColl.size());
        boolean isDupHandler = false;
        // One pass finds the caller's entry, rewrites it to the new user and builds the TRANSFER
        // record, and also flags duplicates. Example: handlers [A, B], caller A, target C gives
        // [C, B]; target B is refused because B is already a handler.
        for (int i = 0; i < handlerColl.size(); i++) {
            DynamicObject handlerEntry = handlerColl.get(i);
            if (handlerEntry.get("fbasedataid") != null && ((DynamicObject)handlerEntry.get("fbasedataid")).getPkValue() != null) {
                Long oriHandlerId = (Long)((DynamicObject)handlerEntry.get("fbasedataid")).getPkValue();
                // A user already seen earlier in the list also sets the duplicate flag, so a list
                // that already repeats a handler blocks every transfer.
                if (oriHandlerIDs.contains(oriHandlerId)) {
                    isDupHandler = true;
                }
                if (oriHandlerId.compareTo(newHandlerId) == 0) {
                    isDupHandler = true;
                }
                oriHandlerIDs.add(oriHandlerId);
                if (oriHandlerId.compareTo(curUserId) == 0) {
                    isCurrentHandler = true;
                    handlerEntry.set("fbasedataid", newHandlerId);
                    handlerColl.set(i, handlerEntry);
                    //插入转交记录
                    transRecInfo =
                        ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "TRANSFER", curUserId,
                            auditMessage, null);
                    DynamicObjectCollection curHandlerColl = transRecInfo.getDynamicObjectCollection("mulhandler");
                    DynamicObjectType curDyType = curHandlerColl.getDynamicObjectType();
                    DynamicObject curMulBasedataDy = new DynamicObject(curDyType);
                    curMulBasedataDy.set("fbasedataid", newHandlerId);
                    curHandlerColl.add(curMulBasedataDy);
                }
            }
        }
        // The not-a-handler error is returned before the duplicate check, so a non-handler never
        // sees the duplicate message.
        if (!isCurrentHandler) {
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("非当前活动处理人不允许进行转交。", "ActivityInsServiceHelper_11", HRCS_BUSINESS),
                ErrorLevel.Error, actInsInfo.getPkValue()));
            result.setSuccess(false);
            return result;
        }
        if (isDupHandler) {
            result.addErrorInfo(new OperateErrorInfo(
                ResManager.loadKDString("当前任务的处理人已为该人员，不允许转交。", "ActivityInsServiceHelper_12", HRCS_BUSINESS),
                ErrorLevel.Error, actInsInfo.getPkValue()));
            result.setSuccess(false);
        } else {
            try (TXHandle txHandle = TX.required()) {
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {actInsInfo, transRecInfo}, OperateOption.create());
                } catch (Exception exception) {
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
                final long activitySchemeId = actInsInfo.getLong("actscheme.id");
                final long activityId = actInsInfo.getLong("activity.id");
                getFlowParam(activitySchemeId, activityId);
                Long wfTaskId = actInsInfo.getLong("wfcurtaskid");
                // 转交意见
                ILocaleString transferOpinion = new LocaleString(auditMessage);
                final String taskSwitch = actInsInfo.getString("taskswitch");
                log.info("Task[{}] activitySchemeId:{}, activityId:{}, wfTaskId:{}, taskSwitch:{}.", activityInsId, activitySchemeId, activityId,
                    wfTaskId, taskSwitch);
                try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                    try {
                        // Task-center transfer subscribes the transferer; a failure is added to
                        // the result and marks the transaction for rollback, undoing the saved
                        // handler change.
                        if (HRStringUtils.equals("2", taskSwitch)) {
                            //使用任务中心处理待办
                            long globalTaskId = actInsInfo.getLong("globaltaskid");
                            log.info("Task[{}] globalTaskId:{}.", activityInsId, globalTaskId);
                            //调用待办转交
                            TransferOperationParam transferOperationParam = new TransferOperationParam();
                            transferOperationParam.setTaskIds(Lists.newArrayList(globalTaskId));
                            transferOperationParam.setOperaterId(RequestContext.get().getCurrUserId());
                            transferOperationParam.setTransfererId(newHandlerId);
                            transferOperationParam.setTransferOpinion(transferOpinion);
                            transferOperationParam.setTransferSubscribe(Boolean.TRUE);
                            final BatchOperateResult operateResult = MessageCenterServiceHelper.transferBizTask(transferOperationParam);
                            if (!operateResult.isSuccess()) {
                                final String resultMessage =
                                    operateResult.getOperateResults().stream().map(OperateResult::getOperateMsg)
                                        .reduce((acc, it) -> acc + "\n" + it).orElse("-");
                                log.info("Got error message: {} when drive task center with transfer task.", resultMessage);
                                result.setSuccess(false);
                                result.addErrorInfo(
                                    new OperateErrorInfo(resultMessage, ErrorLevel.Error, actInsInfo.getPkValue()));
                                txHandle.markRollback();
                            }
                        } else if (HRStringUtils.equals("3", taskSwitch)) {
                            // 使用强分配处理待办
                            long sscTaskId = actInsInfo.getLong("ssctaskid");
                            log.info("Task[{}] sscTaskId:{}.", activityInsId, sscTaskId);
                            final TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(wfTaskId);
                            log.info(MessageFormat.format("find taskInfo ? {0} ,actInsId is {1},taskId is {2}", taskInfo, activityInsId, wfTaskId));
                            if (taskInfo != null) {
                                WorkflowServiceHelper.taskTransfer(wfTaskId, newHandlerId, transferOpinion, Boolean.TRUE);
                            }
                        } else {
                            log.info("Ignore with taskSwitch: {}.", taskSwitch);
                            final TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(wfTaskId);
                            log.info(MessageFormat.format("find taskInfo ? {0} ,actInsId is {1},taskId is {2}", taskInfo, activityInsId, wfTaskId));
                            if (taskInfo != null) {
                                WorkflowServiceHelper.taskTransfer(wfTaskId, newHandlerId, transferOpinion, Boolean.TRUE);
                            }
                        }
                    } catch (Exception ex) {
                        log.error("Got exception when invoke global task or workflow.", ex);
                        throw new KDException(ex, new ErrorCode("4",
                            ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Binds an instance to its bound business bill and stores the outward task id. The bill id
     * must be a non-empty Long or String, otherwise KDBizException is thrown. A missing instance
     * is ignored. The id goes to globaltaskid for switch "2" or to ssctaskid for "3", chosen by
     * the argument rather than the stored taskswitch; any other switch stores no task id.
     */
    @ExcludeFromJacocoGeneratedReport
    public static void updateTaskBindBillInfo(Long taskId, String bindBizKey, Object bindBizBillId, String bindBizNum, String taskSwitch,
                                              Long taskIdValue) {
        if (ObjectUtils.isEmpty(bindBizBillId) || (!(bindBizBillId instanceof Long) && !(bindBizBillId instanceof String))) {
            throw new KDBizException(ActivityErrorCode.billCanNotBeNullOrThisTypeError());
        }
        Optional
            .ofNullable(getActivityInsById(
                "activity.bizobj.number,bindbizkey,bindbizbillid,bindbiznum,taskswitch,globaltaskid,ssctaskid", taskId))
            .ifPresent(taskInfo -> {
                String newBindBizKey = bindBizKey;
                // An empty bound biz key defaults to the number of the activity's business object.
                if (HRStringUtils.isEmpty(newBindBizKey)) {
                    newBindBizKey = taskInfo.getString("activity.bizobj.number");
                }
                taskInfo.set("bindbizkey", newBindBizKey);
                // The bound bill id is stored as text, so Long 5 and "5" store the same value.
                taskInfo.set("bindbizbillid", String.valueOf(bindBizBillId));
                taskInfo.set("bindbiznum", bindBizNum);
                if (HRStringUtils.equals("2", taskSwitch)) {
                    taskInfo.set("globaltaskid", taskIdValue);
                } else if (HRStringUtils.equals("3", taskSwitch)) {
                    taskInfo.set("ssctaskid", taskIdValue);
                }
                SaveServiceHelper.update(new DynamicObject[] {taskInfo});
            });
    }

    public static DynamicObject getActivitySchemeByBindBizBillId(Object bindBizBillId) {
        // Accepts only a non-empty Long or String and compares it as text; returns only the
        // actscheme field of one matching instance, or null when none matches.
        if (ObjectUtils.isEmpty(bindBizBillId) || (!(bindBizBillId instanceof Long) && !(bindBizBillId instanceof String))) {
            throw new KDBizException(ActivityErrorCode.billCanNotBeNullOrThisTypeError());
        }
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        return insHelper
            .queryOne("actscheme", new QFilter[] {new QFilter("bindbizbillid", "=", String.valueOf(bindBizBillId))});
    }

    /**
     * 根据主键查询业务对象，返回其实体标识
     * @param entityId 业务对象主键
     */
    public static String getBizKey(Object entityId) {
        // Returns the entity object's own id as a string when a row with that key exists,
        // otherwise null.
        return Optional
            .ofNullable(new HRBaseServiceHelper("bos_entityobject").queryOne("id", entityId))
            .map(it -> it.getString("id")).orElse(null);
    }

    public static DynamicObject getLatestActivityTask(Object bizBillId, Long activityId) {
        // The bill id must be a non-empty Long or String; the query sorts by createtime descending
        // and keeps one row, so the newest instance of that bill and activity wins, and null means
        // none.
        if (ObjectUtils.isEmpty(bizBillId) || (!(bizBillId instanceof Long) && !(bizBillId instanceof String))) {
            throw new KDBizException(ActivityErrorCode.billCanNotBeNullOrThisTypeError());
        }
        QFilter billFilter = new QFilter("bizbillid", "=", String.valueOf(bizBillId));
        QFilter actFilter = new QFilter("activity.id", "=", activityId);
        QFilter[] filters = {billFilter, actFilter};
        DynamicObjectCollection dyColl = QueryServiceHelper
            .query(ENTITYNAME_INS, PROPERTIES_INS, filters, "createtime desc", 1);
        return (dyColl.size() > 0) ? dyColl.get(0) : null;
    }

    /**
     * Runs the caller's single filter against instances, falling back to the default fields when
     * the selector is empty, and wraps the array into a collection.
     */
    public static DynamicObjectCollection getActivityTasks(String selectProperties, QFilter filters) {
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        String selector = getSelector(selectProperties);
        DynamicObject[] dyArr = insHelper.query(selector, new QFilter[] {filters});
        return arrToColl(dyArr);
    }

    /**
     * Finds instances whose handlers include the user, defaulting a null or zero id to the
     * logged-in user; a non-empty bizKey narrows by bill type, and unless isQueryAll only status
     * "20" rows are returned.
     */
    public static DynamicObjectCollection getActivityTasks(String selectProperties, String bizKey, Long userId, boolean isQueryAll) {
        if (userId == null || userId == 0L) {
            userId = RequestContext.get().getCurrUserId();
        }
        QFilter filter = new QFilter("handlers.fbasedataid", "in", userId);
        if (StringUtils.isNotEmpty(bizKey)) {
            filter.and(new QFilter("bizkey", "=", bizKey));
        }
        //default query
        if (!isQueryAll) {
            filter.and(new QFilter("taskstatus", "=", "20"));
        }
        QFilter[] filters = {filter};
        String selector = getSelector(selectProperties);
        DynamicObject[] dyArr = new HRBaseServiceHelper(ENTITYNAME_INS).query(selector, filters);
        return arrToColl(dyArr);
    }

    /**
     * Same as the previous overload with an extra optional bindbizkey filter; empty strings
     * disable each optional filter.
     */
    public static DynamicObjectCollection getActivityTasks(String selectProperties, String bizKey, String bindBizKey, Long userId,
                                                           boolean isQueryAll) {
        if (userId == null || userId == 0L) {
            userId = RequestContext.get().getCurrUserId();
        }
        QFilter filter = new QFilter("handlers.fbasedataid", "in", userId);
        if (StringUtils.isNotEmpty(bizKey)) {
            filter.and(new QFilter("bizkey", "=", bizKey));
        }
        if (StringUtils.isNotEmpty(bindBizKey)) {
            filter.and(new QFilter("bindbizkey", "=", bindBizKey));
        }
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        //default query
        if (!isQueryAll) {
            filter.and(new QFilter("taskstatus", "=", "20"));
        }
        QFilter[] filters = {filter};
        String selector = getSelector(selectProperties);
        DynamicObject[] dyArr = insHelper.query(selector, filters);
        return arrToColl(dyArr);
    }

    /**
     * Returns every instance the user handles, in any status, with the default fields.
     */
    public static DynamicObjectCollection getActivityTasksByUser(Long userId) {
        if (userId == null || userId == 0L) {
            userId = RequestContext.get().getCurrUserId();
        }
        QFilter billFilter = new QFilter("handlers.fbasedataid", "in", userId);
        QFilter[] filters = {billFilter};
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        DynamicObject[] dyArr = insHelper.query(PROPERTIES_INS, filters);
        return arrToColl(dyArr);
    }

    /**
     * Copies the query array into a fresh collection; an empty array gives an empty collection.
     */
    private static DynamicObjectCollection arrToColl(DynamicObject[] dynArr) {
        DynamicObjectCollection dyColl = new DynamicObjectCollection();
        dyColl.addAll(Arrays.asList(dynArr));
        return dyColl;
    }

    /**
     * Empty or null selection text falls back to the default field list.
     */
    private static String getSelector(String selectProperties) {
        String selector = PROPERTIES_INS;
        if (StringUtils.isNotEmpty(selectProperties)) {
            selector = selectProperties;
        }
        return selector;
    }

    /**
     * Reads flowparam from the scheme's task config for this activity; a missing config gives
     * null, which the state-changing methods reject with KDBizException.
     */
    public static Integer getFlowParam(Long activitySchemeId, Long activityId) {
        DynamicObject taskConfigInfo =
            ActivitySchemeServiceHelper.getTaskConfigByIdAndActivityId(activitySchemeId, activityId);
        return Optional.ofNullable(taskConfigInfo).map(it -> it.getInt("flowparam")).orElse(null);
    }

    /**
     * Resolves scheme and activity from the stored instance first; a missing instance also gives
     * null.
     */
    public static Integer getFlowParam(Long actInsId) {
        DynamicObject insInfo = getActivityInsById("", actInsId);
        return Optional.ofNullable(insInfo).map(it -> {
            Long activitySchemeId = it.getLong("actscheme.id");
            Long activityId = it.getLong("activity.id");

            return getFlowParam(activitySchemeId, activityId);
        }).orElse(null);
    }

    /**
     * Returns all instances of one business bill with the given or default fields; bill ids are
     * compared as text.
     */
    public static DynamicObject[] getActivityInsByBizId(String selectProperties, String bizBillId) {
        String selector = PROPERTIES_INS;
        if (HRStringUtils.isNotEmpty(selectProperties)) {
            selector = selectProperties;
        }
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        return insHelper.query(selector, new QFilter[] {new QFilter("bizbillid", "=", bizBillId)});
    }

    /**
     * Records an outcome on an activity exception row with the modify time and the logged-in user;
     * the row must exist, since its fields are set without a null check.
     */
    public static void updateExceptionStatus(String result, Long exceptionId) {
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_activityexception");
        DynamicObject exceptionInfo = helper
            .queryOne("id,result,modifytime,modifier", new QFilter[] {new QFilter("id", "=", exceptionId)});
        exceptionInfo.set("result", result);
        exceptionInfo.set("modifytime", new Date());
        exceptionInfo.set("modifier", RequestContext.get().getCurrUserId());
        helper.updateOne(exceptionInfo);
    }

    @ExcludeFromJacocoGeneratedReport
    public static OperationResult revocation(String bizBillId, Long userId, String auditMessage, OperationResult result) {
        ArrayList<DynamicObject> runningActInsByBillid = getRunningActInsByBillid(bizBillId);
        if (CollectionUtils.isEmpty(runningActInsByBillid)) {
            return result;
        }

        DynamicObject taskInsInfo = runningActInsByBillid.get(0);
        String preTaskstatus = taskInsInfo.getString("taskstatus");
        Long activityInsId = taskInsInfo.getLong("id");
        // Revocation performs only the null check, never a handler check, and errors go into the
        // caller's result.
        revocationBasicCheck(Boolean.FALSE, taskInsInfo, activityInsId, result);
        if (result.getAllErrorInfo().size() > 0) {
            return result;
        }
        Integer flowParam = getFlowParam(taskInsInfo.getLong("actscheme.id"), taskInsInfo.getLong("activity.id"));
        try (TXHandle txHandle = TX.required()) {
            // Strict flow revokes only the newest instance to status "70", after first abandoning
            // every instance of the bill and cancelling their outward tasks.
            if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
                //强流程，状态检查
                if (!ActivityCommonUtil.canConsentOrTerminateStatus(taskInsInfo)) {
                    result.addErrorInfo(new OperateErrorInfo(
                        ResManager.loadKDString("仅允许撤回运行中的任务。", "ActivityInsServiceHelper_15", HRCS_BUSINESS),
                        ErrorLevel.Error, activityInsId));
                    // The status refusal returns after the transaction was opened but before
                    // anything was written.
                    return result;
                }
                constructTaskInfo(taskInsInfo, "70");
                DynamicObject recInfo =
                    ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "REVOCATION", userId,
                        auditMessage, null);
                try {
                    abandonActivityIns(txHandle, taskInsInfo, userId);
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "70",
                        WorkflowEventEnum.REVOKE.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
                } catch (Exception exception) {
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
            } else if (ActivityConstants.FLOW_BY_ACTIVATE.equals(flowParam)) {
                //自由流程，毋需处理权限检查和状态检查
                //对单据下所有运行中的活动实例逐一修改状态并插入记录
                try {
                    // Free flow abandons once, then moves every running instance of the bill to
                    // "70", each with its own REVOCATION record; result keeps only the last save's
                    // outcome.
                    abandonActivityIns(txHandle, taskInsInfo, userId);
                } catch (Exception exception) {
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
                for (DynamicObject runningActIns : runningActInsByBillid) {
                    constructTaskInfo(runningActIns, "70");
                    DynamicObject recInfo =
                        ActivityRecConstructHelper.genRecInfoWithOutHandlers(runningActIns.getLong("id"),
                            "REVOCATION", userId, auditMessage, null);
                    try {
                        result =
                            OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                                new DynamicObject[] {runningActIns, recInfo}, OperateOption.create());
                    } catch (Exception exception) {
                        throw new KDException(exception, new ErrorCode("5",
                            ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                    }
                }

                // Only one node log is written, for the newest instance, even when several
                // instances were revoked.
                ActivityNodeLogServiceHelper.save(preTaskstatus, "70",
                    WorkflowEventEnum.REVOKE.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
            } else {
                throw new KDBizException(ActivityErrorCode.analyzeSchemeFlowParamError(flowParam));
            }
        }
        return result;
    }

    /**
     * Marks every instance of the bill as abandoned, in any status, and saves them within the
     * caller's transaction. It then deletes the task-center tasks and terminates or deletes the
     * forced-assignment tasks of those instances.
     */
    private static void abandonActivityIns(final TXHandle txHandle, final DynamicObject taskInsInfo, final Long userId) {
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        // 根据单据id查询该单据的全部活动实例
        final DynamicObject[] billActIns = insHelper.query("handlers,taskstatus,isabandon,globaltaskid,ssctaskid,taskswitch", new QFilter[] {
            new QFilter("bizbillid", "=", taskInsInfo.getString("bizbillid"))
        });
        for (DynamicObject actIns : billActIns) {
            // 标注活动实例为废弃
            actIns.set("isabandon", "1");
        }
        insHelper.update(billActIns);
        // 执行全局待办取消及强分配待办的工作项取消
        final Map<String, List<DynamicObject>> activityInsMap =
            Arrays.stream(billActIns).filter(it -> {
                final String taskSwitch = it.getString("taskswitch");
                return HRStringUtils.equals("2", taskSwitch) ||
                    HRStringUtils.equals("3", taskSwitch);
                }).collect(Collectors.groupingBy(it -> it.getString("taskswitch")));
        final List<DynamicObject> globalTaskActivityIns =
            activityInsMap.getOrDefault("2", new ArrayList<>());
        final List<DynamicObject> sscTaskActivityIns =
            activityInsMap.getOrDefault("3", new ArrayList<>());

        if (!globalTaskActivityIns.isEmpty()) {
            // Once any task-center instance exists, the ids to delete are the non-zero
            // globaltaskid values of every instance of the bill, deduplicated.
            List<Long> globalTaskIds =
                Arrays.stream(billActIns).map(it -> it.getLong("globaltaskid")).filter(it -> 0L != it).distinct().collect(Collectors.toList());
            // 调用待办删除接口
            DeleteOperationParam deleteOperationParam = new DeleteOperationParam();
            deleteOperationParam.setTaskIds(globalTaskIds);
            deleteOperationParam.setOperaterId(userId);
            final BatchOperateResult operateResult = MessageCenterServiceHelper.deleteBizTask(deleteOperationParam);
            if (!operateResult.isSuccess()) {
                final String resultMessage =
                    operateResult.getOperateResults().stream().map(OperateResult::getOperateMsg).reduce((acc, it) -> acc + "\n" + it)
                        .orElse("-");
                log.info("Got error message: {} when drive task center with delete task[{}].", resultMessage,
                    deleteOperationParam);
                // A failed deletion is logged and marks the caller's transaction for rollback,
                // which also undoes the abandon flags saved above.
                txHandle.markRollback();
            }
        }

        if (!sscTaskActivityIns.isEmpty()) {
            // Same status grouping as the terminate branch of completeWorkFlowTask: (ssctaskid,
            // person) pairs per status, with the first handler as person or the given user when
            // there are none.
            final Map<String, List<Pair<Long, Long>>> sscActivityInsMap = sscTaskActivityIns.stream()
                .collect(Collectors.toMap(it -> it.getString("taskstatus"), it -> {
                    long processPersonId = userId;
                    int handlersSize = it.getDynamicObjectCollection("handlers").size();
                    if (handlersSize > 0) {
                        processPersonId = (Long)((DynamicObject)it.getDynamicObjectCollection("handlers").get(0)
                            .get("fbasedataid")).getPkValue();
                    }
                    return Collections.singletonList(Pair.of(it.getLong("ssctaskid"), processPersonId));
                }, (it1, it2) -> ImmutableList.copyOf(Iterables.concat(it1, it2))));

            final long operatorId = RequestContext.get().getCurrUserId();
            List<Pair<Long, Long>> processingList =
                sscActivityInsMap.getOrDefault("20", new ArrayList<>());
            List<Pair<Long, Long>> toAssignList =
                sscActivityInsMap.getOrDefault("10", new ArrayList<>());

            // 在事务外调用强分配接口
            try (TXHandle taskTXHandle = TX.notSupported()) {
                // 调用强制分配接口：终止
                if (null != processingList && !processingList.isEmpty()) {
                    String methodName = "taskApproveByTerminate";
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("list", processingList.stream().map(sscItemTask -> {
                        Map<String, Object> mapItem = new HashMap<>();
                        mapItem.put("taskId", sscItemTask.getKey());
                        mapItem.put("currentPersonId", sscItemTask.getValue());
                        mapItem.put("operatorId", operatorId);
                        return mapItem;
                    }).collect(Collectors.toList()));
                    log.info("Got request methodName: {} and params: {}.", methodName, paramMap);
                    Map<String, String> result = (Map<String, String>)HRMServiceHelper.invokeBizService(SSC_CLOUD_ID, SSC_APP_ID, SSC_SERVICE_NAME,
                        methodName, new Object[] {paramMap});
                    log.info("Got result map: {}.", result);
                }

                // 调用强制分配接口：删除
                if (null != toAssignList && !toAssignList.isEmpty()) {
                    String methodName = "taskDeleteByTaskId";
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("list", toAssignList.stream().map(sscItemTask -> {
                        Map<String, Object> mapItem = new HashMap<>();
                        mapItem.put("taskId", sscItemTask.getKey());
                        mapItem.put("currentPersonId", sscItemTask.getValue());
                        mapItem.put("operatorId", operatorId);
                        return mapItem;
                    }).collect(Collectors.toList()));
                    log.info("Got request methodName: {} and params: {}.", methodName, paramMap);
                    Map<String, String> result =
                        (Map<String, String>)HRMServiceHelper.invokeBizService(SSC_CLOUD_ID, SSC_APP_ID, SSC_SERVICE_NAME, methodName, new Object[] {paramMap});
                    log.info("Got result map: {}.", result);

                }
            }
        }
    }

    /**
     * Returns the bill's instances in status "10" or "20", newest first by createtime, with the
     * fields revocation and abandonActivityIns need; an empty list means nothing is running.
     */
    public static ArrayList<DynamicObject> getRunningActInsByBillid(String bizbillid) {
        ArrayList<DynamicObject> actList = Lists.newArrayListWithCapacity(16);
        HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        final DynamicObject[] billActIns = insHelper.query(
            "actscheme,activity,handlers,taskstatus,handletime,bizbillid,isabandon,wfprocessinsid,wfnode",
            new QFilter[] {new QFilter("bizbillid", "=", bizbillid)}, "createtime desc");
        for (DynamicObject actIns : billActIns) {
            if ("20".equals(actIns.getString("taskstatus"))
                || "10".equals(actIns.getString("taskstatus"))) {
                actList.add(actIns);
            }
        }
        return actList;
    }

    /**
     * Rejects to a chosen workflow node with the same handler check, status check and status "30"
     * as reject. In strict flow the local save comes first and the workflow is then sent dynReject
     * with the target node id.
     */
    public static OperationResult rejectToNode(Long activityInsId, Long userId, String auditMessage, String nodeId, boolean rejectBackToNode) {
        DynamicObject taskInsInfo =
            getActivityInsById("actscheme,activity,handlers,taskstatus,handletime,wfprocessinsid,wfnode", activityInsId);
        OperationResult result = basicCheck(Boolean.TRUE, taskInsInfo, activityInsId);
        if (result.getAllErrorInfo().size() > 0) {
            return result;
        }
        String preTaskstatus = taskInsInfo.getString("taskstatus");
        Integer flowParam = getFlowParam(taskInsInfo.getLong("actscheme.id"), taskInsInfo.getLong("activity.id"));
        if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
            //强流程，处理人相关基本检查，状态检查等
            if (!ActivityCommonUtil.canRejectStatus(taskInsInfo)) {
                result.addErrorInfo(new OperateErrorInfo(
                    ResManager.loadKDString("仅允许驳回运行中的任务。", "ActivityInsServiceHelper_1", HRCS_BUSINESS),
                    ErrorLevel.Error, activityInsId));
                result.setSuccess(false);
                return result;
            }
            constructTaskInfo(taskInsInfo, "30");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "REJECT", userId,
                    auditMessage, null);
            try (TXHandle txHandle = TX.required()) {
                try {
                    result =
                        OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                    ActivityNodeLogServiceHelper.save(preTaskstatus, "30",
                        WorkflowEventEnum.REJECT.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
                } catch (Exception exception) {
                    throw new KDException(exception, new ErrorCode("5",
                        ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
                try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                    try {
                        rejectWorkFlowToNodeTask(txHandle, activityInsId, userId, auditMessage, rejectBackToNode, nodeId);
                    } catch (Exception exception) {
                        log.error("Got error when reject to node workflow task.", exception);
                        throw new KDException(exception, new ErrorCode("4",
                            ResManager.loadKDString("中台调用工作流失败", "ActivityInsServiceHelper_13", HRCS_BUSINESS)));
                    }
                }
            }
        } else if (ActivityConstants.FLOW_BY_ACTIVATE.equals(flowParam)) {
            //自由流程，无需状态检查
            constructTaskInfo(taskInsInfo, "30");
            DynamicObject recInfo =
                ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, "REJECT", userId,
                    auditMessage, null);
            //保存，单据状态等
            try {
                result =
                    OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                        new DynamicObject[] {taskInsInfo, recInfo}, OperateOption.create());
                ActivityNodeLogServiceHelper.save(preTaskstatus, "30",
                    WorkflowEventEnum.REJECT.name(), userId, taskInsInfo.getLong("wfprocessinsid"), taskInsInfo.getString("wfnode"));
            } catch (Exception exception) {
                throw new KDException(exception, new ErrorCode("5",
                    ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
            }
        } else {
            throw new KDBizException(ActivityErrorCode.analyzeSchemeFlowParamError(flowParam));
        }
        return result;
    }

    /**
     * 取用户名称及其主任职组织名称，组成审批人多语言名称
     */
    private static ILocaleString getAssignee(Long userId) {
        final HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
        // Only one user is ever put in the map, so the " | " joins below never trigger from this
        // caller.
        DynamicObject user = userHelper.queryOne("name", userId);
        Map<Long, ILocaleString> assignerMap = new HashMap<>();
        assignerMap.put(userId, user.getLocaleString("name"));
        List<Long> assignerIds = new ArrayList<>(assignerMap.keySet());
        List<Map<Long, Long>> userMainOrgList = UserServiceHelper.getUserMainOrgId(assignerIds);
        // Each returned map is read as user id to main org id, taking its first key and any value,
        // with 0 when the map has no value; duplicate user keys keep the first.
        Map<Long, Long> userMainOrgMap = userMainOrgList.stream()
            .collect(Collectors.toMap(it -> new ArrayList<>(it.keySet()).get(0), it -> new ArrayList<>(it.values()).stream().findAny().orElse(0L), (oldValue, newValue) -> oldValue));
        List<Long> mainOrgIdList = userMainOrgList.stream().flatMap(it -> it.values().stream()).distinct().collect(Collectors.toList());
        // Only organizations flagged as administrative are loaded, so a main org without that flag
        // yields no name and the user name alone.
        DynamicObject[] mainOrgItems = BusinessDataServiceHelper.load("bos_org", "name", new QFilter[] { new QFilter("fisadministrative", "=", "1"), new QFilter("id", "in", mainOrgIdList)
        });
        Map<Long, ILocaleString> mainOrgMap = Arrays.stream(mainOrgItems)
            .collect(Collectors.toMap(it -> it.getLong("id"), it -> it.getLocaleString("name"), (oldValue, newValue) -> oldValue));
        Map<String, String> mulLang = new HashMap<>();
        assignerMap.forEach((tempUserId, tempUserName) -> {
            Long tempMainOrgId = userMainOrgMap.get(tempUserId);
            ILocaleString mainOrgName = mainOrgMap.get(tempMainOrgId);
            if (null != tempMainOrgId && 0L != tempMainOrgId && null != mainOrgName) {
                // Iterates the org name's locales, so a locale with a user name but no org name
                // gets no entry on this branch.
                mainOrgName.forEach((localeId, mainOrgNameStr) -> mulLang.compute(localeId, (key, value) -> {
                    String newValue = "";
                    if (null != value && !"".equals(value)) {
                        newValue = value + " | ";
                    }
                    if (null != mainOrgNameStr && !"".equals(mainOrgNameStr.trim())) {
                        return newValue + tempUserName.get(key) + "  " + mainOrgNameStr;
                    } else {
                        return newValue + tempUserName.get(key);
                    }
                }));
            } else {
                tempUserName.forEach((localeId, tempUserNameStr) -> mulLang.compute(localeId, (key, value) -> {
                    if (null != value && !"".equals(value)) {
                        return value + " | " + tempUserNameStr;
                    }
                    return tempUserNameStr;
                }));
            }
        });
        return LocaleString.fromMap(mulLang);
    }


    /**
     * 返回待办配置的KV结构
     *
     * @param procDefId 流程定义id
     * @param currentNodeId 当前节点id
     * @return 获取任务SavedValue的map结构
     */
    public static Map<String, String> getTaskConfig(final Long procDefId, final String currentNodeId) {
        List<WFFlowElement> elements = WorkflowServiceHelper.getProcElementsByProcDefId(procDefId);
        log.info("Got {} element with procDefId: {}.", Optional.ofNullable(elements).map(List::size).orElseGet(() -> -1), procDefId);
        if (null == elements) {
            return null;
        }
        final Optional<WFExtendAttributeGroup> optionalWFExtendAttributeGroup = elements.stream()
            .filter(it -> "HRActivity".equalsIgnoreCase(it.getType()) && currentNodeId.equalsIgnoreCase(it.getId()))
            .findAny()
            .map(item -> (WFAuditTask)item).map(WFFlowNode::getExtAttrGroup).map(it -> it.get("hractivityconfig")).filter(WFExtendAttributeGroup::isGroupEnable);

        if (optionalWFExtendAttributeGroup.isPresent()) {
            WFExtendAttributeGroup group = optionalWFExtendAttributeGroup.get();
            if (null != group.getExtAttrValue() && null != group.getExtAttrValue().get("taskconfig")) {
                Map<String, String> map = SerializationUtils
                    .fromJsonString((String)group.getExtAttrValue().get("taskconfig"), Map.class);
                String saveValue = map.get("saveValue");
                // An all-digit saveValue such as "42" is treated as an id: the fsetting column of
                // the row with that fid replaces it, the last row read wins, and with no row the
                // digits are kept.
                if (Pattern.compile("[0-9]+").matcher(saveValue).matches()) {
                    // 是Id，则使用Id查询详细信息
                    try (final DataSet dataSet = DB
                        .queryDataSet(
                            "ActivityInsServiceHelper_t_hrcs_activitynodeconf_query",
                        new DBRoute("hmp"), "select fsetting from t_hrcs_activitynodeconf where fid = ?", new Object[] {
                            Long.parseLong(saveValue)
                        })) {
                        while (dataSet.hasNext()) {
                            saveValue = dataSet.next().getString(0);
                        }
                    }
                }
                log.info("Got saveValue: {} from workflow node ext config.", saveValue);
                return SerializationUtils.fromJsonString(saveValue, Map.class);
            } else {
                log.info("Can not find task config group from proDefId: {}, currentNodeId: {}.", procDefId, currentNodeId);
            }
        } else {
            log.info("Can not find element from proDefId: {}, currentNodeId: {}.", procDefId, currentNodeId);
        }
        return null;
    }

    private static String getTaskSwitch(final Long activitySchemeId, final Long activityId, final Long procDefId, final String currentNodeId) {
        log.info("getTaskSwitch params activitySchemeId: {}, activityId: {}, procDefId: {}, currentNodeId: {}.", activitySchemeId, activityId, procDefId, currentNodeId);
        String taskSwitch = "1";
        // 优先判断是否为全局待办
        final boolean inGlobalTask = inGlobalTask(activitySchemeId, activityId, new HashMap<>());
        if (inGlobalTask) {
            taskSwitch = "2";
        } else {
            final Map<String, String> taskConfig = getTaskConfig(procDefId, currentNodeId);
            if (null != taskConfig) {
                String taskValue = taskConfig.get("taskvalue");
                if (HRStringUtils.equals("2", taskValue) ||
                    HRStringUtils.equals("3", taskValue)) {
                    taskSwitch = taskValue;
                }
            }
        }
        return taskSwitch;
    }

    /**
     * Asks every registered IActivityTaskExtService for inTodo and returns true if any answers
     * true; no extension or no true answer gives false.
     */
    private static boolean inGlobalTask(final Long activitySchemeId, final Long activityId, final Map<String, Object> vars) {
        HRPluginProxy<IActivityTaskExtService> proxy = new HRPluginProxy<>(null, IActivityTaskExtService.class,
            "kd.hr.hbp.business.extpoint.activity.IActivityTaskExtService", null);
        return proxy.callReplace(extService -> extService.inTodo(activitySchemeId, activityId, vars)).stream()
            .filter(it -> it).findAny().orElse(false);
    }

    /**
     * Returns the id of an instance bound to that forced-assignment task, or 0 when none is bound.
     */
    public static Long getActivityInsIdBySSCTaskId(Long sscTaskId) {
        final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        return Optional.ofNullable(
                insHelper.queryOne("id", new QFilter[] {new QFilter("ssctaskid", "=", sscTaskId)}))
            .map(it -> it.getLong("id")).orElse(0L);
    }

    /**
     * Returns an instance to status "10" with no handlers, inside a required transaction; the node
     * log records the move from the previous status under the ASSIGN event by the logged-in user.
     * The instance must exist, since its fields are read without a null check.
     */
    public static void revert(final Long activityInsId) {
        // 重置为待分配状态，并清空处理人
        try (TXHandle txHandle = TX.required()) {
            final HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
            final DynamicObject actInsInfo = insHelper.queryOne("id,taskstatus,wfprocessinsid,wfnode,handlers", activityInsId);
            ActivityNodeLogServiceHelper.save(actInsInfo.getString("taskstatus"), "10",
                WorkflowEventEnum.ASSIGN.name(), RequestContext.get().getCurrUserId(),
                actInsInfo.getLong("wfprocessinsid"), actInsInfo.getString("wfnode"));
            actInsInfo.set("taskstatus", "10");
            actInsInfo.set("handlers", null);
            insHelper.updateOne(actInsInfo);
        }
    }
}
