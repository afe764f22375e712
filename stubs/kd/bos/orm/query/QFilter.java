// Stand-in of the host platform's query filter: property, compare and value, with and/or that change this filter.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Only the always-true expression "1==1" is used. */
    public static QFilter of(String expression, Object... params) {
        if (!"1==1".equals(expression.replace(" ", ""))) {
            throw new IllegalArgumentException("Unsupported filter expression: " + expression);
        }
        return new QFilter("1", "==", "1");
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilter> getNests() {
        List<QFilter> filters = new ArrayList<>();
        nests.forEach(nest -> filters.add((QFilter) nest[1]));
        return filters;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String toSerializedString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(((QFilter) nest[1]).toSerializedString());
        }
        return text.append(')').toString();
    }

    @Override
    public String toString() {
        return toSerializedString();
    }

    /** Whether the row passes this filter and its and/or parts, taken from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        if ("==".equals(cp)) {
            return true;
        }
        Object actual = plain(row.get(property));
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "is null":
                return actual == null || actual.toString().trim().isEmpty();
            case "is not null":
                return actual != null;
            // Here "like" drops every % and then checks for the rest as a case-insensitive
            // substring. So "a%b" needs the text "ab" to appear, whereas SQL LIKE also matches
            // text that has other characters between a and b. An _ is taken as a literal character
            // here, not as the one-character wildcard that SQL uses.
            case "like":
            case "ftlike":
                return actual != null && actual.toString().toLowerCase()
                        .contains(String.valueOf(value).replace("%", "").toLowerCase());
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("Unsupported compare: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.asList(Arrays.stream((long[]) value).boxed().toArray());
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    /** Loose equality: numbers by value, ids as text, "1"/"0" and "true"/"false" against booleans. */
    static boolean same(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return bool(left) == bool(right);
        }
        BigDecimal l = number(left);
        BigDecimal r = number(right);
        if (l != null && r != null) {
            return l.compareTo(r) == 0;
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).getTime() == ((Date) right).getTime();
        }
        return left.toString().equals(right.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        BigDecimal l = number(left);
        BigDecimal r = number(right);
        if (l != null && r != null) {
            return l.compareTo(r);
        }
        if (left instanceof Comparable && left.getClass().isInstance(right)) {
            return ((Comparable) left).compareTo(right);
        }
        return left.toString().compareTo(String.valueOf(right));
    }

    private static boolean bool(Object value) {
        return value instanceof Boolean ? (Boolean) value
                : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }
}
