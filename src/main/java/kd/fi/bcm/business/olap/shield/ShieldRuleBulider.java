// Shield rules of a model: which dimensions a member is shielded to (bcm_shieldrule, bcm_shieldrulemember).
package kd.fi.bcm.business.olap.shield;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Finds or creates the shield rule for a dimension and a shields value, and links a member to a
 * rule in place of the member's earlier link. The model id is fixed per instance and written into
 * every rule and link it creates.
 */
public class ShieldRuleBulider {
    private final long modelId;

    /**
     * The model id arrives as text; a non-numeric value throws NumberFormatException here.
     */
    public ShieldRuleBulider(String modelId) {
        this.modelId = Long.parseLong(modelId);
    }

    /** The id of the rule with these shielded dimensions, created when there is none. */
    public long getShieldRule(long dimId, String shields) {
        // A rule matches only on model, dimension and the exact shields text.
        QFilter filter = new QFilter("model", "=", modelId).and("dimension", "=", dimId).and("shields", "=", shields);
        DynamicObject rule = BusinessDataServiceHelper.loadSingle("bcm_shieldrule", "id", filter.toArray());
        if (rule == null) {
            rule = BusinessDataServiceHelper.newDynamicObject("bcm_shieldrule");
            rule.set("model", modelId);
            rule.set("dimension", dimId);
            rule.set("shields", shields);
            SaveServiceHelper.save(new DynamicObject[]{rule});
        }
        return rule.getLong("id");
    }

    public void save(long dimId, long memberId, long ruleId) {
        // Links are deleted by member id alone, whatever their model or dimension, before the new
        // link is saved.
        DeleteServiceHelper.delete("bcm_shieldrulemember", new QFilter("member", "=", memberId).toArray());
        DynamicObject link = BusinessDataServiceHelper.newDynamicObject("bcm_shieldrulemember");
        link.set("model", modelId);
        link.set("dimension", dimId);
        link.set("member", memberId);
        link.set("shieldrule", ruleId);
        SaveServiceHelper.save(new DynamicObject[]{link});
    }
}
