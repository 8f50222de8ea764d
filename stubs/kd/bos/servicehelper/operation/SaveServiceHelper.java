// Stand-in of the low-code platform: stores data objects (insert or update by id).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            ORM.save(obj);
        }
        return objs;
    }

    public static void update(DynamicObject obj) {
        ORM.save(obj);
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }
}
