// Stand-in of the host platform's result of a task-center operation on several tasks: success only when every task succeeded.
package kd.bos.workflow.engine.task;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateResult {

    private final List<OperateResult> operateResults = new ArrayList<>();

    public boolean isSuccess() {
        return operateResults.stream().allMatch(OperateResult::isSuccess);
    }

    public List<OperateResult> getOperateResults() {
        return operateResults;
    }
}
