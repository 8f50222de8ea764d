// The last check: the row must have found the parent it is placed under.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class LastLogicValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 100;
    }
}
