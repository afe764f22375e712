// Stand-in of the host platform's operation error entry: message, the row's pk and custom infos.
package kd.bos.entity.operate.result;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {

    private final String message;

    private final Object pkValue;

    private Map<String, String> errorCustInfos = new HashMap<>();

    /**
     * The level is dropped in this stub; the platform's error info keeps it and returns it from
     * getLevel.
     */
    public OperateErrorInfo(String message, ErrorLevel level, Object pkValue) {
        this.message = message;
        this.pkValue = pkValue;
    }

    public String getMessage() {
        return message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public Map<String, String> getErrorCustInfos() {
        return errorCustInfos;
    }

    public void setErrorCustInfos(Map<String, String> errorCustInfos) {
        this.errorCustInfos = errorCustInfos;
    }

    @Override
    public String toString() {
        return pkValue + ": " + message;
    }
}
