// Stand-in of the EPM base: length check of multilingual text.
package kd.epm.epbs.common.util;

import kd.bos.dataentity.entity.LocaleString;

public class ValidateMsgUtils {
    /** True when any locale's text is longer than limit. */
    public static boolean isExceedLimit(LocaleString ls, int limit) {
        if (ls == null) {
            return false;
        }
        for (String v : ls.values()) {
            if (v != null && v.length() > limit) {
                return true;
            }
        }
        return false;
    }
}
