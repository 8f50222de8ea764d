/*
 * Import lock of a dimension (key "bcm_dim_import_" + dimension id), held in the platform's
 * distributed lock while a batch import of its members runs.
 */
package kd.fi.bcm.business.dimension.helper;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;

public class DimensionLockHelper {

    private static final String KEY_PREFIX = "bcm_dim_import_";
    private static final Map<Long, DLock> HELD = new ConcurrentHashMap<>();

    public static Optional<DLockInfo> getWorkingLockInfo(long dimId) {
        return DLock.getLockInfo(KEY_PREFIX + dimId);
    }

    /** Takes the lock; false when another import holds it. */
    public static boolean lock(long dimId) {
        DLock lock = DLock.create(KEY_PREFIX + dimId);
        if (!lock.tryLock()) {
            return false;
        }
        HELD.put(dimId, lock);
        return true;
    }

    public static void unlock(long dimId) {
        DLock lock = HELD.remove(dimId);
        (lock != null ? lock : DLock.create(KEY_PREFIX + dimId)).unlock();
    }
}
