// Finds members of a model's dimension tree by id.
package kd.fi.bcm.common.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Builds a member's tree node with its whole chain of parents, querying the database on every
 * call.
 */
public class BcmThreadCache {

    public static IDNumberTreeNode findNodeById(String modelNum, String dimNum, long id) {
        // The dimension is found by model number and dimension number; its membermodel names the
        // entity the member is loaded from.
        DynamicObject dim = QueryServiceHelper.queryOne("bcm_dimension", "id,membermodel",
                new QFilter("model.number", "=", modelNum).and("number", "=", dimNum).toArray());
        // No matching dimension or no member gives null.
        DynamicObject member = dim == null ? null : BusinessDataServiceHelper.loadSingle(id, dim.getString("membermodel"));
        if (member == null) {
            return null;
        }
        // A parent id of 0 marks a root; otherwise each ancestor is built by a further call, which
        // repeats the dimension query.
        IDNumberTreeNode parent = member.getLong("parent") == 0 ? null : findNodeById(modelNum, dimNum, member.getLong("parent"));
        return new IDNumberTreeNode(id, member.getString("number"), member.getString("name"), parent);
    }
}
