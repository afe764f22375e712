// Stand-in of the host platform's tables behind entities (hrcs-tables.properties): before a statement, each such table that it names is filled from its entity's rows in the store; after a write, what the statement changed in the table goes back to the store.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

final class EntityTables {

    private static final Properties TABLES = new Properties();

    /** The tables that the last statement named, with their rows as filled from the store (key -> column -> value). */
    private static final Map<String, Map<String, Map<String, Object>>> FILLED = new LinkedHashMap<>();

    static {
        try (InputStream in = EntityTables.class.getResourceAsStream("/hrcs-tables.properties")) {
            if (in != null) {
                TABLES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private EntityTables() {
    }

    /** Fills each table behind an entity that the SQL names with that entity's rows as the store holds them. */
    static void fill(Connection connection, String sql) throws SQLException {
        FILLED.clear();
        for (String table : TABLES.stringPropertyNames()) {
            if (table.contains(".") || !Pattern.compile("\\b" + table + "\\b", Pattern.CASE_INSENSITIVE).matcher(sql).find()) {
                continue;
            }
            String[] entity = TABLES.getProperty(table).split("\\.");
            List<String> columns = new ArrayList<>();
            try (Statement statement = connection.createStatement()) {
                statement.execute("delete from " + table);
                ResultSetMetaData meta = statement.executeQuery("select * from " + table).getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    columns.add(meta.getColumnLabel(i).toLowerCase(Locale.ROOT));
                }
            }
            for (DynamicObject row : DataStore.tables().getOrDefault(entity[0], Collections.emptyList())) {
                if (entity.length == 1) {
                    insert(connection, table, columns, row, null);
                } else if (row.get(entity[1]) instanceof DynamicObjectCollection) {
                    for (DynamicObject entry : (DynamicObjectCollection) row.get(entity[1])) {
                        insert(connection, table, columns, entry, row);
                    }
                }
            }
            FILLED.put(table, select(connection, table, entity.length > 1 ? "fentryid" : "fid"));
        }
    }

    private static void insert(Connection connection, String table, List<String> columns, DynamicObject row,
                               DynamicObject header) throws SQLException {
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String column : columns) {
            Object value = header == null ? row.get(property(table, column, row))
                    : "fid".equals(column) ? header.getPkValue()
                    : "fentryid".equals(column) ? row.getPkValue() : row.get(property(table, column, row));
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            if (value instanceof Boolean) {
                value = (Boolean) value ? "1" : "0";
            } else if (value instanceof ILocaleString) {
                value = ((ILocaleString) value).getLocaleValue();
            } else if (value instanceof Date && !(value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            }
            if (value != null) {
                names.add(column);
                values.add(value);
            }
        }
        String sql = "insert into " + table + " (" + String.join(",", names) + ") values ("
                + String.join(",", Collections.nCopies(names.size(), "?")) + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            statement.execute();
        }
    }

    /** The property behind a column: as named in the pairs file, else "f" + property, or "f" + reference + "id". */
    private static String property(String table, String column, DynamicObject row) {
        String name = TABLES.getProperty(table + "." + column, column.substring(1));
        if ("id".equals(name) || row.getValues().containsKey(name) || !name.endsWith("id")) {
            return name;
        }
        return name.substring(0, name.length() - 2);
    }

    private static Map<String, Map<String, Object>> select(Connection connection, String table, String key)
            throws SQLException {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("select * from " + table)) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), resultSet.getObject(i));
                }
                rows.put(String.valueOf(row.get(key)), row);
            }
        }
        return rows;
    }

    /** Writes to the store what the statement inserted, updated or deleted in the tables that fill filled. */
    static void writeBack(Connection connection) throws SQLException {
        for (Map.Entry<String, Map<String, Map<String, Object>>> filled : FILLED.entrySet()) {
            String table = filled.getKey();
            String[] entity = TABLES.getProperty(table).split("\\.");
            Map<String, Map<String, Object>> before = filled.getValue();
            Map<String, Map<String, Object>> after = select(connection, table, entity.length > 1 ? "fentryid" : "fid");
            for (Map.Entry<String, Map<String, Object>> row : after.entrySet()) {
                Map<String, Object> old = before.getOrDefault(row.getKey(), Collections.emptyMap());
                Map<String, Object> changed = new LinkedHashMap<>();
                row.getValue().forEach((column, value) -> {
                    if (!Objects.equals(value, old.get(column))) {
                        changed.put(column, value);
                    }
                });
                if (!changed.isEmpty()) {
                    write(table, entity, row.getValue(), changed, old.isEmpty());
                }
            }
            for (Map.Entry<String, Map<String, Object>> row : before.entrySet()) {
                if (!after.containsKey(row.getKey())) {
                    write(table, entity, row.getValue(), null, false);
                }
            }
        }
        FILLED.clear();
    }

    /** Inserts, updates (the changed columns) or, with changed null, deletes the store row behind a table row. */
    private static void write(String table, String[] entity, Map<String, Object> sqlRow, Map<String, Object> changed,
                              boolean inserted) {
        Object id = sqlRow.get("fid");
        if (entity.length == 1 && changed == null) {
            DataStore.delete(entity[0], new QFilter[]{new QFilter("id", "=", id)});
            return;
        }
        DynamicObject header = inserted && entity.length == 1 ? new DynamicObject(new DynamicObjectType(entity[0]))
                : DataStore.load(entity[0], new QFilter[]{new QFilter("id", "=", id)}, null).stream().findFirst().orElse(null);
        if (header == null) {
            return;
        }
        if (entity.length == 1) {
            set(table, header, changed, false);
        } else {
            DynamicObjectCollection entries = header.getDynamicObjectCollection(entity[1]);
            DynamicObject entry = inserted ? entries.addNew() : entries.stream()
                    .filter(row -> String.valueOf(row.getPkValue()).equals(String.valueOf(sqlRow.get("fentryid"))))
                    .findFirst().orElse(null);
            if (changed == null) {
                entries.remove(entry);
            } else if (entry != null) {
                set(table, entry, changed, true);
            }
        }
        DataStore.save(entity[0], header);
    }

    private static void set(String table, DynamicObject row, Map<String, Object> changed, boolean entry) {
        changed.forEach((column, value) -> {
            if (!entry || !"fid".equals(column)) {
                String name = entry && "fentryid".equals(column) ? "id" : property(table, column, row);
                row.set(name, value != null && row.get(name) instanceof Boolean ? (Object) "1".equals(value.toString()) : value);
            }
        });
    }
}
