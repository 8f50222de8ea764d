// A share row needs a stored member of the same number to share.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class ShareMemberValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        // Non-share rows pass at once. A share row passes when a non-share member of its number is
        // found, in the work store first during a dry run and then in the database.
        if (!ImportHelper.isShareType(bill.getData()) || findNonShareMember(getNumber(bill)).isPresent()) {
            return Optional.empty();
        }
        return Optional.of(ResManager.loadKDString("共享成员的存储成员不存在。", "ShareMemberValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 1300;
    }
}
