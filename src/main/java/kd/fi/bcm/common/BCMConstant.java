// Constants shared by the consolidation app.
package kd.fi.bcm.common;

import kd.bos.db.DBRoute;

public class BCMConstant {
    public static final DBRoute DBROUTE = new DBRoute("bcm");
}
