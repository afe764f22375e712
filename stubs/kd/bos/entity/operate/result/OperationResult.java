// Stand-in of the host platform's operation result: success flag, the pks of the saved rows and the error entries.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success;

    private final List<Object> successPkIds = new ArrayList<>();

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
    }

    @Override
    public String toString() {
        return "OperationResult[success=" + success + ", successPkIds=" + successPkIds + ", errors=" + allErrorInfo + "]";
    }
}
