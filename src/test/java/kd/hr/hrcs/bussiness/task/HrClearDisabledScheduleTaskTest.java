/*
 * Checks HrClearDisabledScheduleTask, which works through the hrcs_needdeletetask queue and
 * deletes each queued schedule that is disabled and whose tasks all ended long enough ago. It
 * deletes the schedule's job unless another schedule still uses that job, writes one
 * hrcs_needdeletetasklog row per deleted schedule, and marks the queue row's updatestatus "1".
 * Queue rows whose schedule is kept stay "0", and some of them get an error message.
 */
package kd.hr.hrcs.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

class HrClearDisabledScheduleTaskTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // The end time one day back (86,400,000 ms) counts as recent, so sc2 must be kept.
        String recent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86_400_000L));
        // sc1 is disabled with an old task, sc2 has a recent task, sc3 is disabled with no tasks
        // and shares job j3 with the unqueued sc5, sc4 is enabled, and sc6 has a task without an
        // end time.
        DataStore.loadJson("{\"hrcs_needdeletetask\":["
                + "{\"id\":1,\"schedule_id\":\"sc1\",\"deletejob\":true,\"updatestatus\":\"0\"},"
                + "{\"id\":2,\"schedule_id\":\"sc2\",\"deletejob\":true,\"updatestatus\":\"0\"},"
                + "{\"id\":3,\"schedule_id\":\"sc3\",\"deletejob\":true,\"updatestatus\":\"0\"},"
                + "{\"id\":4,\"schedule_id\":\"sc4\",\"deletejob\":true,\"updatestatus\":\"0\"},"
                + "{\"id\":5,\"schedule_id\":\"sc6\",\"deletejob\":true,\"updatestatus\":\"0\"}],"
                + "\"sch_schedule\":[{\"id\":\"sc1\",\"number\":\"S1\",\"name\":\"one\",\"status\":\"0\",\"job_id\":\"j1\"},"
                + "{\"id\":\"sc2\",\"number\":\"S2\",\"name\":\"two\",\"status\":\"0\",\"job_id\":\"j2\"},"
                + "{\"id\":\"sc3\",\"number\":\"S3\",\"name\":\"three\",\"status\":\"0\",\"job_id\":\"j3\"},"
                + "{\"id\":\"sc4\",\"number\":\"S4\",\"name\":\"enabled\",\"status\":\"1\",\"job_id\":\"j4\"},"
                + "{\"id\":\"sc5\",\"number\":\"S5\",\"name\":\"other\",\"status\":\"1\",\"job_id\":\"j3\"},"
                + "{\"id\":\"sc6\",\"number\":\"S6\",\"name\":\"running\",\"status\":\"0\",\"job_id\":\"j6\"}],"
                + "\"sch_job\":[{\"id\":\"j1\",\"number\":\"J1\",\"name\":\"job one\"},{\"id\":\"j2\"},{\"id\":\"j3\"},{\"id\":\"j4\"}],"
                + "\"sch_task\":[{\"id\":\"t1\",\"schedule\":{\"id\":\"sc1\"},\"schedule_id\":\"sc1\",\"endtime\":\"2020-01-01\"},"
                + "{\"id\":\"t2\",\"schedule\":{\"id\":\"sc2\"},\"schedule_id\":\"sc2\",\"endtime\":\"2020-01-01\"},"
                + "{\"id\":\"t3\",\"schedule\":{\"id\":\"sc2\"},\"schedule_id\":\"sc2\",\"endtime\":\"" + recent + "\"},"
                + "{\"id\":\"t4\",\"schedule\":{\"id\":\"sc6\"},\"schedule_id\":\"sc6\"}]}");
    }

    @Test
    void deletesOldDisabledSchedulesAndKeepsRecentSharedAndEnabledOnes() {
        new HrClearDisabledScheduleTask().execute(RequestContext.get(), Collections.emptyMap());

        // sc6's task is still running: it has no end time.
        assertEquals(Arrays.asList("sc2", "sc4", "sc5", "sc6"), ids("sch_schedule"));
        // j3 is still used by sc5, so only the job of sc1 goes.
        assertEquals(Arrays.asList("j2", "j3", "j4"), ids("sch_job"));
        List<DynamicObject> logs = DataStore.tables().get("hrcs_needdeletetasklog");
        // One log each for the two deleted schedules, sc1 and sc3.
        assertEquals(2, logs.size());
        DynamicObject log = logs.stream().filter(l -> "sc1".equals(l.getString("scheduleid"))).findFirst().get();
        // The log copies the job number and schedule number from the rows deleted.
        assertEquals("J1", log.getString("jobnumber"));
        assertEquals("S1", log.getString("schedulenumber"));

        List<DynamicObject> queue = DataStore.tables().get("hrcs_needdeletetask");
        assertEquals("1", queue.get(0).getString("updatestatus"));
        assertEquals("0", queue.get(1).getString("updatestatus"));
        assertTrue(queue.get(1).getString("errormsg").startsWith("Schedule must be disabled"));
        // sc3 is deleted, so its queue row is marked done although its job j3 survives.
        assertEquals("1", queue.get(2).getString("updatestatus"));
        // sc4 is enabled, so it was not deleted and stays queued.
        assertEquals("0", queue.get(3).getString("updatestatus"));
        assertTrue(queue.get(4).getString("errormsg").startsWith("Schedule must be disabled"));
    }

    /**
     * Ids are listed in table order, which the expected lists follow.
     */
    private static List<String> ids(String entity) {
        return DataStore.tables().get(entity).stream().map(row -> row.getString("id")).collect(Collectors.toList());
    }
}
