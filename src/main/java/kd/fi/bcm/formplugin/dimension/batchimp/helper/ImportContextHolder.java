// Thread-bound (inherited by worker threads) state of the running import: context, dry-run option,
// batch db cache of stored members and the ids inserted so far.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.formplugin.dimension.batchimp.persist.PersistProxy;

public class ImportContextHolder {

    /**
     * Fields are volatile and newIds is a concurrent set because threads that inherit the holder
     * share this same State object.
     */
    private static class State {
        volatile DimensionImportContext context;
        volatile Boolean dryRunOption;
        volatile BatchDbCache cache;
        final Set<Long> newIds = ConcurrentHashMap.newKeySet();
    }

    /**
     * A thread created after state() has run inherits the parent's State reference and changes the
     * same object. A thread created before that finds none, and its own state() creates a separate
     * State.
     */
    private static final InheritableThreadLocal<State> STATE = new InheritableThreadLocal<>();

    private static State state() {
        // Getters read STATE directly rather than through state(), so a read on a thread with no
        // State returns defaults without creating one.
        State s = STATE.get();
        if (s == null) {
            s = new State();
            STATE.set(s);
        }
        return s;
    }

    public static void setImportContext(DimensionImportContext context) {
        // Setting the context replaces it for every thread that shares this State.
        state().context = context;
    }

    public static DimensionImportContext getImportContext() {
        State s = STATE.get();
        return s == null ? null : s.context;
    }

    public static void setDryRunOption(Boolean dryRun) {
        state().dryRunOption = dryRun;
    }

    public static boolean isDryRunOption() {
        State s = STATE.get();
        // A null or FALSE option reads as false.
        return s != null && Boolean.TRUE.equals(s.dryRunOption);
    }

    public static boolean isDryRun() {
        DimensionImportContext c = getImportContext();
        // Once a context is set, its own dry-run flag decides; before that, the raw option
        // decides.
        return c != null ? c.isDryRun() : isDryRunOption();
    }

    public static String getEntityName() {
        DimensionImportContext c = getImportContext();
        return c == null ? null : c.getEntityName();
    }

    public static long getModelId() {
        DimensionImportContext c = getImportContext();
        return c == null ? 0L : c.getModelId();
    }

    public static long getDimensionId() {
        DimensionImportContext c = getImportContext();
        return c == null ? 0L : c.getDimensionId();
    }

    public static BatchDbCache getOrCreateBatchDbCacheInstance() {
        State s = state();
        // Locking on the shared State ensures at most one cache is created, even when threads
        // sharing it call here at the same time.
        synchronized (s) {
            if (s.cache == null) {
                s.cache = new BatchDbCache();
            }
            return s.cache;
        }
    }

    public static void addBatchNewIds(Set<Long> ids) {
        state().newIds.addAll(ids);
    }

    public static Set<Long> getBatchNewIds() {
        // The method returns the live set rather than a copy, so callers see later additions and
        // can change the set themselves.
        return state().newIds;
    }

    public static void clearBatchCache() {
        State s = STATE.get();
        if (s != null) {
            // The cache and the ids are dropped, but the context and dry-run option stay. The next
            // getOrCreate call builds an empty cache.
            s.cache = null;
            s.newIds.clear();
        }
    }

    public static void removeCurrent() {
        // Only this thread loses the State; threads that inherited it keep their reference.
        STATE.remove();
    }

    /** Stored non-share members of the import's tree by number, refreshed after each committed batch. */
    public static class BatchDbCache {
        /**
         * Members are keyed by number. ConcurrentHashMap rejects null keys and values, which is
         * why put and getByNumber filter nulls before touching the map.
         */
        private final ConcurrentHashMap<String, DynamicObject> members = new ConcurrentHashMap<>(256);

        public void updateMembers(Collection<DynamicObject> dys) {
            dys.forEach(dy -> put(dy, true));
        }

        /** Preloaded rows never replace entries written by a batch. */
        public void preload(Collection<DynamicObject> dys) {
            dys.forEach(dy -> put(dy, false));
        }

        private void put(DynamicObject dy, boolean replace) {
            String number = dy == null ? null : dy.getString("number");
            // Share members are never cached, so a number maps only to its non-share member.
            // String.valueOf lets both numeric and text storage types match the enum index.
            if (number == null || StorageTypeEnum.SHARE.index.equals(String.valueOf(dy.get("storagetype")))) {
                return;
            }
            if (replace) {
                // Rows from a committed batch overwrite whatever an earlier lookup or preload
                // stored for that number.
                members.put(number, dy);
            } else {
                members.putIfAbsent(number, dy);
            }
        }

        public Optional<DynamicObject> getByNumber(String number) {
            if (number == null) {
                return Optional.empty();
            }
            boolean dryRun = isDryRun();
            // In dry run the cache is neither read nor filled, so each lookup goes to
            // PersistProxy.
            DynamicObject dy = dryRun ? null : members.get(number);
            if (dy != null) {
                return Optional.of(dy);
            }
            Optional<DynamicObject> found = PersistProxy.instance.getNonShareMember(number, false);
            if (!dryRun) {
                // putIfAbsent keeps any entry another thread wrote for the same number in the
                // meantime.
                found.ifPresent(x -> members.putIfAbsent(number, x));
            }
            return found;
        }
    }
}
