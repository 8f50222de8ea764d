// Stand-in of the low-code platform: the save operation of a form, storing the model's data object.
package kd.bos.entity.operate;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Save {
    private final IDataModel model;

    public Save(IDataModel model) {
        this.model = model;
    }

    public OperationResult execute() {
        DynamicObject dy = model.getDataEntity();
        try {
            // Stores directly, running none of the validators or operation plugins the platform's
            // save runs.
            SaveServiceHelper.save(new DynamicObject[]{dy});
        } catch (RuntimeException e) {
            return new OperationResult(false, Collections.emptyList(), e.getMessage());
        }
        model.setDataChanged(false);
        return new OperationResult(true, Collections.singletonList(dy.getPkValue()), null);
    }
}
