// Numbers of the cube members derived from organisation members.
package kd.fi.bcm.business.dimension.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class OlapPresetHelper {

    /** The member under its parent, e.g. E0101 under E01 gives "E0101_E01"; a root keeps its number. */
    public static String getDeriveNum(DynamicObject memberTreeDy, String parentNumber) {
        String number = memberTreeDy.getString("number");
        return parentNumber == null || parentNumber.isEmpty() ? number : number + "_" + parentNumber;
    }
}
