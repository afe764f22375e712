/*
 * Runs batch consent, reject, terminate, assign and transfer operations on activity instances and
 * returns one OperationResult per batch. Each public method checks the ids one by one and records
 * a failure as an OperateErrorInfo rather than throwing. It updates the instances that pass,
 * builds a matching record object for each, and saves them together through the "save" operation
 * inside a TX.required transaction. External workflow or task-center calls run inside
 * TX.notSupported blocks, so they are not part of that transaction. Consent, reject and terminate
 * drive the workflow before saving, while assign and transfer save first and then drive only the
 * ids the save reports as successful. The collected errors are added to the result last.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.ActivityCommonUtil;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.ActivityRecConstructHelper;
import kd.hr.hrcs.bussiness.servicehelper.activity.util.WorkflowEventEnum;
import kd.hr.hrcs.common.constants.activity.ActivityConstants;

/**
 * 活动实例批处理服务
 */
public class ActivityInsBatchOperateHelper {

    private static final Log LOGGER = LogFactory.getLog(ActivityInsBatchOperateHelper.class);

    /**
     * Entity of the assignment and transfer records that batchAssignTask and batchTransferTask
     * build and save in the same array as the instances.
     */
    private static final String ENTITYNAME_REC = "hrcs_actassignrec";

    /**
     * Entity name given to every "save" call; record objects of other entities travel in the same
     * array.
     */
    private static final String ENTITYNAME_INS = "hrcs_activityins";

    /**
     * Resource project passed to each ResManager.loadKDString lookup for the error and tip texts
     * in this class.
     */
    private static final String HRCS_BUSINESS = "hrmp-hrcs-business";

    /**
     * 批量活动实例（任务）同意
     *
     * @param taskIdList   活动实例（任务） 主键list
     * @param userId       执行人id
     * @param auditMessage 备注
     * @return 操作结果
     */
    public static OperationResult batchConsentTask(List<Long> taskIdList, Long userId, String auditMessage) {
        // Consent accepts statuses "20" and "10" and writes "40" in both flow modes. The TRUE
        // handler check is only a starting value, because batchHandleTask reads the real flag from
        // each instance's scheme.
        String failTipStr = ResManager.loadKDString("仅允许处理运行中的任务。", "ActivityInsBatchOperateHelper_7", HRCS_BUSINESS);
        return batchHandleTask("CONSENT", taskIdList, userId, new String[]{"20", "10"}, "40", "40", failTipStr, auditMessage, Boolean.TRUE, WorkflowEventEnum.CONSENT);
    }

    /**
     * 批量活动实例（任务）拒绝
     *
     * @param taskIdList   活动实例（任务） 主键list
     * @param userId       执行人id
     * @param auditMessage 备注
     * @return 操作结果
     */
    public static OperationResult batchRejectTask(List<Long> taskIdList, Long userId, String auditMessage) {
        // Reject accepts only status "20", so an instance in "10" fails with this tip in handle
        // mode; handled instances get status "30".
        String failTipStr = ResManager.loadKDString("仅允许驳回运行中的任务。", "ActivityInsBatchOperateHelper_6", HRCS_BUSINESS);
        return batchHandleTask("REJECT", taskIdList, userId, new String[]{"20"}, "30", "30", failTipStr, auditMessage, Boolean.TRUE, WorkflowEventEnum.REJECT);
    }

    /**
     * 批量活动实例（任务）终止
     *
     * @param taskIdList   活动实例（任务） 主键list
     * @param userId       执行人id
     * @param auditMessage 备注
     * @return 操作结果
     */
    public static OperationResult batchTerminateTask(List<Long> taskIdList, Long userId, String auditMessage) {
        // Terminate accepts "20" and "10" and writes "50". Passing FALSE for checkHandler means
        // basicCheck does only the null check, so the caller does not need to be a current
        // handler.
        String failTipStr = ResManager.loadKDString("仅允许终止运行中的任务。", "ActivityInsBatchOperateHelper_5", HRCS_BUSINESS);
        return batchHandleTask("TERMINATE", taskIdList, userId, new String[]{"20", "10"}, "50", "50", failTipStr, auditMessage, Boolean.FALSE, WorkflowEventEnum.TERMINATE);
    }


