// Reads and writes members of the current import's tree; in dry run, writes go to the work store
// and reads look there first.
package kd.fi.bcm.formplugin.dimension.batchimp.persist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.DynUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportContextHolder;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.PersistEntry;

/**
 * Has no per-import fields of its own; each call reads the entity, model and dimension from
 * ImportContextHolder, so it only works where that context has been set.
 */
public class PersistProxy {
    public static final PersistProxy instance = new PersistProxy();
    private static final WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true, PersistProxy.class);
    /**
     * Kept as an Integer for QFilter comparisons on storagetype; isShare compares string forms
     * instead.
     */
    private static final Integer SHARE = Integer.valueOf(StorageTypeEnum.SHARE.index);

    private PersistProxy() {
    }

    private static String entity() {
        return ImportContextHolder.getEntityName();
    }

    /**
     * Every query in this class is narrowed by this filter to the import's model and dimension.
     */
    private static QFilter treeFilter() {
        QFilter filter = new QFilter("model", "=", ImportContextHolder.getModelId());
        return filter.and("dimension", "=", ImportContextHolder.getDimensionId());
    }

    private static DynamicObject[] loadAll(Set<Long> ids) {
        // BusinessDataReader.load returns Object[]; copyOf retypes it to DynamicObject[] so
        // SaveServiceHelper.save can take it.
        Object[] dys = BusinessDataReader.load(ids.toArray(new Long[0]), EntityMetadataCache.getDataEntityType(entity()));
        return Arrays.copyOf(dys, dys.length, DynamicObject[].class);
    }

    /** Loads the stored members of the dimension into the batch db cache (real imports only). */
    public void preInitData() {
        // A dry run must not fill the batch db cache, and without an entity name there is nothing
        // to query.
        if (ImportContextHolder.isDryRun() || entity() == null) {
            return;
        }
        try {
            Set<Long> ids = new HashSet<>(256);
            QueryServiceHelper.query(entity(), "id", treeFilter().toArray()).forEach(r -> ids.add(r.getLong("id")));
            ImportContextHolder.getOrCreateBatchDbCacheInstance().preload(Arrays.asList(loadAll(ids)));
        } catch (Exception e) {
            LOG.warn("dimension_import preInitData skipped: " + e.getMessage());
        }
    }

    /** isleaf = no member of the tree has it as parent; only changed members are saved. */
    public void syncMemberNodeIsLeaf() {
        if (ImportContextHolder.isDryRun()) {
            return;
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(entity(), "id,parent,isleaf", treeFilter().toArray());
        Set<Long> parentIds = new HashSet<>(rows.size());
        rows.forEach(r -> parentIds.add(r.getLong("parent")));
        Set<Long> changed = new HashSet<>(16);
        rows.forEach(r -> {
            // Flags rows whose isleaf disagrees with the tree: if A is B's parent, A with isleaf
            // true gives true == true and B with isleaf false gives false == false, so both are
            // re-saved.
            if (r.getBoolean("isleaf") == parentIds.contains(r.getLong("id"))) {
                changed.add(r.getLong("id"));
            }
        });
        if (changed.isEmpty()) {
            return;
        }
        // The query rows carry only id, parent and isleaf, so the full objects are loaded before
        // being changed and saved.
        DynamicObject[] dys = loadAll(changed);
        for (DynamicObject dy : dys) {
            dy.set("isleaf", !parentIds.contains(dy.getLong("id")));
        }
        SaveServiceHelper.save(dys);
    }

    public Optional<DynamicObject> getEditableShareMember(String number, String parentNumber, String longNumber) {
        // A blank long number is not used as a match condition, either in the store or in the
        // query.
        boolean withLongNumber = longNumber != null && !longNumber.trim().isEmpty();
        // In a dry run, shares written earlier in the same run exist only in the work store, so
        // they are checked first; the parent is matched by number through parentNumberOf.
        Optional<DynamicObject> cached = findInStore(dy -> isShare(dy) && Objects.equals(number, dy.getString("number"))
                && Objects.equals(parentNumber, parentNumberOf(dy))
                && (!withLongNumber || longNumber.equals(dy.getString("longnumber"))));
        if (cached.isPresent()) {
            return cached;
        }
        // Falls back to the database: same tree, same number, parent with the given number, and
        // share storage type.
        QFilter filter = treeFilter().and("number", "=", number).and("parent.number", "=", parentNumber)
                .and("storagetype", "=", SHARE);
        if (withLongNumber) {
            filter = filter.and("longnumber", "=", longNumber);
        }
        return loadFirst(filter);
    }

    public Optional<DynamicObject> getNonShareMember(String number, boolean fromDbOnly) {
        // With fromDbOnly set, members added earlier in a dry run are ignored.
        if (!fromDbOnly) {
            Optional<DynamicObject> cached = findInStore(dy -> !isShare(dy) && Objects.equals(number, dy.getString("number")));
            if (cached.isPresent()) {
                return cached;
            }
        }
        return loadFirst(treeFilter().and("number", "=", number).and("storagetype", "!=", SHARE));
    }

    public Object getById(long id, boolean fromDbOnly) {
        // The work store is consulted only in a dry run; the result is typed Object, so callers
        // cast it.
        if (!fromDbOnly && ImportContextHolder.isDryRun()) {
            Optional<DynamicObject> cached = CacheStoreManager.get(entity(), id);
            if (cached.isPresent()) {
                return cached.get();
            }
        }
        return BusinessDataServiceHelper.loadSingle(id, entity());
    }

    public void batchSaveOrUpdate(List<DynamicObject> dys) {
        if (dys == null || dys.isEmpty()) {
            return;
        }
        if (ImportContextHolder.isDryRun()) {
            // Objects are keyed by entity name and id, so they need their ids set; two objects
            // with the same id replace each other.
            dys.forEach(CacheStoreManager::put);
        } else {
            SaveServiceHelper.save(dys.toArray(new DynamicObject[0]));
        }
    }

    /** Base members first, then the tree members that refer to them. */
    public void batchSave(List<PersistEntry> entries) {
        // Entries without a base member add nothing to the first list, but each entry adds its
        // tree object to the second.
        List<DynamicObject> members = new ArrayList<>(entries.size());
        List<DynamicObject> trees = new ArrayList<>(entries.size());
        for (PersistEntry entry : entries) {
            if (entry.getMemberDy() != null) {
                members.add(entry.getMemberDy());
            }
            trees.add(entry.getMemberTreeDy());
        }
        batchSaveOrUpdate(members);
        batchSaveOrUpdate(trees);
    }

    private Optional<DynamicObject> loadFirst(QFilter filter) {
        // Returns the first queried id that loadSingle resolves to a non-null object; when several
        // rows match, which comes first depends on the query's order.
        DynamicObjectCollection rows = QueryServiceHelper.query(entity(), "id", filter.toArray());
        for (DynamicObject row : rows) {
            DynamicObject dy = BusinessDataServiceHelper.loadSingle(row.getLong("id"), entity());
            if (dy != null) {
                return Optional.of(dy);
            }
        }
        return Optional.empty();
    }

    private Optional<DynamicObject> findInStore(Predicate<DynamicObject> test) {
        // Outside a dry run nothing is written to the work store, so there is nothing to search.
        if (!ImportContextHolder.isDryRun()) {
            return Optional.empty();
        }
        String entity = entity();
        // The store holds objects of every entity, so only those of the current entity are tested.
        return CacheStoreManager.all().stream()
                .filter(dy -> dy.getDataEntityType().getName().equals(entity) && test.test(dy)).findFirst();
    }

    private static boolean isShare(DynamicObject dy) {
        // Comparing String.valueOf against the enum index matches a stored number or text alike; a
        // null storagetype becomes "null" and never matches.
        return StorageTypeEnum.SHARE.index.equals(String.valueOf(dy.get("storagetype")));
    }

    /** Parent number of a stored object; a parent saved only in the work store is looked up there. */
    private String parentNumberOf(DynamicObject dy) {
        long parentId = DynUtils.getBaseId("parentNumberOf", dy, "parent");
        Optional<DynamicObject> parent = CacheStoreManager.get(entity(), parentId);
        // When the parent is not in the work store, the object's own parent.number value is used.
        return parent.isPresent() ? parent.get().getString("number") : dy.getString("parent.number");
    }
}
