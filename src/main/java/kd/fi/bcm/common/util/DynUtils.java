// Reads values of data objects.
package kd.fi.bcm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynUtils {

    /** The id of a reference, whether it is held as an object or as an id. */
    public static long getBaseId(String scene, DynamicObject dy, String prop) {
        return dy.getLong(prop);
    }
}
