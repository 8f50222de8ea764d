// Builds operation log entries for the current user.
package kd.fi.bcm.business.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.fi.bcm.common.util.LongUtil;

/**
 * Fills an app log entry for the bcm app with the operation, the current user and the current
 * time.
 */
public class OperationLogUtil {

    public static AppLogInfo buildLogInfo(String opName, String opDesc, long modelId, String entityNumber) {
        AppLogInfo info = new AppLogInfo();
        info.setOpName(opName);
        info.setOpDescription(opDesc);
        info.setBizObjID(entityNumber);
        info.setBizAppID("bcm");
        // The user id goes through toLong2, so a blank id becomes 0.
        info.setUserID(LongUtil.toLong2(RequestContext.get().getUserId()));
        // The model id is recorded in the org id slot.
        info.setOrgID(modelId);
        info.setOpTime(new Date());
        return info;
    }
}
