// Repairs the aggregation of a model's cube after its dimension changed.
package kd.fi.bcm.business.dimension.helper;

import kd.bos.olap.OlapServer;

public class DynamicComputingServiceHelper {

    public static void repairModelByDim(String modelNum, String dimNum, boolean all) {
        OlapServer.repairAggregation(modelNum, dimNum);
    }
}
