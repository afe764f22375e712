// Stand-in of the host platform's result of one task-center operation on one task: success flag and message.
package kd.bos.workflow.engine.task;

public class OperateResult {

    private final boolean success;

    private final String operateMsg;

    public OperateResult(boolean success, String operateMsg) {
        this.success = success;
        this.operateMsg = operateMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOperateMsg() {
        return operateMsg;
    }
}
