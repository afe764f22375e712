/*
 * Tests the batch consent, reject, terminate, assign and transfer operations of
 * ActivityInsBatchOperateHelper. They run on activity instances seeded by
 * ActivityInsServiceHelperTest.seed(), whose static helpers read back instances, handlers, to-do
 * participants and recorded task-center calls. Each batch returns an OperationResult with
 * successful ids, while errors() maps each failing id to its message. The tests check that invalid
 * instances are reported without blocking valid ones, and that a task-center refusal rolls the
 * whole batch back.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity;

import static kd.hr.hrcs.bussiness.servicehelper.activity.ActivityInsServiceHelperTest.SSC_CALLS;
import static kd.hr.hrcs.bussiness.servicehelper.activity.ActivityInsServiceHelperTest.handlers;
import static kd.hr.hrcs.bussiness.servicehelper.activity.ActivityInsServiceHelperTest.participants;
import static kd.hr.hrcs.bussiness.servicehelper.activity.ActivityInsServiceHelperTest.row;
import static kd.hr.hrcs.bussiness.servicehelper.activity.ActivityInsServiceHelperTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.store.DataStore;

class ActivityInsBatchOperateHelperTest {

    @BeforeEach
    void setUp() {
        ActivityInsServiceHelperTest.seed();
    }

    /**
     * The "id" custom info is preferred over the pk value. A TreeMap sorts the ids, so toString
     * has a fixed order such as "{3=..., 999=...}".
     */
    private static Map<Object, String> errors(OperationResult result) {
        Map<Object, String> errors = new TreeMap<>();
        for (OperateErrorInfo error : result.getAllErrorInfo()) {
            errors.put(error.getErrorCustInfos().getOrDefault("id", String.valueOf(error.getPkValue())), error.getMessage());
        }
        return errors;
    }

    @Test
    void batchConsentSavesTheValidInstancesAndReportsTheOthers() {
        // Instance 1 is valid, 999 does not exist and 3 is not running; user 5 consents.
        OperationResult result = ActivityInsBatchOperateHelper.batchConsentTask(Arrays.asList(1L, 999L, 3L), 5L, "ok");
        assertEquals(Arrays.asList(1L), result.getSuccessPkIds());
        assertEquals("{3=仅允许处理运行中的任务。, 999=活动实例不存在。}", errors(result).toString());
        // Error infos also carry the business bill id in their custom infos.
        assertEquals("B1", result.getAllErrorInfo().get(1).getErrorCustInfos().get("bizbillid"));
        // Consent moves the status from 20 to 40 and writes a CONSENT assign record, a consent
        // decision on the workflow task and a node log.
        assertEquals("40", row("hrcs_activityins", 1L).getString("taskstatus"));
        assertEquals("CONSENT", rows("hrcs_actassignrec", "activityins", 1L).get(0).getString("assigntype"));
        assertEquals("consent", row("wf_task", 11L).getString("decision"));
        DynamicObject log = rows("hrcs_activitynodelog", "event", "CONSENT").get(0);
        assertEquals("20>40", log.getString("prestatus") + ">" + log.getString("status"));

        // The task center refuses one to-do: the saves of the whole batch are rolled back.
        ActivityInsBatchOperateHelper.batchConsentTask(Arrays.asList(9L, 8L), 5L, "ok");
        // Both instances stay at status 20 because the refusal undoes the whole batch.
        assertEquals("20", row("hrcs_activityins", 9L).getString("taskstatus"));
        assertEquals("20", row("hrcs_activityins", 8L).getString("taskstatus"));
    }

    @Test
    void batchRejectChecksTheHandlerAndBatchTerminateDoesNot() {
        // User 5 handles 1 and 6 but not 2, so reject fails only on 2; a rejected instance ends at
        // status 30.
        OperationResult rejected = ActivityInsBatchOperateHelper.batchRejectTask(Arrays.asList(1L, 6L, 2L), 5L, "no");
        assertEquals(Arrays.asList(1L, 6L), rejected.getSuccessPkIds());
        assertEquals("{2=非当前活动处理人不允许进行此项操作。}", errors(rejected).toString());
        assertEquals("30", row("hrcs_activityins", 6L).getString("taskstatus"));
        assertEquals("reject", row("wf_task", 16L).getString("decision"));

        // User 6 terminates. Instance 4 succeeds regardless of handler, ends at status 50 and is
        // left with handler 6.
        RequestContext.get().setCurrUserId(6L);
        OperationResult terminated = ActivityInsBatchOperateHelper.batchTerminateTask(Arrays.asList(4L, 7L), 5L, "stop");
        assertEquals(Arrays.asList(4L), terminated.getSuccessPkIds());
        assertTrue(errors(terminated).get("7").endsWith("流转参数：null。"));
        assertEquals("50", row("hrcs_activityins", 4L).getString("taskstatus"));
        assertEquals(Arrays.asList(6L), handlers(4L));
        // The task center receives exactly one approve-by-terminate call and one delete-by-task-id
        // call, in that order.
        assertEquals(Arrays.asList("taskApproveByTerminate[555]", "taskDeleteByTaskId[556]"), SSC_CALLS);
    }

    @Test
    void batchAssignAndTransferChangeHandlersAndTheWorkflowTasks() {
        // Instance 3 is not pending or in progress, so it fails; 1 and 2 get handlers 6 and 7, and
        // so do their to-dos 11 and 12.
        OperationResult assigned = ActivityInsBatchOperateHelper.batchAssignTask(Arrays.asList(2L, 1L, 3L), Arrays.asList(6L, 7L), "go");
        assertEquals(Arrays.asList(2L, 1L), assigned.getSuccessPkIds());
        assertEquals("{3=非“待处理”或“进行中”的活动不允许进行分配操作。}", errors(assigned).toString());
        assertEquals(Arrays.asList(6L, 7L), handlers(1L));
        assertEquals(Arrays.asList(6L, 7L), participants(12L));
        assertEquals(Arrays.asList(6L, 7L), participants(11L));
        // One ASSIGN node log is expected against two assign records.
        assertEquals(1, rows("hrcs_activitynodelog", "event", "ASSIGN").size());
        assertEquals(2, rows("hrcs_actassignrec", "assigntype", "ASSIGN").size());

        // User 7 hands over to user 8. Instance 4 fails because user 7 is not its handler, and on
        // instance 2 handler 7 is replaced by 8.
        RequestContext.get().setCurrUserId(7L);
        OperationResult transferred = ActivityInsBatchOperateHelper.batchTransferTask(Arrays.asList(1L, 4L, 2L), 8L, "over");
        assertEquals(Arrays.asList(1L, 2L), transferred.getSuccessPkIds());
        assertEquals("{4=非当前活动处理人不允许进行转交。}", errors(transferred).toString());
        assertEquals(Arrays.asList(6L, 8L), handlers(2L));
        assertEquals(Arrays.asList(6L, 8L), participants(11L));
        assertEquals(2, rows("hrcs_actassignrec", "assigntype", "TRANSFER").size());
    }

    @Test
    void aTaskCenterFailureRollsBackTheBatchAndDrivesNoLaterTask() {
        // Instance 10 shares to-do 12 with instance 8; the replace turns the single quotes into
        // JSON double quotes.
        DataStore.loadJson(("{'hrcs_activityins':[" + ActivityInsServiceHelperTest.ins(10, 200, "20", "B10",
            ActivityInsServiceHelperTest.H5 + ",'taskswitch':'2','globaltaskid':12") + "]}").replace('\'', '"'));
        // The task center refuses the to-do of 8, so the to-do of 10 keeps its participant.
        OperationResult assigned = ActivityInsBatchOperateHelper.batchAssignTask(Arrays.asList(8L, 10L), Arrays.asList(6L), "go");
        // Neither instance succeeds, and both to-do 12 and instance 10 keep participant 5.
        assertEquals(Arrays.asList(), assigned.getSuccessPkIds());
        assertEquals(Arrays.asList(5L), participants(12L));
        assertEquals(Arrays.asList(5L), handlers(10L));

        // Transfer shows the same rollback: nothing succeeds and handlers stay as they were.
        OperationResult transferred = ActivityInsBatchOperateHelper.batchTransferTask(Arrays.asList(8L, 10L), 6L, "over");
        assertEquals(Arrays.asList(), transferred.getSuccessPkIds());
        assertEquals(Arrays.asList(5L), participants(12L));
        assertEquals(Arrays.asList(5L), handlers(10L));
    }
}
