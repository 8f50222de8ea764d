// Conversions to Long.
package kd.fi.bcm.common.util;

public class LongUtil {

    /** The value as a Long; null or blank gives 0. */
    public static Long toLong2(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.valueOf(value.toString().trim());
    }
}
