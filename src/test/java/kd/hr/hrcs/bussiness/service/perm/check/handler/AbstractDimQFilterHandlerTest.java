/*
 * Drives the helpers of AbstractDimQFilterHandler through an anonymous subclass. They build a
 * filter key from registered entity metadata, treat a value list as "all", and collect distinct
 * values. They also map business ids to version ids of a versioned table filtered by data and init
 * status, and build not-null filters by property type. setUp loads hbss_dimorg versions, a table
 * without an init column, and a report form. It then registers metadata covering basedata,
 * multi-basedata, entry and join properties.
 */
package kd.hr.hrcs.bussiness.service.perm.check.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hrcs.common.model.DimValue;
import kd.hr.hrcs.common.model.RoleRuleInfo;

class AbstractDimQFilterHandlerTest {

    /** A dimension handler as the data-permission check supplies one: filter key in the version ids of the boids. */
    private final AbstractDimQFilterHandler handler = new AbstractDimQFilterHandler() {
        @Override
        public QFilter buildDimValueQFilter(String entityNumber, String property, String propType,
                List<DimValue> dimValues, RoleRuleInfo roleRuleInfo, Map<String, Object> customParam) {
            // The key is resolved first, because both the unsupported check and the resulting
            // filter use the resolved key, not the raw property.
            String key = buildQfilterPropKey(entityNumber, property, customParam);
            if (isNotSupportFilterProperty(key)) {
                return null;
            }
            if (isContainAll(dimValues)) {
                // Any "all" value replaces the id list with a not-null filter on the key.
                return buildNotNullQfilter(key, propType);
            }
            // Dimension values are business ids as text; they become Long before being mapped to
            // version ids.
            Set<Long> boIds = dimValueToStringList(dimValues).stream().map(Long::valueOf).collect(Collectors.toSet());
            return new QFilter(key, "in", convertBoIdToFidsLong("hbss_dimorg", boIds));
        }
    };

    @BeforeEach
    void setUp() {
        DataStore.clear();
        // Only versions 1 and 2 survive for boids 100 and 200: version 3 has data status 3 and
        // version 4 has init status 1. hrcs_report is registered with the report model type.
        DataStore.loadJson("{\"hbss_dimorg\":[{\"id\":1,\"boid\":100,\"datastatus\":\"1\",\"initstatus\":\"2\"},"
                + "{\"id\":2,\"boid\":100,\"datastatus\":\"-1\",\"initstatus\":\"2\"},"
                + "{\"id\":3,\"boid\":100,\"datastatus\":\"3\",\"initstatus\":\"2\"},"
                + "{\"id\":4,\"boid\":200,\"datastatus\":\"1\",\"initstatus\":\"1\"},"
                + "{\"id\":5,\"boid\":300,\"datastatus\":\"1\",\"initstatus\":\"2\"}],"
                + "\"hbss_plain\":[{\"id\":6,\"boid\":100,\"datastatus\":\"0\",\"initstatus\":\"1\"}],"
                + "\"bos_formmeta\":[{\"number\":\"hrcs_report\",\"modeltype\":\"ReportFormModel\"}]}");
        // initstatus has a real column alias here, so the init status condition applies to
        // hbss_dimorg; labels is multi-basedata for the nested key case.
        EntityMetadataCache.register(new MainEntityType("hbss_dimorg").addField(new DynamicProperty("initstatus", "finitstatus"))
                .addField(new MulBasedataProp("labels", "", "bd_label")));
        // The empty alias marks hbss_plain as having no init column.
        EntityMetadataCache.register(new MainEntityType("hbss_plain").addField(new DynamicProperty("initstatus", "")));
        EntryType entry = new EntryType("entryentity");
        // In hrcs_bill, org is basedata into hbss_dimorg and tags is multi-basedata at the head;
        // emp and skills sit in entryentity.
        EntityMetadataCache.register(new MainEntityType("hrcs_bill").addField(new BasedataProp("org", "forgid", "hbss_dimorg"))
                .addField(new MulBasedataProp("tags", "", "bd_tag")).addField(inEntry(new BasedataProp("emp", "fempid", "hrpi_employee"), entry))
                .addField(inEntry(new MulBasedataProp("skills", "", "bd_skill"), entry)));
        // The query entity joins hrcs_bill, so its keys take a "hrcs_bill." prefix.
        QueryEntityType query = new QueryEntityType("hrcs_query");
        query.getJoinEntitys().add(new JoinEntity("hrcs_bill"));
        EntityMetadataCache.register(query);
    }

    /**
     * Giving a property an entry parent is what makes its key start with the entry name.
     */
    private static DynamicProperty inEntry(DynamicProperty property, EntryType entry) {
        property.setParent(entry);
        return property;
    }

