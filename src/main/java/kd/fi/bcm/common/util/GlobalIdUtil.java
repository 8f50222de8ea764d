// Global ids from the platform.
package kd.fi.bcm.common.util;

import kd.bos.servicehelper.DBServiceHelper;

public class GlobalIdUtil {

    public static long[] genGlobalLongIds(int count) {
        return DBServiceHelper.genLongIds("global", count);
    }
}
