// Stand-in of the host platform's operation-log service implementation: keeps the logs it was given.
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class KeptLogService implements ILogService {

    private final List<OpLogAppInfo> logs = new ArrayList<>();

    @Override
    public synchronized void addLog(OpLogAppInfo opLogAppInfo) {
        logs.add(opLogAppInfo);
    }

    public synchronized List<OpLogAppInfo> getLogs() {
        return new ArrayList<>(logs);
    }
}
