// Stand-in of the host platform's message center: keeps the messages it was asked to send; its task center acts on the wf_task rows (an unknown task, or a closed one except for delete, fails in the result).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;

public final class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = new ArrayList<>();

    private MessageCenterServiceHelper() {
    }

    /**
     * Messages are only kept in memory, and the returned id is the count sent so far; the platform
     * delivers each message and returns the id it stored it under.
     */
    public static synchronized Long sendMessage(MessageInfo messageInfo) {
        SENT.add(messageInfo);
        return (long) SENT.size();
    }

    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    public static BatchOperateResult completeBizTask(CompleteOperationParam param) {
        return onTasks(param.getTaskIds(), true, task -> WorkflowServiceHelper.complete(task, param.getOperaterId(),
            param.getDecOptionNumber(), param.getAuditMessage(), param.getVariables()));
    }

    public static BatchOperateResult updateParticipant(UpdateParticipantParam param) {
        return onTasks(param.getTaskIds(), true, task -> WorkflowServiceHelper.setParticipants(task, param.getParticipantIds()));
    }

    public static BatchOperateResult transferBizTask(TransferOperationParam param) {
        return onTasks(param.getTaskIds(), true, task -> WorkflowServiceHelper.transfer(task, param.getOperaterId(),
            param.getTransfererId(), param.getTransferOpinion()));
    }

    public static BatchOperateResult deleteBizTask(DeleteOperationParam param) {
        return onTasks(param.getTaskIds(), false, task -> DataStore.delete(WorkflowServiceHelper.TASK,
            new QFilter[]{new QFilter("id", "=", task.getPkValue())}));
    }

    private static BatchOperateResult onTasks(List<Long> taskIds, boolean openOnly, Consumer<DynamicObject> action) {
        BatchOperateResult result = new BatchOperateResult();
        for (Long taskId : taskIds) {
            DynamicObject task = WorkflowServiceHelper.findTask(taskId, openOnly);
            if (task == null) {
                result.getOperateResults().add(new OperateResult(false, "The task " + taskId + " does not exist or is closed."));
            } else {
                action.accept(task);
            }
        }
        return result;
    }
}
