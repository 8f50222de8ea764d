// Reads models, dimensions and members.
package kd.fi.bcm.common.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Looks up models and dimensions by id or number straight from the database, with no caching.
 */
public class MemberReader {

    /**
     * Returns 0 when the model has no dimension of that number.
     */
    public static long getDimensionIdByNum(long modelId, String dimNumber) {
        DynamicObject dim = QueryServiceHelper.queryOne("bcm_dimension", "id",
                new QFilter("model", "=", modelId).and("number", "=", dimNumber).toArray());
        return dim == null ? 0L : dim.getLong("id");
    }

    /**
     * Returns null instead of a number when the load yields no model.
     */
    public static String findModelNumberById(long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, "bcm_model");
        return model == null ? null : model.getString("number");
    }

    /**
     * Loads the whole dimension object by its primary key.
     */
    public static DynamicObject getDimensionDynById(Long dimId) {
        return BusinessDataServiceHelper.loadSingle(dimId, "bcm_dimension");
    }

    /**
     * Built on getDimensionDynById, so it loads the full dimension just to read its number.
     */
    public static String getDimensionNumById(long dimId) {
        DynamicObject dim = getDimensionDynById(dimId);
        return dim == null ? null : dim.getString("number");
    }
}
