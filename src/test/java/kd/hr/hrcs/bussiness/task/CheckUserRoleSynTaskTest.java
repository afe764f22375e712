/*
 * Checks CheckUserRoleSynTask, which compares perm_userrole rows whose source is "hr" with
 * hrcs_userrole rows linked to them through userrolepf. When the two sides differ, it saves one
 * hrcs_checkuserrolesyn record holding a count and an entry list for each side, and the task
 * reports stop. The hrcs_userrole side's entries take user, role and creator from the linked
 * hrcs_userrolerelat row. With a non-zero org id, the task first sets the source to "hr" on the
 * perm_userrole rows that hrcs_userrole references, and a later check then treats both sides as
 * equal.
 */
package kd.hr.hrcs.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.store.DataStore;

class CheckUserRoleSynTaskTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Org id 0 runs the comparison without back-filling the source.
        RequestContext.get().setOrgId(0L);
    }

    @Test
    void differingSidesSaveOneRecordWithCountsAndEntries() {
        // s1 is on both sides, s2 is only in perm_userrole, s9 is ignored because its source is
        // sys, and s3 is only in hrcs_userrole, linked to relation 50.
        DataStore.loadJson("{\"perm_userrole\":["
                + "{\"id\":\"s1\",\"source\":\"hr\",\"user\":{\"id\":11},\"role\":{\"id\":\"r1\"},\"org\":{\"id\":100},\"includesuborg\":true},"
                + "{\"id\":\"s2\",\"source\":\"hr\",\"user\":{\"id\":12},\"role\":{\"id\":\"r2\"},\"org\":{\"id\":100}},"
                + "{\"id\":\"s9\",\"source\":\"sys\"}],"
                + "\"hrcs_userrole\":[{\"id\":1,\"userrolepf\":{\"id\":\"s1\"},\"org\":{\"id\":100}},"
                + "{\"id\":2,\"userrolepf\":{\"id\":\"s3\"},\"org\":{\"id\":200},\"includesuborg\":\"1\","
                + "\"userrolerealt\":{\"id\":50},\"bucafunc\":{\"id\":7}}],"
                + "\"hrcs_userrolerelat\":[{\"id\":50,\"user\":{\"id\":13},\"role\":{\"id\":\"r3\"},\"customenable\":\"1\","
                + "\"creator\":{\"id\":99},\"createtime\":\"2026-01-02 03:04:05\"}]}");
        CheckUserRoleSynTask task = new CheckUserRoleSynTask();
        task.execute(RequestContext.get(), Collections.emptyMap());

        List<DynamicObject> records = DataStore.tables().get("hrcs_checkuserrolesyn");
        assertEquals(1, records.size());
        DynamicObject record = records.get(0);
        // One row differs on each side: s2 and s3.
        assertEquals(1, record.getInt("onlyinsyssize"));
        assertEquals(1, record.getInt("onlyinhmpsize"));
        DynamicObject sys = record.getDynamicObjectCollection("onlyinsysentry").get(0);
        assertEquals("s2", sys.getString("sysid"));
        assertEquals("r2", sys.getString("sys_role"));
        assertEquals(12L, sys.getLong("sys_user"));
        DynamicObject hmp = record.getDynamicObjectCollection("onlyinhmpentry").get(0);
        assertEquals("s3", hmp.getString("hmp_sysid"));
        assertEquals(7L, hmp.getLong("hmp_bucafunc"));
        // The includesuborg value "1", stored as text, reads back as true.
        assertTrue(hmp.getBoolean("hmp_isincludesuborg"));
        assertEquals("r3", hmp.getString("hmp_role"));
        assertEquals(13L, hmp.getLong("hmp_user"));
        assertEquals(99L, hmp.getLong("hmp_creator"));
        // Finding a difference sets the task's stop flag, while equal sides leave it false.
        assertTrue(task.isStop());
    }

    @Test
    void equalSidesSaveNothing() {
        DataStore.loadJson("{\"perm_userrole\":[{\"id\":\"s1\",\"source\":\"hr\"}],"
                + "\"hrcs_userrole\":[{\"id\":1,\"userrolepf\":{\"id\":\"s1\"}}]}");
        CheckUserRoleSynTask task = new CheckUserRoleSynTask();
        task.execute(RequestContext.get(), Collections.emptyMap());
        assertNull(DataStore.tables().get("hrcs_checkuserrolesyn"));
        assertFalse(task.isStop());
    }

    @Test
    void nonZeroOrgBackfillsTheSourceOfTheNamedSysRowsAndTheCheckSeesIt() {
        // Row 2 gives userrolepf as a bare id string rather than an object, and p3 is not
        // referenced by any row.
        DataStore.loadJson("{\"perm_userrole\":[{\"id\":\"p1\"},{\"id\":\"p2\",\"source\":\"sys\"},{\"id\":\"p3\"}],"
                + "\"hrcs_userrole\":[{\"id\":1,\"userrolepf\":{\"id\":\"p1\"}},{\"id\":2,\"userrolepf\":\"p2\"}]}");
        RequestContext.get().setOrgId(100L);

        new CheckUserRoleSynTask().execute(RequestContext.get(), Collections.emptyMap());

        // The physical table is read through the sys route, ordered by fid as p1, p2, p3.
        DataSet ds = DB.queryDataSet("test", DBRoute.of("sys"), "select fid, fsource from t_perm_userrole order by fid");
        assertEquals("hr", ds.next().getString("fsource"));
        assertEquals("hr", ds.next().getString("fsource"));
        // The unreferenced p3 keeps no source.
        assertNull(ds.next().getString("fsource"));

        // The check that follows reads the back-filled source from the entity: both sides are the same.
        RequestContext.get().setOrgId(0L);
        new CheckUserRoleSynTask().execute(RequestContext.get(), Collections.emptyMap());
        assertNull(DataStore.tables().get("hrcs_checkuserrolesyn"));
    }
}
