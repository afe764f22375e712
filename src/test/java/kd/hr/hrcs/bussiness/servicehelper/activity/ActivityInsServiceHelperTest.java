/*
 * Exercises ActivityInsServiceHelper against an in-memory DataStore seeded with one user (id 5,
 * department 90), one activity (300) on bill entity hrcs_bill, three activity schemes, nine
 * activity instances and their workflow tasks. seed() also registers handlers for three
 * task-center (SSC) methods; each handler records its call in SSC_CALLS, so a test can check which
 * external to-dos were ended or deleted. setUp reseeds the store and empties the node-config table
 * before every test, because the tests change rows in place and share the static call list. Each
 * test calls the helper, then reads rows back through row, rows, handlers and participants to
 * check statuses, handler lists, assignment records, node logs and workflow tasks.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFExtendAttributeGroup;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class ActivityInsServiceHelperTest {

    /**
     * Handler entry holding user 5, appended to an instance's extra JSON. Since seed() makes user
     * 5 the current user, instances that carry it can be handled by the test's caller.
     */
    static final String H5 = ",'handlers':[{'fbasedataid':5}]";

    /** SSC calls received: method name followed by the task ids of the list. */
    static final List<String> SSC_CALLS = new ArrayList<>();

    /** Scheme 200 is handle flow with the handler check, 201 free flow, 202 has no task config. */
    static void seed() {
        // Clearing first keeps rows and ids left by an earlier test from reaching this one.
        DataStore.clear();
        RequestContext.get().setCurrUserId(5L);
        // Text is written with single quotes and turned into JSON quotes by the replace at the
        // end, which works only because no seeded text holds an apostrophe. The assertions below
        // imply the status codes: 10 waiting for assignment, 20 running, 30 rejected, 40
        // consented, 50 terminated, 70 revoked. Instances 4 and 5 share process 904 with switch
        // '3' and task-center ids 555/556. Instance 8 has switch '2' with global task 99, which
        // the task center refuses. Instance 9 points at task 17, which exists only as a history
        // comment.
        DataStore.loadJson(("{'bos_user':[{'id':5,'name':{'zh_CN':'张三'},'entryentity':[{'dpt':{'id':90},'ispartjob':false}]}],"
            + "'bos_org':[{'id':90,'name':{'zh_CN':'人力部'},'fisadministrative':'1'}],"
            + "'bos_entityobject':[{'id':'hrcs_bill','number':'hrcs_bill'}],'hrcs_activity':[{'id':300,'bizobj':'hrcs_bill'}],"
            + "'hrcs_activityscheme':[" + scheme(200, "'checkhandler':'1','flowparam':1") + "," + scheme(201, "'flowparam':2") + ","
            + "{'id':202,'number':'S202','version':'1','actschemeentry':[{'activity':300}]}],"
            + "'hrcs_activityins':[" + ins(1, 200, "20", "B1", H5 + ",'wfcurtaskid':11,'createtime':'2024-01-03'") + ","
            + ins(2, 200, "10", "B1", ",'wfcurtaskid':12,'createtime':'2024-01-02'") + ","
            + ins(3, 200, "40", "B1", H5 + ",'createtime':'2024-01-01'") + ","
            + ins(4, 200, "20", "B4", H5 + ",'taskswitch':'3','ssctaskid':555,'wfcurtaskid':14,'wfprocessinsid':904") + ","
            + ins(5, 200, "10", "B4", ",'taskswitch':'3','ssctaskid':556,'wfprocessinsid':904") + ","
            + ins(6, 201, "20", "B6", H5 + ",'wfcurtaskid':16") + "," + ins(7, 202, "20", "B6", H5) + ","
            + ins(8, 200, "20", "B8", H5 + ",'taskswitch':'2','globaltaskid':99,'wfcurtaskid':18") + ","
            + ins(9, 200, "20", "B9", H5 + ",'wfcurtaskid':17") + "],"
            + "'wf_task':[" + task(11) + "," + task(12) + "," + task(14) + "," + task(16) + "," + task(18) + "],"
            + "'wf_hicomment':[{'id':1,'taskid':17,'activityname':{'zh_CN':'审核'}}],'hrcs_activityexception':[{'id':50,'result':'fail'}]}")
            .replace('\'', '"'));
        // Must run after DataStore.clear() so a test sees only its own calls, e.g.
        // "taskApproveByTerminate[555]" for a request whose list holds taskId 555.
        SSC_CALLS.clear();
        for (String method : Arrays.asList("taskApproveByTerminate", "taskDeleteByTaskId", "taskApproveByComplete")) {
            // args[0] is cast to a map with a "list" of maps; a call made in any other shape fails
            // the cast here. The empty map returned stands for the service's reply.
            HRMServiceHelper.register("ssc", "task", "ITaskService", method, args -> {
                SSC_CALLS.add(method + ((List<Map<String, Object>>) ((Map<?, ?>) args[0]).get("list")).stream()
                    .map(item -> item.get("taskId")).collect(Collectors.toList()));
                return new HashMap<String, String>();
            });
        }
    }

    /**
     * Activity 301's entry comes first, so a lookup must pick the entry of activity 300 to reach
     * the theme and actinfo. For example, scheme(201, "'flowparam':2") gives number S201, version
     * 1 and flow param 2.
     */
    static String scheme(int id, String taskConfig) {
        return "{'id':" + id + ",'number':'S" + id + "','version':'1','actschemeentry':[{'activity':301},"
            + "{'activity':300,'tasktheme':'核对资料','actinfo':[{" + taskConfig + "}]}]}";
    }

    /**
     * Defaults are added only when extra doesn't set the same key, so no JSON object gets a key
     * twice. ins(4, ...) keeps process 904 and switch '3'; ins(1, ...) gets 900 and '1'. extra
     * must start with a comma.
     */
    static String ins(int id, int scheme, String status, String bill, String extra) {
        return "{'id':" + id + ",'actscheme':" + scheme + ",'activity':300,'taskstatus':'" + status + "','bizbillid':'" + bill
            + "','bizkey':'hrcs_bill','wfnode':'N1'" + (extra.contains("wfprocessinsid") ? "" : ",'wfprocessinsid':900")
            + (extra.contains("taskswitch") ? "" : ",'taskswitch':'1'") + extra + "}";
    }

    /**
     * Each task is named 审核 and has user 5 as its only participant.
     */
    static String task(int id) {
        return "{'id':" + id + ",'name':'审核','participant':[{'userid':5}]}";
    }

    /**
     * Reads the first row with this id; the test fails with an exception when the store has none.
     */
    static DynamicObject row(String entity, Object id) {
        return DataStore.load(entity, new QFilter[]{new QFilter("id", "=", id)}, null).get(0);
    }

    static List<DynamicObject> rows(String entity, String property, Object value) {
        return DataStore.load(entity, new QFilter[]{new QFilter(property, "=", value)}, null);
    }

    /**
     * Returns the ids of an instance's handlers in their stored order, which the transfer test
     * relies on.
     */
    static List<Object> handlers(Object insId) {
        return row("hrcs_activityins", insId).getDynamicObjectCollection("handlers").stream()
            .map(handler -> handler.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
    }

    static List<Object> participants(Object taskId) {
        return row("wf_task", taskId).getDynamicObjectCollection("participant").stream()
            .map(participant -> participant.get("userid")).collect(Collectors.toList());
    }

    /**
     * Deploys a start element and one HRActivity audit node whose task config is {"saveValue":
     * saveValue}. toJSONString quotes saveValue, so inline JSON is stored as a string: "77"
     * becomes {"saveValue":"77"}, which getTaskConfig treats as the id of a stored config.
     */
    static void deployNode(long procDefId, String nodeId, String saveValue) {
        Map<String, Object> values = new HashMap<>();
        values.put("taskconfig", "{\"saveValue\":" + com.alibaba.fastjson.JSON.toJSONString(saveValue) + "}");
        List<WFFlowElement> elements = Arrays.asList(new WFFlowElement("start", "Start"),
            new WFAuditTask(nodeId, "HRActivity", Collections.singletonMap("hractivityconfig", new WFExtendAttributeGroup(true, values))));
        WorkflowServiceHelper.deployProcElements(procDefId, elements);
    }

    @BeforeEach
    void setUp() {
        seed();
        // Node configs inserted by one test would otherwise still be there in the next.
        DB.execute(DBRoute.of("hmp"), "delete from t_hrcs_activitynodeconf");
    }

    @Test
    void generateActivityTaskCreatesARunningInstanceWithItsRecordAndRefusesDuplicates() {
        // The scheme is found by number S200, version 1 and activity 300. The new instance runs
        // with handlers 5 and 6 and takes the task theme from scheme 200's entry for activity 300.
        OperationResult result = ActivityInsServiceHelper.generateActivityTask("N1", 5L, "B20", "NO20", "hrcs_bill", null, null,
            null, null, 800L, 920L, 21L, "S200", "1", 300L, new Long[]{5L, 6L});
        assertTrue(result.isSuccess());
        Long id = (Long) result.getSuccessPkIds().get(0);
        DynamicObject ins = ActivityInsServiceHelper.getActivityInsById("", id);
        assertEquals("20", ins.getString("taskstatus"));
        assertEquals(Arrays.asList(5L, 6L), handlers(id));
        assertEquals("1", ins.getString("taskswitch"));
        assertEquals("核对资料", ins.getString("actthemestr"));
        assertEquals(200L, ins.getLong("actscheme.id"));
        assertEquals("CREATE", rows("hrcs_actassignrec", "activityins", id).get(0).getString("assigntype"));

        // Same node and bill B20 again: refused, and the error names the instance already created.
        OperationResult duplicate = ActivityInsServiceHelper.generateActivityTask("N1", 5L, "B20", "NO20", "hrcs_bill", null,
            null, null, null, 800L, 920L, 21L, "S200", "1", 300L, new Long[]{5L});
        assertFalse(duplicate.isSuccess());
        assertEquals(id, duplicate.getAllErrorInfo().get(0).getPkValue());

        // The node's task config asks for strong assignment: no handlers, status "10".
        deployNode(801L, "N2", "{\"taskvalue\":\"3\"}");
        // No handlers are stored even though user 5 is passed, because switch '3' leaves the to-do
        // to be assigned.
        Long sscId = (Long) ActivityInsServiceHelper.generateActivityTask("N2", 5L, "B21", "NO21", "hrcs_bill", null, null, null,
            null, 801L, 921L, 22L, "S200", "1", 300L, new Long[]{5L}).getSuccessPkIds().get(0);
        assertEquals("3", row("hrcs_activityins", sscId).getString("taskswitch"));
        assertEquals("10", row("hrcs_activityins", sscId).getString("taskstatus"));
        assertTrue(handlers(sscId).isEmpty());

        // Counting the rows first shows that an unknown scheme number writes nothing.
        int count = DataStore.tables().get("hrcs_activityins").size();
        OperationResult noScheme = ActivityInsServiceHelper.generateActivityTask("N1", 5L, "B22", "NO22", "hrcs_bill", null, null,
            null, null, 800L, 922L, 23L, "NONE", "1", 300L, new Long[]{5L});
        assertFalse(noScheme.isSuccess());
        assertEquals(count, DataStore.tables().get("hrcs_activityins").size());
    }

    @Test
    void getTaskConfigReadsTheNodeConfigInlineOrStoredById() {
        // The config row is stored under id 77, which the node's saveValue "77" refers to.
        DB.execute(DBRoute.of("hmp"), "insert into t_hrcs_activitynodeconf values (?, ?)", new Object[]{77L, "{\"taskvalue\":\"2\"}"});
        deployNode(802L, "N3", "77");
        assertEquals("2", ActivityInsServiceHelper.getTaskConfig(802L, "N3").get("taskvalue"));
        deployNode(803L, "N4", "{\"taskvalue\":\"3\"}");
        // Lower-case "n4" still finds node N4, so the node id is matched without regard to case.
        assertEquals("3", ActivityInsServiceHelper.getTaskConfig(803L, "n4").get("taskvalue"));
        // The start element carries no HRActivity config, and process 804 was never deployed; both
        // give null.
        assertNull(ActivityInsServiceHelper.getTaskConfig(803L, "start"));
        assertNull(ActivityInsServiceHelper.getTaskConfig(804L, "N4"));
    }

    @Test
    void consentSavesStatusRecordAndLogAndCompletesTheWorkflowTask() {
        // User 6 isn't among instance 1's handlers (only 5), so consent is refused.
        RequestContext.get().setCurrUserId(6L);
        assertEquals("非当前活动处理人不允许进行此项操作。",
            ActivityInsServiceHelper.consent(1L, 6L, "ok").getAllErrorInfo().get(0).getMessage());
        RequestContext.get().setCurrUserId(5L);
        assertTrue(ActivityInsServiceHelper.consent(1L, 5L, "ok").isSuccess());
        assertEquals("40", row("hrcs_activityins", 1L).getString("taskstatus"));
        assertEquals("CONSENT", rows("hrcs_actassignrec", "activityins", 1L).get(0).getString("assigntype"));
        // The node log is found by process 900, the default that ins() gives instance 1.
        DynamicObject log = rows("hrcs_activitynodelog", "wfprocessinsid", 900L).get(0);
        assertEquals("20>40 CONSENT", log.getString("prestatus") + ">" + log.getString("status") + " " + log.getString("event"));
        assertEquals("completed consent ok", row("wf_task", 11L).getString("status") + " "
            + row("wf_task", 11L).getString("decision") + " " + row("wf_task", 11L).getString("auditmessage"));
        // Instance 1 is now at 40, so a second consent is refused.
        assertEquals("仅允许处理运行中的任务。", ActivityInsServiceHelper.consent(1L, 5L, "ok").getAllErrorInfo().get(0).getMessage());
        assertEquals("活动实例不存在。", ActivityInsServiceHelper.consent(999L, 5L, "ok").getAllErrorInfo().get(0).getMessage());

        // The workflow task is gone: its history comment is replaced by one carrying the decision.
        ActivityInsServiceHelper.consent(9L, 5L, "ok");
        DynamicObject comment = rows("wf_hicomment", "taskid", 17L).get(0);
        assertEquals("同意", comment.getString("resultname"));
        assertEquals("审核", comment.getString("activityname"));
        // Built from the user's name, two spaces, then the name of department 90 taken from the
        // user's first entry row.
        assertEquals("张三  人力部", comment.getString("assignee"));

        // The task center refuses (no to-do 99): the status change is rolled back.
        ActivityInsServiceHelper.consent(8L, 5L, "ok");
        assertEquals("20", row("hrcs_activityins", 8L).getString("taskstatus"));
        assertTrue(rows("hrcs_actassignrec", "activityins", 8L).isEmpty());
    }

    @Test
    void rejectRejectToNodeAndTerminateDriveTheExternalToDoAsTheSwitchSays() {
        // Instance 1 goes 20 to 30, and workflow task 11 gets a reject decision with
        // rejectBackToNode "false".
        assertTrue(ActivityInsServiceHelper.reject(1L, 5L, "no").isSuccess());
        assertEquals("30", row("hrcs_activityins", 1L).getString("taskstatus"));
        assertEquals("reject", row("wf_task", 11L).getString("decision"));
        assertTrue(row("wf_task", 11L).getString("variables").contains("\"rejectBackToNode\":\"false\""));
        assertEquals("REJECT", rows("hrcs_actassignrec", "activityins", 1L).get(0).getString("assigntype"));
        // Instance 3 is at 40, not running, so reject is refused.
        assertEquals("仅允许驳回运行中的任务。", ActivityInsServiceHelper.reject(3L, 5L, "no").getAllErrorInfo().get(0).getMessage());
        assertEquals("活动实例不存在。", ActivityInsServiceHelper.reject(999L, 5L, "no").getAllErrorInfo().get(0).getMessage());
        assertEquals("活动实例不存在。", ActivityInsServiceHelper.terminate(999L, 5L, "no").getAllErrorInfo().get(0).getMessage());

        // Strong assignment: the running task of the process is ended, the one to assign deleted.
        assertTrue(ActivityInsServiceHelper.terminate(4L, 5L, "stop").isSuccess());
        assertEquals(Arrays.asList("taskApproveByTerminate[555]", "taskDeleteByTaskId[556]"), SSC_CALLS);
        assertEquals("50", row("hrcs_activityins", 4L).getString("taskstatus"));
        assertEquals("terminal", row("wf_task", 14L).getString("decision"));

        // Free flow: only the instance changes.
        ActivityInsServiceHelper.reject(6L, 5L, "no");
        assertEquals("30", row("hrcs_activityins", 6L).getString("taskstatus"));
        assertNull(row("wf_task", 16L).get("status"));

        // Scheme 202 has no actinfo for activity 300, so the flow param is null and terminate
        // throws instead of returning an error.
        KDBizException noConfig = assertThrows(KDBizException.class, () -> ActivityInsServiceHelper.terminate(7L, 5L, "stop"));
        assertTrue(noConfig.getMessage().endsWith("流转参数：null。"));
    }

    @Test
    void rejectToNodeAsksTheWorkflowForADynamicReject() {
        // The target node and the go-back flag end up in task 11's variables as a dynamic reject.
        ActivityInsServiceHelper.rejectToNode(1L, 5L, "back", "N0", true);
        String variables = row("wf_task", 11L).getString("variables");
        assertTrue(variables.contains("\"dynType\":\"dynReject\"") && variables.contains("\"nextNodeId\":\"N0\"")
            && variables.contains("\"allowRejectAndGoBack\":\"true\""), variables);
    }

    @Test
    void assignAndTransferReplaceHandlersAndSyncTheWorkflowTask() {
        // Instance 2 is waiting (10) with no handlers; assigning 6 and 7 runs it and copies them
        // to task 12's participants.
        assertTrue(ActivityInsServiceHelper.assignTask(2L, Arrays.asList(6L, 7L), "go").isSuccess());
        assertEquals(Arrays.asList(6L, 7L), handlers(2L));
        assertEquals("20", row("hrcs_activityins", 2L).getString("taskstatus"));
        assertEquals(Arrays.asList(6L, 7L), participants(12L));
        assertEquals("ASSIGN", rows("hrcs_actassignrec", "activityins", 2L).get(0).getString("assigntype"));
        assertEquals("10", rows("hrcs_activitynodelog", "event", "ASSIGN").get(0).getString("prestatus"));
        assertEquals("待分配的处理人不能为空。",
            ActivityInsServiceHelper.assignTask(2L, Collections.emptyList(), "go").getAllErrorInfo().get(0).getMessage());
        // Instance 3 is at 40 and refuses assignment.
        assertFalse(ActivityInsServiceHelper.assignTask(3L, Arrays.asList(6L), "go").isSuccess());
        // The task center refuses the participants: the assignment is rolled back.
        assertFalse(ActivityInsServiceHelper.assignTask(8L, Arrays.asList(6L), "go").isSuccess());
        assertEquals(Arrays.asList(5L), handlers(8L));

        // Transfer must come from a current handler; user 6 got the task at the assignment above.
        RequestContext.get().setCurrUserId(6L);
        assertTrue(ActivityInsServiceHelper.transferTask(2L, 8L, "over").isSuccess());
        // In the instance, 8 takes 6's place in the list, while the workflow task drops 6 and
        // appends 8. The two orders differ: [8, 7] against [7, 8].
        assertEquals(Arrays.asList(8L, 7L), handlers(2L));
        assertEquals(Arrays.asList(7L, 8L), participants(12L));
        DynamicObject record = rows("hrcs_actassignrec", "assigntype", "TRANSFER").get(0);
        assertEquals(8L, record.getDynamicObjectCollection("mulhandler").get(0).getLong("fbasedataid"));
        // User 6 gave the task away and may no longer transfer it.
        assertEquals("非当前活动处理人不允许进行转交。",
            ActivityInsServiceHelper.transferTask(2L, 9L, "over").getAllErrorInfo().get(0).getMessage());
        RequestContext.get().setCurrUserId(8L);
        // User 7 already handles the task, so moving it to 7 is refused.
        assertEquals("当前任务的处理人已为该人员，不允许转交。",
            ActivityInsServiceHelper.transferTask(2L, 7L, "over").getAllErrorInfo().get(0).getMessage());
    }

    @Test
    void revocationRevokesTheRunningActivityOfTheBillAndRevertResetsAnInstance() {
        // Rows that hold isabandon '0': a revocation's later status save must not write it back over the abandon.
        DataStore.loadJson(("{'hrcs_activityins':[" + ins(21, 200, "20", "B7", H5 + ",'taskswitch':'2','globaltaskid':98,'createtime':'2024-02-02'")
            + "," + ins(22, 200, "40", "B7", ",'createtime':'2024-02-01'") + "," + ins(23, 201, "20", "B10", H5 + ",'taskswitch':'3','ssctaskid':601")
            + "," + ins(24, 201, "10", "B10", ",'taskswitch':'3','ssctaskid':602") + "],'wf_task':[" + task(98) + "]}")
            .replace("'bizkey'", "'isabandon':'0','bizkey'").replace('\'', '"'));
        OperationResult none = new OperationResult();
        // Bill B0 has no instance, so the result passed in comes back unchanged.
        assertSame(none, ActivityInsServiceHelper.revocation("B0", 5L, "back", none));

        // Only 21 is running on B7; it goes to 70. Both 21 and the consented 22 end up abandoned,
        // and workflow task 98 is deleted.
        ActivityInsServiceHelper.revocation("B7", 5L, "back", new OperationResult());
        assertEquals("70", row("hrcs_activityins", 21L).getString("taskstatus"));
        assertEquals("1", row("hrcs_activityins", 21L).getString("isabandon"));
        assertEquals("1", row("hrcs_activityins", 22L).getString("isabandon"));
        assertEquals("REVOCATION", rows("hrcs_actassignrec", "activityins", 21L).get(0).getString("assigntype"));
        assertEquals("REVOKE", rows("hrcs_activitynodelog", "status", "70").get(0).getString("event"));
        assertTrue(rows("wf_task", "id", 98L).isEmpty());

        // Free flow revokes every running instance and cancels their strong-assignment tasks.
        ActivityInsServiceHelper.revocation("B10", 5L, "back", new OperationResult());
        assertEquals("70", row("hrcs_activityins", 23L).getString("taskstatus"));
        assertEquals("70", row("hrcs_activityins", 24L).getString("taskstatus"));
        assertEquals("1", row("hrcs_activityins", 23L).getString("isabandon"));
        assertEquals("1", row("hrcs_activityins", 24L).getString("isabandon"));
        // As with terminate, the running instance's to-do (601) is terminated and the waiting
        // one's (602) deleted.
        assertEquals(Arrays.asList("taskApproveByTerminate[601]", "taskDeleteByTaskId[602]"), SSC_CALLS);

        // Instance 1 is back at waiting (10) with no handlers, and the log records the change from
        // 20.
        ActivityInsServiceHelper.revert(1L);
        assertEquals("10", row("hrcs_activityins", 1L).getString("taskstatus"));
        assertTrue(handlers(1L).isEmpty());
        assertEquals("20", rows("hrcs_activitynodelog", "status", "10").get(0).getString("prestatus"));
    }

    @Test
    void bindingAndLookups() {
        // Even though the key argument is empty, the instance ends up with bindbizkey "hrcs_bill",
        // the same as its own bizkey. The global task id becomes 77 and the status stays 20.
        ActivityInsServiceHelper.updateTaskBindBillInfo(1L, "", 123L, "BN1", "2", 77L);
        DynamicObject bound = row("hrcs_activityins", 1L);
        assertEquals("hrcs_bill 123 BN1 77", bound.getString("bindbizkey") + " " + bound.getString("bindbizbillid") + " "
            + bound.getString("bindbiznum") + " " + bound.getLong("globaltaskid"));
        assertEquals("20", bound.getString("taskstatus"));
        assertEquals(200L, ActivityInsServiceHelper.getActivitySchemeByBindBizBillId("123").getLong("actscheme.id"));
        // A bill id of 1.5 is not a whole number and is refused with an exception that names the
        // business bill id.
        KDBizException badBill = assertThrows(KDBizException.class,
            () -> ActivityInsServiceHelper.updateTaskBindBillInfo(1L, "", 1.5, "BN1", "2", 77L));
        assertTrue(badBill.getMessage().contains("业务单据ID"));

        // Instances 1, 2 and 3 are on B1 with activity 300; instance 1 has the latest createtime
        // (2024-01-03).
        assertEquals(1L, ActivityInsServiceHelper.getLatestActivityTask("B1", 300L).getLong("id"));
        // Only 1 (20) and 2 (10) count as running; 3 is at 40.
        assertEquals(Arrays.asList(1L, 2L), ActivityInsServiceHelper.getRunningActInsByBillid("B1").stream()
            .map(ins -> ins.getLong("id")).collect(Collectors.toList()));
        assertEquals(3, ActivityInsServiceHelper.getActivityInsByBizId("", "B1").length);
        assertEquals(2, ActivityInsServiceHelper.getActivityInsByIds("", new HashSet<>(Arrays.asList(1L, 2L))).length);
        // Of the nine seeded instances, six (1, 4, 6, 7, 8, 9) are at 20 and seven (1, 3, 4, 6, 7,
        // 8, 9) carry handler 5. These match the counts expected here and in the next two lines.
        assertEquals(6, ActivityInsServiceHelper.getActivityTasks("", "hrcs_bill", 0L, false).size());
        assertEquals(7, ActivityInsServiceHelper.getActivityTasks("", "hrcs_bill", "", 5L, true).size());
        // A null user gives the same count as current user 5.
        assertEquals(7, ActivityInsServiceHelper.getActivityTasksByUser(null).size());
        assertEquals(0, ActivityInsServiceHelper.getActivityTasks("", "other", 5L, true).size());
        assertEquals(1, ActivityInsServiceHelper.getActivityTasks("", new QFilter("taskstatus", "=", "40")).size());
        // Instance 1 runs under scheme 200, whose entry for activity 300 has flow param 1. Scheme
        // 202 (instance 7) has none, hence null.
        assertEquals(Integer.valueOf(1), ActivityInsServiceHelper.getFlowParam(1L));
        assertEquals(Integer.valueOf(2), ActivityInsServiceHelper.getFlowParam(201L, 300L));
        assertNull(ActivityInsServiceHelper.getFlowParam(7L));
        assertEquals(Long.valueOf(4L), ActivityInsServiceHelper.getActivityInsIdBySSCTaskId(555L));
        // An unknown task-center id gives 0, not null.
        assertEquals(Long.valueOf(0L), ActivityInsServiceHelper.getActivityInsIdBySSCTaskId(1L));
        assertEquals("hrcs_bill", ActivityInsServiceHelper.getBizKey("hrcs_bill"));
        assertTrue(ActivityInsServiceHelper.validateCanHandleByCurUser(row("hrcs_activityins", 1L)));
        // Instance 2 has no handlers, so current user 5 can't handle it.
        assertFalse(ActivityInsServiceHelper.validateCanHandleByCurUser(row("hrcs_activityins", 2L)));

        ActivityInsServiceHelper.updateExceptionStatus("done", 50L);
        // The modifier is the current user, 5.
        assertEquals("done 5", row("hrcs_activityexception", 50L).getString("result") + " "
            + row("hrcs_activityexception", 50L).getLong("modifier"));
    }
}
