// Stand-in of the low-code platform: loads and creates whole data objects of an entity.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return ORM.newObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return pk == null ? null : ORM.loadById(pk, entity);
    }

    /**
     * The field list is ignored here, so every field is loaded; the platform's helper loads only
     * the listed properties.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = ORM.load(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return loadSingle(entity, fields, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return ORM.load(entity, filters).toArray(new DynamicObject[0]);
    }
}
