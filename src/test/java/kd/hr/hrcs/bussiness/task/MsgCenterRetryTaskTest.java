package kd.hr.hrcs.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class MsgCenterRetryTaskTest {

    private final List<Object[]> delivered = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        DataStore.clear();
        DB.execute(DBRoute.of("hmp"), "delete from t_hrcs_msgcenter");
        DB.execute(DBRoute.of("hmp"), "delete from t_hrcs_msgcenterentry");
        try (PreparedStatement insert = DB.getConnection().prepareStatement("insert into t_hrcs_msgcenter values (?, 0, ?)")) {
            insert.setLong(1, 1L);
            insert.setTimestamp(2, new Timestamp(System.currentTimeMillis() - 10 * 60 * 1000));
            insert.execute();
            insert.setLong(1, 2L);
            insert.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            insert.execute();
        }
        DB.execute(DBRoute.of("hmp"), "insert into t_hrcs_msgcenterentry values (11, 1, 'B'), (12, 1, 'B'), (21, 2, 'B')");
        DataStore.loadJson("{\"hrcs_msgpublisher\":[{\"id\":7,\"number\":\"PUB\"}],"
                + "\"hrcs_msgsubscriber\":[{\"id\":8,\"number\":\"SUB1\",\"publisher\":{\"id\":7},\"cloud\":\"hr\","
                + "\"app\":\"hom\",\"service\":\"IMsgService\",\"method\":\"receive\"},"
                + "{\"id\":9,\"number\":\"SUB2\",\"publisher\":{\"id\":7},\"cloud\":\"hr\",\"app\":\"none\",\"service\":\"X\",\"method\":\"y\"}],"
                + "\"hrcs_msgcenter\":[{\"id\":1,\"number\":\"M1\",\"msgpubno\":\"PUB\",\"msgcontent\":\"hello\",\"retrytimes\":0,"
                + "\"creator\":{\"id\":42},\"entryentity\":[{\"id\":11,\"msgsubno\":\"SUB1\",\"recstatus\":\"B\"},"
                + "{\"id\":12,\"msgsubno\":\"SUB2\",\"recstatus\":\"B\"}]},"
                + "{\"id\":2,\"number\":\"M2\",\"msgpubno\":\"PUB\",\"retrytimes\":0,"
                + "\"entryentity\":[{\"id\":21,\"msgsubno\":\"SUB1\",\"recstatus\":\"B\"}]}]}");
        HRMServiceHelper.register("hr", "hom", "IMsgService", "receive", args -> delivered.add(args));
    }

    @Test
    void aDueFailedMessageIsRedeliveredAndCountedAndOneNotDueIsLeftAlone() {
        int warningsBefore = MessageCenterServiceHelper.getSentMessages().size();
        new MsgCenterRetryTask().execute(RequestContext.get(), Collections.emptyMap());

        DynamicObject due = DataStore.tables().get("hrcs_msgcenter").get(0);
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

        assertEquals(0, DataStore.tables().get("hrcs_msgcenter").get(1).getInt("retrytimes"));
    }

    @Test
    void theWarningGivesTheFailedEntrysError() {
        int warningsBefore = MessageCenterServiceHelper.getSentMessages().size();
        new MsgCenterRetryTask().execute(RequestContext.get(), Collections.emptyMap());

        String error = DataStore.tables().get("hrcs_msgcenter").get(0).getDynamicObjectCollection("entryentity").get(1)
                .getString("errormsg");
        assertEquals("消息M1投递到订阅方SUB2失败：" + error,
                MessageCenterServiceHelper.getSentMessages().get(warningsBefore).getContent());
    }
}
