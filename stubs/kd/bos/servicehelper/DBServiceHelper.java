// Stand-in of the low-code platform: ids from the database's id sequence.
package kd.bos.servicehelper;

import kd.bos.db.DB;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return ((Number) DB.query("select next value for seq_id as id").get(0).get("id")).longValue();
    }

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genGlobalLongId();
        }
        return ids;
    }
}
