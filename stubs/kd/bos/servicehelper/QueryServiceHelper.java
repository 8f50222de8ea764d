// Stand-in of the low-code platform: queries flat rows holding the selected properties
// (references as ids, multilingual text in the current locale).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(DynamicObjectType.of(entity + ".query"));
        for (DynamicObject obj : ORM.load(entity, filters)) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            for (String field : selectFields.split(",")) {
                Object v = obj.get(field.trim());
                v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof LocaleString ? v.toString() : v;
                row.values().put(field.trim(), v);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The orderBy argument is ignored here, so rows come in the database's select order, not
     * sorted as the platform's query sorts them.
     */
    public static DynamicObjectCollection query(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return query(entity, selectFields, filters);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !ORM.load(entity, filters).isEmpty();
    }
}
