// Stand-in of the low-code platform: deletes the data objects that match the filters.
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return ORM.delete(entity, filters);
    }
}
