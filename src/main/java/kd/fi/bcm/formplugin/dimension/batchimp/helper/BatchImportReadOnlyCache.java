// Next sort sequence (dseq) under a parent during one import: stored maximum + 1, counted up per call.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BatchImportReadOnlyCache {
    /**
     * The map is static, so its counters are shared by every thread and outlive a single import
     * until clear() empties it.
     */
    private static final Map<Long, AtomicInteger> NEXT_SEQ = new ConcurrentHashMap<>(64);

    public static int getNexMemberMaxSeq(long parentId) {
        // The first call for a parent loads its stored maximum once, and each call then adds one.
        // A stored maximum of 7 yields 8, 9 and 10 on three calls.
        return NEXT_SEQ.computeIfAbsent(parentId, BatchImportReadOnlyCache::queryMaxSeq).incrementAndGet();
    }

    private static AtomicInteger queryMaxSeq(long parentId) {
        // A parent without stored children starts from 0, so its first member gets 1.
        int max = 0;
        // The entity name comes from the thread's import context, so that context must already be
        // set when a parent is first asked for.
        for (DynamicObject row : QueryServiceHelper.query(ImportContextHolder.getEntityName(), "id,dseq",
                new QFilter("parent", "=", parentId).toArray())) {
            max = Math.max(max, row.getInt("dseq"));
        }
        return new AtomicInteger(max);
    }

    public static void clear() {
        NEXT_SEQ.clear();
    }
}
