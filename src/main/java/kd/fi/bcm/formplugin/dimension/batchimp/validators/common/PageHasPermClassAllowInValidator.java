// A permission class column is only taken when the member list page has permission classes.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class PageHasPermClassAllowInValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        Object permClass = bill.getData().get("permclass");
        // Any non-empty permclass value fails the row. The value is not trimmed, so a cell of
        // spaces also fails.
        return permClass == null || permClass.toString().isEmpty() ? Optional.empty()
                : Optional.of(ResManager.loadKDString("当前页面未启用权限类，不能导入权限类。", "PageHasPermClassAllowInValidator_0", "fi-bcm-formplugin"));
    }

    @Override
    public int getWeight() {
        return 1000;
    }
}
