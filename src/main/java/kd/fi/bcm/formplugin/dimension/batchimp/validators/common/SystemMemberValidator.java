// System and preset members (issysmember 1 or 2) cannot be changed by an import.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.common.enums.dimension.DimMemTypeEnum;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class SystemMemberValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        // A row with no stored member gives an empty Optional and passes, so new members are never
        // refused here. For a stored member, issysmember is read as a number and compared with
        // both the SYSMEM and PRESETMEM indexes.
        return findExisting(bill).filter(m -> m.getInt("issysmember") == DimMemTypeEnum.SYSMEM.getIndex()
                || m.getInt("issysmember") == DimMemTypeEnum.PRESETMEM.getIndex())
                .map(m -> ResManager.loadKDString("系统预置成员不允许导入修改。", "SystemMemberValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 1400;
    }
}
