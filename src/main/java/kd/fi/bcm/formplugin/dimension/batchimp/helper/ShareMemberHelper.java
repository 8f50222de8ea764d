// Aligns the aggregation of share nodes that sit under the same parent with the same number.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.formplugin.dimension.batchimp.persist.PersistProxy;

public class ShareMemberHelper {

    public static void syncSameParentMembers(List<DynamicObject> shareMembers) {
        // The import context's entity wins; without a context, each member's own entity type is
        // used.
        String entity = ImportContextHolder.getEntityName();
        List<DynamicObject> changed = new ArrayList<>(16);
        for (DynamicObject member : shareMembers) {
            String entityName = entity != null ? entity : member.getDataEntityType().getName();
            // Siblings are share nodes in the same model and dimension that have the same number
            // and parent number, excluding the member itself.
            QFilter filter = new QFilter("model", "=", member.getLong("model"))
                    .and("dimension", "=", member.getLong("dimension"))
                    .and("number", "=", member.getString("number"))
                    .and("parent.number", "=", member.getString("parent.number"))
                    .and("storagetype", "=", Integer.valueOf(StorageTypeEnum.SHARE.index))
                    .and("id", "!=", member.getLong("id"));
            // The query fetches only ids, and each sibling is then loaded one at a time as a full
            // object so it can be changed and saved.
            QueryServiceHelper.query(entityName, "id", filter.toArray()).forEach(row -> {
                DynamicObject sibling = BusinessDataServiceHelper.loadSingle(row.getLong("id"), entityName);
                // Only siblings whose aggoprt differs are changed, so when all siblings already
                // match, nothing is saved.
                if (sibling != null && sibling.getInt("aggoprt") != member.getInt("aggoprt")) {
                    sibling.set("aggoprt", member.get("aggoprt"));
                    changed.add(sibling);
                }
            });
        }
        if (!changed.isEmpty()) {
            // All changes go into one batch save after every query has run, so each query still
            // reads the stored values, not the ones changed earlier in the loop.
            PersistProxy.instance.batchSaveOrUpdate(changed);
        }
    }
}
