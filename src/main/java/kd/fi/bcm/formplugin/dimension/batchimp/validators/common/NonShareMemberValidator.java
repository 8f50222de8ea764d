// A non-share row cannot override a stored share node.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.RowDataExtUtil;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class NonShareMemberValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        // Share rows are left to the share-specific checks.
        if (ImportHelper.isShareType(bill.getData())) {
            return Optional.empty();
        }
        // Only the record already matched to the row is checked, with no lookup by number; its
        // storagetype is passed in string form to ImportHelper.isShareType, so a matched share
        // node fails.
        return RowDataExtUtil.getExistingRecord(bill).filter(m -> ImportHelper.isShareType(String.valueOf(m.get("storagetype"))))
                .map(m -> ResManager.loadKDString("非共享成员不能覆盖共享成员。", "NonShareMemberValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 900;
    }
}
