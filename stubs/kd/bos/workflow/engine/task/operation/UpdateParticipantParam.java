// Stand-in of the host platform's task-center participant update request: tasks, new participants and operator.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class UpdateParticipantParam {

    private List<Long> taskIds;

    private List<Long> participantIds;

    private Long operaterId;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public List<Long> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(List<Long> participantIds) {
        this.participantIds = participantIds;
    }

    public Long getOperaterId() {
        return operaterId;
    }

    public void setOperaterId(Long operaterId) {
        this.operaterId = operaterId;
    }
}
