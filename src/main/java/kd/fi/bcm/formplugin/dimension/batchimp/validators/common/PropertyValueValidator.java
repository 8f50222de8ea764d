// The storage type of a row must be one of the known storage types.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class PropertyValueValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        Object st = bill.getData().get("storagetype");
        // A missing value passes. Otherwise the whole string must be a single digit from 1 to 4:
        // "2" or an Integer 3 pass, while "02", " 2" or "5" fail.
        return st == null || st.toString().matches("[1-4]") ? Optional.empty()
                : Optional.of(ResManager.loadKDString("存储类型不正确。", "PropertyValueValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 700;
    }
}
