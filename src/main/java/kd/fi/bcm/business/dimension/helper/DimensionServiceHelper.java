// Common fields of new dimension objects.
package kd.fi.bcm.business.dimension.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stamps a new dimension object with the current user and time as its last modifier.
 */
public class DimensionServiceHelper {

    /**
     * Only sets the two fields on the given object; it does not save it.
     */
    public static void initCommonDyObject(DynamicObject dy) {
        dy.set("modifier", RequestContext.get().getUserId());
        dy.set("modifytime", new Date());
    }
}
