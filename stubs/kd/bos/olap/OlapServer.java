// Stand-in of the OLAP cube server: the members of each cube dimension, kept in table t_olap_member.
package kd.bos.olap;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OlapServer {
    private static final DBRoute ROUTE = new DBRoute("sys");
    private static volatile boolean tableReady;

    /** Adds the members that the dimension does not have yet. */
    public static synchronized void createMembers(String cube, String dimension, String[] members) {
        if (members == null) {
            return;
        }
        Set<String> existing = getMembers(cube, dimension);
        for (String m : members) {
            if (m != null && existing.add(m)) {
                DB.execute(ROUTE, "INSERT INTO t_olap_member (fcube, fdimension, fnumber) VALUES (?, ?, ?)", new Object[]{cube, dimension, m});
            }
        }
    }

    /** Aggregates are computed on read in this stand-in, so a repair only checks the store. */
    public static void repairAggregation(String cube, String dimension) {
        ensureTable();
    }

    public static Set<String> getMembers(String cube, String dimension) {
        ensureTable();
        Set<String> out = new LinkedHashSet<>();
        try (DataSet ds = DB.queryDataSet("OlapServer.getMembers", ROUTE,
                "SELECT fnumber FROM t_olap_member WHERE fcube = ? AND fdimension = ? ORDER BY fnumber", new Object[]{cube, dimension})) {
            while (ds.hasNext()) {
                out.add(ds.next().getString("fnumber"));
            }
        }
        return out;
    }

    private static void ensureTable() {
        if (!tableReady) {
            DB.execute(ROUTE, "CREATE TABLE IF NOT EXISTS t_olap_member (fcube VARCHAR(100), fdimension VARCHAR(100), fnumber VARCHAR(255))", new Object[0]);
            tableReady = true;
        }
    }
}
