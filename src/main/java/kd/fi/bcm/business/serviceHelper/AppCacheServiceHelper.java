// The app cache: values by key, each kept until its timeout passes.
package kd.fi.bcm.business.serviceHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds values in process memory with an expiry time and drops an expired entry when it is next
 * read.
 */
public class AppCacheServiceHelper {
    /**
     * Two hours in seconds, 7200.
     */
    private static final int DEFAULT_TIMEOUT = 2 * 60 * 60;
    /**
     * Each entry is {value, expiry in epoch milliseconds}.
     */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        put(key, value, DEFAULT_TIMEOUT);
    }

    public static void put(String key, Object value, int timeoutSeconds) {
        // Multiplying by 1000L keeps the product a long: 7200 seconds gives an expiry 7,200,000 ms
        // from now.
        CACHE.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public static Object get(String key) {
        Object[] entry = CACHE.get(key);
        // Past its expiry an entry is removed and null returned; a missing key also gives null.
        if (entry != null && (Long) entry[1] < System.currentTimeMillis()) {
            CACHE.remove(key);
            return null;
        }
        return entry == null ? null : entry[0];
    }
}
