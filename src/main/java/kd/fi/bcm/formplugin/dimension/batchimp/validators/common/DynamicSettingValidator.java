// Dynamic members (storage type 1) cannot have children.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class DynamicSettingValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        // The parent is looked up as a non-share member, so a blank or unknown parent passes.
        // storagetype is compared in string form with the DYNAMIC index, so a number or text value
        // matches alike.
        return findNonShareMember(getRefNumber(bill, "parent")).filter(p -> StorageTypeEnum.DYNAMIC.index.equals(String.valueOf(p.get("storagetype"))))
                .map(p -> ResManager.loadKDString("动态计算成员不能有下级。", "DynamicSettingValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 800;
    }
}
