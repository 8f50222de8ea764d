// Dimension members of the OLAP cubes, handed on to the cube server.
package kd.fi.bcm.business.serviceHelper;

import kd.bos.olap.OlapServer;

public class OlapServiceHelper {

    public static void batchCreateDimensionMembers(String modelNum, String dimNum, String[] members) {
        OlapServer.createMembers(modelNum, dimNum, members);
    }
}
