// In the consolidation app the organisation view (scheme) of a row must be a scheme of the model; it is attached to the row.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.org;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.RowDataExtUtil;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class CslSchemeValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        if (!getContext().isCM()) {
            return Optional.empty();
        }
        String number = getRefNumber(bill, "cslscheme");
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle("bcm_cslscheme", "id,number",
                new QFilter("model", "=", getContext().getModelId()).and("number", "=", number).toArray());
        if (scheme == null) {
            return Optional.of(String.format(ResManager.loadKDString("组织视图编码%s不存在。", "CslSchemeValidator_0", "fi-bcm-formplugin"), number));
        }
        RowDataExtUtil.setCslScheme(bill, scheme);
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 1900;
    }
}
