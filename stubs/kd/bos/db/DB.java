// Stand-in of the host platform's SQL access: runs the given SQL over JDBC on H2 (URL from -Dhrcs.jdbc.url); a table behind an entity holds that entity's rows (EntityTables).
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemoryDataSet;

public final class DB {

    private static Connection connection;

    private DB() {
    }

    /** The one shared connection; the schema file runs when the database first opens. */
    public static synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                String url = System.getProperty("hrcs.jdbc.url", "jdbc:h2:mem:hrcs;DB_CLOSE_DELAY=-1");
                connection = DriverManager.getConnection(url, "sa", "");
                try (InputStream in = DB.class.getResourceAsStream("/hrcs-schema.sql");
                     Statement statement = connection.createStatement()) {
                    for (String ddl : IOUtils.toString(in, StandardCharsets.UTF_8).split(";")) {
                        if (!ddl.trim().isEmpty()) {
                            statement.execute(ddl);
                        }
                    }
                }
            }
            return connection;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("Cannot open the database: " + e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /**
     * Neither algoKey nor route is read here, and execute ignores its route too: all SQL runs on
     * the one shared connection, unlike the platform's DB, which picks the database by route.
     */
    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
            return new MemoryDataSet(rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static synchronized boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static synchronized boolean execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            boolean result = statement.execute();
            EntityTables.writeBack(getConnection());
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Prepares the statement once the tables behind entities that it names hold the entities' rows. */
    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        EntityTables.fill(getConnection(), sql);
        PreparedStatement statement = getConnection().prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
        }
        return statement;
    }
}
