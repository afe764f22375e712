// Stand-in of the host platform's scheduler task record: ended once it has an end time.
package kd.bos.schedule.api;

import java.util.Date;

public class TaskInfo {

    private final Date endTime;

    public TaskInfo(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isTaskEnd() {
        return endTime != null;
    }
}
