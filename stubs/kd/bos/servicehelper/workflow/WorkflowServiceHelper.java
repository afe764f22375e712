// Stand-in of the host platform's workflow engine: tasks are wf_task rows (participant entry) and history comments wf_hicomment rows in the store; process elements are held as deployed.
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;

public final class WorkflowServiceHelper {

    static final String TASK = "wf_task";

    private static final Map<Long, List<WFFlowElement>> PROC_ELEMENTS = new ConcurrentHashMap<>();

    private WorkflowServiceHelper() {
    }

    /** Deploys the elements of a process definition (done by the designer in the host). */
    public static void deployProcElements(Long procDefId, List<WFFlowElement> elements) {
        PROC_ELEMENTS.put(procDefId, elements);
    }

    public static List<WFFlowElement> getProcElementsByProcDefId(Long procDefId) {
        return PROC_ELEMENTS.get(procDefId);
    }

    /** The open task, or null when there is none with that id or it is completed. */
    public static TaskInfo findTaskById(Long taskId) {
        DynamicObject task = openTask(taskId);
        return task == null ? null : new TaskInfo(task.getLong("id"), task.getString("name"));
    }

    public static void completeTask(Long taskId, Long userId, String decisionNumber, String auditMessage,
                                    Map<String, Object> variables) {
        complete(requireTask(taskId), userId, decisionNumber, auditMessage, variables);
    }

    public static void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> participantIds) {
        if (taskInfo == null) {
            throw new KDException(new ErrorCode("wf.task.notfound", "The workflow task does not exist."));
        }
        setParticipants(requireTask(taskInfo.getId()), participantIds);
    }

    /**
     * The subscribe flag is ignored in this stub, while the platform's transfer takes it into
     * account.
     */
    public static void taskTransfer(Long taskId, Long transfererId, ILocaleString opinion, Boolean subscribe) {
        transfer(requireTask(taskId), RequestContext.get().getCurrUserId(), transfererId, opinion);
    }

    public static Comment createNewComment() {
        return new Comment();
    }

    public static void addComment(Comment comment) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("wf_hicomment"));
        row.set("taskid", comment.getTaskId());
        row.set("userid", comment.getUserId());
        row.set("type", comment.getType());
        row.set("time", comment.getTime());
        row.set("activityname", comment.getActivityName());
        row.set("resultname", comment.getResultName());
        row.set("assignee", comment.getAssignee());
        row.set("decisiontype", comment.getDecisionType());
        DataStore.save("wf_hicomment", row);
    }

    static DynamicObject openTask(Long taskId) {
        return findTask(taskId, true);
    }

    /** The task with that id (only when open, if asked), or null. */
    static DynamicObject findTask(Long taskId, boolean openOnly) {
        List<DynamicObject> tasks = DataStore.load(TASK, new QFilter[]{new QFilter("id", "=", taskId),
            openOnly ? new QFilter("status", "!=", "completed") : null}, null);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    private static DynamicObject requireTask(Long taskId) {
        DynamicObject task = openTask(taskId);
        if (task == null) {
            throw new KDException(new ErrorCode("wf.task.notfound", "The workflow task %s does not exist."), taskId);
        }
        return task;
    }

    /**
     * Completing here only marks this row: no next task is made and the process does not move on,
     * unlike the platform's engine, which advances the process past the completed task.
     */
    static void complete(DynamicObject task, Long userId, String decisionNumber, String auditMessage,
                         Map<String, Object> variables) {
        task.set("status", "completed");
        task.set("handler", userId);
        task.set("decision", decisionNumber);
        task.set("auditmessage", auditMessage);
        task.set("variables", SerializationUtils.toJsonString(variables));
        DataStore.save(TASK, task);
    }

    static void setParticipants(DynamicObject task, List<Long> participantIds) {
        DynamicObjectCollection participants = task.getDynamicObjectCollection("participant");
        participants.clear();
        participantIds.forEach(userId -> participants.addNew().set("userid", userId));
        DataStore.save(TASK, task);
    }

    /** The operator leaves the participants and the transferer joins them. */
    static void transfer(DynamicObject task, Long operatorId, Long transfererId, ILocaleString opinion) {
        DynamicObjectCollection participants = task.getDynamicObjectCollection("participant");
        participants.removeIf(participant -> Long.valueOf(participant.getLong("userid")).equals(operatorId));
        participants.addNew().set("userid", transfererId);
        task.set("opinion", opinion);
        DataStore.save(TASK, task);
    }
}
