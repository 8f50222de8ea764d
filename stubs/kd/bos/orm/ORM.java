// Stand-in of the low-code platform: the object-relational layer behind the service helpers.
// Objects are read from and written to the entity's table; filters are tested on loaded objects.
package kd.bos.orm;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

public class ORM {

    public static DynamicObject newObject(String entity) {
        DynamicObjectType type = DynamicObjectType.of(entity);
        DynamicObject obj = new DynamicObject(type);
        type.getFields().forEach((f, t) -> obj.values().put(f, defaultValue(type, f, t)));
        return obj;
    }

    private static Object defaultValue(DynamicObjectType type, String field, String sqlType) {
        if (type.getRefEntity(field) != null || type.isLocale(field)) {
            return null;
        }
        if (sqlType.contains("BOOL")) {
            return Boolean.FALSE;
        }
        if (sqlType.equals("BIGINT")) {
            return 0L;
        }
        if (sqlType.contains("INT")) {
            return 0;
        }
        return sqlType.contains("CHAR") ? "" : null;
    }

    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        return select(DynamicObjectType.of(entity), "", new Object[0], filters);
    }

    public static DynamicObject loadById(Object pk, String entity) {
        DynamicObjectType type = DynamicObjectType.of(entity);
        List<DynamicObject> found = select(type, " where fid = ?", new Object[]{pk}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<DynamicObject> select(DynamicObjectType type, String where, Object[] params, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        if (type.getTableName() == null) {
            return result;
        }
        for (Map<String, Object> row : DB.query("select * from " + type.getTableName() + where, params)) {
            DynamicObject obj = new DynamicObject(type);
            type.getFields().keySet().forEach(f -> obj.values().put(f, fromColumn(type, f, row.get(type.getColumn(f)))));
            if (filters == null || Arrays.stream(filters).allMatch(q -> q == null || q.test(obj))) {
                result.add(obj);
            }
        }
        return result;
    }

    private static Object fromColumn(DynamicObjectType type, String field, Object v) {
        if (v instanceof String && type.isLocale(field)) {
            String s = (String) v;
            return s.startsWith("{") ? LocaleString.fromMap(JSON.parseObject(s)) : LocaleString.fromMap(new JSONObject().fluentPut("zh_CN", s));
        }
        return v instanceof Timestamp ? new Date(((Timestamp) v).getTime()) : v;
    }

    /** Inserts the object, or updates it when its id is stored already; gives it an id when it has none. */
    public static void save(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        if (type.getTableName() == null) {
            return;
        }
        if (obj.getLong("id") == 0) {
            obj.set("id", DBServiceHelper.genGlobalLongId());
        }
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (String f : type.getFields().keySet()) {
            if (obj.values().containsKey(f)) {
                cols.add(type.getColumn(f));
                vals.add(toColumn(type, f, obj.values().get(f)));
            }
        }
        String sql = "merge into " + type.getTableName() + " (" + String.join(",", cols) + ") key (fid) values ("
                + String.join(",", java.util.Collections.nCopies(cols.size(), "?")) + ")";
        DB.run(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (int i = 0; i < vals.size(); i++) {
                    ps.setObject(i + 1, vals.get(i));
                }
                return ps.executeUpdate();
            }
        });
    }

    private static Object toColumn(DynamicObjectType type, String field, Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Map && type.isLocale(field)) {
            return JSON.toJSONString(v);
        }
        return v instanceof Date ? new Timestamp(((Date) v).getTime()) : v;
    }

    public static int delete(String entity, QFilter[] filters) {
        String table = DynamicObjectType.of(entity).getTableName();
        int n = 0;
        for (DynamicObject obj : load(entity, filters)) {
            n += DB.execute(null, "delete from " + table + " where fid = ?", new Object[]{obj.getPkValue()});
        }
        return n;
    }
}
