// Stand-in of the host platform's data set over rows held in memory (store reads and SQL results).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class MemoryDataSet implements DataSet {

    private final Iterator<Map<String, Object>> iterator;

    private final List<Map<String, Object>> rows;

    public MemoryDataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
        this.iterator = rows.iterator();
    }

    public static MemoryDataSet of(List<DynamicObject> objects) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : objects) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.putAll(object.getValues());
            rows.add(row);
        }
        return new MemoryDataSet(rows);
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Row next() {
        return new MapRow(iterator.next());
    }

    /**
     * Closing does nothing in this stub, unlike the platform's data set, which releases what it
     * holds. A read that never closes its data set therefore goes unnoticed here.
     */
    @Override
    public void close() {
        // nothing is held open
    }

    @Override
    public GroupbyDataSet groupBy(String[] groupFields) {
        List<String> maxFields = new ArrayList<>();
        return new GroupbyDataSet() {
            @Override
            public GroupbyDataSet max(String field) {
                maxFields.add(field);
                return this;
            }

            @Override
            public DataSet finish() {
                Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
                for (Map<String, Object> row : rows) {
                    List<Object> key = new ArrayList<>();
                    for (String field : groupFields) {
                        key.add(value(row, field));
                    }
                    Map<String, Object> group = groups.get(key);
                    if (group == null) {
                        group = new LinkedHashMap<>();
                        for (String field : groupFields) {
                            group.put(field, value(row, field));
                        }
                        groups.put(key, group);
                    }
                    for (String field : maxFields) {
                        Object value = value(row, field);
                        Object max = group.get(field);
                        if (value != null && (max == null || greater(value, max))) {
                            group.put(field, value);
                        }
                    }
                }
                return new MemoryDataSet(new ArrayList<>(groups.values()));
            }
        };
    }

    /** The value of a column, its label matched without regard to case; columns keep their select order. */
    private static Object value(Map<String, Object> row, String field) {
        for (Map.Entry<String, Object> column : row.entrySet()) {
            if (column.getKey().equalsIgnoreCase(field)) {
                return column.getValue();
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean greater(Object value, Object max) {
        if (value instanceof Number && max instanceof Number) {
            return new BigDecimal(value.toString()).compareTo(new BigDecimal(max.toString())) > 0;
        }
        return ((Comparable) value).compareTo(max) > 0;
    }

    private static final class MapRow implements Row {

        private final Map<String, Object> values;

        private MapRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return value(values, field);
        }

        @Override
        public String getString(String field) {
            Object value = get(field);
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public String getString(int index) {
            Object value = new ArrayList<>(values.values()).get(index);
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public Long getLong(String field) {
            Object value = get(field);
            return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }

        @Override
        public Integer getInteger(String field) {
            Long value = getLong(field);
            return value == null ? null : value.intValue();
        }

        @Override
        public Date getDate(String field) {
            return (Date) get(field);
        }
    }
}
