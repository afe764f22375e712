// Stand-in of the host platform's task-center delete request: tasks and operator.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class DeleteOperationParam {

    private List<Long> taskIds;

    private Long operaterId;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public Long getOperaterId() {
        return operaterId;
    }

    public void setOperaterId(Long operaterId) {
        this.operaterId = operaterId;
    }

    @Override
    public String toString() {
        return "DeleteOperationParam[taskIds=" + taskIds + ", operaterId=" + operaterId + "]";
    }
}
