// Remembers the member numbers whose import failed, per import logger (set by each save batch).
package kd.fi.bcm.formplugin.dimension.batchimp.event;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.plugin.ImportLogger;

/**
 * Collects the numbers of failed rows from finish events, per import logger, and gives them back
 * to code running under that logger.
 */
public class FailLogSubscriber {
    /**
     * Inheritable, so threads created while it is set start with the same logger.
     */
    public static final ThreadLocal<ImportLogger> importLogger = new InheritableThreadLocal<>();
    static final FailLogSubscriber INSTANCE = new FailLogSubscriber();

    /**
     * Weak keys let an entry go once its logger is no longer referenced; the concurrent sets keep
     * a repeated number only once.
     */
    private final Map<ImportLogger, Set<String>> failedNumbers = Collections.synchronizedMap(new WeakHashMap<>());

    void onEvent(ImportFinishEvent event) {
        ImportLogger logger = importLogger.get();
        // Only FAIL events that carry a number count, and only while the current thread has a
        // logger.
        if (event.getStatus() == ImportFinishEvent.ImportStatus.FAIL && logger != null && event.getNumber() != null) {
            failedNumbers.computeIfAbsent(logger, k -> ConcurrentHashMap.newKeySet()).add(event.getNumber());
        }
    }

    /** Numbers that failed under the current thread's import logger. */
    public static Set<String> getFailedNumbers() {
        ImportLogger logger = importLogger.get();
        Set<String> numbers = logger == null ? null : INSTANCE.failedNumbers.get(logger);
        // The returned set is a read-only view, so numbers added later show through; no logger or
        // no failures gives an empty set.
        return numbers == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(numbers);
    }
}
