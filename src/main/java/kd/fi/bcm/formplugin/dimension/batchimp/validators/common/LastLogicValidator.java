// The last check: a row that adds a member must have found the parent it is placed under.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportMsgUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.RowDataExtUtil;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class LastLogicValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        if (!RowDataExtUtil.getExistingRecord(bill).isPresent() && !RowDataExtUtil.getParent(bill).isPresent()) {
            return Optional.of(ImportMsgUtils.parentIsNull());
        }
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 100;
    }
}
