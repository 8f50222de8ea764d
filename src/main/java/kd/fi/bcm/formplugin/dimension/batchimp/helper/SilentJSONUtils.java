// Parses JSON text without throwing: a parse failure is logged and gives null.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import com.alibaba.fastjson.JSON;

import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;

public class SilentJSONUtils {
    private static final WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true, SilentJSONUtils.class);

    public static <T> T cast(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LOG.warn("failed to parse json as " + clazz.getSimpleName() + ": " + json + ", " + e.getMessage());
            return null;
        }
    }
}
