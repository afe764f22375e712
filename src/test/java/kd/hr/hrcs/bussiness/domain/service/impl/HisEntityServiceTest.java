/*
 * Tests the history entity service against DataStore fixtures. setF7QFilter keeps entities whose
 * inherit path contains the meta of hbp_linetimetpl. checkModify guards changes of the effect data
 * version and of the event entity, and checkRepeat looks for another entity event of the same
 * entity. The file also holds the dyn helper, which HisAppDefultEventServiceTest imports
 * statically to build test objects.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

class HisEntityServiceTest {

    private final HisEntityService service = HisEntityService.getInstance();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        DataStore.loadJson("{\"bos_entitymeta\":[{\"id\":\"m1\",\"number\":\"hbp_linetimetpl\",\"inheritpath\":\"\"},"
                + "{\"id\":\"m2\",\"number\":\"hbp_nonlinetimetpl\",\"inheritpath\":\"\"},"
                + "{\"id\":\"e1\",\"number\":\"ent_a\",\"inheritpath\":\"x,m1\"},"
                + "{\"id\":\"e2\",\"number\":\"ent_b\",\"inheritpath\":\"m2,m1\"},"
                + "{\"id\":\"e3\",\"number\":\"ent_c\",\"inheritpath\":\"x\"},{\"id\":\"e4\",\"number\":\"ent_d\",\"inheritpath\":\"\"}],"
                + "\"hrcs_entityevent\":[{\"id\":1,\"entity\":{\"id\":101},\"effectdataversion\":\"0\",\"evententity\":{\"id\":201}},"
                + "{\"id\":2,\"entity\":{\"id\":102},\"effectdataversion\":\"0\",\"evententity\":{\"id\":201}}],"
                + "\"ent_a\":[{\"boid\":5,\"datastatus\":\"0\"},{\"boid\":5,\"datastatus\":\"0\"},{\"boid\":7,\"datastatus\":\"0\"}],"
                + "\"ent_b\":[{\"boid\":5,\"datastatus\":\"0\"},{\"boid\":5,\"datastatus\":\"1\"}],"
                + "\"hrcs_evententityreg\":[{\"id\":201,\"busevententity\":\"hrcs_busevent_a\"},{\"id\":202,\"busevententity\":\"hrcs_busevent_b\"}],"
                + "\"hrcs_busevent_a\":[{\"sourceentity\":\"101\"}]}");
    }

    /**
     * Builds a bare DynamicObject holding an id of any type plus one string field. Because another
     * test class imports it, changing its signature affects both files.
     */
    static DynamicObject dyn(Object id, String key, String value) {
        DynamicObject object = new DynamicObject(new DynamicObjectType("test"));
        object.set("id", id);
        object.set(key, value);
        return object;
    }

    @Test
    void f7FilterKeepsEntitiesBuiltOnHistoryTemplates() {
        // e1 ("x,m1") and e2 ("m2,m1") both have m1 in their comma-separated inherit path; e3 and
        // e4 do not. The filter therefore lists e1 and e2 on dentityid, in that order, and e2 is
        // kept even though its path also contains m2.
        QFilter filter = service.setF7QFilter();

        assertEquals("dentityid", filter.getProperty());
        assertEquals(Arrays.asList("e1", "e2"), filter.getValue());
    }

    @Test
    void checkModifyGuardsStrategyAndEventEntityChanges() {
        // Entity event 1 belongs to 101 (ent_a) and event 2 to 102 (ent_b), both with effect data
        // version "0" and event entity 201. The third and fourth arguments of checkModify are
        // compared against those stored values.
        DynamicObject entA = dyn(101L, "number", "ent_a");
        DynamicObject entB = dyn(102L, "number", "ent_b");
        // ent_a has two pending versions of boid 5.
        assertTrue(service.checkModify(1L, entA, "1", null).contains("允许一个"));
        // ent_a already has rows in the business-event entity of registration 201.
        assertTrue(service.checkModify(1L, entA, "0", dyn(202L, "name", "b")).contains("已存在数据"));
        // Nothing changes: neither check runs.
        assertNull(service.checkModify(1L, entA, "0", dyn(201L, "name", "a")));
        // ent_b has one pending version per boid and no business-event rows.
        assertNull(service.checkModify(2L, entB, "1", dyn(202L, "name", "b")));
    }

    @Test
    void checkRepeatFindsAnotherRowForTheEntity() {
        // Entity event 1 is the row of entity 101, so excluding it finds no repeat. With id 0 that
        // row counts; entity 103 has no entity event at all.
        assertFalse(service.checkRepeat(1L, dyn(101L, "number", "ent_a")));
        assertTrue(service.checkRepeat(0L, dyn(101L, "number", "ent_a")));
        assertFalse(service.checkRepeat(0L, dyn(103L, "number", "ent_c")));
    }
}
