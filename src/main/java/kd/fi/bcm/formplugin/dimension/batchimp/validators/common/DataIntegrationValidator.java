// Members kept by data integration (issysmember 9) keep their number and parent.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class DataIntegrationValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        // Fails only for an existing member with issysmember 9 whose row names a parent different
        // from the stored parent's number: stored P1 and row P2 fail, and a blank row parent
        // passes. A member with no stored parent compares as "", so any named parent fails.
        return findExisting(bill).filter(m -> m.getInt("issysmember") == 9 && !getRefNumber(bill, "parent").isEmpty()
                && !getStoredParent(m).map(p -> p.getString("number")).orElse("").equals(getRefNumber(bill, "parent")))
                .map(m -> ResManager.loadKDString("集成成员不允许变更上级。", "DataIntegrationValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 1100;
    }
}
