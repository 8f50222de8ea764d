// The parent of an organisation row must be a stored organisation other than the row itself; it is attached to the row.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.org;

import java.util.Optional;

import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class OrgCheckParentNumberValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        return checkAndSetParent(bill);
    }

    @Override
    public int getWeight() {
        return 1500;
    }
}
