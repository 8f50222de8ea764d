// A member cannot be moved under itself or one of its descendants.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class CircleValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        String parentNum = getRefNumber(bill, "parent");
        // The parent's long number is wrapped in "!" so only whole segments match: for parent
        // longnumber "A!B!C", row B gives "!A!B!C!" containing "!B!" and fails, while row "B1"
        // passes. A blank or unknown parent finds nothing and passes.
        return findNonShareMember(parentNum).filter(p -> ("!" + p.getString("longnumber") + "!").contains("!" + getNumber(bill) + "!"))
                .map(p -> ResManager.loadKDString("上级成员不能是成员自身或其下级。", "CircleValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 1200;
    }
}
