// The row's parent must be a stored non-share member of the dimension; the parent found (or the
// stored parent of an existing member) is attached to the row.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class ParentNumberExistAndSetValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        return checkAndSetParent(bill);
    }

    @Override
    public int getWeight() {
        return 1500;
    }
}
