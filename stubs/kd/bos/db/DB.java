// Stand-in of the low-code platform: one embedded H2 database (URL from system property bcm.db.url,
// default a file under target/, closed when its last connection closes, so that a start command's
// writes are on disk when it ends), created from the schema.sql resource on first use. Inside a
// transaction (TX) the thread's transaction connection is used.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;

public class DB {
    private static volatile boolean ready;

    public static String url() {
        return System.getProperty("bcm.db.url", "jdbc:h2:file:./target/bcmdb;DB_CLOSE_DELAY=0");
    }

    /** A new connection to the database; the caller closes it. */
    public static Connection connection() throws SQLException {
        Connection c = DriverManager.getConnection(url(), "sa", "");
        if (!ready) {
            synchronized (DB.class) {
                if (!ready) {
                    try (ResultSet rs = c.getMetaData().getTables(null, null, "T_BCM_MODEL", null)) {
                        if (!rs.next()) {
                            c.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
                        }
                    }
                    ready = true;
                }
            }
        }
        return c;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return new DataSet(query(sql, params));
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return run(c -> {
            try (PreparedStatement ps = prepare(c, sql, params)) {
                return ps.executeUpdate();
            }
        });
    }

    /** Rows of a query as maps keyed by lower-case column labels. */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        return run(c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        });
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    public interface SqlWork<T> {
        T apply(Connection c) throws SQLException;
    }

    /** Runs the work on the thread's transaction connection, or on a new connection. */
    public static <T> T run(SqlWork<T> work) {
        try {
            Connection tx = TX.current();
            if (tx != null) {
                return work.apply(tx);
            }
            try (Connection c = connection()) {
                return work.apply(c);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
