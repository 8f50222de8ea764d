// Stand-in of the EPM base: parameter settings per organisation, read from table t_paramsetting.
package kd.epm.epbs.business.paramsetting;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ParamSettingServiceHelper {
    private static final DBRoute ROUTE = new DBRoute("sys");
    private static volatile boolean tableReady;

    /** "true" or "1" is true; a missing setting is false. */
    public static boolean getBoolean(long orgId, String key) {
        if (!tableReady) {
            DB.execute(ROUTE, "CREATE TABLE IF NOT EXISTS t_paramsetting (fkey VARCHAR(100), forgid BIGINT, fvalue VARCHAR(255))", new Object[0]);
            tableReady = true;
        }
        try (DataSet ds = DB.queryDataSet("ParamSetting.getBoolean", ROUTE,
                "SELECT fvalue FROM t_paramsetting WHERE fkey = ? AND forgid = ?", new Object[]{key, orgId})) {
            if (!ds.hasNext()) {
                return false;
            }
            String v = ds.next().getString("fvalue");
            return v != null && ("true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim()));
        }
    }
}
