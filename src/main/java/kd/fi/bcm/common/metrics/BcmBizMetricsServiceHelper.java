// Records business metrics (name, tags, duration) to the log.
package kd.fi.bcm.common.metrics;

import java.util.Map;

import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;

/**
 * Writes each business metric as one log line.
 */
public class BcmBizMetricsServiceHelper {
    private static final WatchLogger LOG = BcmLogFactory.getWatchLogInstance(true, BcmBizMetricsServiceHelper.class);

    public static void bizMetrics(BcmMetricsEnum metric, Map<String, String> tags, long costMs) {
        // Goes through WatchLogger.info, which logs at FINE, e.g. "metrics DIM_MEMBER_SAVE
        // {dim=Entity} cost 120 ms".
        LOG.info(String.format("metrics %s %s cost %s ms", metric, tags, costMs));
    }
}
