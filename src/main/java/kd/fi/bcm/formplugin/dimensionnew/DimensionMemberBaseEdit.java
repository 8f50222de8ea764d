/*
 * Base of the dimension member edit forms: names the member entities, the tree fields the form
 * reads, and on save stamps the modifier and refreshes the opened values.
 */
package kd.fi.bcm.formplugin.dimensionnew;

import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.bcm.business.dimension.helper.DimensionServiceHelper;
import kd.fi.bcm.formplugin.dimensionnew.prpertychangeaction.PropertyChangeTips;

public abstract class DimensionMemberBaseEdit extends AbstractFormPlugin {

    protected abstract String getModelType();

    protected abstract String getTreeModelType();

    protected String getSelector() {
        return "id,number,name,simplename,description,storagetype,issysmember,level,parent,model,dimension,shielddim";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        if (!(e.getSource() instanceof Save)) {
            return;
        }
        DimensionServiceHelper.initCommonDyObject(getModel().getDataEntity());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult result = e.getOperationResult();
        // After a successful save the saved values become the ones later changes are compared with.
        if (e.getSource() instanceof Save && result != null && result.isSuccess()) {
            PropertyChangeTips.afterOpenPage(getModel(), getView());
        }
    }
}
