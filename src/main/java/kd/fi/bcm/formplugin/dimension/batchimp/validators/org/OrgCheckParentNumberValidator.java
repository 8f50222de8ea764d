// The parent of an organization row must be a stored non-share entity other than the row itself
// (a new entity needs one); the parent is attached to the row.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.org;

import java.util.Optional;

import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class OrgCheckParentNumberValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        if (!SysDimensionEnum.Entity.getMemberTreemodel().equals(getContext().getEntityName())) {
            return Optional.empty();
        }
        return checkAndSetParent(bill);
    }

    @Override
    public int getWeight() {
        return 1800;
    }
}
