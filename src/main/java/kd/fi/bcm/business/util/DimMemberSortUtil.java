// Change times of a dimension, per model and scheme (bcm_dimchangetime).
package kd.fi.bcm.business.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Records when a dimension last changed, in one bcm_dimchangetime row per model, scheme and
 * dimension.
 */
public class DimMemberSortUtil {

    /**
     * The field argument names the time column to stamp; only id and that column are loaded.
     */
    public static void upadteDimChangeTime(long modelId, long cslId, long dimId, String field) {
        QFilter filter = new QFilter("model", "=", modelId).and("cslscheme", "=", cslId).and("dimension", "=", dimId);
        DynamicObject row = BusinessDataServiceHelper.loadSingle("bcm_dimchangetime", "id," + field, filter.toArray());
        // With no row yet, a new one keyed on model, scheme and dimension is created.
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject("bcm_dimchangetime");
            row.set("model", modelId);
            row.set("cslscheme", cslId);
            row.set("dimension", dimId);
        }
        // The stamp is the current time, and the row is saved at once.
        row.set(field, new Date());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
