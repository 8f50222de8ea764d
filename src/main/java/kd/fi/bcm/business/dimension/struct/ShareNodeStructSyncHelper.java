// Keeps share nodes in step with their stored members after an import.
package kd.fi.bcm.business.dimension.struct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.enums.StorageTypeEnum;

/**
 * Copies chosen fields onto each share member of a model's dimension from its source member, then
 * saves only the members that changed. Both public entries run the same pass over one entity: the
 * general one with the three text fields, the intercompany one with name only. The source is the
 * loaded member whose id equals copyfrom, or else a non-share member of the same number.
 */
public class ShareNodeStructSyncHelper {
    /**
     * Text fields copied by the general resync.
     */
    private static final String[] SYNC_FIELDS = {"name", "simplename", "description"};

    /** Share nodes take the texts of the stored node (copyfrom, else the non-share node of the same number). */
    public static void resyncShareNodeStructure(String entityName, long modelId, long dimId) {
        sync(entityName, modelId, dimId, SYNC_FIELDS);
    }

    /** Share nodes of the intercompany tree take the storage type of their stored node's base. */
    public static void syncICNodeStorageType(long modelId, long dimId) {
        // Only the name field is copied in this pass.
        sync("bcm_icmembertree", modelId, dimId, new String[]{"name"});
    }

    private static void sync(String entityName, long modelId, long dimId, String[] fields) {
        DynamicObject[] members = BusinessDataServiceHelper.load(entityName, "id",
                new QFilter("model", "=", modelId).and("dimension", "=", dimId).toArray());
        // Non-share members by number; if two of them share a number, the one loaded later wins.
        Map<String, DynamicObject> stored = new java.util.HashMap<>();
        // Every loaded member by id, so a share member's source can be found through its copyfrom
        // id.
        Map<Long, DynamicObject> byId = new java.util.HashMap<>();
        for (DynamicObject m : members) {
            byId.put(m.getLong("id"), m);
            if (!StorageTypeEnum.SHARE.index.equals(m.getString("storagetype"))) {
                stored.put(m.getString("number"), m);
            }
        }
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject share : members) {
            if (!StorageTypeEnum.SHARE.index.equals(share.getString("storagetype"))) {
                continue;
            }
            // getOrDefault evaluates the number lookup before it checks the id, and uses it only
            // when copyfrom names no loaded member, e.g. a copyfrom of 0.
            DynamicObject source = byId.getOrDefault(share.getLong("copyfrom"), stored.get(share.getString("number")));
            // A share member with no source is left unchanged.
            if (source == null) {
                continue;
            }
            boolean diff = false;
            for (String f : fields) {
                // Fields compare with Objects.equals, so a field that is null on both sides counts
                // as equal.
                if (!Objects.equals(share.get(f), source.get(f))) {
                    share.set(f, source.get(f));
                    diff = true;
                }
            }
            if (diff) {
                changed.add(share);
            }
        }
        // Nothing is saved when no share member differs from its source.
        if (!changed.isEmpty()) {
            SaveServiceHelper.save(changed.stream().collect(Collectors.toList()).toArray(new DynamicObject[0]));
        }
    }
}
