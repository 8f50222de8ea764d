// Rejects rows when the imported member tree is not one of the system dimensions.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

/**
 * Its weight of 9000 is far above the 1400 to 1900 of the other validators in this document.
 */
public class SupportValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        // The check reads only the context's entity name and never the row. A null lookup means
        // that name is no system dimension's member tree model, so every row of such an import
        // fails with this same message.
        if (SysDimensionEnum.getEnumByMemberTreemodel(getContext().getEntityName()) == null) {
            return Optional.of(ResManager.loadKDString("当前维度不支持导入。", "SupportValidator_0", "fi-bcm-formplugin"));
        }
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 9000;
    }
}