    /**
     * Shared body of consent, reject and terminate. checkStatusStr and tipStr apply only when the
     * flow parameter is FLOW_BY_HANDLE; statusWithFlowByHandle or statusFlowByAct is written
     * depending on that parameter. A null taskIdList throws at the first size() call, and an empty
     * list returns a new OperationResult with nothing saved.
     */
    private static OperationResult batchHandleTask(String opStr, List<Long> taskIdList, Long userId, String[] checkStatusStr, String statusWithFlowByHandle, String statusFlowByAct, String tipStr, String auditMessage, boolean checkHandler, WorkflowEventEnum workflowEventEnum) {
        LOGGER.info("Got params with opStr:[{}], taskIdList:[{}].", opStr, taskIdList);
        OperationResult result = new OperationResult();
        List<OperateErrorInfo> errorInfoList = new ArrayList<>(taskIdList.size());
        List<DynamicObject> actAndRecInfoList = new ArrayList<>(taskIdList.size());
        // Node logs for all ids gather here and are saved in a single batch after the instance
        // save.
        final List<DynamicObject> nodeLogs = Lists.newArrayListWithCapacity(16);

        // 流程流转的活动实例数据
        Map<Long, DynamicObject> toDoWorkFlowInsMap = new HashMap<>(taskIdList.size());
        // 遍历检查
        for (Long activityInsId : taskIdList) {
            long start = System.currentTimeMillis();
            // Each id is loaded separately with only the listed fields; the later steps read no
            // other fields from this object.
            DynamicObject taskInsInfo = ActivityInsServiceHelper.getActivityInsById("actscheme,activity,handlers,taskstatus,handletime,bindbizbillid,bizbillid," +
                    "wfprocessinsid,wfnode", activityInsId);
            long end = System.currentTimeMillis();
            LOGGER.info("GetActivityInsById task: {} coast: {}.", activityInsId, end - start);
            // 检查空
            if (!checkNull(errorInfoList, taskInsInfo, activityInsId)) {
                LOGGER.info("Check null false with activity ins id: {}.", activityInsId);
                continue;
            }
            // For consent the handler check is read per instance: the scheme is found by number,
            // version and activity id, and "1" in checkhandler of the first actinfo row of the
            // first actschemeentry turns the check on. Empty entry or actinfo collections throw
            // here. Reassigning checkHandler is harmless across ids because it is recomputed for
            // each consent instance.
            if (HRStringUtils.equals(opStr, "CONSENT")) {
                // 特殊处理同意
                DynamicObject activityScheme = taskInsInfo.getDynamicObject("actscheme");
                DynamicObject tempActivityScheme = ActivitySchemeServiceHelper.getByNumberAndVersionAndActivityId("actschemeentry.checkhandler",
                        activityScheme.getString("number"), activityScheme.getString("version"), taskInsInfo.getLong("activity.id"));
                checkHandler = HRStringUtils.equals("1",
                        tempActivityScheme.getDynamicObjectCollection("actschemeentry").get(0).getDynamicObjectCollection("actinfo").get(0).getString("checkhandler"));
            }
            // 可操作人检查
            if (!basicCheck(checkHandler, errorInfoList, taskInsInfo, activityInsId)) {
                LOGGER.info("Check basic false with activity ins id: {}.", activityInsId);
                continue;
            }
            start = System.currentTimeMillis();
            // The flow parameter picks the branch: handle mode validates the status first,
            // activate mode skips the status check, and any other value, including null, is
            // reported as a parse error.
            Integer flowParam = ActivityInsServiceHelper.getFlowParam(taskInsInfo.getLong("actscheme.id"), taskInsInfo.getLong("activity.id"));
            end = System.currentTimeMillis();
            LOGGER.info("GetFlowParam: {} task: {} coast: {}.", flowParam, activityInsId, end - start);
            // A new helper is created on each iteration; it is used only to build this instance's
            // node log.
            HRBaseServiceHelper nodeLogHelper = new HRBaseServiceHelper("hrcs_activitynodelog");
            if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
                boolean statusCheckFlagSuccess = false;
                for (String checkStatus : checkStatusStr) {
                    // The raw taskstatus value is compared with String.equals, so it matches only
                    // when the stored value is a String equal to one of the allowed codes.
                    if (checkStatus.equals(taskInsInfo.get("taskstatus"))) {
                        statusCheckFlagSuccess = true;
                        break;
                    }
                }
                if (!statusCheckFlagSuccess) {
                    errorInfoList.add(getErrorInfo(tipStr, taskInsInfo, activityInsId));
                    LOGGER.info("Got failed message: {}.", errorInfoList);
                    continue;
                }

                // 活动节点日志
                ActivityNodeLogServiceHelper.constructNodeLog(nodeLogs,
                        nodeLogHelper,
                        taskInsInfo,
                        statusWithFlowByHandle,
                        workflowEventEnum,
                        userId == null ? RequestContext.get().getCurrUserId() : userId,
                        taskInsInfo.getLong("wfprocessinsid"),
                        taskInsInfo.getString("wfnode"));

                // Sets the new status and handle time, and replaces every handler with the current
                // request user, whatever userId was passed.
                constructTaskInfo(taskInsInfo, statusWithFlowByHandle);
                // Only ids put in this map are driven later, so an instance that failed a check
                // never reaches the workflow.
                toDoWorkFlowInsMap.put(activityInsId, taskInsInfo);
                // convertStatus returns opStr unchanged here because the three callers pass
                // non-empty strings such as "REJECT".
                DynamicObject recInfo = ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, convertStatus(opStr), userId, auditMessage,null);
                // Instance and record are added as a pair so the single save writes both.
                actAndRecInfoList.add(taskInsInfo);
                actAndRecInfoList.add(recInfo);
            } else if (ActivityConstants.FLOW_BY_ACTIVATE.equals(flowParam)) {
                // 活动节点日志
                ActivityNodeLogServiceHelper.constructNodeLog(nodeLogs,
                        nodeLogHelper,
                        taskInsInfo,
                        statusFlowByAct,
                        workflowEventEnum,
                        userId == null ? RequestContext.get().getCurrUserId() : userId,
                        taskInsInfo.getLong("wfprocessinsid"),
                        taskInsInfo.getString("wfnode"));

                constructTaskInfo(taskInsInfo,statusFlowByAct);
                toDoWorkFlowInsMap.put(activityInsId, taskInsInfo);
                DynamicObject recInfo = ActivityRecConstructHelper.genRecInfoWithOutHandlers(activityInsId, convertStatus(opStr), userId, auditMessage,null);
                actAndRecInfoList.add(taskInsInfo);
                actAndRecInfoList.add(recInfo);
            } else {
                errorInfoList.add(getErrorInfo(String.format(ResManager.loadKDString("流程流转参数解析错误，无法处理任务 ，流转参数：%s。",
                        "ActivityErrorCode_1", HRCS_BUSINESS), flowParam), taskInsInfo, activityInsId));
            }
        }
        LOGGER.info("Got last error info list: {}.", errorInfoList);
        LOGGER.info("Got actAndRecInfoList: {}, toDoWorkFlowInsMap: {}.", actAndRecInfoList.size(), toDoWorkFlowInsMap);

        // The save and the drive run only when at least one instance passed every check.
        if (actAndRecInfoList.size() > 0) {

            long start = System.currentTimeMillis();
            // 驱动工作流流转
            try (TXHandle txHandle = TX.required()) {
                // The drive walks taskIdList in the caller's order and skips ids missing from the
                // map, so the map decides which ids are driven and the list decides their order.
                for (Long successInsID : taskIdList) {
                    DynamicObject dyn = toDoWorkFlowInsMap.get(successInsID);
                    if (dyn == null) {
                        LOGGER.info("Ignore activity instance with id: {}.", successInsID);
                        continue;
                    }
                    // The flow parameter is looked up again here but is only logged; the operation
                    // type alone chooses the workflow call.
                    Integer flowParam = ActivityInsServiceHelper.getFlowParam(dyn.getLong("actscheme.id"), dyn.getLong("activity.id"));
                    LOGGER.info("Got process activity ins id: {}, flowParam: {} with activity id: {} and activity scheme id: {}.", successInsID, flowParam,
                            dyn.getLong("activity.id"), dyn.getLong("actscheme.id"));
                    // TX.notSupported suspends the outer transaction around the workflow call,
                    // while the outer handle is still passed to the service helper. The workflow
                    // is driven before the instances are saved.
                    try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                        if ("TERMINATE".equals(opStr)) {
                            start = System.currentTimeMillis();
                            ActivityInsServiceHelper.terminateWorkFlowTask(txHandle, successInsID, userId, auditMessage);
                            long end = System.currentTimeMillis();
                            LOGGER.info("TerminateWorkFlowTask task coast: {}.", end - start);
                        } else if ("REJECT".equals(opStr)) {
                            ActivityInsServiceHelper.rejectWorkFlowTask(txHandle, successInsID, userId, auditMessage, false);
                        } else if ("CONSENT".equals(opStr)) {
                            ActivityInsServiceHelper.consentWorkFlowTask(txHandle, successInsID, userId, auditMessage);
                        }
                    }
                }
                // Instances with their records are saved first, then the node logs. Any exception
                // becomes a KDException with code "5" that leaves the method, so the collected
                // error list is not returned in that case.
                try {
                    // 处理业务方面
                    result = OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                            actAndRecInfoList.toArray(new DynamicObject[0]), OperateOption.create());
                    ActivityNodeLogServiceHelper.batchSave(nodeLogs.toArray(new DynamicObject[0]));
                } catch (Exception e) {
                    throw new KDException(e, new ErrorCode("5", ResManager.loadKDString("中台修改任务状态失败", "ActivityInsServiceHelper_14", HRCS_BUSINESS)));
                }
            }
            long end = System.currentTimeMillis();
            LOGGER.info("SaveActivityIns task coast: {}.", end - start);
        }
        // When the save ran, its result replaces the fresh one, and the check failures are
        // appended to it here.
        for (OperateErrorInfo error : errorInfoList) {
            result.addErrorInfo(error);
        }
        return result;
    }

    /**
     * 转换为记录类型，为空时默认为分配
     * @param opStr 操作字符串
     */
    private static String convertStatus(String opStr) {
        if(StringUtils.isNotEmpty(opStr)){
            return opStr;
        }
        return "ASSIGN";
    }

    private static boolean basicCheck(boolean checkHandler, List<OperateErrorInfo> errorInfoList, DynamicObject taskInsInfo, Long activityInsId) {
        // 检查空
        if (!checkNull(errorInfoList, taskInsInfo, activityInsId)) {
            return false;
        }
        // 可操作人检测
        if (checkHandler && !ActivityInsServiceHelper.validateCanHandleByCurUser(taskInsInfo)) {
            errorInfoList.add(getErrorInfo(ResManager.loadKDString("非当前活动处理人不允许进行此项操作。",
                    "ActivityInsBatchOperateHelper_2", HRCS_BUSINESS), taskInsInfo, activityInsId));
            return false;
        }
        return true;
    }

    private static boolean checkNull(List<OperateErrorInfo> errorInfoList, DynamicObject taskInsInfo, Long activityInsId) {
        // 检查空
        if (taskInsInfo == null) {
            // With no instance loaded, getErrorInfo fills empty bill ids and uses the raw id as
            // the error's primary key.
            errorInfoList.add(getErrorInfo(ResManager.loadKDString("活动实例不存在。", "ActivityInsBatchOperateHelper_1", HRCS_BUSINESS), null, activityInsId));
            return false;
        }
        return true;
    }

    /**
     * Replaces all entries of the handlers collection with a single entry for the current request
     * user. A null collection ends in the NullPointerException from requireNonNull, so the
     * instance must carry a handlers collection.
     */
    private static void constructHandler(DynamicObjectCollection handlerColl) {
        DynamicObjectType dynamicObjectType = handlerColl == null ? new DynamicObjectType("handlers") : handlerColl.getDynamicObjectType();
        HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
        // 清空原有的handlers
        Objects.requireNonNull(handlerColl).clear();
        // 再从上下文中拿到处理人作为新的handler
        DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
        // The bos_user object carries only its id, which is enough for the multi-basedata entry to
        // reference the user.
        DynamicObject handlerUsers = insHelper.generateEmptyDynamicObject("bos_user");
        handlerUsers.set("id", RequestContext.get().getCurrUserId());
        mulBasedataDy.set("fbasedataid", handlerUsers);
        handlerColl.add(mulBasedataDy);
    }

    /**
     * Changes the loaded instance in place; the caller saves this same object later, so no copy is
     * made.
     */
    private static void constructTaskInfo(DynamicObject taskInsInfo, String taskStatus) {
        taskInsInfo.set("taskstatus", taskStatus);
        taskInsInfo.set("handletime", TimeServiceHelper.now());
        DynamicObjectCollection handlerColl = taskInsInfo.getDynamicObjectCollection("handlers");
        constructHandler(handlerColl);
    }

    /**
     * 批处理分配操作服务
     *
     * @param taskIdList        任务ID列表
     * @param destHandlerIdList 分配后的处理人ID列表
     * @param auditMessage      审核信息
     * @return 操作结果
     */
    public static OperationResult batchAssignTask(List<Long> taskIdList, List<Long> destHandlerIdList,
                                                  String auditMessage) {
        OperationResult result = new OperationResult();
        // 错误信息列表
        List<OperateErrorInfo> errorInfoList = new ArrayList<>(taskIdList.size());
        // 活动实例和活动记录DY构建
        List<DynamicObject> actAndRecInfoList = new ArrayList<>(taskIdList.size());
        // 流程流转的活动实例数据
        Map<Long, DynamicObject> toDoWorkFlowInsMap = new HashMap<>(taskIdList.size());
        final List<DynamicObject> nodeLogs = Lists.newArrayListWithCapacity(16);
        HRBaseServiceHelper nodeLogHelper = new HRBaseServiceHelper("hrcs_activitynodelog");

        // 遍历检查
        for (Long activityInsId : taskIdList) {
            DynamicObject actInsInfo = ActivityInsServiceHelper.getActivityInsById("", activityInsId);
            // 检查空
            if (actInsInfo == null) {
                errorInfoList.add(getErrorInfo(ResManager.loadKDString("活动实例不存在。", "ActivityInsServiceHelper_4", HRCS_BUSINESS), null, activityInsId));
                continue;
            }
            // 检查待分配的处理人是否为空
            if (destHandlerIdList == null || destHandlerIdList.size() == 0) {
                errorInfoList.add(getErrorInfo(ResManager.loadKDString("待分配的处理人不能为空。", "ActivityInsServiceHelper_8", HRCS_BUSINESS), actInsInfo, activityInsId));
                continue;
            }
            // 非可分配状态不能进行分配
            if (!ActivityCommonUtil.canAssignOrTransferStatus(actInsInfo)) {
                errorInfoList.add(getErrorInfo(ResManager.loadKDString("非“待处理”或“进行中”的活动不允许进行分配操作。",
                        "ActivityInsServiceHelper_9", HRCS_BUSINESS), actInsInfo, activityInsId));
                continue;
            }

            // 给活动实例重新设定处理人
            HRBaseServiceHelper insHelper = new HRBaseServiceHelper(ENTITYNAME_INS);
            // 将现有的handler先删掉
            DynamicObjectCollection dyColl = actInsInfo.getDynamicObjectCollection("handlers");
            // All old handlers are removed, and one entry per id in destHandlerIdList is added in
            // list order.
            dyColl.clear();
            for (Long handlerId : destHandlerIdList) {
                DynamicObject mulBasedataDy = new DynamicObject(dyColl.getDynamicObjectType());
                DynamicObject handlerUsers = insHelper.generateEmptyDynamicObject("bos_user");
                handlerUsers.set("id", handlerId);
                mulBasedataDy.set("fbasedataid", handlerUsers);
                dyColl.add(mulBasedataDy);
            }
            // 状态统一改为"20"，状态有变化时记录节点日志
            if (!"20".equals(actInsInfo.getString("taskstatus"))) {
                // 活动节点日志
                ActivityNodeLogServiceHelper.constructNodeLog(nodeLogs,
                        nodeLogHelper,
                        actInsInfo,
                        "20",
                        WorkflowEventEnum.ASSIGN,
                        RequestContext.get().getCurrUserId(),
                        actInsInfo.getLong("wfprocessinsid"),
                        actInsInfo.getString("wfnode"));
            }
            actInsInfo.set("taskstatus", "20");
            // 构建分配记录
            DynamicObject assignRec = BusinessDataServiceHelper.newDynamicObject(ENTITYNAME_REC);
            assignRec.set("assigntype", "ASSIGN");
            assignRec.set("creator", RequestContext.get().getCurrUserId());
            assignRec.set("createtime", TimeServiceHelper.now());
            assignRec.set("activityins", activityInsId);
            assignRec.set("auditmessage", auditMessage);
            actAndRecInfoList.add(actInsInfo);
            actAndRecInfoList.add(assignRec);
            toDoWorkFlowInsMap.put(activityInsId, actInsInfo);
        }
        // 驱动工作流流转
        try (TXHandle txHandle = TX.required()) {
            // If no instance passed, the result keeps no success ids, so the drive loop below does
            // nothing; the node-log batch save is still called.
            if (actAndRecInfoList.size() > 0) {
                // 处理业务方面
                result = OperationServiceHelper.executeOperate("save", ENTITYNAME_INS,
                        actAndRecInfoList.toArray(new DynamicObject[0]), OperateOption.create());

            }
            ActivityNodeLogServiceHelper.batchSave(nodeLogs.toArray(new DynamicObject[0]));

            // 处理中台方面
            for (Object successId : result.getSuccessPkIds()) {
                Long sId = (Long) successId;
                DynamicObject sDyn = toDoWorkFlowInsMap.get(sId);
                long activitySchemeId = sDyn.getLong("actscheme.id");
                long activityId = sDyn.getLong("activity.id");
                Integer flowParam = ActivityInsServiceHelper.getFlowParam(activitySchemeId, activityId);
                // Only handle-mode instances change external participants; the flow parameter is
                // fetched again per saved id.
                if (ActivityConstants.FLOW_BY_HANDLE.equals(flowParam)) {
                    long wfTaskId = sDyn.getLong("wfcurtaskid");
                    String taskSwitch = sDyn.getString("taskswitch");
                    LOGGER.info("Task[{}] activitySchemeId:{}, activityId:{}, wfTaskId:{}, taskSwitch:{}.", sId, activitySchemeId, activityId, wfTaskId, taskSwitch);
                    try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                        // Task switch "2" sends the whole destHandlerIdList as the new
                        // participants of the global task, with the current request user as
                        // operator.
                        if (HRStringUtils.equals("2", taskSwitch)) {
                            //任务中心任务，利用任务中心更新参与人
                            long globalTaskId = sDyn.getLong("globaltaskid");
                            LOGGER.info("Task[{}] globalTaskId:{}.", sId, globalTaskId);
                            UpdateParticipantParam updateParticipantParam = new UpdateParticipantParam();
                            updateParticipantParam.setTaskIds(Lists.newArrayList(globalTaskId));
                            updateParticipantParam.setParticipantIds(destHandlerIdList);
                            updateParticipantParam.setOperaterId(RequestContext.get().getCurrUserId());
                            BatchOperateResult operateResult = MessageCenterServiceHelper.updateParticipant(updateParticipantParam);
                            if(!operateResult.isSuccess()){
                                // Example: messages "a" and "b" are joined as "a\nb"; with no
                                // operate results the message is "-".
                                String resultMessage = operateResult.getOperateResults().stream()
                                        .map(OperateResult::getOperateMsg)
                                        .reduce((acc,it)->{
                                            return acc+"\n"+it;
                                        }).orElse("-");
                                LOGGER.info("Got error message: {} when drive task center with transfer task.",resultMessage);
                                result.setSuccess(false);
                                result.addErrorInfo(new OperateErrorInfo(resultMessage, ErrorLevel.Error, sDyn.getPkValue()));
                                // This discards the saves for the whole batch, not just this id, so
                                // no id is reported saved and later ids are not driven. Participant
                                // updates already made outside the transaction for earlier ids stay
                                // in place.
                                txHandle.markRollback();
                                result.getSuccessPkIds().clear();
                                break;
                            }
                        } else if (HRStringUtils.equals("3", taskSwitch)) {
                            //审批中心任务，仅记录日志
                            long sscTaskId = sDyn.getLong("ssctaskid");
                            LOGGER.info("Task[{}] sscTaskId:{}.", sId, sscTaskId);
                        } else {
                            //工作流任务，更新为分配后的处理人
                            LOGGER.info("Batch assign task [{}] with handlers [{}].", wfTaskId, destHandlerIdList);
                            // A wfcurtaskid of 0 means no workflow task is linked, so the
                            // participant update is skipped and the saved instance is still
                            // counted as a success.
                            if (wfTaskId!= 0L) {
                                WorkflowServiceHelper.updateTaskInfoAndParticipant(WorkflowServiceHelper.findTaskById(wfTaskId), destHandlerIdList);
                            }
                        }
                    } catch (KDException ex) {
                        LOGGER.error(ex.getMessage(), ex);
                        errorInfoList.add(getErrorInfo(ex.getMessage(), sDyn, sId));
                    }
                }
            }
        }

        // Check failures are appended after the save result, next to any task-center error added
        // earlier.
        for (OperateErrorInfo error : errorInfoList) {
            result.addErrorInfo(error);
        }
        return result;
    }

    /**
     * The first argument is the message text shown to the user. The custom info always holds
     * bizbillid, bindbizbillid and id; example: no instance and id 7 give empty bill ids, id "7"
     * and primary key 7.
     */
    private static OperateErrorInfo getErrorInfo(String errorCode, DynamicObject actInsInfo, Long actInsId) {
        LOGGER.info("ActivityInsBatchOperateHelper : errorCode {} ,actInsId is {}", errorCode, actInsId);
        Map<String, String> cusMap = new HashMap<>();
        OperateErrorInfo opErrorInfo;
        if (actInsInfo != null) {
            cusMap.put("bizbillid", actInsInfo.getString("bizbillid"));
            cusMap.put("bindbizbillid", actInsInfo.getString("bindbizbillid"));
            cusMap.put("id", String.valueOf(actInsId));
            opErrorInfo = new OperateErrorInfo(errorCode, ErrorLevel.Error, actInsInfo.getPkValue());
        } else {
            cusMap.put("bizbillid", "");
            cusMap.put("bindbizbillid", "");
            cusMap.put("id", String.valueOf(actInsId));
            opErrorInfo = new OperateErrorInfo(errorCode, ErrorLevel.Error, actInsId);
        }
        opErrorInfo.setErrorCustInfos(cusMap);
        return opErrorInfo;
    }

    /**
     * 批处理转交服务
     *
     * @param taskIdList    任务ID列表
     * @param destHandlerId 转交的处理人ID
     * @param auditMessage  审核信息
     * @return 操作结果
     */
    public static OperationResult batchTransferTask(List<Long> taskIdList, Long destHandlerId, String auditMessage) {
        LOGGER.info("Batch transfer task.");
        OperationResult result = new OperationResult();
        // Every handler comparison below uses this id, so only the logged-in user's own handler
        // entry is replaced.
        Long curUserId = RequestContext.get().getCurrUserId();
        // 错误信息列表
        List<OperateErrorInfo> errorInfoList = new ArrayList<>(taskIdList.size());
        // 活动实例和活动记录DY构建
        List<DynamicObject> actAndRecInfoList = new ArrayList<>(taskIdList.size());
        // 流程流转的活动实例数据
        Map<Long, DynamicObject> toDoWorkFlowInsMap = new HashMap<>(taskIdList.size());
        // 遍历检查
        Map<Long, DynamicObject> actInsInfoMap = Arrays.stream(ActivityInsServiceHelper.getActivityInsByIds("", new HashSet<>(taskIdList)))
                .collect(Collectors.toMap(it -> it.getLong("id"), it -> it, (oldValue, newValue) -> oldValue));
        for (Long activityInsId : taskIdList) {
            DynamicObject actInsInfo = actInsInfoMap.get(activityInsId);
            // 检查空
            if (actInsInfo == null) {
                errorInfoList.add(getErrorInfo(ResManager.loadKDString("活动实例不存在。", "ActivityInsBatchOperateHelper_1", HRCS_BUSINESS), null, activityInsId));
                continue;
            }
            // 非可转交状态不能进行转交
            if (!ActivityCommonUtil.canAssignOrTransferStatus(actInsInfo)) {
                errorInfoList.add(getErrorInfo(ResManager.loadKDString("非“待处理”或“进行中”的活动不允许进行转交。",
                        "ActivityInsBatchOperateHelper_3", HRCS_BUSINESS), actInsInfo, activityInsId));
                continue;
            }
            // 非活动处理人不允许转交
            DynamicObjectCollection handlerColl = actInsInfo.getDynamicObjectCollection("handlers");
            boolean isCurrentHandler = false;
            boolean isDupHandler = false;
            // 原处理人ID，用于重复检查
            Set<Long> oriHandlerIds = new HashSet<>(handlerColl.size());
            DynamicObject transRecInfo = null;
            // The scan goes through every handler entry without stopping, so duplicate and
            // target-handler detection see the whole list.
            for (int idx = 0; idx < handlerColl.size(); idx++) {
                DynamicObject handlerEntry = handlerColl.get(idx);
                // A handler entry with no user adds an error and is skipped, but the scan goes on,
                // so the same instance can also get a later error.
                if (handlerEntry.get("fbasedataid") == null || ((DynamicObject) handlerEntry.get("fbasedataid")).getPkValue() == null) {
                    errorInfoList.add(getErrorInfo(ResManager.loadKDString("活动处理人不存在。", "ActivityInsBatchOperateHelper_9", HRCS_BUSINESS),actInsInfo, activityInsId));
                    continue;
                }
                Long oriHandlerId = (Long) ((DynamicObject) handlerEntry.get("fbasedataid")).getPkValue();
                // 重复检查
                if (oriHandlerIds.contains(oriHandlerId)) {
                    isDupHandler = true;
                }
                // compareTo unboxes destHandlerId, so a null target throws here for any instance
                // that has a handler.
                if (oriHandlerId.compareTo(destHandlerId) == 0) {
                    isDupHandler = true;
                }
                oriHandlerIds.add(oriHandlerId);
                // 是否有当前处理权限检查
                if (oriHandlerId.compareTo(curUserId) == 0) {
                    isCurrentHandler = true;
                    // The entry is rewritten in place with the target id, and the record's
                    // mulhandler gets the same id as its single entry.
                    handlerEntry.set("fbasedataid", destHandlerId);
                    handlerColl.set(idx, handlerEntry);
                    // 新增转交的记录
                    transRecInfo = BusinessDataServiceHelper.newDynamicObject(ENTITYNAME_REC);
                    transRecInfo.set("assigntype", "TRANSFER");
                    transRecInfo.set("creator", curUserId);
                    transRecInfo.set("createtime", TimeServiceHelper.now());
                    transRecInfo.set("activityins", activityInsId);
                    transRecInfo.set("auditmessage", auditMessage);
                    DynamicObjectCollection curHandlerColl = transRecInfo.getDynamicObjectCollection("mulhandler");
                    DynamicObjectType curDyType = curHandlerColl.getDynamicObjectType();
                    DynamicObject curMulBasedataDy = new DynamicObject(curDyType);
                    curMulBasedataDy.set("fbasedataid", destHandlerId);
                    curHandlerColl.add(curMulBasedataDy);
                }

            }
            // The not-a-handler error is checked first, so an instance failing both checks reports
            // only that one.
            if (!isCurrentHandler) {
                errorInfoList.add(getErrorInfo(ResManager.loadKDString("非当前活动处理人不允许进行转交。",
                        "ActivityInsBatchOperateHelper_4", HRCS_BUSINESS), actInsInfo, activityInsId));
                continue;
            }
            // 这里若发现转交的用户已是处理人列表中的处理人，则不允许转交
            if (isDupHandler) {
                errorInfoList.add(getErrorInfo(ResManager.loadKDString("当前任务的处理人已为该人员，不允许转交。",
                        "ActivityInsBatchOperateHelper_8", HRCS_BUSINESS), actInsInfo, activityInsId));
                continue;
            }
            // The handler collection of a rejected instance may already be changed in memory, but
            // only instances added here are saved.
            actAndRecInfoList.add(actInsInfo);
            actAndRecInfoList.add(transRecInfo);

            toDoWorkFlowInsMap.put(activityInsId, actInsInfo);
        }
        // 驱动工作流流转
        try (TXHandle txHandle = TX.required()) {
            LOGGER.info("Begin batch save instance.");
            if (actAndRecInfoList.size() > 0) {
                // 先将流向中台的数据保存
                result = OperationServiceHelper.executeOperate("save", ENTITYNAME_INS, actAndRecInfoList.toArray(new DynamicObject[0]), OperateOption.create());
            }
            LOGGER.info("End batch save instance.");
            LOGGER.info("Got result: {}.", result);
            // 这里的成功不代表工作流的任务已驱动，仅仅代表ActivityIns中存储的数据处理人有更改，需要再次驱动
            for (Object successId : result.getSuccessPkIds()) {
                Long sId = (Long) successId;
                DynamicObject sDyn = toDoWorkFlowInsMap.get(sId);
                long activitySchemeId = sDyn.getLong("actscheme.id");
                long activityId = sDyn.getLong("activity.id");
                // The flow parameter is fetched but not used to choose a branch; every saved
                // instance is transferred according to its task switch.
                ActivityInsServiceHelper.getFlowParam(activitySchemeId, activityId);
                Long wfTaskId = sDyn.getLong("wfcurtaskid");
                String taskSwitch = sDyn.getString("taskswitch");
                LOGGER.info("Task[{}] activitySchemeId:{}, activityId:{}, wfTaskId:{}, taskSwitch:{}.", sId, activitySchemeId, activityId, wfTaskId, taskSwitch);
                // The audit message is wrapped as a LocaleString and used as the transfer opinion
                // on both external paths.
                ILocaleString transferOpinion = new LocaleString(auditMessage);
                try (TXHandle globalTaskTXHandle = TX.notSupported()) {
                    // Task switch "2" transfers the global task to destHandlerId through the
                    // message center, with the current request user as operator and transfer
                    // subscribe set to TRUE.
                    if (HRStringUtils.equals("2", taskSwitch)) {
                        //任务中心任务，利用任务中心转交任务
                        long globalTaskId = sDyn.getLong("globaltaskid");
                        LOGGER.info("Task[{}] globalTaskId:{}.", sId, globalTaskId);
                        TransferOperationParam transferOperationParam = new TransferOperationParam();
                        transferOperationParam.setTaskIds(Lists.newArrayList(globalTaskId));
                        transferOperationParam.setOperaterId(RequestContext.get().getCurrUserId());
                        transferOperationParam.setTransfererId(destHandlerId);
                        transferOperationParam.setTransferOpinion(transferOpinion);
                        transferOperationParam.setTransferSubscribe(Boolean.TRUE);
                        BatchOperateResult operateResult = MessageCenterServiceHelper.transferBizTask(transferOperationParam);

                        if(!operateResult.isSuccess()){
                            String resultMessage = operateResult.getOperateResults().stream()
                                        .map(OperateResult::getOperateMsg)
                                        .reduce((acc,it)->{
                                            return acc+"\n"+it;
                                        }).orElse("-");
                            LOGGER.info("Got error message: {} when drive task center with transfer task.",resultMessage);
                            result.setSuccess(false);
                            result.addErrorInfo(new OperateErrorInfo(resultMessage, ErrorLevel.Error, sId));
                            // This rolls back the saved handler changes for every instance in the
                            // batch, so no id is reported saved and later ids are not transferred.
                            // Transfers already completed for earlier ids are not undone.
                            txHandle.markRollback();
                            result.getSuccessPkIds().clear();
                            break;
                        }
                    } else if (HRStringUtils.equals("3", taskSwitch)) {
                        //审批中心任务，仅记录日志
                        long sscTaskId = sDyn.getLong("ssctaskid");
                        LOGGER.info("Task[{}] sscTaskId:{}.", sId, sscTaskId);
                    } else {
                        //转交给一个处理人
                        TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(wfTaskId);
                        LOGGER.info("Got taskInfo: {} with wfTaskId:{} and activityInsId: {}.", taskInfo, wfTaskId, sId);
                        //工作流任务不存在时无需走工作流转交
                        if (null != taskInfo) {
                            WorkflowServiceHelper.taskTransfer(wfTaskId, destHandlerId, transferOpinion, Boolean.TRUE);
                        }
                    }
                } catch (KDException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                    errorInfoList.add(getErrorInfo(ex.getMessage(), sDyn, sId));
                }
            }
        }

        LOGGER.info("End batch transfer workflow.");
        // Check failures from the first loop are added last, next to any task-center or workflow
        // errors already in the result.
        for (OperateErrorInfo error : errorInfoList) {
            result.addErrorInfo(error);
        }
        return result;
    }

}
