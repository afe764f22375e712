/*
 * Checks the seven ISchemaRuleParser implementations that decide whether rows of data satisfy a
 * rule condition on key "p". Each call passes the key, a rule-parameter object whose datatype is
 * bd or text, the condition value as text, and the rows. Tests pair each operator with its
 * negation on the same input. The helpers build one-key rows, so each case shows which row value
 * decides the result.
 */
package kd.hr.hrcs.bussiness.service.perm.dyna.rulehandler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.hbp.business.service.perm.dyna.rulehandler.ISchemaRuleParser;

class SchemaRuleParserTest {

    /**
     * Shared parameter objects: only the datatype field is set, and it changes how row values are
     * compared.
     */
    private static final DynamicObject BD = paramDyn("bd");

    private static final DynamicObject TEXT = paramDyn("text");

    private static DynamicObject paramDyn(String dataType) {
        DynamicObject paramDyn = new DynamicObject(new DynamicObjectType("hrcs_dynaruleparam"));
        paramDyn.set("datatype", dataType);
        return paramDyn;
    }

    @SafeVarargs
    private static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        return Arrays.asList(rows);
    }

    private static Map<String, Object> p(Object value) {
        return Collections.singletonMap("p", value);
    }

    @Test
    void noRowsOrAFirstRowWithoutTheParamMatchesNoOperator() {
        // Every parser, negating ones included, must answer false on an empty row list, and also
        // when the first row lacks the key even though a later row has it.
        ISchemaRuleParser[] parsers = {new EqualsSchemaRuleParser(), new NotEqualsSchemaRuleParser(),
                new InSchemaRuleParser(), new NotInSchemaRuleParser(), new NullSchemaRuleParser(),
                new NotNullSchemaRuleParser(), new ContainSubSchemaRuleParser()};
        for (ISchemaRuleParser parser : parsers) {
            assertFalse(parser.match("p", BD, "1", Collections.emptyList()));
            assertFalse(parser.match("p", BD, "1", rows(Collections.singletonMap("q", (Object) 1L), p(null))));
        }
    }

    @Test
    void equalsComparesBasedataWholeAndSplitsOtherRowValues() {
        ISchemaRuleParser equals = new EqualsSchemaRuleParser();
        ISchemaRuleParser notEquals = new NotEqualsSchemaRuleParser();
        // For bd the row value is compared whole: a list holding 2 matches, but the string "1,2"
        // does not. For text a string is split on commas, so "1,2,3" matches 2 while "12" does not
        // match 1.
        assertTrue(equals.match("p", BD, "2", rows(p(5L), p(Arrays.asList(1L, 2L)))));
        assertFalse(notEquals.match("p", BD, "2", rows(p(5L), p(Arrays.asList(1L, 2L)))));
        assertFalse(equals.match("p", BD, "2", rows(p(5L), p("1,2"))));
        assertTrue(notEquals.match("p", BD, "2", rows(p(5L), p("1,2"))));
        assertTrue(equals.match("p", TEXT, "2", rows(p("1,2,3"))));
        assertFalse(equals.match("p", TEXT, "1", rows(p("12"), p(null))));
        assertTrue(notEquals.match("p", TEXT, "1", rows(p("12"))));
    }

    @Test
    void inHitsWhenAnyRowHoldsAListedValue() {
        ISchemaRuleParser in = new InSchemaRuleParser();
        ISchemaRuleParser notIn = new NotInSchemaRuleParser();
        // The empty segment in "9,,10" is tolerated, and 9 inside a list hits. A bd string "10,11"
        // is not split, so 10 misses. Text values are split on both sides, so "b,c" meets "a,b" at
        // b.
        assertTrue(in.match("p", BD, "9,,10", rows(p(7L), p(Arrays.asList(8L, 9L)))));
        assertFalse(notIn.match("p", BD, "9,,10", rows(p(7L), p(Arrays.asList(8L, 9L)))));
        assertFalse(in.match("p", BD, "10", rows(p(7L), p("10,11"))));
        assertTrue(notIn.match("p", BD, "10", rows(p(7L), p("10,11"))));
        assertTrue(in.match("p", TEXT, "b,c", rows(p(null), p("a,b"))));
        assertTrue(notIn.match("p", TEXT, "c", rows(p("a,b"))));
    }

    @Test
    void nullNotNullAndContainSubLookAtEveryRow() {
        // Null matches when any row is null or an empty string, and not-null fails when any row is
        // null. An empty list counts as a value.
        assertTrue(new NullSchemaRuleParser().match("p", TEXT, null, rows(p("x"), p(""))));
        assertFalse(new NotNullSchemaRuleParser().match("p", TEXT, null, rows(p("x"), p(null))));
        assertFalse(new NullSchemaRuleParser().match("p", TEXT, null, rows(p("x"), p(Collections.emptyList()))));
        assertTrue(new NotNullSchemaRuleParser().match("p", TEXT, null, rows(p("x"), p(Collections.emptyList()))));

        ISchemaRuleParser containSub = new ContainSubSchemaRuleParser();
        // With bd, ",20!3" is expected to hit through the list entry "10!20!30", while 40 hits
        // neither "10!20" nor "30". With text, the segment bc is found inside abc.
        assertTrue(containSub.match("p", BD, ",20!3", rows(p(null), p(Arrays.asList("10", "10!20!30")))));
        assertFalse(containSub.match("p", BD, "40", rows(p(Arrays.asList("10!20")), p("30"))));
        assertTrue(containSub.match("p", TEXT, "x,bc", rows(p("abc"))));
    }
}
