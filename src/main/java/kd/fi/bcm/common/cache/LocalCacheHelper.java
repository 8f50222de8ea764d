// A local in-memory cache of the running process.
package kd.fi.bcm.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide map of values with no expiry; an entry stays until it is removed.
 */
public class LocalCacheHelper {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects a null key or value with NullPointerException.
     */
    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment.
        return (T) CACHE.get(key);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
