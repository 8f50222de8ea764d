// Stand-in of the low-code platform: a distributed lock held as a row of table t_dlock.
package kd.bos.dlock;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class DLock {
    private static final DBRoute ROUTE = new DBRoute("sys");
    private static volatile boolean tableReady;

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Inserts the lock row; false when the key is already locked. */
    public boolean tryLock() {
        ensureTable();
        try {
            return DB.execute(ROUTE, "INSERT INTO t_dlock (fkey, fowner, flocktime) VALUES (?, ?, ?)",
                    new Object[]{key, RequestContext.get().getUserName(), new Timestamp(System.currentTimeMillis())}) == 1;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void unlock() {
        ensureTable();
        DB.execute(ROUTE, "DELETE FROM t_dlock WHERE fkey = ?", new Object[]{key});
    }

    public static Optional<DLockInfo> getLockInfo(String key) {
        ensureTable();
        try (DataSet ds = DB.queryDataSet("DLock.getLockInfo", ROUTE, "SELECT fkey, fowner, flocktime FROM t_dlock WHERE fkey = ?", new Object[]{key})) {
            if (!ds.hasNext()) {
                return Optional.empty();
            }
            Row row = ds.next();
            return Optional.of(new DLockInfo(row.getString("fkey"), row.getString("fowner"), (Date) row.get("flocktime")));
        }
    }

    private static void ensureTable() {
        if (!tableReady) {
            DB.execute(ROUTE, "CREATE TABLE IF NOT EXISTS t_dlock (fkey VARCHAR(255) PRIMARY KEY, fowner VARCHAR(100), flocktime TIMESTAMP)", new Object[0]);
            tableReady = true;
        }
    }
}
