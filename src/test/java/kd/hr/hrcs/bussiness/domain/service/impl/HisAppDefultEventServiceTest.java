/*
 * Tests the three checks of the app default event service against an in-memory DataStore that is
 * rebuilt before each test. checkRepeat asks whether another default-event row exists for an app.
 * checkModify looks for rows of the app's entities without an entity event in the saved event
 * entity. checkDelete looks for the app's entity data in a given event entity. The fixture gives
 * app1 the entities 101 to 103, of which only 101 and 102 have entity events, and gives app2 the
 * entity 104.
 */
package kd.hr.hrcs.bussiness.domain.service.impl;

import static kd.hr.hrcs.bussiness.domain.service.impl.HisEntityServiceTest.dyn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

class HisAppDefultEventServiceTest {

    private final HisAppDefultEventService service = HisAppDefultEventService.getInstance();

    private final DynamicObject app1 = dyn("app1", "name", "Core HR");

    private final DynamicObject app2 = dyn("app2", "name", "Payroll");

    @BeforeEach
    void setUp() {
        // The store is reached through static calls, so it is cleared first to keep rows from an
        // earlier test out of this one.
        DataStore.clear();
        DataStore.loadJson("{\"bos_entityobject\":[{\"id\":101,\"bizappid\":\"app1\"},{\"id\":102,\"bizappid\":\"app1\"},"
                + "{\"id\":103,\"bizappid\":\"app1\"},{\"id\":104,\"bizappid\":\"app2\"}],"
                + "\"hrcs_entityevent\":[{\"id\":1,\"entity\":{\"id\":101}},{\"id\":2,\"entity\":{\"id\":102}}],"
                + "\"hrcs_appdefaultevent\":[{\"id\":301,\"actionapp\":{\"id\":\"app1\"},\"evententity\":{\"id\":201}},"
                + "{\"id\":302,\"actionapp\":{\"id\":\"app2\"},\"evententity\":{\"id\":202}}],"
                + "\"hrcs_evententityreg\":[{\"id\":201,\"busevententity\":\"hrcs_busevent_a\"},{\"id\":202,\"busevententity\":\"hrcs_busevent_b\"}],"
                + "\"hrcs_busevent_a\":[{\"sourceentity\":\"101\"},{\"sourceentity\":\"103\"}],"
                + "\"hrcs_busevent_b\":[{\"sourceentity\":\"101\"}]}");
    }

    @Test
    void checkRepeatFindsAnotherRowForTheApp() {
        // Row 301 is app1's own row, so excluding it leaves no repeat. Id 0 matches no row, so 301
        // itself counts as another row.
        assertFalse(service.checkRepeat(301L, app1));
        assertTrue(service.checkRepeat(0L, app1));
    }

    @Test
    void checkModifyLooksForDataOfUnassignedEntitiesInTheSavedEventEntity() {
        // With the change flag false the check reports no conflict, whatever data exists.
        assertFalse(service.checkModify(false, app1));
        // 103 belongs to app1, is not assigned to an entity event and has rows in hrcs_busevent_a.
        assertTrue(service.checkModify(true, app1));
        // app2's only entity 104 has no rows in hrcs_busevent_b (101 there is another app's assigned entity).
        assertFalse(service.checkModify(true, app2));
    }

    @Test
    void checkDeleteNamesTheAppWhenTheGivenEventEntityHoldsItsData() {
        // Registration 201 points at hrcs_busevent_a, which holds rows of entity 103 of app1, so
        // the message names the app by its name field. The table of 202 holds only entity 101,
        // which has an entity event, so the result is null; a null event entity also gives null.
        assertEquals("删除失败，“Core HR”应用下的实体在该事务组中已存在数据。", service.checkDelete(app1, dyn(201L, "name", "a")));
        assertNull(service.checkDelete(app1, dyn(202L, "name", "b")));
        assertNull(service.checkDelete(app1, null));
    }
}
