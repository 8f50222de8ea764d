// Rejects a row without a number, and a row of a new import without a name.
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Map;
import java.util.Optional;

import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportMsgUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportOperateType;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class CheckFieldNullValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        if (StringUtils.isEmpty(getNumber(bill))) {
            return Optional.of(ImportMsgUtils.numberIsNull());
        }
        if (getContext().getImportType() == ImportOperateType.NEW && isBlankText(bill.getData().get("name"))) {
            return Optional.of(ImportMsgUtils.nameIsNull());
        }
        return Optional.empty();
    }

    // A multilingual cell is blank when none of its locale values has text.
    private static boolean isBlankText(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).values().stream().allMatch(CheckFieldNullValidator::isBlankText);
        }
        return value == null || value.toString().trim().isEmpty();
    }

    @Override
    public int getWeight() {
        return 10000;
    }
}
