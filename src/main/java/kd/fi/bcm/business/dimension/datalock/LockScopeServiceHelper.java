// The organisations in the data lock scope of a model (bcm_lockscope).
package kd.fi.bcm.business.dimension.datalock;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Adds lock-scope rows that link a model's organisations to their parent organisations, skipping
 * links that are already stored.
 */
public class LockScopeServiceHelper {

    /**
     * Each org-parent pair in the map is checked and, when absent, saved as its own row, so an org
     * with an empty parent set adds nothing.
     */
    public static void addOrgToLockScope(long modelId, Map<String, Set<String>> orgToParents) {
        orgToParents.forEach((org, parents) -> parents.forEach(parent -> {
            QFilter filter = new QFilter("model", "=", modelId).and("org", "=", org).and("parentorg", "=", parent);
            // A pair already stored for this model is skipped, so calling twice in a row with the
            // same map adds no second row.
            if (!QueryServiceHelper.exists("bcm_lockscope", filter.toArray())) {
                DynamicObject scope = BusinessDataServiceHelper.newDynamicObject("bcm_lockscope");
                scope.set("model", modelId);
                scope.set("org", org);
                scope.set("parentorg", parent);
                SaveServiceHelper.save(new DynamicObject[]{scope});
            }
        }));
    }
}
