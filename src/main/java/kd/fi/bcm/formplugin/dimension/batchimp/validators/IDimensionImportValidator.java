// One check of an imported dimension member row; validators run in descending weight order.
package kd.fi.bcm.formplugin.dimension.batchimp.validators;

import java.util.Optional;

import kd.bos.form.plugin.impt.ImportBillData;

public interface IDimensionImportValidator {
    // Empty when the row passes, else the message of the failure.
    Optional<String> proxyValidate(ImportBillData bill);

    int getWeight();
}
