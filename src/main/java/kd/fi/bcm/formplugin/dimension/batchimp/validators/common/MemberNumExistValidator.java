// Override imports need a stored non-share member of the row's number; new imports need a free
// number (share nodes excepted).
package kd.fi.bcm.formplugin.dimension.batchimp.validators.common;

import java.util.Optional;

import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportHelper;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportMsgUtils;
import kd.fi.bcm.formplugin.dimension.batchimp.helper.ImportOperateType;
import kd.fi.bcm.formplugin.dimension.batchimp.validators.AbstractDimensionImportValidator;

public class MemberNumExistValidator extends AbstractDimensionImportValidator {
    @Override
    public Optional<String> validate(ImportBillData bill) {
        ImportOperateType type = getContext().getImportType();
        if (type != ImportOperateType.OVERRIDE && type != ImportOperateType.NEW) {
            return Optional.empty();
        }
        String number = getNumber(bill);
        boolean exists = findNonShareMember(number).isPresent();
        if (type == ImportOperateType.OVERRIDE && !exists) {
            return Optional.of(ImportMsgUtils.memberNotExists(number));
        }
        // A new share node repeats the number of its stored source member.
        if (type == ImportOperateType.NEW && exists && !ImportHelper.isShareType(bill.getData())) {
            return Optional.of(ImportMsgUtils.memberAlreadyExists(number));
        }
        return Optional.empty();
    }

    @Override
    public int getWeight() {
        return 7000;
    }
}
