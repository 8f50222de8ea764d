// String checks.
package kd.fi.bcm.fel.common;

/**
 * Null-safe emptiness checks in which whitespace counts as content, so " " is not empty.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
