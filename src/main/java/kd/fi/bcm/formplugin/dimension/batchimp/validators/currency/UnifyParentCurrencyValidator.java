// A currency member keeps the parent it is stored under; a new one needs a parent in the currency tree.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.currency;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class UnifyParentCurrencyValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        String parentNum = getRefNumber(bill, "parent");
        Optional<DynamicObject> existing = findExisting(bill);
        if (!existing.isPresent()) {
            return checkAndSetParent(bill);
        }
        String storedParent = getStoredParent(existing.get()).map(p -> p.getString("number")).orElse("");
        if (!parentNum.isEmpty() && !parentNum.equals(storedParent)) {
            return Optional.of(ResManager.loadKDString("币种成员不允许变更上级。", "UnifyParentCurrencyValidator_0", "fi-bcm-formplugin"));
        }
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 1500;
    }
}
