// Stand-in of the host platform's scheduler service: deleting a plan or job deletes its sch_schedule or sch_job row.
package kd.bos.servicehelper.schedule;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class ScheduleServiceHelper {

    public void deletePlan(String scheduleId) {
        DataStore.delete("sch_schedule", new QFilter[]{new QFilter("id", "=", scheduleId)});
    }

    public void deleteJob(String jobId) {
        DataStore.delete("sch_job", new QFilter[]{new QFilter("id", "=", jobId)});
    }
}
