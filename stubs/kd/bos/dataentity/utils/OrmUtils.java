// Stand-in of the low-code platform: copies data objects (entries included); the last flag clears the id.
package kd.bos.dataentity.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrmUtils {

    public static Object clone(DynamicObject obj, DynamicObjectType type, boolean withEntries, boolean clearPk) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType());
                src.forEach(r -> rows.add((DynamicObject) clone(r, withEntries, clearPk)));
                v = rows;
            }
            copy.values().put(e.getKey(), v);
        }
        if (clearPk) {
            copy.values().remove("id");
        }
        return copy;
    }

    public static Object clone(DynamicObject obj, boolean withEntries, boolean clearPk) {
        return clone(obj, obj.getDataEntityType(), withEntries, clearPk);
    }
}