    @Test
    void buildsDimensionFilterThroughHelpers() {
        // Trace: the key is "org", no value is "all", and ids 100 and 200 map to versions {1, 2},
        // so the filter is org in {1, 2}.
        QFilter filter = handler.buildDimValueQFilter("hrcs_bill", "org", "number",
                Arrays.asList(new DimValue(false, "100"), new DimValue(false, "200")), new RoleRuleInfo(), new HashMap<>());
        assertEquals("org", filter.getProperty());
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), filter.getValue());
    }

    @Test
    void valuesAndVersionIds() {
        // A null list counts as "all", as does any value flagged as all.
        assertTrue(handler.isContainAll(null));
        assertTrue(handler.isContainAll(Arrays.asList(new DimValue(false, "1"), new DimValue(true, null))));
        assertFalse(handler.isContainAll(Collections.singletonList(new DimValue(false, "1"))));
        // The result is a set: the repeated "1" collapses, and the blank value and the all-value's
        // null leave a single null.
        assertEquals(new HashSet<>(Arrays.asList("1", null)), handler.dimValueToStringList(Arrays.asList(
                new DimValue(false, "1"), new DimValue(false, ""), new DimValue(false, "1"), new DimValue(true, null))));
        // no init column (empty alias): only the data status filter applies
        assertEquals(Collections.singleton("6"), handler.convertBoIdToFidsString("hbss_plain", Collections.singleton("100")));
        Set<Long> none = Collections.emptySet();
        // An empty id set comes back as the same instance.
        assertSame(none, handler.convertBoIdToFidsLong("hbss_dimorg", none));
    }

    @Test
    void propertyKeys() {
        Map<String, Object> plain = new HashMap<>();
        Map<String, Object> script = Collections.singletonMap("permMserviceIsFromScript", "true");
        Map<String, Object> f7 = new HashMap<>();
        f7.put("permMserviceSourceKey", "f7");
        f7.put("propEntityNumberKey", "hrcs_bill");
        assertEquals("id", handler.buildQfilterPropKey("unknown", "id", plain));
        assertEquals("org", handler.buildQfilterPropKey("hrcs_bill", "org", plain));
        // Multi-basedata keys end in ".fbasedataid"; entry fields get the entry name in front.
        assertEquals("tags.fbasedataid", handler.buildQfilterPropKey("hrcs_bill", "tags", plain));
        assertEquals("entryentity.emp", handler.buildQfilterPropKey("hrcs_bill", "emp", plain));
        assertEquals("entryentity.skills.fbasedataid", handler.buildQfilterPropKey("hrcs_bill", "skills", plain));
        // When the call comes from a script, the entry prefix is dropped.
        assertEquals("emp", handler.buildQfilterPropKey("hrcs_bill", "emp", script));
        // A nested key through basedata org resolves the rest in hbss_dimorg, so multi-basedata
        // labels gets ".fbasedataid" as well.
        assertEquals("org.labels.fbasedataid", handler.buildQfilterPropKey("hrcs_bill", "org.labels", plain));
        // The same nested multi-basedata key from a script yields a key the handler treats as
        // unsupported.
        assertTrue(AbstractDimQFilterHandler.isNotSupportFilterProperty(handler.buildQfilterPropKey("hrcs_bill", "org.labels", script)));
        assertEquals("hrcs_bill.entryentity.skills.fbasedataid", handler.buildQfilterPropKey("hrcs_query", "hrcs_bill.skills", plain));
        // With an F7 source, the property is resolved in the entity named by propEntityNumberKey,
        // not in the entity argument.
        assertEquals("tags.fbasedataid", handler.buildQfilterPropKey("other_entity", "tags", f7));
        // For a report form the property is returned unchanged.
        assertEquals("tags", handler.buildQfilterPropKey("hrcs_report", "tags", plain));
        // unknown metadata and a non-basedata owner fail inside and give the key back
        assertEquals("tags", handler.buildQfilterPropKey("unknown", "tags", plain));
        assertEquals("emp2.name", handler.buildQfilterPropKey("hrcs_bill", "emp2.name", plain));
        assertEquals("a.b.c", handler.buildQfilterPropKey("hrcs_bill", "a.b.c", plain));
        // A blank key is unsupported; a plain property name is supported.
        assertTrue(AbstractDimQFilterHandler.isNotSupportFilterProperty(""));
        assertFalse(AbstractDimQFilterHandler.isNotSupportFilterProperty("org"));
    }

    @Test
    void notNullFilters() {
        // For string properties, null, empty and blank values fail and only real text passes.
        QFilter text = AbstractDimQFilterHandler.buildNotNullQfilter("name", "string");
        assertEquals(Arrays.asList(false, false, false, true),
                Arrays.asList(text.test(row("name", null)), text.test(row("name", "")), text.test(row("name", " ")), text.test(row("name", "a"))));
        // For number properties, null and 0 fail and a positive id passes.
        QFilter number = AbstractDimQFilterHandler.buildNotNullQfilter("org", "number");
        assertEquals(Arrays.asList(false, false, true),
                Arrays.asList(number.test(row("org", null)), number.test(row("org", 0L)), number.test(row("org", 5L))));
    }

    /**
     * An untyped row is enough to test a filter against one value.
     */
    private static DynamicObject row(String key, Object value) {
        DynamicObject row = new DynamicObject(null);
        row.set(key, value);
        return row;
    }
}
