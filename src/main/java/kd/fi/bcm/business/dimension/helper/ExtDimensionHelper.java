// Extended dimensions: saves the share members of shared groups before their structure.
package kd.fi.bcm.business.dimension.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ExtDimensionHelper {

    public static List<DynamicObject> savePreSharedMembers(List<DynamicObject> groups) {
        SaveServiceHelper.save(groups.toArray(new DynamicObject[0]));
        return groups;
    }
}
