// A stored currency member keeps its parent (a differing parent number is refused); a new one
// needs a parent in the currency tree. The parent is attached to the row.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.currency;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.RowDataExtUtil;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class UnifyParentCurrencyValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        Optional<DynamicObject> existing = findExisting(bill);
        if (!existing.isPresent()) {
            return checkAndSetParent(bill);
        }
        Optional<DynamicObject> storedParent = getStoredParent(existing.get());
        String parentNum = getRefNumber(bill, "parent");
        String storedParentNum = storedParent.isPresent() ? storedParent.get().getString("number") : "";
        if (StringUtils.isNotEmpty(parentNum) && !parentNum.equals(storedParentNum)) {
            return Optional.of(ResManager.loadKDString("币种成员不允许变更上级。",
                    "UnifyParentCurrencyValidator_0", "fi-bcm-formplugin"));
        }
        storedParent.ifPresent(p -> RowDataExtUtil.setParent(bill, p));
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 1800;
    }
}
