// Model parameters (bcm_configsetting).
package kd.fi.bcm.business.serviceHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads one model parameter from bcm_configsetting as a boolean.
 */
public class ConfigServiceHelper {

    public static boolean getBoolParam(long modelId, String number) {
        DynamicObject param = QueryServiceHelper.queryOne("bcm_configsetting", "value",
                new QFilter("model", "=", modelId).and("number", "=", number).toArray());
        // True only for "1" or for "true" in any case; no row, or any other value, gives false.
        return param != null && ("1".equals(param.getString("value")) || "true".equalsIgnoreCase(param.getString("value")));
    }
}
