// Stand-in of the low-code platform: loads data objects of a type by their ids.
package kd.bos.data;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class BusinessDataReader {

    public static Object[] load(Object[] pks, DynamicObjectType type) {
        return Arrays.stream(pks).map(pk -> ORM.loadById(pk, type.getName())).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }
}
