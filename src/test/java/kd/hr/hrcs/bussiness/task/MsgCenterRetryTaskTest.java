/*
 * Checks MsgCenterRetryTask, which takes hrcs_msgcenter messages old enough to retry and
 * redelivers them to each entry still marked "B". The subscriber's cloud, app, service and method
 * are passed to HRMServiceHelper, and a delivered entry becomes "A". Each run that retries a
 * message raises its retrytimes, and after three attempts it is not retried. An entry that still
 * fails sends the message's creator a warning through MessageCenterServiceHelper, giving the
 * entry's own error message as the reason.
 */
package kd.hr.hrcs.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class MsgCenterRetryTaskTest {

    /**
     * Holds the argument array of every call that reaches the registered subscriber service.
     */
    private final List<Object[]> delivered = new ArrayList<>();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // SUB1 points at the service registered below, SUB2 at an unregistered app. M1 is ten
        // minutes old with two failed entries, and M2 was just created.
        DataStore.loadJson("{\"hrcs_msgpublisher\":[{\"id\":7,\"number\":\"PUB\"}],"
                + "\"hrcs_msgsubscriber\":[{\"id\":8,\"number\":\"SUB1\",\"publisher\":{\"id\":7},\"cloud\":\"hr\","
                + "\"app\":\"hom\",\"service\":\"IMsgService\",\"method\":\"receive\"},"
                + "{\"id\":9,\"number\":\"SUB2\",\"publisher\":{\"id\":7},\"cloud\":\"hr\",\"app\":\"none\",\"service\":\"X\",\"method\":\"y\"}],"
                + "\"hrcs_msgcenter\":[{\"id\":1,\"number\":\"M1\",\"msgpubno\":\"PUB\",\"msgcontent\":\"hello\",\"retrytimes\":0,"
                + "\"createtime\":\"" + minutesAgo(10) + "\",\"creator\":{\"id\":42},"
                + "\"entryentity\":[{\"id\":11,\"msgsubno\":\"SUB1\",\"recstatus\":\"B\"},"
                + "{\"id\":12,\"msgsubno\":\"SUB2\",\"recstatus\":\"B\"}]},"
                + "{\"id\":2,\"number\":\"M2\",\"msgpubno\":\"PUB\",\"retrytimes\":0,\"createtime\":\"" + minutesAgo(0) + "\","
                + "\"entryentity\":[{\"id\":21,\"msgsubno\":\"SUB1\",\"recstatus\":\"B\"}]}]}");
        // The handler receives the message number first and the content second, as asserted below.
        HRMServiceHelper.register("hr", "hom", "IMsgService", "receive", args -> delivered.add(args));
    }

    @Test
    void aDueFailedMessageIsRedeliveredAndCountedAndOneNotDueIsLeftAlone() {
        // Sent messages are counted before the run so that only this run's warnings are checked.
        int warningsBefore = MessageCenterServiceHelper.getSentMessages().size();
        new MsgCenterRetryTask().execute(RequestContext.get(), Collections.emptyMap());

        DynamicObject due = DataStore.tables().get("hrcs_msgcenter").get(0);
        // One run raises retrytimes from 0 to 1.
        assertEquals(1, due.getInt("retrytimes"));
        assertEquals(1, delivered.size());
        assertEquals("M1", delivered.get(0)[0]);
        assertEquals("hello", delivered.get(0)[1]);
        assertEquals("A", due.getDynamicObjectCollection("entryentity").get(0).getString("recstatus"));
        // SUB2's service is not registered: it stays failed and one warning goes to the creator.
        assertEquals("B", due.getDynamicObjectCollection("entryentity").get(1).getString("recstatus"));
        assertEquals(warningsBefore + 1, MessageCenterServiceHelper.getSentMessages().size());
        assertEquals(Collections.singletonList(42L),
                MessageCenterServiceHelper.getSentMessages().get(warningsBefore).getUserIds());
        // the warning gives the failed entry's own error as the reason
        assertEquals("消息M1投递到订阅方SUB2失败：" + due.getDynamicObjectCollection("entryentity").get(1).getString("errormsg"),
                MessageCenterServiceHelper.getSentMessages().get(warningsBefore).getContent());

        // M2 was created just now, so it is not yet due and is left untouched.
        assertEquals(0, DataStore.tables().get("hrcs_msgcenter").get(1).getInt("retrytimes"));
    }

    @Test
    void aDeliveredMessageIsNotRetriedAgainAndOneThatKeepsFailingStopsAfterThreeAttempts() {
        // M3 has no retrytimes value and one failed SUB1 entry.
        DataStore.loadJson("{\"hrcs_msgcenter\":[{\"id\":3,\"number\":\"M3\",\"msgpubno\":\"PUB\",\"createtime\":\""
                + minutesAgo(10) + "\",\"entryentity\":[{\"id\":31,\"msgsubno\":\"SUB1\",\"recstatus\":\"B\"}]}]}");
        for (int run = 0; run < 4; run++) {
            new MsgCenterRetryTask().execute(RequestContext.get(), Collections.emptyMap());
        }
        // M1 and M3 reach SUB1 once; M1's SUB2 fails on the first three runs and is not tried on the fourth.
        assertEquals(2, delivered.size());
        // M1 keeps failing on SUB2, so it stops at three attempts. M3 (index 2, after M1 and M2)
        // stops at one because its only entry was delivered.
        assertEquals(3, DataStore.tables().get("hrcs_msgcenter").get(0).getInt("retrytimes"));
        assertEquals(1, DataStore.tables().get("hrcs_msgcenter").get(2).getInt("retrytimes"));
    }

    /**
     * The time is formatted in the same text layout as createtime values in the fixtures.
     */
    private static String minutesAgo(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }
}
